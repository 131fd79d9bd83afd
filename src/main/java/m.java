// After-level list.
public class m
{
	public static int c_2 = 122;	// list width (list at x 3)
	public static int d = 128;	// list height
}
