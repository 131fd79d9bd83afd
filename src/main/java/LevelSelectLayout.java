// Level select list.
public class LevelSelectLayout
{
	public static int titleWrapWidth = 120;	// title wrap width
	public static int titleCenterX = 64;	// title centre x
	/**
	 * 112 = 8 rows of 14 px, and 26 + 112 = 138.
	 */
	public static int listHeight = 112;	// list height (rows of 14 px from y 26)
	public static int rowCenterX = 64;	// row centre x
}
