/*
 * Starts against a closed local port, waits for the game canvas and three frames, then reads
 * record 1 of the licence store to check the fields the app wrote back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The licence server cannot be reached and retries are left: the game plays and one retry is used up. */
public class LicenceRetryTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start("Subscription_ServerUrl: http://127.0.0.1:" + Emu.closedPort() + "/subscription");
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	@Test
	public void unreachableServerWithRetriesLeftPlays() throws Exception {
		Emu.waitFor("the game canvas", () -> Emu.current() instanceof GameCanvas, 20000);
		Emu.frames(3);
		RecordStore store = RecordStore.openRecordStore(Emu.LICENCE_STORE, false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// The fields must be read in their stored order: a long that stays -1, an int now 3, a
		// skipped long, and an int now 4. Reading them in any other order misaligns every later
		// field.
		assertEquals(-1L, in.readLong());
		assertEquals(3, in.readInt());
		in.readLong();
		assertEquals(4, in.readInt());
	}
}
