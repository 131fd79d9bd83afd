// Pause overlay: title, message block and list inside the menu frame.
public class PauseLayout
{
	public static int titleCenterX = 64;	// title centre x
	public static int messageCenterX = 64;	// message block centre x
	public static int messageCenterY = 30;	// message block centre y
	/**
	 * 4 + 120 + 4 = 128, so the list is centred on the screen.
	 */
	public static int listWidth = 120;	// list width (list at x 4)
	public static int listHeight = 128;	// list height
}
