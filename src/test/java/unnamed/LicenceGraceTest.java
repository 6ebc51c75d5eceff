package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A fresh install, never validated: the stand-in refuses, but within the grace time the game plays. */
public class LicenceGraceTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	@Test
	public void refusedNeverValidatedInstallPlaysWithinGrace() throws Exception {
		Emu.waitFor("the game canvas", () -> Emu.current() instanceof GameCanvas, 20000);
		assertEquals(1, Emu.licenceRequests());
		assertEquals(3, Emu.get(Launcher.class, "promptState"));
		Emu.frames(5);
		assertFalse(App.instance.paused);
		Emu.toMainMenu();
		assertEquals(4, GameStateManager.state);
	}
}
