// After-level list.
public class AfterLevelLayout
{
	/**
	 * 3 + 122 leaves 3 px on the right of the 128 px screen as well.
	 */
	public static int listWidth = 122;	// list width (list at x 3)
	public static int listHeight = 128;	// list height
}
