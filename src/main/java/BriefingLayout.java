// Briefing page shown while a level loads: text above, loading label and progress bar below.
public class BriefingLayout
{
	/**
	 * 84 = 7 x 12. Change this when the line height or the line count changes.
	 */
	public static int pageHeight = 84;	// text page height (7 lines of 12 px, from y 21)
	public static int bodyWrapWidth = 104;	// body wrap width (text at x 6)
	public static int titleWrapWidth = 120;	// title wrap width
	public static int titleCenterX = 64;	// title centre x
	public static int scrollBarCenterX = 118;	// scroll bar centre x
	public static int scrollBarBottom = 104;	// scroll bar bottom (top is 26)
	/**
	 * 78 = 104 - 26. Keep it in step with scrollBarBottom.
	 */
	public static int scrollTrackLength = 78;	// scroll track length (scrollBarBottom - 26)
	public static int loadingCenterX = 64;	// "loading" label centre x
	public static int loadingTop = 112;	// "loading" label top y
	/**
	 * 14 + 100 + 14 = 128, so the bar is centred.
	 */
	public static int progressBarTop = 130;	// progress bar top y (bar is 9 high, at x 14)
	public static int progressBarWidth = 100;	// progress bar width
}
