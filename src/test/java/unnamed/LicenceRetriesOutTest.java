/*
 * Points the licence server URL at a closed local port and writes a record with no retries left.
 * It then expects the launcher's connection error with Exit as its only command, no game canvas,
 * and the MIDlet destroyed after Exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The licence server cannot be reached and no retries are left: the error message with only Exit. */
public class LicenceRetriesOutTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.init("Subscription_ServerUrl: http://127.0.0.1:" + Emu.closedPort() + "/subscription");
		Emu.writeLicence(-1L, 0, System.currentTimeMillis(), 0);
		Emu.launch();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	@Test
	public void unreachableServerWithoutRetriesShowsError() throws Exception {
		Emu.waitFor("the licence message", () -> Emu.current() instanceof Launcher, 20000);
		// The text is polled because it may be set after the launcher becomes current. Reflection
		// errors are rethrown unchecked because the lambda cannot throw checked exceptions.
		Emu.waitFor("the error text", () -> {
			try {
				return "Unable to connect.  Please try again later.".equals(Emu.get(Launcher.class, "prompt"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 10000);
		assertEquals(Arrays.asList("Exit"), Emu.commands());
		assertNull("the game never started", GameScreen.canvas);
		Emu.command("Exit");
		Emu.waitFor("the MIDlet ended", () -> Emu.destroyed, 10000);
	}
}
