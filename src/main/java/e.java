// Paged text screen inside the menu frame.
public class e
{
	public static int h = 120;	// page height (10 lines of 12 px)
	public static int g = 104;	// body wrap width (text at x 7)
	public static int d = 120;	// title wrap width
	public static int f = 64;	// title centre x
	public static int o = 116;	// plain text wrap width
	public static int s = 64;	// plain text centre x
	public static int t = 80;	// plain text centre y
	public static int i = 64;	// body centre x in command mode
	public static int j = 80;	// body centre y in command mode
	public static int l = 105;	// scroll track length (m - 31)
	public static int m = 136;	// scroll bar bottom (top is 31)
	public static int n = 118;	// scroll bar centre x
}
