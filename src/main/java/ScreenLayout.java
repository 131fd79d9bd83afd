// Screen size and soft-key label positions on the 128x160 screen.
public class ScreenLayout
{
	public static int screenWidth = 128;	// screen width
	public static int screenHeight = 160;	// screen height
	/**
	 * This point is the screen centre: 128 / 2 and 160 / 2.
	 */
	public static int segmentActorX = 64;	// x of the screen point where segment type 10 places its actor
	public static int segmentActorY = 80;	// y of that point
	public static int leftSoftkeyBottom = 160;	// bottom of the left soft-key label
	/**
	 * 126 keeps the label 2 px in from the 128 px edge.
	 */
	public static int rightSoftkeyRight = 126;	// right edge of the right soft-key label
	public static int rightSoftkeyBottom = 160;	// bottom of the right soft-key label
}
