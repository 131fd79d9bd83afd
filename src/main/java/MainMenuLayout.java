// Top-level menu: star background, logo and the menu box.
public class MainMenuLayout
{
	public static int highlightWidth = 98;	// highlight bar width on the top-level menu
	public static int starRangeX = 128;	// range of random star x
	public static int starRangeY = 160;	// range of random star y
	public static int logoX = 64;	// x of the logo sprite
	/**
	 * 12 + 104 + 12 = 128, so the box is centred; it spans y 50 to 146.
	 */
	public static int boxWidth = 104;	// menu box width (box at 12, 50)
	public static int boxHeight = 96;	// menu box height
	public static int backgroundWidth = 128;	// star background width
	public static int backgroundHeight = 160;	// star background height
	/**
	 * 21 + 86 = 107, which is 9 px inside the box's right edge at 116.
	 */
	public static int listWidth = 86;	// list width (list at 21, 52)
	public static int listHeight = 90;	// list height
}
