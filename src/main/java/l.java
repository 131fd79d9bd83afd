// Level select list.
public class l
{
	public static int c_2 = 120;	// title wrap width
	public static int e = 64;	// title centre x
	public static int g = 112;	// list height (rows of 14 px from y 26)
	public static int j = 64;	// row centre x
}
