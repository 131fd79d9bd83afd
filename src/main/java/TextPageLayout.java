// Paged text screen inside the menu frame.
public class TextPageLayout
{
	/**
	 * 120 = 10 x 12.
	 */
	public static int pageHeight = 120;	// page height (10 lines of 12 px)
	/**
	 * 7 + 104 = 111, which stays clear of the scroll bar centred at 118.
	 */
	public static int bodyWrapWidth = 104;	// body wrap width (text at x 7)
	public static int titleWrapWidth = 120;	// title wrap width
	public static int titleCenterX = 64;	// title centre x
	public static int plainWrapWidth = 116;	// plain text wrap width
	public static int plainCenterX = 64;	// plain text centre x
	public static int plainCenterY = 80;	// plain text centre y
	public static int commandBodyCenterX = 64;	// body centre x in command mode
	public static int commandBodyCenterY = 80;	// body centre y in command mode
	/**
	 * 105 = 136 - 31. Change it together with scrollBarBottom.
	 */
	public static int scrollTrackLength = 105;	// scroll track length (scrollBarBottom - 31)
	public static int scrollBarBottom = 136;	// scroll bar bottom (top is 31)
	public static int scrollBarCenterX = 118;	// scroll bar centre x
}
