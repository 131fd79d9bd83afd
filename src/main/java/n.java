// Shooting stage: aiming grid, star field and HUD.
public class n
{
	public static int m = 112;	// aiming grid width (5 columns)
	public static int n = 96;	// aiming grid height (4 rows)
	public static int b = 160;	// bottom limit of the off-screen test
	public static int q = 128;	// star field width
	public static int r = 160;	// star field height
	public static int i = 4;	// 48x8 health bar x
	public static int j = 138;	// 48x8 health bar y
	public static int s = 120;	// message wrap width
	public static int w = 64;	// message centre x
	public static int x = 80;	// message centre y
	public static int D = 116;	// 8x42 charge bar x
	public static int E = 100;	// 8x42 charge bar y
	public static int K = 104;	// centre x of text 2
	public static int L = 148;	// centre y of text 2
}
