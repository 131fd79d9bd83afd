// High-score screen.
public class HighScoreLayout
{
	/**
	 * 120 leaves 4 px on each side around centre x 64.
	 */
	public static int titleWrapWidth = 120;	// title wrap width
	public static int titleCenterX = 64;	// title centre x
	public static int emptyWrapWidth = 116;	// "no scores" wrap width
	public static int emptyCenterX = 64;	// "no scores" centre x
	public static int emptyCenterY = 80;	// "no scores" centre y
}
