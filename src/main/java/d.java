// Briefing page shown while a level loads: text above, loading label and progress bar below.
public class d
{
	public static int l = 84;	// text page height (7 lines of 12 px, from y 21)
	public static int k = 104;	// body wrap width (text at x 6)
	public static int m = 120;	// title wrap width
	public static int o = 64;	// title centre x
	public static int s = 118;	// scroll bar centre x
	public static int r = 104;	// scroll bar bottom (top is 26)
	public static int q = 78;	// scroll track length (r - 26)
	public static int h = 64;	// "loading" label centre x
	public static int e = 112;	// "loading" label top y
	public static int i = 130;	// progress bar top y (bar is 9 high, at x 14)
	public static int j = 100;	// progress bar width
}
