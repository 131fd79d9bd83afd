import javax.microedition.midlet.MIDlet;

//-----------------------------------------------------------------------------------------
// The MIDlet: creates the game canvas once, loads it, asks for the first splash and starts
// its thread. Pausing is left to the canvas (hideNotify / showNotify).
public class StarWars extends MIDlet
{
	// Number of the /Languages<id>.bin text table
	public static int		languageId			= 0;

	// The first soft key (-6) is the left one
	public static boolean	firstSoftkeyIsLeft	= true;

	private CGameScene		scene;

	protected void startApp()
	{
		// startApp runs again after a pause, so the scene is built and started only on the first
		// call.
		if ( null != scene )
		{
			return;
		}

		scene = new CGameScene(this);
		scene.loadResources();
		// The first splash is state 23 with parameter 0.
		scene.requestState(23, new short[] { 0 });
		scene.startLoop();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp( boolean unconditional )
	{
		// The game quits whether or not unconditional is set.
		CGameScene.quitGame();
	}
}
