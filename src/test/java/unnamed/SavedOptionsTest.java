package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What an earlier run saved: options (record 19) and rosters (records 20/21) saved by an earlier run are read at
 * boot; No at the sound prompt turns the saved sound off; the title prompt's second choice starts Play Now.
 */
public class SavedOptionsTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.init();
		byte[] rosters = new byte[32 * 144];
		for (int i = 0; i < 32 * 48; i++) {
			rosters[i * 3] = rosters[i * 3 + 2] = (byte) (i % 48);
			rosters[i * 3 + 1] = (byte) (i / 48);
		}
		rosters[28 * 144] = rosters[28 * 144 + 2] = 1; // team 28: QB 0 and QB 1 swapped on the depth chart
		rosters[28 * 144 + 3] = rosters[28 * 144 + 5] = 0;
		write("rec19", new byte[] { 0, 0, 0, 0x14, 5 }, 0, 5); // sound on, vibration and display off; badge team 5
		write("rec20", rosters, 0, 3071);
		write("rec21", rosters, 3071, rosters.length - 3071);
		Emu.launch();
	}

	static void write(String store, byte[] data, int offset, int length) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		rs.addRecord(data, offset, length);
		rs.closeRecordStore();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	@Test
	public void savedOptionsAndRostersReadAtBoot() throws Exception {
		Emu.waitFor("the game canvas", () -> GameScreen.canvas != null, 30000);
		Emu.awaitState(1);
		assertEquals(0x14, GameState.flags);
		assertEquals(5, GameState.badgeTeamId);
		Emu.key(Emu.SOFT_RIGHT);
		assertFalse(GameState.hasFlag(4));
		Emu.awaitState(3);
		assertEquals(-1, ImageCache.getInstance().currentIndex); // no title music with the sound off
		Emu.key(Emu.FIRE);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		Emu.waitFor("Play Now", () -> GameStateManager.state == 13 || GameStateManager.state == 5, 10000);
		assertEquals(28, GameState.userTeamId);
		assertEquals(1, SeasonSchedule.rosters[0][0].index);
		assertEquals(0, SeasonSchedule.rosters[0][1].index);
	}
}
