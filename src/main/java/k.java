// Pause overlay: title, message block and list inside the menu frame.
public class k
{
	public static int e = 64;	// title centre x
	public static int j = 64;	// message block centre x
	public static int k = 30;	// message block centre y
	public static int n = 120;	// list width (list at x 4)
	public static int o = 128;	// list height
}
