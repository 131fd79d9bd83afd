// Conversation dialog box at the bottom of the play screen, above the soft-key labels.
public class q
{
	public static int d = 94;	// box top y (box at x 3, 54 high)
	public static int e = 122;	// box width
	public static int n = 96;	// title top y
	public static int j = 108;	// first text line top y
	public static int p = 107;	// scroll track top
	public static int q = 146;	// scroll track bottom (p + 39)
	public static int r = 115;	// scroll bar centre x
}
