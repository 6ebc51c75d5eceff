package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Plays run by the players (Player) end through their events, and PlayScreen's result code gives each its message,
 * down, distance, possession and score: kick-offs and punts however they end, an onside kick that the kicking team
 * keeps, sacks, incomplete passes (on 4th down a turnover at the line of scrimmage), a completed pass (the passer's
 * form), touchdowns and tries, safeties, field goals, tackles by the user's defender, runs out of bounds, fumbles,
 * interceptions and penalties. One Play Now match; the user calls plays with the play-call keys and plays them with
 * keys; the line of scrimmage is set with the game's own setters (MatchEngine.setDepth/setFirstDownZ), and the down in
 * GameState, where the rule under test needs them.
 * Where chance rules a play, a case plays again until its outcome comes, or checks each outcome that can come. Field
 * frame: the team with the ball moves toward -z (the other team's frame is the negation); 288 = 1 yard.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayResultTest {
	static int losBefore, downBefore;
	static int[] scoreBefore = new int[2];
	static String message;
	static boolean aimWide;

	@BeforeClass
	public static void start() throws Exception {
		Emu.startPlayNow();
		GameState.gameClock = 900000; // a long first quarter (the hidden editor's largest clock)
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	/** Plays on (fire on results, CPU possessions run themselves) until the user calls a play in phase 2. */
	static void toUserCall(int mode) throws Exception {
		long end = System.currentTimeMillis() + 240000;
		while (!(MatchEngine.state == 2 && MatchEngine.stateTicks > 3 && GameState.possessionSide == 0
				&& (mode == 0 || GameState.nextSnap == mode))) {
			assertTrue("no user play call", System.currentTimeMillis() < end);
			step();
		}
	}

	static void step() throws Exception {
		int st = MatchEngine.state;
		if (st == 2 && MatchEngine.stateTicks > 3) {
			Emu.key(Emu.FIRE);
		} else if ((st == 3 || st == 6 || st == 7) && MatchEngine.stateTicks > 10) {
			Emu.key((Animation.animFlags & 2) != 0 ? '0' : Emu.FIRE);
		} else if (st == 4 && (Integer) Emu.get(CameraController.class, "mode") != 3) {
			Emu.key(Emu.FIRE);
		} else {
			Emu.frames(1);
		}
	}

	/** The user's scrimmage play from this line (z), down: calls the named play with the play-call keys. */
	static void call(int los, int down, String play) throws Exception {
		toUserCall(3);
		if (los != 0) {
			MatchEngine.setDepth(los);
			MatchEngine.setFirstDownZ(los - 2880);
			GameState.down = down;
		}
		choose(play);
	}

	/** Moves the play-call cursor to the play of that name, or (not in the team's book) the first play of its row. */
	static void choose(String play) throws Exception {
		int[][] grid = (int[][]) Emu.get(ActionMenu.class, "moveGrid");
		Formation[] defs = (Formation[]) Emu.get(ActionMenu.class, "moveDefs");
		int want = -1;
		for (int r = 0; r < grid.length; r++) {
			for (int c = 0; grid[r] != null && c < grid[r].length; c++) {
				if (grid[r][c] >= 0 && Emu.text(defs[grid[r][c]].name).equals(play)) {
					want = r;
				}
			}
		}
		if (want < 0) {
			want = play.startsWith("HB") || play.startsWith("QB") ? 0 : play.startsWith("SL") ? 1 : 2;
			play = Emu.text(defs[grid[want][0]].name);
		}
		for (int i = 0; i < 40 && !Emu.text(ActionMenu.currentMove().name).equals(play); i++) {
			int row = (Integer) Emu.get(ActionMenu.class, "selRow");
			Emu.key(want > row ? Emu.DOWN : want < row ? Emu.UP : Emu.RIGHT);
			Emu.frames(6);
		}
		losBefore = GameState.scrimmageZ;
		downBefore = GameState.down;
		scoreBefore = new int[] {GameState.matchScore[0], GameState.matchScore[1]};
		Emu.key(Emu.FIRE);
		Emu.waitFor("pre-snap", () -> MatchEngine.state == 3, 10000);
	}

	/** Snaps (a kick's aim is stopped near the middle), then sends the key after the given frames; returns the event. */
	static int snap(int frames, int key, boolean hold) throws Exception {
		Emu.frames(12);
		int edge = (Integer) Emu.get(Animation.class, "aimMax");
		for (int i = 0; i < 300 && Animation.userAimActive && !Animation.aimDone
				&& (aimWide ? Math.abs(Animation.aimX) < edge : Math.abs(Animation.aimX) > 250); i++) {
			Emu.frames(1);
		}
		Emu.key(Emu.FIRE);
		Emu.waitFor("snap", () -> MatchEngine.state == 4, 10000);
		if (frames < 0) {
			Emu.waitFor("hand-off", () -> MatchEngine.focusIndex > 0 || MatchEngine.eventType != 0, 20000);
		}
		Emu.frames(Math.max(frames, 0));
		if (key != 0) {
			Emu.press(key);
			if (!hold) {
				Emu.frames(1);
				Emu.release(key);
			}
		}
		long end = System.currentTimeMillis() + 60000;
		while (MatchEngine.state == 4) {
			assertTrue("play did not end", System.currentTimeMillis() < end);
			if (MatchEngine.kicking ? MatchEngine.aimTimer <= MatchEngine.kickMeterTime() / 2 + 60
					: (Integer) Emu.get(CameraController.class, "mode") != 3) {
				Emu.key(Emu.FIRE); // the kick meter stopped in its middle; on the HUD's action menu: its first action
			}
			Emu.frames(1);
		}
		if (key != 0) {
			Emu.release(key);
		}
		Emu.waitFor("result", () -> MatchEngine.state == 6 && MatchEngine.stateTicks > 1, 10000);
		message = Emu.text(GameCore.textBuffer);
		System.out.println("event " + MatchEngine.eventType + ": " + message);
		return MatchEngine.eventType;
	}

	/** A touchdown: six points for the side that ran it in (its carrier named in the message), none to the other; a try. */
	static void touchdown(int side) {
		Player scorer = MatchEngine.players[MatchEngine.focusIndex];
		assertTrue(message, message.startsWith("Touchdown") && message.contains(Emu.text(scorer.info.label)));
		assertEquals(side, scorer.team);
		assertEquals(side, GameState.possessionSide);
		assertEquals(scoreBefore[side] + 6, GameState.matchScore[side]);
		assertEquals(scoreBefore[side ^ 1], GameState.matchScore[side ^ 1]);
		assertEquals(2, GameState.nextSnap);
		assertEquals(-13824, GameState.scrimmageZ);
	}

	/**
	 * The user's long pass to button 0 from 5760 on this down, thrown wide (Player.passErrors, the pass error, weighted) so
	 * that it falls incomplete; throws again (up to 8 times) when it is caught or picked off all the same.
	 */
	static boolean incompletePass(int down) throws Exception {
		for (int tries = 0; tries < 8; tries++) {
			call(5760, down, "FLY PATTERNS");
			int[] error = Player.passErrors.clone();
			java.util.Arrays.fill(Player.passErrors, 3000); // up to some 30 yards off on a 30-yard throw
			int event;
			try {
				event = snap(30, Emu.FIRE, false); // fire throws to button 0
			} finally {
				System.arraycopy(error, 0, Player.passErrors, 0, error.length);
			}
			if (event == 6) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void a_kickOffIsReturnedOrGoesForATouchback() throws Exception {
		// Play Now: the CPU kicks off, the user's return team (AI) takes it; each way the kick can end is checked
		Emu.waitFor("kick-off", () -> MatchEngine.state == 3, 30000);
		scoreBefore = new int[] {GameState.matchScore[0], GameState.matchScore[1]};
		int event = snap(0, 0, false);
		assertEquals(1, MatchEngine.players[MatchEngine.kickerIndex].team);
		assertTrue(message, event == 9 || event == 3 || event == 1 || event == 4 || event == 2);
		if (event == 4) {
			touchdown(0); // returned all the way
			return;
		}
		assertEquals(3, GameState.nextSnap);
		assertEquals(0, GameState.down);
		assertEquals(Math.max(GameState.scrimmageZ - 2880, -14400), GameState.firstDownZ);
		if (GameState.possessionSide == 1) { // the kicking team fell on the loose ball: its ball where it was downed
			assertTrue(message, MatchEngine.fumbleIndex != -1 || message.startsWith("The kicking team keeps the ball!"));
			assertEquals(message, MatchEngine.eventLine, GameState.scrimmageZ);
			return;
		}
		assertEquals(0, GameState.possessionSide);
		if (event == 9) {
			assertTrue(message, message.startsWith("Touchback. 1st down."));
			assertEquals(8640, GameState.scrimmageZ);
		} else if (event == 2 && MatchEngine.fumbleIndex == -1) {
			// the kick went out of bounds: the user's ball where it went out, or at his 40 when it went out past it
			assertTrue(message, message.startsWith(GameState.hasFlag(8192) ? "The kick goes out. Ball spotted at the "
					: "New possession at the "));
			assertEquals(MatchEngine.eventLine > -2880 ? -MatchEngine.eventLine : 2880, GameState.scrimmageZ);
		} else { // returned: tackled, run out of bounds, or fumbled out of bounds; the spot in the user's frame
			assertTrue(message, message.startsWith(event == 2 ? "Fumble by " : "Kick returned from the "));
			assertEquals(-MatchEngine.eventLine, GameState.scrimmageZ);
		}
	}

	@Test
	public void b_quarterbackWhoKeepsTheBallIsSacked() throws Exception {
		int event;
		do {
			call(5760, 0, "FLY PATTERNS");
			event = snap(0, 0, false);
		} while (MatchEngine.fumbleIndex != -1);
		assertEquals(message, 3, event);
		int loss = (GameState.scrimmageZ - losBefore) / 288;
		assertTrue(message, loss > 0 && message.startsWith(Emu.text(MatchEngine.players[0].info.label)
				+ " is dropped for a loss of " + loss + ". Sacked by "));
		assertTrue(message.endsWith("! 2nd down. "));
		assertEquals(1, MatchEngine.players[MatchEngine.defenderIndex].team);
		assertEquals(1, GameState.down);
		assertEquals(0, GameState.possessionSide);
		assertEquals(losBefore - 2880, GameState.firstDownZ);
	}

	@Test
	public void c_incompletePassKeepsTheSpotAndUsesADown() throws Exception {
		assertTrue("no incomplete long pass in 8 throws", incompletePass(1));
		assertEquals(MatchEngine.receiverSlots[0], CameraState.targetIndex); // fire throws to button 0
		assertTrue(message, message.startsWith("Incomplete. "));
		assertTrue(message, message.endsWith("3rd down. "));
		assertEquals(5760, GameState.scrimmageZ);
		assertEquals(2, GameState.down);
		assertEquals(0, GameState.possessionSide);
	}

	@Test
	public void d_touchdownThenTheExtraPoint() throws Exception {
		int event = 0;
		for (int tries = 0; tries < 12 && event != 4; tries++) {
			call(-14112, 0, "QB SNEAK");
			event = snap(0, Emu.UP, true);
		}
		assertEquals(message, 4, event);
		touchdown(0);
		// the try: a kick through the posts (aim and meter stopped in the middle)
		toUserCall(2);
		choose("FIELD GOAL");
		event = snap(0, 0, false);
		if (event == 7) {
			assertEquals("The extra point is good. 1st down. ", message);
			assertEquals(scoreBefore[0] + 1, GameState.matchScore[0]);
		} else {
			assertEquals(message, 8, event);
			assertEquals(scoreBefore[0], GameState.matchScore[0]);
		}
		assertEquals(1, GameState.nextSnap); // kick-off next, the CPU receives
		assertEquals(1, GameState.possessionSide);
		assertEquals(5760, GameState.scrimmageZ);
	}

	@Test
	public void da_onsideKickAfterTheScore() throws Exception {
		// the user kicks off after his try: the play call of the kicking team, then a short kick that the CPU's hands
		// (TeamEntry.skillI of its players, the pick-up chance) weighted to none leave to the kicking team
		while (!(MatchEngine.state == 2 && MatchEngine.stateTicks > 3)) {
			step(); // the result of the try
		}
		assertEquals(1, GameState.nextSnap);
		choose("ONSIDE KICK");
		byte[] hands = new byte[11];
		for (int i = 0; i < 11; i++) {
			hands[i] = MatchEngine.players[11 + i].info.skillI;
			MatchEngine.players[11 + i].info.skillI = -4;
		}
		int event;
		try {
			event = snap(0, 0, false);
		} finally {
			for (int i = 10; i >= 0; i--) {
				MatchEngine.players[11 + i].info.skillI = hands[i];
			}
		}
		assertEquals(0, MatchEngine.players[MatchEngine.kickerIndex].team);
		assertTrue(message, event == 3 || event == 1 || event == 4 || event == 2);
		int kick = (MatchEngine.kickSpotZ - MatchEngine.recoveryZ) / 288; // from where it was recovered
		assertTrue("kicked " + kick, kick > 0 && kick < 40); // short of a kick-off's some 60 yards
		if (event == 4) {
			touchdown(0); // the kicking team ran it in
			return;
		}
		// the user's ball where it was downed (or fumbled out of bounds)
		assertTrue(message, message.startsWith(event == 2 ? "Fumble by " : "The kicking team keeps the ball!"));
		assertEquals(0, GameState.possessionSide);
		assertEquals(0, GameState.down);
		assertEquals(3, GameState.nextSnap);
		assertEquals(MatchEngine.eventLine, GameState.scrimmageZ);
	}

	@Test
	public void e_quarterbackRunningOutOfHisEndZoneIsASafety() throws Exception {
		int event = 0;
		for (int tries = 0; tries < 4 && event != 5; tries++) {
			call(12960, 0, "FLY PATTERNS");
			event = snap(0, Emu.DOWN, true);
		}
		assertEquals(message, 5, event);
		assertEquals("Safety! Two points for the defense. 1st down. ", message);
		assertEquals(scoreBefore[1] + 2, GameState.matchScore[1]);
		assertEquals(1, GameState.nextSnap); // free kick by the user from the 20
		assertEquals(1, GameState.possessionSide);
		assertEquals(8640, GameState.scrimmageZ);
	}

	@Test
	public void f_fieldGoalWithTheKickMeterStoppedInTheMiddle() throws Exception {
		call(-10080, 3, "FIELD GOAL");
		assertEquals(7, snap(0, 0, false));
		assertEquals("The 32 yard field goal is good! 1st down. ", message);
		assertEquals(scoreBefore[0] + 3, GameState.matchScore[0]);
		assertEquals(1, GameState.nextSnap); // kick-off next, the CPU receives
		assertEquals(1, GameState.possessionSide);
		assertEquals(5760, GameState.scrimmageZ);
	}

	@Test
	public void g_puntChangesPossession() throws Exception {
		int event;
		for (int tries = 1; ; tries++) { // punts again when the punting team fell on a muffed punt and kept the ball
			call(5760, 3, "PUNT");
			event = snap(0, 0, false);
			if (GameState.possessionSide == 1) {
				break;
			}
			assertTrue("the punting team kept the ball " + tries + " times", tries < 4);
		}
		assertTrue(message, event == 3 || event == 1 || event == 9 || event == 2 || event == 4);
		if (event == 4) {
			touchdown(1); // returned all the way
			return;
		}
		assertEquals(3, GameState.nextSnap);
		assertEquals(0, GameState.down);
		if (event == 9) {
			assertTrue(message, message.startsWith("Touchback. 1st down."));
			assertEquals(8640, GameState.scrimmageZ);
			return;
		}
		assertEquals(-MatchEngine.eventLine, GameState.scrimmageZ); // the CPU's ball where the play ended, in its frame
		if (MatchEngine.fumbleIndex == -1) {
			// returned (tackled or run out of bounds), or taken by nobody: it came to rest, or rolled out of bounds
			assertTrue(message, message.startsWith(MatchEngine.interceptIndex != -1 ? "Kick returned from the "
					: event == 3 ? "Turnover!" : "Ball on the "));
		}
	}

	@Test
	public void ga_defenderSwitchesPlayerAndTackles() throws Exception {
		// CPU plays until the defender the user switches to makes the tackle: kept at the carrier's side (as l_ keeps
		// one on the quarterback), he brings him down himself (the user's defender tackles a carrier in his reach)
		for (int plays = 1; ; plays++) {
			long end = System.currentTimeMillis() + 240000;
			while (!(MatchEngine.state == 4 && MatchEngine.stateTicks > 2 && GameState.possessionSide == 1 && GameState.nextSnap == 3)) {
				assertTrue("no CPU snap", System.currentTimeMillis() < end);
				step();
			}
			int before = MatchEngine.activeIndex;
			Emu.key('0'); // switch to the team-mate nearest the ball
			int me = MatchEngine.activeIndex;
			assertTrue(me >= 0 && me < 11 && me != before);
			while (MatchEngine.state == 4) {
				assertTrue("play did not end", System.currentTimeMillis() < end);
				synchronized (App.instance) {
					if (MatchEngine.focusActive && MatchEngine.focusIndex >= 11 && MatchEngine.activeIndex == me) {
						Player c = MatchEngine.players[MatchEngine.focusIndex], p = MatchEngine.players[me];
						p.position.x = c.position.x + 200;
						p.position.z = c.position.z;
					}
				}
				Emu.frames(1);
			}
			Emu.waitFor("result", () -> MatchEngine.state == 6 && MatchEngine.stateTicks > 1, 10000);
			message = Emu.text(GameCore.textBuffer);
			System.out.println("event " + MatchEngine.eventType + ": " + message);
			if (MatchEngine.eventType == 3 && MatchEngine.possessionChanges == 0 && MatchEngine.defenderIndex == me) {
				String name = Emu.text(MatchEngine.players[me].info.label);
				assertTrue(message, message.contains(name + " makes the stop.") || message.contains("Sacked by " + name + "!"));
				return;
			}
			assertTrue("the user's defender made no tackle in " + plays + " CPU plays", plays < 5);
		}
	}

	@Test
	public void h_ballCarrierRunsOutOfBounds() throws Exception {
		int event = 0;
		for (int tries = 0; tries < 6 && event != 1; tries++) {
			call(5760, 0, "HB SWEEP");
			event = snap(-1, Emu.RIGHT, true);
		}
		assertEquals(message, 1, event);
		assertTrue(Math.abs(MatchEngine.eventX) > 7680);
		assertEquals(0, GameState.possessionSide);
		assertEquals(MatchEngine.eventLine, GameState.scrimmageZ);
	}

	@Test
	public void i_fieldGoalAimedWideIsMissedAndTheDefenceTakesOver() throws Exception {
		call(-10080, 3, "FIELD GOAL");
		aimWide = true; // the aim stopped at the edge of its sweep, far outside the posts
		int event = snap(0, 0, false);
		aimWide = false;
		assertEquals(message, 8, event);
		assertEquals("The 32 yard field goal is no good. 1st down. ", message);
		assertEquals(scoreBefore[0], GameState.matchScore[0]);
		assertEquals(1, GameState.possessionSide); // the defence's ball at the spot of the kick
		assertEquals(3, GameState.nextSnap);
		assertEquals(0, GameState.down);
		assertEquals(8064, GameState.scrimmageZ);
	}

	@Test
	public void j_tackledCarrierFumbles() throws Exception {
		int[] fumbles = Player.fumbleChances.clone();
		call(5760, 0, "FLY PATTERNS"); // the quarterback keeps the ball: he is sacked
		java.util.Arrays.fill(Player.fumbleChances, 1024); // the next successful tackle knocks the ball loose
		try {
			Emu.frames(12);
			if (CameraController.hintVisible) {
				Emu.key(Emu.FIRE); // the first key only closes a hint
			}
			Emu.key(Emu.FIRE);
			Emu.waitFor("snap", () -> MatchEngine.state == 4, 10000);
			Emu.waitFor("a fumble", () -> MatchEngine.fumbleIndex != -1 || MatchEngine.eventType != 0, 30000);
		} finally {
			System.arraycopy(fumbles, 0, Player.fumbleChances, 0, fumbles.length);
		}
		assertTrue(MatchEngine.fumbleIndex != -1);
		String fumbler = Emu.text(MatchEngine.players[MatchEngine.fumbleIndex].info.label);
		while (MatchEngine.state == 4) {
			step();
		}
		Emu.waitFor("result", () -> MatchEngine.state == 6 && MatchEngine.stateTicks > 1, 10000);
		message = Emu.text(GameCore.textBuffer);
		System.out.println("event " + MatchEngine.eventType + ": " + message);
		if (MatchEngine.eventType == 4) {
			touchdown(GameState.possessionSide); // the recovering side ran it in
		} else if (GameState.possessionSide == 1) {
			assertTrue(message, message.startsWith("Fumble by " + fumbler + " "));
			assertTrue(message, message.contains("Recovered by "));
			assertEquals(3, GameState.nextSnap);
			assertEquals(0, GameState.down);
			assertEquals(-MatchEngine.eventLine, GameState.scrimmageZ); // where it was downed, in the CPU's frame
		} else { // the offence kept it (fell on it, or it rolled out of bounds): its ball where the play ended
			assertEquals(3, GameState.nextSnap);
			assertEquals(MatchEngine.eventLine, GameState.scrimmageZ);
			// the next down; a first down past the line to gain, or when the defence had held the ball in between
			assertEquals(message, MatchEngine.possessionChanges != 0 || GameState.scrimmageZ <= losBefore - 2880 ? 0 : downBefore + 1,
					GameState.down);
		}
	}

	@Test
	public void k_interceptedPassChangesPossession() throws Exception {
		// the catch contest (MatchEngine.catchOutcome) weighted: the receiver's chance by the defender's skill (Player.attack)
		// none, the interception (Player.defense) certain; long passes to button 0 until a defender contests one
		int[] attack = Player.attack.clone(), defense = Player.defense.clone();
		for (int tries = 1; ; tries++) {
			call(5760, 1, "FLY PATTERNS");
			java.util.Arrays.fill(Player.attack, 0);
			java.util.Arrays.fill(Player.defense, 1 << 19);
			try {
				snap(0, Emu.FIRE, false); // thrown to button 0 at the snap, his defender still on him
			} finally {
				System.arraycopy(attack, 0, Player.attack, 0, attack.length);
				System.arraycopy(defense, 0, Player.defense, 0, defense.length);
			}
			if (MatchEngine.interceptIndex != -1 && MatchEngine.fumbleIndex == -1) {
				break; // (an interceptor who then fumbles gives another result: throw again)
			}
			assertTrue("no interception in " + tries + " throws", tries < 10);
		}
		Player picker = MatchEngine.players[MatchEngine.interceptIndex];
		assertEquals(1, picker.team);
		if (MatchEngine.eventType == 4) { // returned all the way
			assertTrue(message, message.contains(Emu.text(picker.info.label) + " scores"));
			touchdown(1);
		} else { // the CPU's ball where the interceptor was downed (tackled or out of bounds), in its frame
			assertTrue(message, message.startsWith("The pass is intercepted!"));
			assertEquals(1, GameState.possessionSide);
			assertEquals(3, GameState.nextSnap);
			assertEquals(0, GameState.down);
			assertEquals(-MatchEngine.eventLine, GameState.scrimmageZ);
		}
	}

	@Test
	public void kb_completedPassRaisesThePassersFormOnce() throws Exception {
		// the catch contest weighted to the receiver and the throw on target; long passes to button 0 until one is caught
		int[] attack = Player.attack.clone(), defense = Player.defense.clone(), error = Player.passErrors.clone();
		int formBefore;
		for (int tries = 1; ; tries++) {
			call(5760, 1, "FLY PATTERNS");
			formBefore = MatchEngine.players[0].form;
			java.util.Arrays.fill(Player.attack, 1 << 19);
			java.util.Arrays.fill(Player.defense, 0);
			java.util.Arrays.fill(Player.passErrors, 0);
			try {
				snap(30, Emu.FIRE, false);
			} finally {
				System.arraycopy(attack, 0, Player.attack, 0, attack.length);
				System.arraycopy(defense, 0, Player.defense, 0, defense.length);
				System.arraycopy(error, 0, Player.passErrors, 0, error.length);
			}
			if (MatchEngine.throwerIndex == 0 && MatchEngine.carrierIndex == 0 && MatchEngine.possessionChanges == 0
					&& MatchEngine.pendingEvent == 0 && GameState.scrimmageZ < losBefore - 2880) {
				break; // caught, ten yards or more, no flag
			}
			assertTrue("no completed pass in " + tries + " throws", tries < 10);
		}
		assertEquals(formBefore + MatchEngine.players[0].formGain, MatchEngine.players[0].form);
	}

	@Test
	public void ka_incompletePassOnFourthDownTurnsTheBallOverAtTheLineOfScrimmage() throws Exception {
		assertTrue("no incomplete long pass in 8 throws", incompletePass(3));
		assertTrue(message, message.startsWith("Incomplete. "));
		assertTrue(message, message.endsWith("Turnover on downs! 1st down. "));
		assertEquals(1, GameState.possessionSide); // the CPU's ball where the play started: the spot in its frame
		assertEquals(3, GameState.nextSnap);
		assertEquals(0, GameState.down);
		assertEquals(-losBefore, GameState.scrimmageZ);
		assertEquals(-losBefore - 2880, GameState.firstDownZ);
	}

	@Test
	public void l_defenderOffsideAtTheSnapIsAPenalty() throws Exception {
		GameState.setFlag(8192, true); // the line-up hints and their offside call
		long end = System.currentTimeMillis() + 240000;
		while (!(MatchEngine.state == 3 && MatchEngine.stateTicks > 3 && GameState.possessionSide == 1 && GameState.nextSnap == 3)) {
			assertTrue("no CPU line-up", System.currentTimeMillis() < end);
			step();
		}
		int los = GameState.scrimmageZ, down = GameState.down;
		while (MatchEngine.state == 3) { // the user's defender keeps standing on the quarterback
			synchronized (App.instance) {
				Player qb = MatchEngine.players[11], me = MatchEngine.activePlayerOrFirst();
				me.position.x = qb.position.x + 200;
				me.position.z = qb.position.z;
			}
			Emu.frames(1);
		}
		Emu.waitFor("result", () -> MatchEngine.state == 6 && MatchEngine.stateTicks > 1, 10000);
		message = Emu.text(GameCore.textBuffer);
		System.out.println("event " + MatchEngine.eventType + ": " + message);
		assertEquals(message, 10, MatchEngine.eventType);
		boolean half = los < -11520; // inside the 10: half the distance to the goal
		assertTrue(message, message.startsWith(half ? "Penalty, half the distance" : "Penalty, 5 yards"));
		Emu.toPlayCall(); // the spot is set once the hint is read
		assertEquals(1, GameState.possessionSide);
		assertEquals(half ? -14400 - (-14400 - los) / 2 : los - 1440, GameState.scrimmageZ);
		assertTrue(GameState.down == down || GameState.down == 0);
	}
}
