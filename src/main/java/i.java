// In-game bottom bar with the health bar.
public class i
{
	public static int d = 149;	// bottom bar top y, also the play clip height
	public static int e = 128;	// bottom bar width
	public static int l = 152;	// health bar top y (bar at x 35, 5 high)
	public static int m = 88;	// health bar width
}
