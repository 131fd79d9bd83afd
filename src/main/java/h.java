// Sub-menu screen: frame box, title and list.
public class h
{
	public static int f = 124;	// frame box width (box at 2, 15)
	public static int g = 132;	// frame box height
	public static int e = 64;	// title centre x
	public static int h = 118;	// list width (list at 5, 20)
	public static int i = 124;	// list height
	public static int c_2 = 120;	// title wrap width
}
