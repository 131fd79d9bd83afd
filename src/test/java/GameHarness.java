import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boots the real game in MicroEmulator's headless mode, in this JVM and with the test's own
 * classes (--appclassloader system), so tests can read CGameScene's fields. The game's statics
 * are not reset: surefire forks one JVM per test class (reuseForks=false), so start() once per
 * class.
 */
public abstract class GameHarness {

	/**
	 * -6 is the left soft key, matching firstSoftkeyIsLeft's default.
	 */
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	/** MicroEmulator's device maps these codes to UP, DOWN, LEFT, RIGHT and FIRE. */
	public static final int KEY_UP = -1, KEY_DOWN = -2, KEY_LEFT = -3, KEY_RIGHT = -4, KEY_FIRE = -5;

	/** Default wait for a state change; the game runs in real time. */
	public static final long TIMEOUT = 20000;

	/**
	 * Starts the MIDlet like a phone would, with the suite's attributes from the build's
	 * target/game.jad (the jar's manifest), plus GameLinkEnabled: TRUE when asked. MicroEmulator
	 * only calls System.exit on notifyDestroyed with --quit, which is not passed, so a game that
	 * quits leaves the JVM up.
	 */
	public static CGameScene start( boolean gameLinkEnabled ) throws IOException {
		// This is a temporary copy, so the attribute is appended without touching target/game.jad.
		File jad = File.createTempFile( "game", ".jad" );
		jad.deleteOnExit();
		byte[] suite = Files.readAllBytes( Paths.get( "target", "game.jad" ) );
		Files.write( jad.toPath(), suite );
		if ( gameLinkEnabled ) {
			// If target/game.jad does not end with a newline, this attribute joins its last line.
			Files.write( jad.toPath(), "GameLinkEnabled: TRUE\n".getBytes( "UTF-8" ), StandardOpenOption.APPEND );
		}
		// Headless.main adds --rms memory, so no record store survives the JVM.
		Headless.main( new String[] { "--appclassloader", "system", "--resizableDevice", "128", "160",
				"--propertiesjad", jad.getAbsolutePath(), "StarWars" } );
		// startApp has run (or failed) when main returns; on failure MicroEmulator logs the
		// exception and switches to its launcher MIDlet.
		if ( !( MIDletBridge.getCurrentMIDlet() instanceof StarWars ) || scene() == null ) {
			// A failed startApp leaves another MIDlet current or the canvas unset; both cases are
			// checked.
			fail( "StarWars.startApp failed, see the exception logged above; " + where() );
		}
		return scene();
	}

	/** Starts the game and answers the sound question (soundKey -6 on, -7 off); ends at the main menu. */
	public static void startAtMainMenu( boolean gameLinkEnabled, int soundKey ) throws IOException {
		start( gameLinkEnabled );
		// State 24 is the sound question, and 17 is the menu state.
		waitForState( 24 );
		pressAndLeave( soundKey );
		waitForState( 17 );
		// Reaching state 17 alone does not mean the menu is shown, so this waits for the pushed
		// table by identity.
		waitFor( "the main menu", () -> !scene().visibleMenuStack.isEmpty() && scene().menuStack.peek() == CGameScene.mainMenu, TIMEOUT );
	}

	public static CGameScene scene() {
		return CGameScene.canvas;
	}

	/** Presses and releases a key, as the phone's event thread would. */
	public static void press( int keyCode ) {
		// The release follows at once, so no key stays held between steps.
		scene().keyPressed( keyCode );
		scene().keyReleased( keyCode );
	}

	/** Presses a key and waits until the game is in another state (16 is the change itself). */
	public static void pressAndLeave( int keyCode ) {
		int from = CGameScene.currentState;
		press( keyCode );
		// State 16 is the change itself, so it is passed over to reach the state actually entered.
		waitFor( "leaving state " + from + " after key " + keyCode, () -> CGameScene.currentState != from && CGameScene.currentState != 16,
				TIMEOUT );
	}

	/** Waits until the game is in the given state (CGameScene.currentState). */
	public static void waitForState( int state ) {
		waitFor( "state " + state, () -> CGameScene.currentState == state, TIMEOUT );
	}

