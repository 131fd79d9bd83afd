// Level score screen.
public class p
{
	public static int e = 64;	// title centre x
	public static int j = 122;	// right edge of the value column
	public static int q = 122;	// level score right x
	public static int r = 100;	// level score centre y
	public static int m = 122;	// total right x
	public static int n = 114;	// total centre y
}
