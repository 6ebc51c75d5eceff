/*
 * Drives the subscription-cancel prompt in the emulator: from the main menu,
 * MainMIDlet.saveCurrent() replaces the game canvas with a Launcher screen offering Yes and No,
 * and the game pauses while hidden. No must bring back the running canvas at the main menu with no
 * platform request made; a second prompt answered Yes must end the MIDlet after one recorded URL.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ea.game.MainMIDlet;

/** Cancelling the subscription: MainMIDlet.saveCurrent() asks to cancel the subscription; No returns to the game, Yes opens the URL and exits. */
public class CancelSubscriptionTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	@Test
	public void askNoThenYes() throws Exception {
		Emu.toMainMenu();
		MainMIDlet.saveCurrent();
		Emu.waitFor("the cancel prompt", () -> Emu.current() instanceof Launcher, 10000);
		assertTrue(Emu.commands().containsAll(Arrays.asList("Yes", "No")));
		Emu.waitFor("the game paused while hidden", () -> App.instance.paused, 10000);

		Emu.command("No");
		Emu.waitFor("back to the game", () -> Emu.current() instanceof GameCanvas && !App.instance.paused, 10000);
		Emu.frames(5);
		// State 4 is the main menu, as Emu.toMainMenu waits for it.
		assertEquals(4, GameStateManager.state);
		assertTrue(Emu.platformRequests.isEmpty());

		MainMIDlet.saveCurrent();
		Emu.waitFor("the cancel prompt again", () -> Emu.current() instanceof Launcher, 10000);
		Emu.command("Yes");
		Emu.waitFor("the MIDlet ended", () -> Emu.destroyed, 10000);
		assertEquals(Arrays.asList("http://127.0.0.1:18471/cancel"), Emu.platformRequests);
	}
}
