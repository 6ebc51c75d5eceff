package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rosters: roster list and player card of the user's 48 players; trades and depth chart saved in
 * records 20/21 on Yes, reloaded on No; reset of depth charts and of trades.
 */
public class RosterTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
		Emu.toMainMenu();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	static void open(int item, int state) throws Exception {
		if (GameStateManager.subMenuId != 138) {
			Emu.chooseMenuItem(138);
		}
		Emu.chooseMenuItem(item);
		Emu.awaitState(state);
	}

	/** Leaves a list with Back and answers the save dialog (SOFT_LEFT Yes, SOFT_RIGHT No). */
	static void backAndAnswer(int answer) {
		Emu.key(Emu.SOFT_RIGHT);
		Emu.awaitState(18);
		Emu.key(answer);
		Emu.awaitState(4);
	}

	/** The entry (source row, owner team, home slot) of a team's roster slot. */
	static String slot(int team, int slot) {
		byte[] e = RosterData.entries;
		return e[team * 144 + slot * 3] + "/" + e[team * 144 + slot * 3 + 1] + "/" + e[team * 144 + slot * 3 + 2];
	}

	static void assertSaved() {
		byte[] saved = new byte[4608];
		ResourceLoader.readRecord(20, saved, 0);
		ResourceLoader.readRecord(21, saved, 3071);
		assertArrayEquals(RosterData.entries, saved);
	}

	@Test
	public void rosterListAndPlayerCard() throws Exception {
		open(47, 11);
		assertEquals(48, Emu.get(GameStateManager.class, "listLength"));
		for (int i = 0; i < 48; i++) {
			TeamEntry p = SeasonSchedule.rosters[0][i];
			assertTrue(p.index >= 0 && p.label.length() > 3 && p.group >= 0 && p.group < 20);
		}
		for (int i = 0; i < 12; i++) {
			Emu.key(Emu.DOWN);
		}
		assertTrue((Integer) Emu.get(GameStateManager.class, "scrollOffset") > 0);
		Emu.key(Emu.FIRE);
		Emu.awaitState(20);
		assertEquals(SeasonSchedule.rosters[0][12], Emu.get(GameStateManager.class, "selectedPlayer"));
		assertArrayEquals(new int[] { 113, 114, 0, 0 }, (int[]) Emu.get(GameStateManager.class, "statLabels")); // WR
		for (int grade : (int[]) Emu.get(GameStateManager.class, "statValues")) {
			assertTrue(grade >= 0 && grade <= 7);
		}
		Emu.key(Emu.SOFT_RIGHT);
		Emu.awaitState(11);
		assertEquals(12, Emu.get(GameStateManager.class, "cursorIndex"));
		Emu.key(Emu.SOFT_RIGHT);
		Emu.awaitState(4);
	}

	@Test
	public void tradesAndDepthChartsSavedAndReset() throws Exception {
		// depth chart: QB 0 and QB 1 swap, QB 1 and HB 3 do not; No with nothing saved keeps the default order
		open(50, 31);
		Emu.key(Emu.FIRE);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		assertEquals("1/28/1 0/28/0", slot(28, 0) + " " + slot(28, 1));
		Emu.key(Emu.FIRE);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		assertEquals("0/28/0 3/28/3", slot(28, 1) + " " + slot(28, 3));
		backAndAnswer(Emu.SOFT_RIGHT);
		assertEquals("0/28/0", slot(28, 0));
		assertEquals(0, SeasonSchedule.rosters[0][0].index);

		// trade the QB in slot 0 for team 29's, Yes saves records 20/21
		open(139, 30);
		Emu.key(Emu.FIRE);
		Emu.key(Emu.FIRE);
		assertEquals("0/29/0 0/28/0", slot(28, 0) + " " + slot(29, 0));
		backAndAnswer(Emu.SOFT_LEFT);
		assertSaved();

		// a second trade answered No is undone from the records
		open(139, 30);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		assertEquals("1/29/1", slot(28, 1));
		backAndAnswer(Emu.SOFT_RIGHT);
		assertEquals("0/29/0 1/28/1", slot(28, 0) + " " + slot(28, 1));

		// depth chart swap saved, then the depth charts reset: the traded QB is back in slot 0
		open(50, 31);
		Emu.key(Emu.FIRE);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		backAndAnswer(Emu.SOFT_LEFT);
		assertEquals("1/28/1 0/29/0", slot(28, 0) + " " + slot(28, 1));
		assertSaved();
		open(142, 18);
		Emu.key(Emu.SOFT_LEFT);
		Emu.awaitState(4);
		assertEquals("0/29/0 1/28/1", slot(28, 0) + " " + slot(28, 1));
		assertSaved();

		// reset trades: every player back home
		open(140, 18);
		Emu.key(Emu.SOFT_LEFT);
		Emu.awaitState(4);
		assertEquals("0/28/0 0/29/0", slot(28, 0) + " " + slot(29, 0));
		assertSaved();
	}
}
