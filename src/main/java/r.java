// High-score screen.
public class r
{
	public static int h = 120;	// title wrap width
	public static int j = 64;	// title centre x
	public static int k = 116;	// "no scores" wrap width
	public static int o = 64;	// "no scores" centre x
	public static int p = 80;	// "no scores" centre y
}
