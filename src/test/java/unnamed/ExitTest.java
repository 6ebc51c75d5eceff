package unnamed;

import static org.junit.Assert.assertNotNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's quit dialog (right soft key, then Yes) ends the app through Transition. */
public class ExitTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	@Test
	public void quitDialogYesExits() throws Exception {
		Emu.toMainMenu();
		Emu.key(Emu.SOFT_RIGHT);
		Emu.waitFor("the quit dialog", () -> GameStateManager.state == 18, 10000);
		Emu.frames(3);
		Emu.key(Emu.SOFT_LEFT);
		Emu.waitFor("the MIDlet ended", () -> Emu.destroyed, 10000);
		assertNotNull(Transition.current);
	}
}
