// Screen size and soft-key label positions on the 128x160 screen.
public class c
{
	public static int a = 128;	// screen width
	public static int b = 160;	// screen height
	public static int e = 64;	// x of the screen point where segment type 10 places its actor
	public static int f = 80;	// y of that point
	public static int h = 160;	// bottom of the left soft-key label
	public static int m = 126;	// right edge of the right soft-key label
	public static int n = 160;	// bottom of the right soft-key label
}
