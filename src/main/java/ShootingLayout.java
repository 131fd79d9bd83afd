// Shooting stage: aiming grid, star field and HUD.
public class ShootingLayout
{
	/**
	 * 112 / 5 makes cells about 22 px wide, and 96 / 4 makes rows 24 px high.
	 */
	public static int gridWidth = 112;	// aiming grid width (5 columns)
	public static int gridHeight = 96;	// aiming grid height (4 rows)
	public static int offScreenBottom = 160;	// bottom limit of the off-screen test
	public static int starFieldWidth = 128;	// star field width
	public static int starFieldHeight = 160;	// star field height
	/**
	 * The bar spans x 4 to 52 and y 138 to 146.
	 */
	public static int healthBarX = 4;	// 48x8 health bar x
	public static int healthBarY = 138;	// 48x8 health bar y
	public static int messageWrapWidth = 120;	// message wrap width
	public static int messageCenterX = 64;	// message centre x
	public static int messageCenterY = 80;	// message centre y
	/**
	 * The bar spans x 116 to 124 and y 100 to 142, inside the screen.
	 */
	public static int chargeBarX = 116;	// 8x42 charge bar x
	public static int chargeBarY = 100;	// 8x42 charge bar y
	/**
	 * This shares the bottom area with the health bar, to its right.
	 */
	public static int blinkingLabelCenterX = 104;	// centre x of the blinking label (text 2)
	public static int blinkingLabelCenterY = 148;	// centre y of the blinking label (text 2)
}
