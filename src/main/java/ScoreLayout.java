// Level score screen.
public class ScoreLayout
{
	public static int titleCenterX = 64;	// title centre x
	/**
	 * All three right edges use 122, which leaves 6 px to the screen edge.
	 */
	public static int valueRight = 122;	// right edge of the value column
	public static int levelScoreRight = 122;	// level score right x
	public static int levelScoreCenterY = 100;	// level score centre y
	public static int totalRight = 122;	// total right x
	public static int totalCenterY = 114;	// total centre y
}
