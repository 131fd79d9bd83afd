import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/**
 * Boots the real game in MicroEmulator's headless mode, in this JVM and with the test's own
 * classes (--appclassloader system), so tests can read CGameScene's fields. The game's statics
 * are not reset: surefire forks one JVM per test class (reuseForks=false), so start() once per
 * class.
 */
public abstract class GameHarness {

	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	/** MicroEmulator's device maps these codes to UP, DOWN, LEFT, RIGHT and FIRE. */
	public static final int KEY_UP = -1, KEY_DOWN = -2, KEY_LEFT = -3, KEY_RIGHT = -4, KEY_FIRE = -5;

	/** Default wait for a state change; the game runs in real time. */
	public static final long TIMEOUT = 20000;

	/**
	 * Starts StarWars like a phone would. MIDlet-Version is 1.0.0 (as in the jar manifest);
	 * GameLinkEnabled is "TRUE" when asked, unset otherwise. MicroEmulator only calls System.exit
	 * on notifyDestroyed with --quit, which is not passed, so a game that quits leaves the JVM up.
	 */
	public static CGameScene start( boolean gameLinkEnabled ) throws IOException {
		File jad = File.createTempFile( "game", ".jad" );
		jad.deleteOnExit();
		try ( Writer w = new OutputStreamWriter( new FileOutputStream( jad ), "UTF-8" ) ) {
			w.write( "MIDlet-1: Game, , StarWars\nMIDlet-Name: Game\nMIDlet-Vendor: Game developers\n" );
			w.write( "MIDlet-Version: 1.0.0\n" );
			if ( gameLinkEnabled ) {
				w.write( "GameLinkEnabled: TRUE\n" );
			}
		}
		// Headless.main adds --rms memory, so no record store survives the JVM.
		Headless.main( new String[] { "--appclassloader", "system", "--resizableDevice", "128", "160",
				"--propertiesjad", jad.getAbsolutePath(), "StarWars" } );
		// startApp has run (or failed) when main returns; on failure MicroEmulator logs the
		// exception and switches to its launcher MIDlet.
		if ( !( MIDletBridge.getCurrentMIDlet() instanceof StarWars ) || scene() == null ) {
			fail( "StarWars.startApp failed, see the exception logged above; " + where() );
		}
		return scene();
	}

	public static CGameScene scene() {
		return CGameScene.a_4;
	}

	/** Presses and releases a key, as the phone's event thread would. */
	public static void press( int keyCode ) {
		scene().keyPressed( keyCode );
		scene().keyReleased( keyCode );
	}

	/** Presses a key and waits until the game state is no longer the one it was in. */
	public static void pressAndLeave( int keyCode ) {
		int from = CGameScene.x;
		press( keyCode );
		waitFor( "leaving state " + from + " after key " + keyCode, () -> CGameScene.x != from, TIMEOUT );
	}

	/** Waits until the game is in the given state (CGameScene.x). */
	public static void waitForState( int state ) {
		waitFor( "state " + state, () -> CGameScene.x == state, TIMEOUT );
	}

	/** Polls cond every 10 ms; fails with what was awaited and where the game is on timeout. */
	public static void waitFor( String what, BooleanSupplier cond, long timeoutMs ) {
		long end = System.currentTimeMillis() + timeoutMs;
		while ( !cond.getAsBoolean() ) {
			CGameScene s = scene();
			if ( s != null && s.c_2 ) {
				fail( "game quit (loop ended, notifyDestroyed) while waiting for " + what + "; " + where() );
			}
			if ( System.currentTimeMillis() > end ) {
				fail( "timed out after " + timeoutMs + " ms waiting for " + what + "; " + where() );
			}
			try {
				Thread.sleep( 10 );
			} catch ( InterruptedException e ) {
				throw new AssertionError( e );
			}
		}
	}

	/** Where the game is, for failure messages. */
	public static String where() {
		CGameScene s = scene();
		if ( s == null ) {
			return "no CGameScene created";
		}
		return "state x=" + CGameScene.x + " requested y=" + s.y + " soft keys=[" + s.a_7[0] + ", "
				+ s.a_7[1] + "] menu=" + ( s.a_25.isEmpty() ? "none" : java.util.Arrays.toString( (short[]) s.a_25.peek() ) )
				+ " row=" + s.L;
	}

	/**
	 * The last frame the emulator showed, as 128x160 ARGB pixels (row by row), or null before the
	 * first repaint.
	 */
	public static int[] screen() {
		MutableImage img = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		return img == null ? null : img.getData().clone();
	}
}
