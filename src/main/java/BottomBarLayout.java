// In-game bottom bar with the health bar.
public class BottomBarLayout
{
	/**
	 * 160 - 149 leaves 11 px for the bar at the screen bottom.
	 */
	public static int barTop = 149;	// bottom bar top y, also the play clip height
	public static int barWidth = 128;	// bottom bar width
	public static int healthBarTop = 152;	// health bar top y (bar at x 35, 5 high)
	/**
	 * 35 + 88 = 123, which is 5 px short of the right edge.
	 */
	public static int healthBarWidth = 88;	// health bar width
}
