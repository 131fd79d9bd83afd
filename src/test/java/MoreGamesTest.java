import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** GameLinkEnabled: TRUE adds "more games" to the main menu, which shows /orange.png full screen. */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MoreGamesTest extends GameHarness {

	@BeforeClass
	public static void toMainMenu() throws Exception {
		startAtMainMenu( true, SOFT_RIGHT );
	}

	@Test
	public void t1_mainMenuHasTheMoreGamesEntrySecondToLast() {
		assertTrue( "GameLinkEnabled: TRUE", CGameScene.isMoreGamesEnabled() );
		// -11 is the more-games command; with seven rows, index 5 is second to last.
		assertEquals( -11, menu()[5] );
		// The game's own key handling sees seven rows: the selection goes down to row 6.
		for ( int i = 0; i < 7; i++ ) {
			press( KEY_DOWN );
		}
		// Seven presses from row 0 stop at row 6, so the selection does not wrap past the last
		// row.
		waitFor( "the last row", () -> scene().selectedIndex == 6, TIMEOUT );
		assertEquals( 17, menu()[scene().selectedIndex] );
	}

	@Test
	public void t2_moreGamesShowsTheOrangeImageAndAKeyGoesBack() throws Exception {
		assertTrue( "menu drawn, not the image", orangeShare() < 0.5 );
		select( -11 );
		assertTrue( CGameScene.moreGamesShown );
		assertTrue( "the image covers the screen: " + orangeShare(), orangeShare() > 0.9 );
		assertEquals( "no menu entry chosen", -1, scene().pendingMenuCommand );

		press( KEY_FIRE );
		assertFalse( CGameScene.moreGamesShown );
		// Gives the loop time to draw a frame before the state and the screen are checked.
		Thread.sleep( 200 );
		assertEquals( "the key only closed the image", 17, CGameScene.currentState );
		assertTrue( scene().menuStack.peek() == CGameScene.mainMenu );
		assertTrue( "menu drawn again", orangeShare() < 0.5 );
	}

	/** Share of the frame's pixels equal to /orange.png's pixel at the same place. */
	private static double orangeShare() throws IOException {
		// This assumes a 128 x 160 screen, so expected lines up pixel for pixel with screen().
		int[] expected = new int[128 * 160];
		Image.createImage( "/orange.png" ).getRGB( expected, 0, 128, 0, 0, 128, 160 );
		int[] frame = screen();
		int same = 0;
		for ( int i = 0; i < frame.length; i++ ) {
			same += frame[i] == expected[i] ? 1 : 0;
		}
		// For example, 18432 matching pixels of 20480 give 0.9, which is the floor t2 asks for.
		return same / (double) frame.length;
	}
}
