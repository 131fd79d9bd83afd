// Capture wheel in the play screen: a 34x34 wheel centred at the top.
public class HudLayout
{
	public static int wheelLeft = 47;	// x of the wheel arc (at y 4)
	public static int wheelCenterX = 64;	// wheel centre x (wheelLeft + 17; centre y is 20)
	/**
	 * Moving wheelCenterX without wheelInset changes the radius: 64 - 52 = 12.
	 */
	public static int wheelInset = 52;	// indicator radius is wheelCenterX - wheelInset = 12
}
