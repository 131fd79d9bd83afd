// Conversation dialog box at the bottom of the play screen, above the soft-key labels.
public class DialogLayout
{
	/**
	 * 94 + 54 = 148, which keeps the box clear of the soft-key labels at 160.
	 */
	public static int boxTop = 94;	// box top y (box at x 3, 54 high)
	public static int boxWidth = 122;	// box width
	public static int titleTop = 96;	// title top y
	public static int textTop = 108;	// first text line top y
	public static int scrollTrackTop = 107;	// scroll track top
	/**
	 * 146 = 107 + 39. Move both values together.
	 */
	public static int scrollTrackBottom = 146;	// scroll track bottom (scrollTrackTop + 39)
	public static int scrollBarCenterX = 115;	// scroll bar centre x
}
