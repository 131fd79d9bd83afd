// Top-level menu: star background, logo and the menu box.
public class f
{
	public static int i = 98;	// highlight bar width on the top-level menu
	public static int a = 128;	// range of random star x
	public static int b = 160;	// range of random star y
	public static int k = 64;	// x of the logo sprite
	public static int c_2 = 104;	// menu box width (box at 12, 50)
	public static int d = 96;	// menu box height
	public static int l = 128;	// star background width
	public static int m = 160;	// star background height
	public static int e = 86;	// list width (list at 21, 52)
	public static int f = 90;	// list height
}
