package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Pausing and saving a match: the pause menu of a Play Now match (PlayScreen phase 5: 4 or the right soft key
 * resume, 2 help and 3 options open the main menu's sub-menus whose Back resumes the match from record 17, 1 quits
 * to the main menu keeping the match), and a hidden screen (an incoming call) pausing the match.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.startPlayNow();
		Emu.toPlayCall();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	static void pause() {
		Emu.key(Emu.SOFT_RIGHT);
		assertEquals(5, MatchEngine.state);
		assertTrue(Emu.text(GameCore.textBuffer).startsWith("PAUSED"));
		assertEquals("[1, 25]", Arrays.toString(SoftKeys.codes));
	}

	@Test
	public void a_pauseThenResume() throws Exception {
		pause();
		Emu.key('4');
		assertEquals(2, MatchEngine.state);
		pause();
		Emu.key(Emu.SOFT_RIGHT); // "Resume"
		assertEquals(2, MatchEngine.state);
		assertEquals(135, SoftKeys.codes[1]);
	}

	@Test
	public void b_hiddenScreenPausesTheMatch() throws Exception {
		Display display = Display.getDisplay(App.instance);
		display.setCurrent(new Form("incoming call"));
		Emu.waitFor("hidden", () -> App.instance.paused, 5000);
		synchronized (App.instance) { // App.onPause has run to its end
			assertEquals(5, MatchEngine.state);
		}
		display.setCurrent(GameScreen.canvas);
		Emu.waitFor("shown", () -> !App.instance.paused, 5000);
		Emu.frames(5);
		assertEquals("the match waits for the user", 5, MatchEngine.state);
		Emu.key('4');
		assertEquals(2, MatchEngine.state);
	}

	@Test
	public void c_helpAndOptionsThenBackToTheMatch() throws Exception {
		for (int key : new int[] {'2', '3'}) {
			short[] score = GameState.matchScore.clone();
			int quarter = GameState.quarter;
			int clock = GameState.gameClock;
			pause();
			Emu.key(key);
			Emu.awaitState(4);
			assertEquals(key == '2' ? 29 : 33, Emu.get(GameStateManager.class, "subMenuId"));
			assertTrue(GameState.hasFlag(1) && GameState.hasFlag(65536));
			Emu.sleep(3000);
			Emu.chooseMenuItem(46); // Back
			Emu.awaitMatch();
			Emu.waitFor("the play call", () -> MatchEngine.state == 2 && MatchEngine.stateTicks > 2, 30000); // after the match reloads
			assertEquals(quarter, GameState.quarter);
			assertEquals(Arrays.toString(score), Arrays.toString(GameState.matchScore));
			assertTrue("the clock ran while away: " + (clock - GameState.gameClock), GameState.gameClock > clock - 1500);
			assertEquals(135, SoftKeys.codes[1]);
		}
	}

	@Test
	public void d_quitKeepsTheMatch() throws Exception {
		pause();
		Emu.key('1');
		Emu.awaitState(4);
		assertEquals(0, Emu.get(GameStateManager.class, "subMenuId"));
		assertTrue(GameState.hasFlag(1) && GameState.hasFlag(65536));
		assertTrue((Boolean) Emu.get(GameStateManager.class, "hasSavedGame"));
		int[] items = (int[]) Emu.get(GameStateManager.class, "mainMenuItems");
		assertTrue(Arrays.toString(items), Arrays.stream(items).anyMatch(i -> i == 25)); // "Continue"
		byte[] saved = new byte[4];
		ResourceLoader.readRecord(17, saved, 0);
		assertEquals(GameState.matchScore[0], (short) (saved[0] << 8 | saved[1] & 255));
		assertEquals(GameState.matchScore[1], (short) (saved[2] << 8 | saved[3] & 255));
	}
}
