package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Calling and running plays: one Play Now match. The play-call screen
 * (PlayScreen phase 2, ActionMenu), a timeout, the line-up with the ticker banner and the snap, the result of the play,
 * the CPU's answer and what it learns (saved in record 18), the defence's play call and the hidden clock/score editor.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayCallTest {
	static Formation called;
	static int row, col, weight, offenceRow;
	static int[][] offenceLabels = new int[3][];

	@BeforeClass
	public static void start() throws Exception {
		Emu.startPlayNow();
		Emu.toPlayCall();
		while (GameState.possessionSide != 0 || GameState.nextSnap != 3) { // the user's offence from scrimmage
			Emu.key(Emu.FIRE);
			Emu.toPlayCall();
		}
		GameState.gameClock = 900000; // no end of the quarter during the test
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	static Object am(String field) throws Exception {
		return Emu.get(ActionMenu.class, field);
	}

	static void awaitMenu() {
		Emu.waitFor("the play-call menu", () -> {
			try {
				return (Integer) am("phase") == 1;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 5000);
	}

	/** Every row holds named plays; the card shows the highlighted play's diagram (more colours than card and marks). */
	static int[] assertRowsAndDiagram(Formation[] book, int rows) throws Exception {
		Formation[] defs = (Formation[]) am("moveDefs");
		int[][] grid = (int[][]) am("moveGrid");
		assertSame(book, defs);
		assertEquals(rows, grid.length);
		for (int[] line : grid) {
			assertTrue(line.length > 0);
			for (int i : line) {
				assertTrue(ResourceLoader.getText(defs[i].textIndex).length() > 2);
			}
		}
		Rect card = ((Rect[]) am("panels"))[5];
		Image image = Image.createImage(GameScreen.canvas.getWidth(), GameScreen.canvas.getHeight());
		synchronized (App.instance) {
			App.instance.paused = true; // no frame drawn meanwhile
			Emu.sleep(100);
			Graphics2 g = new Graphics2();
			g.attach(image.getGraphics());
			ActionMenu.paint(g, false);
			App.instance.paused = false;
		}
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		Set<Integer> colours = new HashSet<>();
		for (int y = card.y; y < card.bottom; y++) {
			for (int x = card.x; x < card.right; x++) {
				colours.add(rgb[y * image.getWidth() + x]);
			}
		}
		assertTrue("no diagram in the card: " + colours.size(), colours.size() >= 3);
		return rgb;
	}

	/** The pixels of the start of the name of row r (not the highlighted one), left of the card's arrows. */
	static int[] label(int[] screen, int r) throws Exception {
		Rect[] panels = (Rect[]) am("panels");
		int w = GameScreen.canvas.getWidth(), x = panels[5].x + (Integer) am("margin");
		int[] pixels = new int[12 * 30];
		for (int y = 0; y < 12; y++) {
			System.arraycopy(screen, (panels[r + 1].y + y) * w + x, pixels, y * 30, 30);
		}
		return pixels;
	}

	@Test
	public void a_offenceRowsHoldNamedPlaysWithDiagrams() throws Exception {
		awaitMenu();
		assertEquals(0, GameState.possessionSide);
		int[] screen = assertRowsAndDiagram(MatchEngine.offensePlays, 4);
		offenceRow = (Integer) am("selRow");
		for (int r = 0; r < 3; r++) {
			offenceLabels[r] = label(screen, r);
		}
	}

	@Test
	public void b_keysMoveTheCursorAndATimeoutStopsTheClock() throws Exception {
		while ((Integer) am("selRow") != 1) { // the short passes
			Emu.key((Integer) am("selRow") > 1 ? Emu.UP : Emu.DOWN);
			awaitMenu();
		}
		int startCol = (Integer) am("selCol");
		Emu.key(Emu.RIGHT);
		awaitMenu();
		row = 1;
		col = (Integer) am("selCol");
		assertEquals((startCol + 1) % MatchEngine.offenseByType[1].length, col);
		called = ActionMenu.currentMove();
		assertSame(MatchEngine.offensePlays[MatchEngine.offenseByType[row][col]], called);

		int timeouts = GameState.timeoutsLeft;
		Emu.key(Emu.POUND);
		assertEquals(timeouts - 1, GameState.timeoutsLeft);
		assertFalse(MatchEngine.clockRunning);
		assertEquals("Timeout.", Emu.text(GameCore.textBuffer));
		int clock = GameState.gameClock;
		Emu.key(Emu.POUND); // one timeout per play call
		Emu.frames(10);
		assertEquals(timeouts - 1, GameState.timeoutsLeft);
		assertEquals(clock, GameState.gameClock);
	}

	@Test
	public void c_lineUpWithTheTickerThenSnap() throws Exception {
		weight = ((int[][]) am("moveWeights"))[row][col];
		if (CameraController.hintVisible) {
			Emu.key(Emu.FIRE); // the first key only closes a hint
		}
		Emu.key(Emu.FIRE);
		Emu.waitFor("the line-up", () -> MatchEngine.state == 3, 5000);
		assertSame(called, PlayScreen.userPlay);
		assertSame(called, MatchEngine.formationPair[0]);
		boolean cpuDefence = false;
		for (Formation f : MatchEngine.defensePlays) {
			cpuDefence |= f == PlayScreen.cpuPlay;
		}
		assertTrue("the CPU answers with one of its defence plays", cpuDefence);
		for (int i = 0; i < 22; i++) { // both teams set within 15 yards of the ball
			assertTrue(Math.abs(MatchEngine.players[i].position.z - GameState.scrimmageZ) < 15 * 288);
		}
		assertTrue(GameState.hasFlag(0x20000)); // the ticker option is on by default
		Emu.waitFor("the ticker slid in", () -> Animation.slideIndex == 9 && GameState.bannerPhase == 2, 3000);
		assertEquals("Press 5 to snap the ball", Emu.text(Animation.bannerText));
		Emu.frames(50);
		assertEquals("the user snaps, not the CPU", 3, MatchEngine.state);
		Emu.key(Emu.FIRE);
		assertEquals(4, MatchEngine.state);
		assertEquals(135, SoftKeys.codes[1]); // Pause
	}

	@Test
	public void d_resultShownAndTheCpuLearns() throws Exception {
		int down = GameState.down;
		int los = GameState.scrimmageZ;
		Emu.toResult();
		assertTrue(CameraController.hintVisible);
		String result = Emu.text(GameCore.textBuffer);
		if (MatchEngine.pendingEvent == 0 && GameState.possessionSide == 0 && GameState.nextSnap == 3) {
			assertTrue(result, GameState.down == 0 || GameState.down == down + 1);
			assertTrue(result, result.endsWith(new String[] {"1st", "2nd", "3rd", "4th"}[GameState.down] + " down. "));
			assertTrue(GameState.down != 0 || GameState.scrimmageZ != los);
		}
		while (MatchEngine.state == 6) {
			Emu.key((Animation.animFlags & 2) != 0 ? '0' : Emu.FIRE);
		}
		assertEquals(Math.min(weight + 2, 255), ((int[][]) am("moveWeights"))[row][col]); // the user's call counted
		int learned = ((int[][]) am("moveWeights"))[row][col];
		Emu.toPlayCall();
		Emu.key(Emu.FIRE);
		Emu.toResult(); // the next result saves the weights in record 18
		if (MatchEngine.pendingEvent == 0) {
			byte[] saved = new byte[648];
			ResourceLoader.readRecord(18, saved, 0);
			int at = ((int[]) am("weightsA")).length / 2 + ((int[]) am("weightsB")).length / 2;
			for (int[] line : (int[][]) am("moveWeightTable")) {
				at += line.length;
			}
			assertEquals(learned, saved[at + ((int[][]) am("moveWeights"))[0].length + col] & 255);
		}
	}

	@Test
	public void e_defenceCallAfterTheCpusChoice() throws Exception {
		long end = System.currentTimeMillis() + 240000;
		while (!(MatchEngine.state == 2 && MatchEngine.stateTicks > 3 && GameState.possessionSide == 1
				&& GameState.nextSnap == 3)) {
			assertTrue("no CPU possession", System.currentTimeMillis() < end);
			Emu.toPlayCall();
			if (GameState.possessionSide == 0 && GameState.nextSnap == 3) {
				awaitMenu();
				while ((Integer) am("selRow") != 3) { // special teams: punt or field goal, the ball goes over
					Emu.key(Emu.DOWN);
					awaitMenu();
				}
			}
			if (GameState.possessionSide == 0 || GameState.nextSnap != 3) {
				Emu.key(Emu.FIRE);
				Emu.frames(5);
			}
		}
		awaitMenu();
		Formation cpu = PlayScreen.cpuPlay; // the CPU's offence, picked before the user's choice
		boolean cpuOffence = false;
		for (Formation f : MatchEngine.offensePlays) {
			cpuOffence |= f == cpu;
		}
		assertTrue(cpuOffence);
		int[] screen = assertRowsAndDiagram(MatchEngine.defensePlays, 4);
		for (int r = 0; r < 3; r++) { // the other rows' names are the defence's, not the offence's (row 3 is the same)
			if (r != offenceRow && r != (Integer) am("selRow")) {
				assertFalse("row " + r, Arrays.equals(offenceLabels[r], label(screen, r)));
			}
		}
		Emu.key(Emu.RIGHT);
		awaitMenu();
		Formation mine = ActionMenu.currentMove();
		Emu.key(Emu.FIRE);
		Emu.waitFor("the line-up", () -> MatchEngine.state == 3, 5000);
		assertSame(mine, PlayScreen.userPlay);
		assertSame(cpu, PlayScreen.cpuPlay);
		assertNotSame(mine, cpu);
		Emu.waitFor("the CPU's snap", () -> MatchEngine.state == 4, 10000);
	}

	@Test
	public void f_hiddenClockAndScoreEditor() throws Exception {
		Emu.toPlayCall();
		for (int k : new int[] {'1', '3', '1'}) { // a wrong key breaks the sequence
			Emu.key(k);
		}
		assertFalse(CacheState.editorOpen);
		for (int k : new int[] {'1', '3', '7', '9'}) {
			Emu.key(k);
		}
		assertTrue(CacheState.editorOpen);
		assertSame(CacheState.timeBox, CacheState.activeBox);
		int clock = GameState.gameClock;
		Emu.key('3'); // 15 s less
		assertTrue(GameState.gameClock <= clock - 15000 && GameState.gameClock > clock - 16000);
		int down = GameState.down;
		Emu.key('7');
		Emu.key(down == 3 ? '3' : '1');
		assertEquals(down == 3 ? 2 : down + 1, GameState.down);
		short[] score = GameState.matchScore.clone();
		Emu.key('7');
		Emu.key('7');
		Emu.key('1');
		Emu.key('7');
		Emu.key('1');
		assertEquals(score[0] + 1, GameState.matchScore[0]);
		assertEquals(score[1] + 1, GameState.matchScore[1]);
		Emu.key('9');
		assertFalse(CacheState.editorOpen);
		assertEquals(2, MatchEngine.state);
	}
}