	/** Polls cond every 10 ms; fails with what was awaited and where the game is on timeout. */
	public static void waitFor( String what, BooleanSupplier cond, long timeoutMs ) {
		long end = System.currentTimeMillis() + timeoutMs;
		while ( !cond.getAsBoolean() ) {
			CGameScene s = scene();
			// If the game quits, this fails at once rather than after the timeout.
			if ( s != null && s.quitting ) {
				fail( "game quit (loop ended, notifyDestroyed) while waiting for " + what + "; " + where() );
			}
			if ( System.currentTimeMillis() > end ) {
				fail( "timed out after " + timeoutMs + " ms waiting for " + what + "; " + where() );
			}
			try {
				Thread.sleep( 10 );
			} catch ( InterruptedException e ) {
				// An interrupt becomes an assertion failure, so callers need not declare
				// InterruptedException.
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
		return "currentState=" + CGameScene.currentState + " requestedState=" + s.requestedState + " soft keys=[" + s.softKeyLabels[0] + ", "
				+ s.softKeyLabels[1] + "] menu=" + ( s.visibleMenuStack.isEmpty() ? "none" : java.util.Arrays.toString( (short[]) s.visibleMenuStack.peek() ) )
				+ " row=" + s.selectedIndex;
	}

	/** The menu as drawn: with GameLinkEnabled a six-item menu gets the extra entry -11 at row 5. */
	public static short[] menu() {
		short[] items = (short[]) scene().visibleMenuStack.peek();
		// Six items plus the extra entry: -11 goes in at row 5, and the sixth item moves to row 6.
		if ( items.length == 6 && CGameScene.isMoreGamesEnabled() ) {
			short[] wide = new short[7];
			System.arraycopy( items, 0, wide, 0, 5 );
			wide[5] = -11;
			wide[6] = items[5];
			return wide;
		}
		return items;
	}

	/** Moves the selection of the open menu to the item with this text id and presses FIRE. */
	public static void select( int id ) {
		// Keys reach a menu in state 17, on the game-over page and while paused; the menu is pushed
		// before the state is set, and a choice still pending (pendingMenuCommand) would be
		// replaced.
		waitFor( "menu item " + id, () -> ( 17 == CGameScene.currentState || 18 == CGameScene.currentState && !scene().levelWon || scene().pauseMenuOpen )
				&& -1 == scene().pendingMenuCommand && !scene().visibleMenuStack.isEmpty() && indexOf( menu(), id ) >= 0, TIMEOUT );
		// The row is counted in the drawn menu, since that is what selectedIndex is compared with.
		int row = indexOf( menu(), id );
		while ( scene().selectedIndex != row ) {
			int from = scene().selectedIndex;
			// Keys go one row at a time, and each move is awaited so no press is lost or doubled.
			press( from < row ? KEY_DOWN : KEY_UP );
			// If the selection never moves, this fails after TIMEOUT instead of looping forever.
			waitFor( "the selection to move to " + id, () -> scene().selectedIndex != from, TIMEOUT );
		}
		press( KEY_FIRE );
		// The game thread runs the chosen item (pendingMenuCommand) once; a key pressed before that
		// would replace it.
		waitFor( "menu item " + id + " to run", () -> scene().pendingMenuCommand == -1, TIMEOUT );
	}

	static int indexOf( short[] items, int id ) {
		for ( int i = 0; i < items.length; i++ ) {
			if ( items[i] == id ) {
				return i;
			}
		}
		// This returns -1 when the id is absent; select waits until the item is present before
		// using the row.
		return -1;
	}

	/** From the main menu: Play, New game (confirming when there is progress), the difficulty row. */
	public static void newGame( int difficulty ) {
		// 28 and 30 are the text ids of Play and New game.
		select( 28 );
		select( 30 );
		waitFor( "the difficulty menu or a confirmation",
				() -> CGameScene.currentState == 19 || !scene().menuStack.isEmpty() && scene().menuStack.peek() == CGameScene.difficultyMenu, TIMEOUT );
		// State 19 appears only when there is progress, and SOFT_LEFT accepts it.
		if ( CGameScene.currentState == 19 ) {
			press( SOFT_LEFT );
		}
		// Difficulty rows use text ids from 59 on, so row 0 is 59.
		select( 59 + difficulty );
		// The level shown may be state 41 or state 42.
		waitFor( "a level", () -> CGameScene.currentState == 41 || CGameScene.currentState == 42, TIMEOUT );
	}

	/** One step of play: pages and dialogs go on with FIRE, input sequences are keyed in. */
	public static boolean readOn() throws InterruptedException {
		CGameScene s = scene();
		// Each step pauses 40 ms, which paces the callers' loops.
		Thread.sleep( 40 );
		// Pages and conversations take FIRE before any sequence key is sent.
		if ( s.loadingDepth > 0 || s.isConversationOpen() ) {
			press( KEY_FIRE );
			return true;
		}
		int[] sequence = Actor.pendingImage;
		if ( null != sequence && 3 == sequence[4] ) {
			// Element 6 indexes the next input the sequence expects.
			int input = CGameScene.inputSequences[sequence[1]][sequence[2]][sequence[6]];
			press( 0 == input ? KEY_LEFT : 1 == input ? KEY_RIGHT : KEY_FIRE );
			return true;
		}
		return false;
	}

	/** The living actor with this level record index, or null. */
	public static Actor actor( int index ) {
		Actor found = scene().findActor( index );
		// A missing actor and one with flag 8 both count as gone.
		return null == found || found.checkFlags( 8 ) ? null : found;
	}

	/**
	 * Plays the action level until its result: keys in the seeker's input sequence, shoots the
	 * guard (record 5) from cover with FIRE at the cover spot (record 4) while it lives, then goes
	 * on with RIGHT to the wheel duel (record 2), guarding with FIRE before each safe pass. With
	 * fight false it only reads on and stays where it is.
	 */
	public static void playActionLevel( boolean fight ) throws InterruptedException {
		// If the level does not end within 120 s, the final waitForState(18) fails after TIMEOUT.
		long end = System.currentTimeMillis() + 120000;
		while ( 41 == CGameScene.currentState && System.currentTimeMillis() < end ) {
			Actor player = scene().player;
			// readOn runs even with fight false, so pages still advance while the player stands
			// still.
			if ( readOn() || null == player || !fight ) {
				continue;
			}
			if ( null == player.partner && null != player.nearby && 4 == player.nearby.index ) {
				// At the cover spot, FIRE is pressed while the guard lives and RIGHT once it is
				// gone.
				press( null != actor( 5 ) ? KEY_FIRE : KEY_RIGHT );
			} else if ( null != player.partner && 2 == player.partner.index && 2 == player.phase
					&& 0 == ( player.flags & 1 ) ) {
				press( KEY_FIRE );
			}
		}
		waitForState( 18 );
	}

	/** Plays the segment level until its result: charges with FIRE, shoots each target on the grid. */
	public static void playSegmentLevel() throws InterruptedException {
		CGameScene s = scene();
		long end = System.currentTimeMillis() + 120000;
		while ( 42 == CGameScene.currentState && System.currentTimeMillis() < end ) {
			// A segmentIndex outside segmentTypes means no segment is running, so this only reads
			// on.
			if ( readOn() || s.segmentIndex < 0 || s.segmentIndex >= s.segmentTypes.length ) {
				continue;
			}
			if ( 1 == s.segmentTypes[s.segmentIndex] ) {
				press( KEY_FIRE );
			} else if ( 2 == s.segmentTypes[s.segmentIndex] ) {
				aimAtTarget( s );
			}
		}
		waitForState( 18 );
	}

	private static void aimAtTarget( CGameScene s ) {
		Actor[][] grid = s.targetGrid;
		for ( int col = 0; null != grid && col < 5; col++ ) {
			for ( int row = 0; row < 4; row++ ) {
				// A target is taken only when it is idle and fireCooldown is 0.
				if ( null != grid[col][row] && 0 == grid[col][row].actions && 0 == s.fireCooldown ) {
					while ( s.cursorColumn != col || s.cursorRow != row ) {
						// col * 4 + row gives each of the 4 rows in every column its own number.
						int from = s.cursorColumn * 4 + s.cursorRow;
						// The cursor moves to the column first, then to the row.
						press( s.cursorColumn < col ? KEY_RIGHT : s.cursorColumn > col ? KEY_LEFT : s.cursorRow < row ? KEY_DOWN : KEY_UP );
						waitFor( "the cursor to move", () -> s.cursorColumn * 4 + s.cursorRow != from, TIMEOUT );
					}
					press( KEY_FIRE );
					// One shot is fired per call; the caller's loop scans the grid again.
					return;
				}
			}
		}
	}

	/** Fills the image before the game paints: a pixel that keeps it was not painted. */
	public static final int MARKER = 0xFFFF00FF;

	/** The game's current frame, painted into a 128x160 image filled with MARKER: ARGB pixels, row by row. */
	public static int[] screen() {
		// A pixel the game paints in exactly MARKER's colour would also count as unpainted.
		Image frame = Image.createImage( 128, 160 );
		Graphics g = frame.getGraphics();
		g.setColor( MARKER );
		g.fillRect( 0, 0, 128, 160 );
		scene().paint( g );
		int[] pixels = new int[128 * 160];
		frame.getRGB( pixels, 0, 128, 0, 0, 128, 160 );
		return pixels;
	}

	/**
	 * How many pixels of the play area (above the bottom bar, BottomBarLayout.barTop) the game left
	 * unpainted.
	 */
	public static int unpaintedPlayPixels() {
		int[] frame = screen();
		int count = 0;
		// Only rows above barTop are counted: 128 * 149 = 19072 pixels.
		for ( int p = 0; p < 128 * BottomBarLayout.barTop; p++ ) {
			count += MARKER == frame[p] ? 1 : 0;
		}
		return count;
	}
}
