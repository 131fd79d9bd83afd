// "Please wait" screen.
public class WaitLayout
{
	public static int fillWidth = 128;	// fill width
	public static int fillHeight = 160;	// fill height
	/**
	 * 120 leaves 4 px on each side around centre x 64.
	 */
	public static int textWrapWidth = 120;	// text wrap width
	public static int textCenterX = 64;	// text centre x
	public static int textCenterY = 80;	// text centre y
}
