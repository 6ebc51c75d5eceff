/*
 * Launches with a licence record that has never been validated and was first started 13 hours
 * back. It then checks that the launcher shows the refusal text in prompt state 6, offers only
 * Exit and never creates the game canvas, and that Exit destroys the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Never validated and first started 13 hours ago (grace is 12): the refusal shows the message with only Exit. */
public class LicencePastGraceTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.init();
		// init and launch are split so the record is in place before launch. 13 hours in
		// milliseconds is 13 * 3600 * 1000 = 46,800,000.
		Emu.writeLicence(-1L, 0, System.currentTimeMillis() - 13L * 3600 * 1000, 5);
		Emu.launch();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	@Test
	public void refusedPastGraceShowsMessageWithExit() throws Exception {
		Emu.waitFor("the licence message", () -> Emu.current() instanceof Launcher, 20000);
		Emu.waitFor("the message text", () -> {
			try {
				return "You are no longer subscribed.".equals(Emu.get(Launcher.class, "prompt"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 10000);
		assertEquals(1, Emu.licenceRequests());
		assertEquals(6, Emu.get(Launcher.class, "promptState"));
		assertEquals(Arrays.asList("Exit"), Emu.commands());
		assertNull("the game never started", GameScreen.canvas);
		Emu.command("Exit");
		Emu.waitFor("the MIDlet ended", () -> Emu.destroyed, 10000);
	}
}
