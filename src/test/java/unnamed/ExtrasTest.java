/*
 * Opens the extras screen from the main menu, checks its listed count and that a DOWN key leaves
 * it open, then goes back with the right soft key and checks that the main menu (state 4) returns
 * and the screen is no longer active.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The extras screen (main-menu item 43, the cross-promotion stand-in) opens, lists, and goes back. */
public class ExtrasTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	@Test
	public void openExtrasListAndGoBack() throws Exception {
		Emu.toMainMenu();
		assertTrue(GameScreen.extraScreen.isAvailable());
		Emu.chooseMenuItem(43);
		Emu.waitFor("the extras screen", () -> GameStateManager.state == 34 && GameScreen.extraScreen.isActive(), 10000);
		assertEquals(4, Emu.get(Extras.class, "count"));
		Emu.key(Emu.DOWN);
		Emu.frames(2);
		// Moving in the list must not leave the screen, so the state is still 34 two frames after
		// the key.
		assertEquals(34, GameStateManager.state);
		Emu.key(Emu.SOFT_RIGHT);
		Emu.waitFor("back in the main menu", () -> GameStateManager.state == 4, 10000);
		assertFalse(GameScreen.extraScreen.isActive());
	}
}
