/*
 * Opens the options sub-menu, waits for it and three more frames, then chooses item 20 and waits
 * up to 10 seconds for the MIDlet to end.
 */
package unnamed;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The options sub-menu (main-menu item 33) item Exit (20) ends the app. */
public class OptionsExitTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	@Test
	public void optionsExitEndsTheApp() throws Exception {
		Emu.toMainMenu();
		Emu.chooseMenuItem(33);
		Emu.waitFor("the options sub-menu", () -> GameStateManager.subMenuId == 33, 10000);
		Emu.frames(3);
		Emu.chooseMenuItem(20);
		Emu.waitFor("the MIDlet ended", () -> Emu.destroyed, 10000);
	}
}
