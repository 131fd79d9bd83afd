// Sub-menu screen: frame box, title and list.
public class SubMenuLayout
{
	/**
	 * 2 + 124 + 2 = 128, and 15 + 132 = 147.
	 */
	public static int boxWidth = 124;	// frame box width (box at 2, 15)
	public static int boxHeight = 132;	// frame box height
	public static int titleCenterX = 64;	// title centre x
	/**
	 * 5 + 118 = 123, which is 3 px inside the box's right edge at 126.
	 */
	public static int listWidth = 118;	// list width (list at 5, 20)
	public static int listHeight = 124;	// list height
	public static int titleWrapWidth = 120;	// title wrap width
}
