// "Please wait" screen.
public class g
{
	public static int a = 128;	// fill width
	public static int b = 160;	// fill height
	public static int e = 120;	// text wrap width
	public static int h = 64;	// text centre x
	public static int i = 80;	// text centre y
}
