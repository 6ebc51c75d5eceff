/*
 * Runs one match screen frame by frame. updateFrame takes a timestamp, advances the state machine
 * keyed on MatchEngine.state through setup, play selection, line-up, live play, pause, play result
 * and period end, and feeds the elapsed milliseconds to MatchEngine's clock. renderFrame then
 * draws the layers for the same state. During live play it pairs blockers with defenders and moves
 * the focused player's ten teammates into formation slots around that player. Play results write
 * MatchEngine's saved* fields and append commentary through buildMessage, which writes into the
 * buffer picked by messageTarget; loadMatch runs the setup steps before play.
 */
package unnamed;

public final class PlayScreen {

	/**
	 * Timestamp of the previous frame. Zero means no frame has been seen yet, so updateFrame's
	 * first delta comes out as 0.
	 */
	private static long lastTime = 0L;
	private static long currentTime = 0L;
	/**
	 * Set by soft key 136 during line-up. While true, the line-up logic is skipped and renderFrame
	 * paints the play menu instead; state 7 clears it.
	 */
	private static boolean playMenuOpen = false;
	/**
	 * Set at the start of a play result when MatchEngine has a pending event. Decides whether
	 * restoreState and the saves run on the result's first tick or when the result ends.
	 */
	private static boolean deferredReset = false;
	/**
	 * Set by renderFrame when it painted ActionMenu over the screen, so the next frame skips
	 * drawing the field underneath.
	 */
	private static boolean overlayShown = false;
	/**
	 * Tracks whether the state-5 panel has been set up. Leaving state 5 clears it and hides the
	 * hint.
	 */
	private static boolean backgroundDrawn = false;
	/**
	 * Counts updateFrame calls. resetState and loadMatch zero it.
	 */
	private static int stateTicks;
	/**
	 * Sum of elapsed milliseconds across frames, zeroed by resetState and loadMatch.
	 */
	private static int accumulatedTime;
	/**
	 * Frame counter that line-up compares against nextEventTick to force the snap.
	 */
	static int frameCount;
	/**
	 * Once set in state 7, state 7 stops advancing and every later updateFrame ends by calling
	 * SeasonSchedule.simulateGame.
	 */
	static boolean pendingExit;
	/**
	 * Set when a timeout is taken. It blocks a second timeout, keeps the clock stopped and holds
	 * back inputHeld/actionHeld in resumePlay. Cleared at the snap and at the start of live play.
	 */
	static boolean timeoutCalled;
	/**
	 * True while an aim started during line-up has not reported aimDone. It blocks the snap in
	 * line-up.
	 */
	private static boolean waitingForAnim;
	/**
	 * Snap request for line-up. The press handling sets it from the 0x1010 bits of each new press,
	 * and the frame-count timeout sets it as well.
	 */
	private static boolean snapRequested;
	/**
	 * Return value of MatchEngine.lineUp. Bit 0x01 activates CameraController at line-up when
	 * snapTeam is not 1, or at the start of live play when snapTeam is 1.
	 */
	private static int lineUpResult;
	/**
	 * Shared countdown marker whose meaning depends on the state. In line-up it is the frame
	 * number after which the snap is forced. In a play result it is the stateTicks at which the
	 * result ends; -1 holds it open. In state 7, 0 waits, 1 advances and 2 retries.
	 */
	private static int nextEventTick;
	/**
	 * Formations chosen for the user and the CPU in play selection. formationPair[0] takes the
	 * user's and formationPair[1] the CPU's, while lineUp takes the offense first.
	 */
	static Formation userPlay;
	static Formation cpuPlay;
	/**
	 * Set each frame while line-up runs without the play menu, and cleared again in the
	 * play-result state.
	 */
	private static boolean introEnded;
	/**
	 * End-of-match flags for state 7. matchOver means a final period ended with unequal scores.
	 * resultShown means the score text was built. retryOffered means the retry prompt was shown
	 * once.
	 */
	static boolean matchOver;
	static boolean resultShown;
	static boolean retryOffered;
	/**
	 * Distance from probePoint to each of the 22 players, as returned by Player.distanceTo.
	 * Refilled on every live-play frame before blockers and targets are chosen.
	 */
	private static int[] probeDistances = new int[22];
	/**
	 * Up to four blockers from the side in possession and up to four defenders, stored as player
	 * indices 0..21.
	 */
	private static int[] blockTargets = new int[4];
	private static int[] blockers = new int[4];
	/**
	 * Blocker-to-target distances, indexed [blocker][target]. Column 4 is never written here, so
	 * it stays 0, and a blocker assigned target 4 (none) adds 0 to any sum.
	 */
	private static int[][] pairDistances = new int[4][5];
	/**
	 * Target column for each blocker, or 4 for no target.
	 */
	private static int[] assignment = new int[4];
	private static Point probePoint = new Point();
	/**
	 * Picks the buffer buildMessage writes to: 0 GameCore.textBuffer, 1 Animation.flagChoiceText,
	 * 2 Animation.summaryText. Any other value leaves buildMessage without a buffer.
	 */
	static byte messageTarget;
	/**
	 * Appended in place of an unknown placeholder code.
	 */
	private static Buffer placeholderText = new Buffer("???");

	/**
	 * Slot offsets for five formations, ten slots each, as {x, z} in multiples of 288 units. They
	 * are measured from the focused player and mirrored by MatchEngine.teamSideSign(). The first
	 * index is lastFormation (0..4).
	 */
	private static int[][][] formationOffsets = new int[][][] {
		{ { 0, 6 }, { -2, 6 }, { -5, 5 }, { -7, 4 }, { -9, 2 }, { -9, 0 }, { -4, 2 }, { -3, 3 }, { 0, 3 }, { -3, 3 } },

		{ { 0, 6 }, { 2, 6 }, { 5, 5 }, { 7, 4 }, { 9, 2 }, { 9, 0 }, { 4, 2 }, { -3, 3 }, { 0, 3 }, { -3, 3 } },

		{ { -6, 5 }, { -4, 3 }, { -2, 5 }, { 0, 3 }, { 2, 5 }, { 4, 3 }, { 6, 5 }, { -3, 3 }, { 0, 3 }, { -3, 3 } },

		{ { 0, 4 }, { -1, 3 }, { 1, 3 }, { -4, 2 }, { 4, 2 }, { -7, 1 }, { 7, 1 }, { -3, 3 }, { 0, 3 }, { -3, 3 } },

		{ { -1, 1 }, { 1, 1 }, { 0, 2 }, { -4, 0 }, { 4, 0 }, { -3, -2 }, { 3, -2 }, { -3, 3 }, { 0, 3 }, { -3, 3 } } };
	/**
	 * Fallback lists per formation and slot. When a slot is empty, its player is pulled from the
	 * first listed slot that holds one. 255 ends a list, and each list holds at most four entries.
	 */
	private static int[][][] formationSlots = new int[][][] {
		{ { 6, 255, 255, 255 }, { 6, 2, 255, 255 }, { 3, 6, 255, 255 }, { 4, 255, 255, 255 }, { 5, 255, 255, 255 }, { 255, 255, 255, 255 }, { 5, 4, 3, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 } },

		{ { 6, 255, 255, 255 }, { 6, 2, 255, 255 }, { 3, 6, 255, 255 }, { 4, 255, 255, 255 }, { 5, 255, 255, 255 }, { 255, 255, 255, 255 }, { 5, 4, 3, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 } },

		{ { 255, 255, 255, 255 }, { 0, 255, 255, 255 }, { 0, 1, 255, 255 }, { 1, 5, 2, 4 }, { 6, 5, 255, 255 }, { 5, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 } },

		{ { 255, 255, 255, 255 }, { 3, 0, 255, 255 }, { 4, 0, 255, 255 }, { 5, 255, 255, 255 }, { 6, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 } },

		{ { 2, 3, 255, 255 }, { 2, 4, 255, 255 }, { 255, 255, 255, 255 }, { 5, 255, 255, 255 }, { 6, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 } } };
	/**
	 * Player in each of the ten formation slots; null marks an empty slot.
	 */
	private static Player[] reassignedPlayers = new Player[10];
	/**
	 * Indices of teammates whose actor was not ready when slots were assigned. The list is packed
	 * from the front and ends at the first -1.
	 */
	private static int[] slotQueue = new int[10];
	/**
	 * World {x, z} of each slot for the current frame.
	 */
	private static int[][] slotPositions = new int[10][2];
	/**
	 * Formation chosen last frame, 0..4, or 255 when there is no focused player. The play-result
	 * state sets it to -1 so the next frame rebuilds the slot assignment.
	 */
	private static int lastFormation;
	/**
	 * Focused player at the last full slot assignment. Its team decides whether the current
	 * assignment can be kept.
	 */
	private static int lastCarrierIndex;

	/**
	 * Clears per-match timing, timeout, snap and play-choice state. The match-end flags, the menu
	 * flags and the formation-slot state are left as they are.
	 */
	private static void resetState() {
		lastTime = 0L;
		stateTicks = 0;
		accumulatedTime = 0;
		frameCount = 0;
		pendingExit = false;
		timeoutCalled = false;
		waitingForAnim = false;
		snapRequested = false;
		lineUpResult = 0;
		nextEventTick = 0;
		userPlay = null;
		cpuPlay = null;
	}

	/**
	 * Advances the match by one frame. It measures the elapsed time, runs the handler for
	 * MatchEngine.state, slides the banner, then calls MatchEngine.advanceState. Handlers request
	 * the next state through MatchEngine.nextState and use MatchEngine.stateTicks == 0 as their
	 * entry step.
	 */
	static final void updateFrame(long timestamp) {
		PlayScreen.currentTime = timestamp;
		// Without this, the first frame's delta would equal the whole timestamp.
		if (PlayScreen.lastTime == 0L) {
			PlayScreen.lastTime = timestamp;
		}
		long frameDelta = timestamp - PlayScreen.lastTime;
		PlayScreen.lastTime = PlayScreen.currentTime;
		// The delta is truncated to int. For example, timestamps 1000 then 1016 give 16 ms.
		int elapsedMs = (int) frameDelta;
		PlayScreen.accumulatedTime += elapsedMs;
		++stateTicks;
		++frameCount;
		// Bit 2 of the tick counter flips every four ticks, so ticks 0-3 take one colour and ticks
		// 4-7 the other.
		if (CacheState.blinkEnabled) {
			CacheState.blinkColor = ((CacheState.blinkTick++ & 4) != 0 ? 16711680 : 16744512);
		}
		// Outside the pause state, a finished flag choice replaces textBuffer with one message.
		// Bit 0x10 of animFlags, together with the down, picks 211 or 212. Otherwise, zero pending
		// points for the side in possession picks 213, and anything else picks 214.
		if (MatchEngine.state != 5) {
			if (Animation.flagChoiceMade()) {
				GameCore.textBuffer.setLength(0);
				PlayScreen.messageTarget = 0;
				int replayDown = (Animation.animFlags & 0x10) == 16 ? 1 : 0;
				if (replayDown != 0 && GameState.down != 4) {
					buildMessage(211);
				} else if (replayDown != 0 && GameState.down == 4) {
					buildMessage(212);
				} else if (MatchEngine.pendingPoints[GameState.possessionSide] == 0) {
					buildMessage(213);
				} else {
					buildMessage(214);
				}
				buildMessage(222);
				CameraController.showHint(-1);
				Animation.reset();
			}
		}
		// States: 1 setup, 2 play selection, 3 line-up, 4 live play, 5 pause, 6 play result, 7 end
		// of period.
		switch (MatchEngine.state) {
		case 1: {
			if (MatchEngine.stateTicks == 0) {
				Animation.userAimActive = false;
				Animation.clear();
			}
			// State 1 only clears the aim and moves on to play selection.
			MatchEngine.nextState = 2;
			break;
		}
		case 2: {
			// Presses are taken only after two ticks, so a press carried over from the previous
			// state is not acted on.
			if (GameCore.prevPressSeen && MatchEngine.stateTicks > 2) {
				int key = GameCore.prevPressedKey;
				if (CacheState.blinkEnabled) {
					// Once the editor is open (step above 3), keyDone closes it and restarts the
					// sequence.
					if (CacheState.editorStep > 3 && key == CacheState.keyDone) {
						CacheState.editorStep = 0;
						CacheState.editorOpen = false;
					} else {
						int changed = 0;
						// hidden key sequence unlocks the match settings editor
						switch (CacheState.editorStep) {
						// Steps 0-3 need keyUp, keyDown, keyFire and keyDone in that order. Any
						// other key resets to 0, and step 0 simply waits for keyUp.
						case 0: {
							if (key == CacheState.keyUp) {
								++CacheState.editorStep;
							}
							break;
						}
						case 1: {
							if (key != CacheState.keyDown) {
								CacheState.editorStep = 0;
								break;
							}
							++CacheState.editorStep;
							break;
						}
						case 2: {
							if (key != CacheState.keyFire) {
								CacheState.editorStep = 0;
								break;
							}
							++CacheState.editorStep;
							break;
						}
						case 3: {
							if (key != CacheState.keyDone) {
								CacheState.editorStep = 0;
								break;
							}
							// From step 4 on, keyFire cycles the edited value: clock, down, score
							// preset, home score, away score, then back to the clock at step 8.
							CacheState.editorStep = 4;
							CacheState.timeBox.set(Animation.boardX + 33 + 17, Animation.boardY + 1, 25, 8);
							CacheState.activeBox = CacheState.timeBox;
							CacheState.editorOpen = true;
							break;
						}
						case 4: {
							if (key == CacheState.keyUp) {
								// Adds 15000 and caps the result at 900000. For example, 890000
								// becomes 905000, which is cut to 900000.
								if ((GameState.gameClock += 15000) > 900000) {
									GameState.gameClock = 900000;
								}
								changed = 1;
							} else if (key == CacheState.keyDown) {
								// Subtracts 15000, but below 20000 it drops to 5000 instead. For
								// example, 35000 becomes 20000, while 18000 becomes 5000.
								if (GameState.gameClock < 20000) {
									GameState.gameClock = 5000;
								} else {
									GameState.gameClock -= 15000;
								}
								changed = 1;
							} else if (key == CacheState.keyFire) {
								CacheState.downBox.set(Animation.boardX + 33, Animation.boardY + 10, 25, 8);
								CacheState.activeBox = CacheState.downBox;
								++CacheState.editorStep;
							}
							break;
						}
						case 5: {
							if (key == CacheState.keyUp) {
								// The down stays within 0..3.
								if (GameState.down != 3) {
									++GameState.down;
								}
								changed = 1;
							} else if (key == CacheState.keyDown) {
								if (GameState.down != 0) {
									--GameState.down;
								}
								changed = 1;
							} else if (key == CacheState.keyFire) {
								CacheState.scoreResetBox.set(Animation.boardX + 33, Animation.boardY, 149, 8);
								CacheState.activeBox = CacheState.scoreResetBox;
								++CacheState.editorStep;
							}
							break;
						}
						case 6: {
							if (key == CacheState.keyUp) {
								GameState.matchScore[0] = 50;
								GameState.matchScore[1] = 0;
								changed = 1;
							} else if (key == CacheState.keyDown) {
								GameState.matchScore[0] = 0;
								GameState.matchScore[1] = 50;
								changed = 1;
							} else if (key == CacheState.keyFire) {
								CacheState.homeScoreBox.set(Animation.boardX + 33 + 45, Animation.boardY + 1, 48, 8);
								CacheState.activeBox = CacheState.homeScoreBox;
								++CacheState.editorStep;
							}
							if (key == CacheState.keyUp || key == CacheState.keyDown) {
								GameState.quarter = 3;
								GameState.gameClock = 5000;
							}
							break;
						}
						case 7: {
							if (key == CacheState.keyUp) {
								GameState.matchScore[0] += 1;
								changed = 1;
							} else if (key == CacheState.keyDown) {
								if (GameState.matchScore[0] > 0) {
									GameState.matchScore[0] -= 1;
								}
								changed = 1;
							} else if (key == CacheState.keyFire) {
								CacheState.awayScoreBox.set(Animation.boardX + 33 + 93, Animation.boardY + 1, 48, 8);
								CacheState.activeBox = CacheState.awayScoreBox;
								++CacheState.editorStep;
							}
							break;
						}
						case 8: {
							if (key == CacheState.keyUp) {
								GameState.matchScore[1] += 1;
								changed = 1;
							} else if (key == CacheState.keyDown) {
								if (GameState.matchScore[1] > 0) {
									GameState.matchScore[1] -= 1;
								}
								changed = 1;
							} else if (key == CacheState.keyFire) {
								CacheState.activeBox = CacheState.timeBox;
								CacheState.editorStep = 4;
							}
							break;
						}
						default:
							break;
						}
						// The board is redrawn only when a value changed.
						if (changed == 1) {
							Animation.flush();
						}
					}
				}
				// Bit 0x40000 calls a timeout, but only once per play, only while timeouts remain
				// and not when nextSnap is 1. Otherwise the press goes to the play menu.
				if ((GameCore.prevPressed & 0x40000) != 0 && !PlayScreen.timeoutCalled && GameState.timeoutsLeft != 0
						&& GameState.nextSnap != 1) {
					--GameState.timeoutsLeft;
					PlayScreen.timeoutCalled = true;
					MatchEngine.resetClock();
					MatchEngine.roundClock();
					Animation.userAimActive = false;
					PlayScreen.waitingForAnim = false;
					ResourceLoader.loadText(177, GameCore.textBuffer);
					CameraController.showHint(60);
					Animation.flush();
				} else {
					ActionMenu.onKey(GameCore.prevPressedKey);
				}
			}
			// Entry step: snapTeam is the side in possession, or the other side when nextSnap is
			// 1. The camera is then centred on the ball at the scrimmage line.
			if (MatchEngine.stateTicks == 0) {
				Animation.reset();
				Animation.userAimActive = false;
				if (GameState.nextSnap != 1) {
					MatchEngine.snapTeam = GameState.possessionSide;
				} else {
					MatchEngine.snapTeam = GameState.possessionSide ^ 0x1;
				}
				MatchEngine.stopClock();
				MatchEngine.setFocus(-1);
				MatchEngine.selectPlayer(-1);
				CameraState.focus.x = GameState.ballX;
				CameraState.focus.y = 0;
				CameraState.focus.z = GameState.scrimmageZ;
				CameraState.setMode(512);
				// When nextSnap is 1 and snapTeam is 1, both plays are picked without the menu and
				// line-up follows at once. The break skips the clock and the menu for this frame.
				if (GameState.nextSnap == 1 && MatchEngine.snapTeam == 1) {
					PlayScreen.cpuPlay = ActionMenu.chooseMove(0);
					PlayScreen.userPlay = ActionMenu.pickUserReturnPlay();
					MatchEngine.nextState = 3;
					MatchEngine.formationPair[0] = PlayScreen.userPlay;
					MatchEngine.formationPair[1] = PlayScreen.cpuPlay;
					GameState.packMatch();
					break;
				}
				CameraController.setActive(false);
				CameraController.setVisible(false);
				MatchEngine.resetPlayers();
				ActionMenu.reset();
				// The game clock runs during selection only on a normal snap with no timeout
				// taken.
				if (GameState.nextSnap != 1 && !PlayScreen.timeoutCalled) {
					MatchEngine.startClock();
				}
			}
			MatchEngine.advanceClock(elapsedMs);
			if (MatchEngine.twoMinuteWarning) {
				MatchEngine.twoMinuteWarning = false;
				MatchEngine.resetClock();
				MatchEngine.roundClock();
				ResourceLoader.loadText(179, GameCore.textBuffer);
				CameraController.showHint(60);
			}
			// A clock at zero ends the period (state 7), except when nextSnap is 2.
			if (GameState.gameClock == 0 && GameState.nextSnap != 2) {
				CameraController.setVisible(true);
				MatchEngine.nextState = 7;
				break;
			}
			// ActionMenu.tick reports a finished selection. When possessionSide is 1 outside
			// nextSnap 1, cpuPlay is kept as it stands. Otherwise, the CPU's move is chosen in
			// answer to the user's play id.
			if (ActionMenu.tick()) {
				if (GameState.possessionSide == 1 && GameState.nextSnap != 1) {
					MatchEngine.formationPair[1] = PlayScreen.cpuPlay;
					PlayScreen.userPlay = ActionMenu.currentMove();
					MatchEngine.formationPair[0] = PlayScreen.userPlay;
				} else {
					PlayScreen.userPlay = ActionMenu.currentMove();
					MatchEngine.formationPair[0] = PlayScreen.userPlay;
					PlayScreen.cpuPlay = ActionMenu.chooseMove(PlayScreen.userPlay.id);
					MatchEngine.formationPair[1] = PlayScreen.cpuPlay;
				}
				CameraController.setVisible(true);
				MatchEngine.nextState = 3;
			}
			Animation.update();
			CameraController.updateHud();
			break;
		}
		case 3: {
			// Soft key 136 opens the play menu over line-up. Nothing in this state closes it;
			// state 7 clears playMenuOpen.
			if (GameCore.softKeyActive && !PlayScreen.playMenuOpen && GameCore.softKeyCode == 136) {
				GameCore.clearSoftKey(136);
				GameCore.setSoftKey(25, 4);
				PlayScreen.playMenuOpen = true;
			}
			if (!PlayScreen.playMenuOpen) {
				PlayScreen.introEnded = true;
				if (GameCore.prevPressSeen && MatchEngine.stateTicks > 0) {
					// A timeout from line-up returns to play selection. On nextSnap 1 it is
					// allowed only when snapTeam is 0, and never once a snap has been requested.
					if ((GameCore.prevPressed & 0x40000) != 0 && !PlayScreen.timeoutCalled && GameState.timeoutsLeft != 0
							&& (GameState.nextSnap != 1 || MatchEngine.snapTeam == 0) && !PlayScreen.snapRequested) {
						GameState.bannerPhase = 3;
						GameCore.clearSoftKey(136);
						--GameState.timeoutsLeft;
						PlayScreen.timeoutCalled = true;
						MatchEngine.nextState = 2;
						MatchEngine.resetClock();
						MatchEngine.roundClock();
						Animation.userAimActive = false;
						PlayScreen.waitingForAnim = false;
						ResourceLoader.loadText(177, GameCore.textBuffer);
						CameraController.showHint(60);
						Animation.flush();
					}
					// Each new press overwrites snapRequested, so a press without the 0x1010 bits
					// cancels an earlier request.
					PlayScreen.snapRequested = (GameCore.prevPressed & 0x1010) != 0;
					if (PlayScreen.waitingForAnim && (GameCore.prevPressed & 0x1010) != 0) {
						Animation.stopAim();
						GameState.bannerPhase = 3;
					}
				}
				// Entry step: lineUp takes the offense's formation first, so cpuPlay leads when
				// possessionSide is 1. The auto-snap is set 40 frames ahead.
				if (MatchEngine.stateTicks == 0) {
					SoundManager.stopSound();
					MatchEngine.bannerClosedTick = 0;
					Animation.reset();
					CameraController.resetTimers();
					CameraController.endSelection();
					GameCore.resetInput();
					PlayScreen.snapRequested = false;
					PlayScreen.nextEventTick = frameCount + 40;
					MatchEngine.clockRunning = false;
					if (GameState.nextSnap != 1) {
						MatchEngine.snapTeam = GameState.possessionSide;
					} else {
						MatchEngine.snapTeam = GameState.possessionSide ^ 0x1;
					}
					MatchEngine.clearEvent();
					MatchEngine.resetBallState();
					MatchEngine.snapKind = GameState.nextSnap;
					if (GameState.possessionSide == 1) {
						PlayScreen.lineUpResult = MatchEngine.lineUp(PlayScreen.cpuPlay, PlayScreen.userPlay);
					} else {
						PlayScreen.lineUpResult = MatchEngine.lineUp(PlayScreen.userPlay, PlayScreen.cpuPlay);
					}
					if ((PlayScreen.lineUpResult & 0x01) != 0 && MatchEngine.snapTeam != 1) {
						CameraController.setActive(true);
					}
					CameraState.reset();
					// On nextSnap 1, the user's kick aim starts with mode 2 for an onside kick and
					// mode 1 otherwise. For the CPU, only the cpuLongKick/cpuOnsideKick flags are
					// set.
					if (GameState.nextSnap == 1) {
						CameraState.setMode(32);
						CameraState.update();
						if (MatchEngine.snapTeam == 0) {
							Animation.startAim(MatchEngine.isOnsideKick() ? 2 : 1, false);
							PlayScreen.waitingForAnim = true;
						} else if (!MatchEngine.isOnsideKick()) {
							Animation.cpuLongKick = true;
						} else {
							Animation.cpuLongKick = false;
							Animation.cpuOnsideKick = MatchEngine.isOnsideKick();
						}
					}
					// Play flag 0x02 starts aim mode 1 and flag 0x04 starts aim mode 2. In both
					// cases waitingForAnim is set, which holds the snap until the aim finishes.
					// The CPU's 0x02 flag only marks a long kick.
					if ((PlayScreen.userPlay.flags & 0x02) != 0) {
						Animation.startAim(1, false);
						PlayScreen.waitingForAnim = true;
					} else if ((PlayScreen.cpuPlay.flags & 0x02) != 0) {
						Animation.cpuLongKick = true;
					}
					if ((PlayScreen.userPlay.flags & 0x04) != 0) {
						Animation.startAim(2, false);
						PlayScreen.waitingForAnim = true;
					}
					if (GameState.possessionSide == 1 && GameState.nextSnap != 1) {
						MatchEngine.selectPlayer(3);
					} else if (GameState.nextSnap != 1) {
						MatchEngine.focusPlayer(0);
					}
					Animation.update();
					Animation.startCpuAim();
					if (MatchEngine.hasTargetPlayer()) {
						CameraController.showPopup(MatchEngine.targetOrActiveIndex());
					}
				}
				// The banner prompt is shown only within 80 ticks of the banner last closing,
				// while it is idle and when no return to selection is pending.
				if (MatchEngine.bannerClosedTick + 80 >= MatchEngine.stateTicks && GameState.bannerPhase == 0
						&& MatchEngine.nextState != 2) {
					if (!Animation.userAimActive) {
						if (GameState.possessionSide != 1) {
							showMessage(289);
						}
					} else if (MatchEngine.snapTeam == 0) {
						if (Animation.subState != 0 && Animation.subState != 1) {
							if (Animation.subState == 2) {
								showMessage(290);
							}
						} else {
							showMessage(292);
						}
					}
				}
				MatchEngine.advanceClock(elapsedMs);
				if (GameState.gameClock == 0 && GameState.nextSnap != 2) {
					MatchEngine.nextState = 7;
					break;
				}
				// The two-minute warning stops the clock and sends play back to selection.
				if (MatchEngine.twoMinuteWarning) {
					MatchEngine.twoMinuteWarning = false;
					MatchEngine.resetClock();
					MatchEngine.roundClock();
					ResourceLoader.loadText(179, GameCore.textBuffer);
					CameraController.showHint(60);
					MatchEngine.nextState = 2;
					break;
				}
				MatchEngine.tickPlay();
				Animation.update();
				Overlay.update();
				CameraController.updateHud();
				if (Animation.userAimActive) {
					Animation.stepAim();
				}
				if (PlayScreen.waitingForAnim && Animation.aimDone) {
					PlayScreen.scrollField();
					PlayScreen.waitingForAnim = false;
				}
				// Forced snap. With nextSnap 1 it applies when possessionSide is 0, otherwise when
				// possessionSide is 1. For example, entry at frame 100 sets nextEventTick to 140,
				// and the snap is requested from frame 141 on.
				if (GameState.nextSnap == 1) {
					if (frameCount > PlayScreen.nextEventTick && GameState.possessionSide == 0) {
						PlayScreen.snapRequested = true;
					}
				} else if (frameCount > PlayScreen.nextEventTick && GameState.possessionSide == 1) {
					PlayScreen.snapRequested = true;
				}
				// The snap waits for any running aim to finish, then swaps soft key 136 for 135.
				if (PlayScreen.snapRequested && !PlayScreen.waitingForAnim) {
					MatchEngine.nextState = 4;
					PlayScreen.timeoutCalled = false;
					GameCore.clearSoftKey(136);
					GameCore.setSoftKey(135, 2);
				}
			}
			break;
		}
		case 4: {
			// Soft-key input other than 135 ends a running kick meter.
			if (GameCore.softKeyActive && GameCore.softKeyCode != 135 && MatchEngine.kicking) {
				MatchEngine.stopKickMeter();
			}
			// When CameraController consumes the input, only visuals update and input is dropped;
			// blocking, the clock and the play tick are skipped this frame.
			if (!CameraController.handleInput(GameCore.prevPressed)) {
				Animation.update();
				CameraController.updateHud();
				Overlay.update();
				GameCore.resetInput();
				break;
			}
			// Action bits are checked in priority order 0x1010, 0x20000, 0x80, 0x40000. Direction
			// bits fall back to prevDirectionKey. Either kind of press first takes the active
			// player off autopilot, unless the camera mode has bits 0x1C0 set.
			if (GameCore.prevPressSeen && MatchEngine.stateTicks > 0) {
				int actionKey = 0;
				if ((GameCore.prevPressed & 0x61090) != 0) {
					if (MatchEngine.userAutoPilot && MatchEngine.hasActivePlayer() && (CameraState.mode & 0x1C0) == 0) {
						MatchEngine.userAutoPilot = false;
						MatchEngine.activePlayerOrFirst().autoPilot = false;
						MatchEngine.activePlayerOrFirst().actor.hold = 1;
					}
					if ((GameCore.prevPressed & 0x1010) != 0) {
						actionKey = 0x1010;
					} else if ((GameCore.prevPressed & 0x20000) != 0) {
						actionKey = 0x20000;
					} else if ((GameCore.prevPressed & 0x80) != 0) {
						actionKey = 0x80;
					} else if ((GameCore.prevPressed & 0x40000) != 0) {
						actionKey = 0x40000;
					}
				} else if ((GameCore.prevPressed & 0x1EF0F) != 0) {
					if (MatchEngine.userAutoPilot && MatchEngine.hasActivePlayer() && (CameraState.mode & 0x1C0) == 0) {
						MatchEngine.userAutoPilot = false;
						MatchEngine.activePlayerOrFirst().autoPilot = false;
						MatchEngine.activePlayerOrFirst().actor.hold = 1;
					}
					actionKey = GameCore.prevDirectionKey;
				}
				if (actionKey != 0 && MatchEngine.hasActivePlayer()) {
					MatchEngine.activePlayerOrFirst().applyAction(actionKey);
				}
				if (PlayScreen.waitingForAnim && (GameCore.prevPressed & 0x1010) != 0) {
					Animation.stopAim();
				}
			}
			if (GameCore.prevReleaseSeen && MatchEngine.stateTicks > 0 && GameCore.prevReleasedKey != 0
					&& MatchEngine.hasActivePlayer()) {
				MatchEngine.activePlayerOrFirst().releaseKey(GameCore.prevReleasedKey);
			}
			// Entry step: the first player of the team in possession (index 0 or 11) leads. If
			// that player is more than 768 units past the scrimmage line, the camera follows them
			// deep; otherwise the camera focuses on them.
			if (MatchEngine.stateTicks == 0) {
				GameState.bannerPhase = 3;
				GameCore.resetInput();
				int leader = (GameState.possessionSide == 1) ? 11 : 0;
				int farAhead = 0;
				if (MatchEngine.players[leader].position.z - GameState.scrimmageZ > 768) {
					farAhead = 1;
				}
				if (GameState.nextSnap != 1) {
					if (farAhead != 0) {
						CameraState.followDeepPlayer(leader);
					} else {
						CameraState.setMode(0);
						MatchEngine.setFocus(leader);
					}
				}
				if ((PlayScreen.lineUpResult & 0x01) != 0 && MatchEngine.snapTeam == 1) {
					CameraController.setActive(true);
				}
				// On nextSnap 2 or 3 with flag 8192 and possessionSide 1, the active player's
				// depth and distance decide the pending event. Behind scrimmage by more than 96
				// gives event 0. Otherwise distance to the snapping team's first player below
				// 331776 gives event 3 plus event 10, and anything else gives event 2.
				if (GameState.nextSnap == 3 || GameState.nextSnap == 2) {
					if (GameState.possessionSide == 1 && GameState.hasFlag(8192)) {
						Player p = MatchEngine.activePlayerOrFirst();
						if (p.position.z < GameState.scrimmageZ - 96) {
							MatchEngine.setPendingEvent((byte) 0, 0, 0);
						} else if (MatchEngine.players[MatchEngine.snapTeam * 11].distanceToPlayer(p.index) < 331776) {
							MatchEngine.setPendingPlayerEvent((byte) 3, p);
							MatchEngine.setEvent(10, GameState.ballX, GameState.scrimmageZ);
						} else {
							MatchEngine.setPendingPlayerEvent((byte) 2, p);
						}
					}
					if (MatchEngine.isIdle() && GameState.nextSnap != 2) {
						MatchEngine.inputHeld = true;
					}
				}
				PlayScreen.timeoutCalled = false;
				MatchEngine.resetClock();
			}
			// updateLock counts down once per frame. While it is positive, the clock below does
			// not advance.
			if (MatchEngine.updateLock > 0) {
				MatchEngine.updateLock -= 1;
			}
			CameraState.update();
			// Block assignments are rebuilt every frame, indexed by the slot within the team
			// (0..10). They hold a target player index, or -1 for none.
			for (int i = 0; i < 11; ++i) {
				MatchEngine.blockAssignments[i] = -1;
			}
			// The probe point is the focused player. Failing that, it is the camera target in
			// modes 2, 4, 8, 64 and 128, and otherwise the camera focus.
			int h = MatchEngine.focusIndex;
			boolean hasCarrier = GameStateManager.isValidIndex(h);
			if (!hasCarrier) {
				switch (CameraState.mode) {
				case 2:
				case 4:
				case 8:
				case 64:
				case 128: {
					h = CameraState.targetIndex;
					hasCarrier = GameStateManager.isValidIndex(h);
					break;
				}
				default:
					break;
				}
			}
			if (hasCarrier) {
				PlayScreen.probePoint.x = MatchEngine.players[h].position.x;
				PlayScreen.probePoint.y = MatchEngine.players[h].position.z;
			} else {
				PlayScreen.probePoint.x = CameraState.focus.x;
				PlayScreen.probePoint.y = CameraState.focus.z;
			}
			for (int i = 0; i < 22; ++i) {
				PlayScreen.probeDistances[i] = MatchEngine.players[i].distanceTo(PlayScreen.probePoint);
			}
			int blockerCount = 0;
			int targetCount = 0;
			int farthestBlocker = -1;
			int offenseBase = GameState.possessionSide * 11;
			int defenseBase = (GameState.possessionSide ^ 0x01) * 11;
			int blockerSent = 0;
			// send the CPU's nearest free blocker at the user's defender
			if (MatchEngine.focusActive && GameState.possessionSide == 1 && MatchEngine.hasActivePlayer()
					&& PlayScreen.probeDistances[MatchEngine.activeIndex] < 8294400
					&& GameState.scrimmageZ - MatchEngine.activePlayerOrFirst().position.z < 864) {
				// Picks the nearest offense player in state 1 and phase 0 that can reach the
				// active player; on equal distances the first one found is kept.
				int chaser = -1;
				int chaserDistance = 0;
				for (int i = 0; i < 11; ++i) {
					int k = i + offenseBase;
					Player player = MatchEngine.players[k];
					if (player.state == 1 && player.phase == 0 && player.canReach(MatchEngine.activeIndex)) {
						int d = MatchEngine.players[k].distanceToPlayer(MatchEngine.activeIndex);
						if (chaser == -1 || d < chaserDistance) {
							chaser = k;
							chaserDistance = d;
						}
					}
				}
				// The chaser's slot is assigned to the active player. blockerSent then limits the
				// target search below to defenders on autopilot.
				if (GameStateManager.isValidIndex(chaser)) {
					Player player = MatchEngine.players[chaser];
					if (player.phase != 0 && player.phase != 3 && player.targetIndex != MatchEngine.activeIndex) {
						player.reset();
					}
					MatchEngine.blockAssignments[chaser % 11] = MatchEngine.activeIndex;
					blockerSent = 1;
				}
			}
			// Collects up to four free blockers within 8294400 of the probe point. A player whose
			// actor.blockTarget() returns a target gets it directly and is not counted. Once four
			// are held, a newcomer no farther than the current farthest replaces it, and the
			// farthest is searched again. Example: distances 10, 40, 20, 30 give farthest 40; a
			// newcomer at 25 replaces it, and 30 becomes farthest.
			for (int i = 0; i < 11; ++i) {
				int k = i + offenseBase;
				Player player = MatchEngine.players[k];
				if (player.state == 1 && player.phase == 0 && player.canReach(-1)
						&& PlayScreen.probeDistances[k] <= 8294400 && MatchEngine.blockAssignments[i] == -1
						&& (blockerCount != 4 || PlayScreen.probeDistances[k] <= PlayScreen.probeDistances[PlayScreen.blockers[farthestBlocker]])) {
					int pick = player.actor.blockTarget();
					if (pick != -1) {
						MatchEngine.blockAssignments[i] = pick;
					} else if (blockerCount == 4) {
						PlayScreen.blockers[farthestBlocker] = k;
						farthestBlocker = 0;
						for (int i2 = 1; i2 < blockerCount; ++i2) {
							if (PlayScreen.probeDistances[PlayScreen.blockers[i2]] > PlayScreen.probeDistances[PlayScreen.blockers[farthestBlocker]]) {
								farthestBlocker = i2;
							}
						}
					} else {
						if (farthestBlocker == -1 || PlayScreen.probeDistances[k] > PlayScreen.probeDistances[PlayScreen.blockers[farthestBlocker]]) {
							farthestBlocker = blockerCount;
						}
						PlayScreen.blockers[blockerCount++] = k;
					}
				}
			}
			// Defenders are gathered the same way, capped at blockerCount, so targetCount never
			// exceeds blockerCount. Sidelined players, phase-3 players, out-of-range players and
			// players already blocked are skipped.
			if (blockerCount != 0) {
				int farthestTarget = -1;
				for (int i = 0; i < 11; ++i) {
					int k = i + defenseBase;
					Player player = MatchEngine.players[k];
					if (!player.sidelined && player.phase != 3 && PlayScreen.probeDistances[player.index] <= 8294400
							&& !player.isBlocked(false) && (blockerSent == 0 || player.autoPilot)
							&& (targetCount != blockerCount || PlayScreen.probeDistances[k] <= PlayScreen.probeDistances[PlayScreen.blockTargets[farthestTarget]])) {
						if (targetCount == blockerCount) {
							PlayScreen.blockTargets[farthestTarget] = k;
							farthestTarget = 0;
							for (int i2 = 1; i2 < targetCount; ++i2) {
								if (PlayScreen.probeDistances[PlayScreen.blockTargets[i2]] > PlayScreen.probeDistances[PlayScreen.blockTargets[farthestTarget]]) {
									farthestTarget = i2;
								}
							}
						} else {
							if (farthestTarget == -1 || PlayScreen.probeDistances[k] > PlayScreen.probeDistances[PlayScreen.blockTargets[farthestTarget]]) {
								farthestTarget = targetCount;
							}
							PlayScreen.blockTargets[targetCount++] = k;
						}
					}
				}
				if (targetCount != 0) {
					for (int i = 0; i < blockerCount; ++i) {
						for (int j = 0; j < targetCount; ++j) {
							PlayScreen.pairDistances[i][j] = MatchEngine.players[PlayScreen.blockers[i]].distanceToPlayer(PlayScreen.blockTargets[j]);
						}
					}
					// Blocker i starts on target i. Blockers beyond targetCount get 4 (no target).
					for (int i = 0; i < 4; ++i) {
						PlayScreen.assignment[i] = ((i < targetCount) ? i : 4);
					}
					// pairwise swaps until the total distance of the blocking assignment stops shrinking
					boolean done;
					// Each swap strictly lowers the summed distance, so the loop ends. Example: b0
					// costs 9 to t0 and 1 to t1, b1 costs 2 to t0 and 8 to t1. The sum is 9 + 8 =
					// 17 before and 1 + 2 = 3 after the swap, so they swap.
					do {
						done = true;
						for (int i = 0; i < blockerCount; ++i) {
							for (int j = i + 1; j < blockerCount; ++j) {
								if (PlayScreen.pairDistances[i][PlayScreen.assignment[j]] + PlayScreen.pairDistances[j][PlayScreen.assignment[i]] < PlayScreen.pairDistances[i][PlayScreen.assignment[i]] + PlayScreen.pairDistances[j][PlayScreen.assignment[j]]) {
									int t = PlayScreen.assignment[i];
									PlayScreen.assignment[i] = PlayScreen.assignment[j];
									PlayScreen.assignment[j] = t;
									done = false;
								}
							}
						}
					} while (!done);
					// Blockers left on target 4 keep any earlier value, which is -1 unless the
					// chaser or blockTarget set one.
					for (int i = 0; i < blockerCount; ++i) {
						if (PlayScreen.assignment[i] != 4) {
							MatchEngine.blockAssignments[PlayScreen.blockers[i] % 11] = PlayScreen.blockTargets[PlayScreen.assignment[i]];
						}
					}
				}
			}
			if (MatchEngine.updateLock == 0) {
				MatchEngine.advanceClock(elapsedMs);
			}
			// The play tick can change the focus, so the focused player is looked up again for
			// formations.
			MatchEngine.tickPlay();
			h = MatchEngine.focusIndex;
			if (!GameStateManager.isValidIndex(h)) {
				switch (CameraState.mode) {
				case 2:
				case 4:
				case 8:
				case 64:
				case 128: {
					h = CameraState.targetIndex;
					break;
				}
				default:
					break;
				}
			}
			// Formation choice: focused x at or below -5664 gives 1 and at or above 5664 gives 0.
			// Otherwise, snapKind 1 without camera bit 0x20 gives 2, a current play with flag 0x02
			// gives 3, and anything else gives 4.
			int previousFormation = PlayScreen.lastFormation;
			if (GameStateManager.isValidIndex(h)) {
				int ax = MatchEngine.players[h].position.x;
				if (ax <= -5664) {
					PlayScreen.lastFormation = 1;
				} else if (ax >= 5664) {
					PlayScreen.lastFormation = 0;
				} else if (MatchEngine.snapKind == 1 && (CameraState.mode & 0x20) == 0) {
					PlayScreen.lastFormation = 2;
				} else if ((MatchEngine.currentPlay.flags & 0x02) != 0) {
					PlayScreen.lastFormation = 3;
				} else {
					PlayScreen.lastFormation = 4;
				}
			} else {
				PlayScreen.lastFormation = 255;
			}
			if (PlayScreen.lastFormation != 255) {
				int[][] offs = PlayScreen.formationOffsets[PlayScreen.lastFormation];
				int bx = MatchEngine.players[h].position.x;
				int by = MatchEngine.players[h].position.z;
				for (int i = 0; i != 10; ++i) {
					// A slot is the focused position minus sign times offset times 288. Example:
					// offset {-2, 6}, sign 1 and focus (0, 1000) give (576, -728).
					PlayScreen.slotPositions[i][0] = bx - MatchEngine.teamSideSign() * offs[i][0] * 288;
					PlayScreen.slotPositions[i][1] = by - MatchEngine.teamSideSign() * offs[i][1] * 288;
				}
				// The same formation and the same team keep the current slots; only queued players
				// that became ready are placed. The -1 stored by the play-result state never
				// matches a computed formation, so lastCarrierIndex -1 is not used as an index
				// here.
				if (previousFormation == PlayScreen.lastFormation
						&& MatchEngine.players[h].team == MatchEngine.players[PlayScreen.lastCarrierIndex].team) {
					int ci = 0;
					while (ci != PlayScreen.slotQueue.length && PlayScreen.slotQueue[ci] != -1) {
						Player player = MatchEngine.players[PlayScreen.slotQueue[ci]];
						if (player.actor.isReady()) {
							for (int j = 0; j != 10; ++j) {
								if (PlayScreen.reassignedPlayers[j] == null) {
									PlayScreen.reassignedPlayers[j] = player;
									break;
								}
							}
							int ln;
							// Finds the last queued entry ln. That entry moves into ci and ln
							// becomes -1, shrinking the queue by one. ci does not advance, so the
							// moved entry is checked next.
							for (ln = ci; ln + 1 != PlayScreen.slotQueue.length && PlayScreen.slotQueue[ln + 1] != -1; ln++) {
							}
							PlayScreen.slotQueue[ci] = -1;
							int t = PlayScreen.slotQueue[ci];
							PlayScreen.slotQueue[ci] = PlayScreen.slotQueue[ln];
							PlayScreen.slotQueue[ln] = t;
							continue;
						}
						++ci;
					}
				} else {
					// Full rebuild. p runs 0..9 over the ten teammates other than the focused
					// player. Ready ones get a row of distances to every slot. Others are queued,
					// left null, and given a constant cost row.
					PlayScreen.lastCarrierIndex = h;
					int start = MatchEngine.players[h].team * 11;
					int endIdx = start + 11;
					int[][] costs = new int[10][10];
					int p = -1;
					int q = 0;
					for (int i = start; i != endIdx; ++i) {
						Player player = MatchEngine.players[i];
						if (player.index != h) {
							++p;
							if (player.actor.isReady()) {
								PlayScreen.reassignedPlayers[p] = player;
								Point pt = new Point();
								for (int j = 0; j != 10; ++j) {
									pt.x = PlayScreen.slotPositions[j][0];
									pt.y = PlayScreen.slotPositions[j][1];
									costs[p][j] = player.distanceTo(pt);
								}
							} else {
								PlayScreen.slotQueue[q++] = player.index;
								PlayScreen.reassignedPlayers[p] = null;
								for (int j = 0; j != 10; ++j) {
									costs[p][j] = 1611526157;
								}
							}
						}
					}
					// Marks the unused part of the queue with -1 so readers stop there.
					for (; q != PlayScreen.slotQueue.length; ++q) {
						PlayScreen.slotQueue[q] = -1;
					}
					boolean done;
					// For slot i, a later player with a lower column-i cost swaps in. Only the two
					// column-i costs are exchanged along with the players. Null slots take part on
					// neither side.
					do {
						done = true;
						for (int i = 0; i != 10; ++i) {
							if (PlayScreen.reassignedPlayers[i] != null) {
								for (int j = i + 1; j < 10; ++j) {
									if (PlayScreen.reassignedPlayers[j] != null && costs[i][i] > costs[j][i]) {
										Player tp = PlayScreen.reassignedPlayers[i];
										PlayScreen.reassignedPlayers[i] = PlayScreen.reassignedPlayers[j];
										PlayScreen.reassignedPlayers[j] = tp;
										int tc2 = costs[i][i];
										costs[i][i] = costs[j][i];
										costs[j][i] = tc2;
										done = false;
									}
								}
							}
						}
					} while (!done);
				}
				// move players into empty formation slots following each slot's fallback list
				boolean done;
				// Each pass fills an empty slot from the first occupied slot in its fallback list,
				// leaving that slot empty to be filled on a later pass. Example, formation 0: slot
				// 1 empty with list {6, 2}; slot 6's player moves to 1, and slot 6 then pulls from
				// 5, 4 or 3.
				do {
					done = true;
					for (int i = 0; i != 10; ++i) {
						if (PlayScreen.reassignedPlayers[i] == null) {
							for (int j = 0; j != 4 && PlayScreen.formationSlots[PlayScreen.lastFormation][i][j] != 255; ++j) {
								if (PlayScreen.reassignedPlayers[PlayScreen.formationSlots[PlayScreen.lastFormation][i][j]] != null) {
									Player tp = PlayScreen.reassignedPlayers[i];
									PlayScreen.reassignedPlayers[i] = PlayScreen.reassignedPlayers[PlayScreen.formationSlots[PlayScreen.lastFormation][i][j]];
									PlayScreen.reassignedPlayers[PlayScreen.formationSlots[PlayScreen.lastFormation][i][j]] = tp;
									done = false;
									break;
								}
							}
						}
					}
				} while (!done);
				// moveTo also receives the slot number.
				for (int i = 0; i != 10; ++i) {
					if (PlayScreen.reassignedPlayers[i] != null) {
						PlayScreen.reassignedPlayers[i].actor.moveTo(PlayScreen.slotPositions[i][0], PlayScreen.slotPositions[i][1], i);
					}
				}
			}
			Animation.update();
			CameraController.updateHud();
			if (Animation.userAimActive) {
				Animation.stepAim();
			}
			Overlay.update();
			if (PlayScreen.waitingForAnim && Animation.aimDone) {
				scrollField();
				PlayScreen.waitingForAnim = false;
			}
			// Once MatchEngine leaves idle, the play has ended and the result state follows; a
			// running kick meter is stopped first.
			if (!MatchEngine.isIdle()) {
				if (MatchEngine.kicking) {
					MatchEngine.stopKickMeter();
				}
				MatchEngine.nextState = 6;
			}
			// Without an active aim, the game speed follows the camera mode: 50 in mode 2, 75 in
			// modes 128 and 256, the default otherwise. Selecting overrides this with 25.
			if (!MatchEngine.aimActive) {
				switch (CameraState.mode) {
				case 2: {
					MatchEngine.setGameSpeed(50);
					break;
				}
				case 128:
				case 256:
					MatchEngine.setGameSpeed(75);
					break;
				default:
					MatchEngine.resetGameSpeed();
					break;
				}
			}
			if (MatchEngine.selecting) {
				MatchEngine.setGameSpeed(25);
			}
			// aimTimer counts down by elapsed milliseconds, and the kick meter stops once it is no
			// longer positive.
			if (MatchEngine.kicking) {
				if (MatchEngine.aimTimer > 0) {
					MatchEngine.aimTimer -= elapsedMs;
				} else {
					MatchEngine.stopKickMeter();
				}
			}
			// During selection, the timer keeps running while the engine is idle with an active
			// player. The break skips setReplay(false). When a replay is on and replayTimer drops
			// below 0, the selection ends.
			if (MatchEngine.state != 5) {
				if (MatchEngine.selecting) {
					if (MatchEngine.aimTimer > 0 && MatchEngine.isIdle() && MatchEngine.activeIndex != -1) {
						if (MatchEngine.replaying && (MatchEngine.replayTimer -= elapsedMs) < 0) {
							MatchEngine.aimTimer = 0;
							MatchEngine.setReplay(false);
							CameraController.endSelection();
						}
						MatchEngine.aimTimer -= elapsedMs;
						break;
					}
					MatchEngine.setReplay(false);
				}
			}
			break;
		}
		case 5: {
			// Pause keys act only after the first tick. 2048 or soft key 25 resumes. 256 or soft
			// key 1 closes the sub-menu and leaves. 512 and 1024 open help or options with
			// resumeMatchOnBack set. Soft key 32 leaves. Every leaving path first releases held
			// input, sets flag 1 and saves the buffers.
			if (MatchEngine.stateTicks > 0) {
				if (GameCore.prevPressSeen && GameCore.prevPressedKey == 2048) {
					PlayScreen.resumePlay();
					break;
				}
				if (GameCore.prevPressSeen && GameCore.prevPressedKey == 256) {
					MatchEngine.inputHeld = false;
					MatchEngine.actionHeld = false;
					GameState.setFlag(1, true);
					GameState.saveBuffers();
					GameStateManager.teamsDirty = false;
					GameStateManager.subMenuId = 0;
					GameStateManager.closeSubMenu();
				} else {
					if (GameCore.prevPressSeen && GameCore.prevPressedKey == 512) {
						MatchEngine.inputHeld = false;
						MatchEngine.actionHeld = false;
						GameState.setFlag(1, true);
						GameState.saveBuffers();
						GameStateManager.teamsDirty = false;
						GameStateManager.resumeMatchOnBack = true;
						GameStateManager.requestTransition(4);
						GameStateManager.openHelpMenu();
						break;
					}
					if (GameCore.prevPressSeen && GameCore.prevPressedKey == 1024) {
						MatchEngine.inputHeld = false;
						MatchEngine.actionHeld = false;
						GameState.setFlag(1, true);
						GameState.saveBuffers();
						GameStateManager.teamsDirty = false;
						GameStateManager.resumeMatchOnBack = true;
						GameStateManager.requestTransition(4);
						GameStateManager.openOptionMenu();
						break;
					}
					if (!GameCore.softKeyActive) {
						break;
					}
					if (GameCore.softKeyCode == 25) {
						PlayScreen.resumePlay();
						break;
					}
					if (GameCore.softKeyCode != 32 && GameCore.softKeyCode != 1) {
						break;
					}
					MatchEngine.inputHeld = false;
					MatchEngine.actionHeld = false;
					GameState.setFlag(1, true);
					GameState.saveBuffers();
					GameStateManager.teamsDirty = false;
					if (GameCore.softKeyCode == 1) {
						GameStateManager.subMenuId = 0;
						GameStateManager.closeSubMenu();
					}
				}
				// Reached through key 256 and soft keys 32 and 1.
				GameStateManager.requestTransition(4);
			}
			break;
		}
		case 6: {
			// Play-result state.
			if (PlayScreen.introEnded) {
				PlayScreen.introEnded = false;
			}
			// While animFlags has bit 0x02, key 128 (or key 4096 when snapTeam is 0) stores 0x24
			// or 0x14. The 0x10 bit in 0x14 is what the top of updateFrame tests. Otherwise, a key
			// after tick 10 with no pending event sets the end tick to 10, and the result closes
			// on that frame's end check.
			if ((GameCore.prevPressSeen || (GameCore.softKeyActive && GameCore.softKeyCode != 135))
					&& MatchEngine.stateTicks > 0) {
				if ((Animation.animFlags & 0x02) == 0x02) {
					if ((MatchEngine.snapTeam == 0 && GameCore.prevPressedKey == 4096)
							|| GameCore.prevPressedKey == 128) {
						if (GameCore.prevPressedKey == 4096) {
							Animation.animFlags = 0x14;
						} else {
							Animation.animFlags = 0x24;
						}
					}
				} else if (MatchEngine.stateTicks > 10 && MatchEngine.pendingEvent == 0) {
					PlayScreen.nextEventTick = 10;
				}
			}
			// Entry step: a pending event defers restoreState and the saves to the end of the
			// result.
			if (MatchEngine.stateTicks == 0) {
				if (MatchEngine.pendingEvent == 0) {
					PlayScreen.deferredReset = false;
				} else {
					PlayScreen.deferredReset = true;
				}
				// -1 forces the next live play to rebuild the formation slots.
				PlayScreen.lastFormation = -1;
				PlayScreen.lastCarrierIndex = -1;
				if (MatchEngine.eventType != 4) {
					SoundManager.playIfIdle(78);
				}
				CameraController.hideSelect();
				CameraController.setActive(false);
				// Only the key handling above makes this positive, so the result stays up until
				// that key press.
				PlayScreen.nextEventTick = -1;
				MatchEngine.saveState();
				MatchEngine.resetClock();
				MatchEngine.startClock();
				Animation.flush();
				CameraController.hideHint();
				PlayScreen.messageTarget = 0;
				// Each event type sets the next snap through the saved* fields and appends
				// commentary. 288 units make one step of the displayed numbers, and 50 - |z/288|
				// is the shown field mark. Example: z -2880 shows 40.
				switch (MatchEngine.eventType) {
				case 2: {
					// For snapKind 1, a valid fumbleIndex keeps eventLine as the depth and flips
					// its sign when savedTeam is not snapTeam. Otherwise the other side gets the
					// ball: eventLine above -2880 gives -eventLine (-1000 gives 1000), an onside
					// kick keeps eventLine, and anything else gives 2880.
					if (MatchEngine.snapKind == 1) {
						MatchEngine.roundClock();
						if (GameStateManager.isValidIndex(MatchEngine.fumbleIndex)) {
							buildMessage(168);
							buildMessage(172);
							MatchEngine.setSavedDepth(MatchEngine.eventLine);
							if (MatchEngine.savedTeam != MatchEngine.snapTeam) {
								MatchEngine.setSavedDepth(-MatchEngine.savedDepth);
							}
						} else {
							if (GameState.hasFlag(8192)) {
								buildMessage(196);
							} else {
								buildMessage(172);
							}
							MatchEngine.setPendingEvent((byte) 0, 0, 0);
							MatchEngine.savedTeam = (MatchEngine.snapTeam ^ 0x01);
							if (MatchEngine.eventLine > -2880) {
								MatchEngine.setSavedDepth(-MatchEngine.eventLine);
							} else if (MatchEngine.isOnsideKick()) {
								MatchEngine.setSavedDepth(MatchEngine.eventLine);
							} else {
								MatchEngine.setSavedDepth(2880);
							}
							MatchEngine.resetFirstDownZ();
							if (GameState.hasFlag(8192)) {
								GameCore.textBuffer.append(ResourceLoader.spaceText);
								// Example: savedDepth 2880 appends 40.
								GameCore.textBuffer.append(50 - Math.abs(MatchEngine.savedDepth / 288));
								GameCore.textBuffer.append(".");
							}
						}
						MatchEngine.savedSnapKind = 3;
						MatchEngine.savedDown = 0;
						MatchEngine.resetFirstDownZ();
						break;
					}
					// An interception outside kicks flips possession and falls through to the
					// common down handling below.
					if (GameStateManager.isValidIndex(MatchEngine.interceptIndex)) {
						buildMessage(172);
						MatchEngine.savedTeam = MatchEngine.snapTeam ^ 0x01;
						MatchEngine.savedDown = 0;
						MatchEngine.setSavedDepth(-MatchEngine.eventLine);
						MatchEngine.resetFirstDownZ();
					}
					// falls through
				}
				case 1: {
					MatchEngine.roundClock();
					// snapKind 2 sets up a snap of kind 1 for the other side at depth 5760.
					// Otherwise the event spot becomes the next snap. No possession change with
					// depth at or below savedFirstDownZ gives a new first down (171). A possession
					// change, or advanceDown returning true, resets the down and flips the depth's
					// sign to the new team's view.
					if (MatchEngine.snapKind == 2) {
						buildMessage(159);
						MatchEngine.savedSnapKind = 1;
						MatchEngine.savedTeam = MatchEngine.snapTeam ^ 0x01;
						MatchEngine.savedOffset = 0;
						MatchEngine.setSavedDepth(5760);
						MatchEngine.resetFirstDownZ();
						MatchEngine.resetBallState();
					} else {
						MatchEngine.savedSnapKind = 3;
						MatchEngine.savedOffset = MatchEngine.eventX;
						MatchEngine.setSavedDepth(MatchEngine.eventLine);
						if (MatchEngine.snapKind == 1) {
							if (GameState.possessionSide != MatchEngine.snapTeam) {
								MatchEngine.setSavedDepth(-MatchEngine.savedDepth);
							}
							MatchEngine.savedDown = 0;
							MatchEngine.resetFirstDownZ();
						} else if (MatchEngine.possessionChanges == 0 && MatchEngine.savedDepth <= MatchEngine.savedFirstDownZ) {
							buildMessage(171);
							MatchEngine.savedDown = 0;
							MatchEngine.resetFirstDownZ();
						} else if (MatchEngine.possessionChanges != 0 || MatchEngine.advanceDown()) {
							if (MatchEngine.possessionChanges == 0) {
								buildMessage(170);
								MatchEngine.savedTeam ^= 0x01;
							}
							MatchEngine.savedDown = 0;
							if (MatchEngine.savedTeam != MatchEngine.snapTeam) {
								MatchEngine.setSavedDepth(-MatchEngine.savedDepth);
							}
							MatchEngine.resetFirstDownZ();
						}
						PlayScreen.announceSituation();
						// Message 198 is skipped only after an interception in case 2.
						if (MatchEngine.eventType != 2 || !GameStateManager.isValidIndex(MatchEngine.interceptIndex)) {
							buildMessage(198);
						}
					}
					break;
				}
				case 3: {
					if (MatchEngine.snapKind == 2) {
						buildMessage(159);
						MatchEngine.savedSnapKind = 1;
						MatchEngine.savedTeam = MatchEngine.snapTeam ^ 0x01;
						MatchEngine.savedDown = 0;
						MatchEngine.savedOffset = 0;
						MatchEngine.setSavedDepth(5760);
						MatchEngine.savedFirstDownZ = 0;
						MatchEngine.resetBallState();
						break;
					}
					// Without a focused player, the other side takes over. eventLine at or below
					// -14400 gives depth 8640; anything else gives -eventLine.
					if (!MatchEngine.focusActive) {
						buildMessage(197);
						MatchEngine.savedTeam = MatchEngine.snapTeam ^ 0x01;
						MatchEngine.savedOffset = 0;
						if (MatchEngine.eventLine <= -14400) {
							MatchEngine.setSavedDepth(8640);
						} else {
							MatchEngine.setSavedDepth(-MatchEngine.eventLine);
						}
						MatchEngine.savedDown = 0;
						MatchEngine.resetFirstDownZ();
						MatchEngine.roundClock();
						break;
					}
					MatchEngine.savedSnapKind = 3;
					if (MatchEngine.snapKind == 1) {
						MatchEngine.roundClock();
					}
					MatchEngine.savedOffset = MatchEngine.eventX;
					MatchEngine.setSavedDepth(MatchEngine.eventLine);
					if (MatchEngine.snapKind == 1) {
						if (MatchEngine.savedTeam != MatchEngine.snapTeam) {
							MatchEngine.setSavedDepth(-MatchEngine.savedDepth);
						}
						MatchEngine.savedDown = 0;
						MatchEngine.resetFirstDownZ();
					} else if (MatchEngine.possessionChanges == 0 && MatchEngine.savedDepth <= MatchEngine.savedFirstDownZ) {
						buildMessage(171);
						MatchEngine.savedDown = 0;
						MatchEngine.resetFirstDownZ();
					} else if (MatchEngine.possessionChanges != 0 || MatchEngine.advanceDown()) {
						if (MatchEngine.possessionChanges == 0) {
							buildMessage(170);
							MatchEngine.savedTeam ^= 0x01;
						}
						MatchEngine.savedDown = 0;
						if (MatchEngine.savedTeam != MatchEngine.snapTeam) {
							MatchEngine.setSavedDepth(-MatchEngine.savedDepth);
						}
						MatchEngine.resetFirstDownZ();
						MatchEngine.roundClock();
					}
					PlayScreen.announceSituation();
					// After the situation text, a sack adds 176 and otherwise a valid defender
					// adds 173.
					if (MatchEngine.wasSacked) {
						buildMessage(176);
						break;
					}
					if (MatchEngine.defenderIndex != -1) {
						buildMessage(173);
					}
					break;
				}
				case 4: {
					// snapKind 2 adds 2 points and passes the ball to the other side for a snap of
					// kind 1 at 5760. Otherwise 6 points are added and savedDown 4 is stored,
					// which #d renders as Touchdown. The next snap is kind 2 at -13824.
					if (MatchEngine.snapKind == 2) {
						buildMessage(158);
						MatchEngine.pendingPoints[MatchEngine.savedTeam] += 2;
						MatchEngine.savedTeam ^= 0x01;
						MatchEngine.savedSnapKind = 1;
						MatchEngine.savedDown = 0;
						MatchEngine.setSavedDepth(5760);
						MatchEngine.savedFirstDownZ = 0;
					} else {
						if (MatchEngine.receiverIndex != -1) {
							buildMessage(202);
						} else {
							buildMessage(201);
						}
						MatchEngine.pendingPoints[MatchEngine.savedTeam] += 6;
						MatchEngine.savedSnapKind = 2;
						MatchEngine.savedDown = 4;
						MatchEngine.setSavedDepth(-13824);
						MatchEngine.resetFirstDownZ();
					}
					MatchEngine.savedOffset = 0;
					MatchEngine.roundClock();
					break;
				}
				case 5: {
					// Adds 2 points to the side that did not have the ball. The team that had it
					// snaps next with kind 1 from 8640.
					buildMessage(203);
					MatchEngine.savedSnapKind = 1;
					MatchEngine.savedSnapTeam = MatchEngine.savedTeam;
					MatchEngine.pendingPoints[MatchEngine.savedTeam ^ 0x01] += 2;
					MatchEngine.savedTeam ^= 0x01;
					MatchEngine.savedDown = 0;
					MatchEngine.savedOffset = 0;
					MatchEngine.setSavedDepth(8640);
					MatchEngine.savedFirstDownZ = 0;
					MatchEngine.roundClock();
					MatchEngine.resetBallState();
					break;
				}
				case 6: {
					// snapKind 2 turns over for a kind-1 snap. Otherwise the down advances, and
					// advanceDown returning true flips possession and the depth's sign.
					buildMessage(167);
					if (MatchEngine.snapKind == 2) {
						buildMessage(159);
						MatchEngine.savedSnapKind = 1;
						MatchEngine.savedTeam ^= 0x01;
						MatchEngine.savedDown = 0;
						MatchEngine.savedOffset = 0;
						MatchEngine.setSavedDepth(5760);
						MatchEngine.savedFirstDownZ = 0;
						MatchEngine.resetBallState();
					} else {
						MatchEngine.savedSnapKind = 3;
						if (MatchEngine.tacklerIndex != -1) {
							buildMessage(169);
						}
						if (MatchEngine.advanceDown()) {
							buildMessage(170);
							MatchEngine.savedTeam ^= 0x01;
							MatchEngine.savedDown = 0;
							MatchEngine.setSavedDepth(-MatchEngine.savedDepth);
							MatchEngine.resetFirstDownZ();
						}
					}
					MatchEngine.roundClock();
					break;
				}
				case 7: {
					// snapKind 2 scores 1 and anything else scores 3. Either way the other side
					// snaps next with kind 1 from 5760.
					if (MatchEngine.snapKind == 2) {
						buildMessage(157);
						MatchEngine.pendingPoints[MatchEngine.savedTeam] += 1;
					} else {
						buildMessage(192);
						MatchEngine.pendingPoints[MatchEngine.savedTeam] += 3;
					}
					MatchEngine.roundClock();
					MatchEngine.savedSnapKind = 1;
					MatchEngine.savedTeam ^= 0x01;
					MatchEngine.savedDown = 0;
					MatchEngine.savedOffset = 0;
					MatchEngine.setSavedDepth(5760);
					MatchEngine.savedFirstDownZ = 0;
					MatchEngine.resetBallState();
					break;
				}
				case 8: {
					if (MatchEngine.snapKind == 2) {
						buildMessage(194);
						MatchEngine.savedSnapKind = 1;
						MatchEngine.setSavedDepth(5760);
						MatchEngine.savedFirstDownZ = 0;
						MatchEngine.resetBallState();
					} else {
						buildMessage(193);
						// Example: depth -2880 gives -10 + 7 = -3, which is above -30, so the new
						// depth is -(2016 - 2880) = 864. Depth -11000 gives -38 + 7 = -31, so
						// 8640.
						if (MatchEngine.savedDepth / 288 + 7 > -30) {
							MatchEngine.setSavedDepth(-(2016 + MatchEngine.savedDepth));
						} else {
							MatchEngine.setSavedDepth(8640);
						}
						MatchEngine.resetFirstDownZ();
					}
					MatchEngine.roundClock();
					MatchEngine.savedTeam ^= 0x01;
					MatchEngine.savedDown = 0;
					MatchEngine.savedOffset = 0;
					break;
				}
				case 9: {
					buildMessage(195);
					if (MatchEngine.snapKind == 1) {
						MatchEngine.savedTeam = MatchEngine.snapTeam ^ 0x01;
					} else if (MatchEngine.possessionChanges % 2 == 0) {
						MatchEngine.savedTeam = GameState.possessionSide ^ 0x01;
					}
					MatchEngine.savedDown = 0;
					MatchEngine.setSavedDepth(8640);
					MatchEngine.resetFirstDownZ();
					MatchEngine.savedSnapKind = 3;
					MatchEngine.roundClock();
					break;
				}
				case 10: {
					// Beyond -11520 the depth moves halfway to -14400: -12000 becomes -13200.
					// Otherwise it moves by 1440: -5000 becomes -6440. Reaching savedFirstDownZ
					// also resets the down.
					if (MatchEngine.savedDepth < -11520) {
						MatchEngine.setSavedDepth(-14400 - (-14400 - MatchEngine.savedDepth) / 2);
					} else {
						MatchEngine.setSavedDepth(MatchEngine.savedDepth - 1440);
					}
					if (MatchEngine.savedDepth <= MatchEngine.savedFirstDownZ) {
						MatchEngine.resetFirstDownZ();
						MatchEngine.savedDown = 0;
						if (GameState.scrimmageZ < -11520) {
							buildMessage(220);
						} else {
							buildMessage(206);
						}
					} else if (GameState.scrimmageZ < -11520) {
						buildMessage(219);
					} else {
						buildMessage(205);
					}
					MatchEngine.setPendingEvent((byte) 0, 0, 0);
					MatchEngine.roundClock();
					break;
				}
				default:
					break;
				}
				// Message 222 closes the text only when no event is pending.
				if (MatchEngine.pendingEvent == 0) {
					buildMessage(222);
				}
				CameraController.showHint(-1);
				GameCore.clearSoftKey(135);
				Animation.finish();
				if (!PlayScreen.timeoutCalled) {
					MatchEngine.startClock();
				}
				GameStateManager.loadCounters[0] = 0;
				GameStateManager.loadCounters[1] = 0;
				GameStateManager.pendingReset = false;
				// Without a pending event, state is restored and saved at once; otherwise this
				// waits for the end of the result.
				if (!PlayScreen.deferredReset) {
					MatchEngine.restoreState();
					GameState.saveGame();
					GameState.packMatch();
					GameState.saveBuffers();
				}
				CameraController.endSelection();
			} else if (MatchEngine.stateTicks == 30) {
				GameStateManager.pendingReset = true;
			}
			MatchEngine.advanceClock(elapsedMs);
			CameraState.update();
			MatchEngine.tickPlay();
			Animation.update();
			Overlay.update();
			CameraController.updateHud();
			// End of the result: the play's yards update the AI weights except on kicks and
			// reverted plays. Then state 7 follows when a period past 3 has unequal scores or the
			// clock is out (nextSnap not 2). Otherwise play selection follows.
			if (PlayScreen.nextEventTick > 0 && MatchEngine.stateTicks >= PlayScreen.nextEventTick) {
				CameraController.hideHint();
				if (!MatchEngine.revertPlay && MatchEngine.snapKind != 1) {
					ActionMenu.updateWeights(MatchEngine.yardsGained);
				}
				if (PlayScreen.deferredReset) {
					MatchEngine.restoreState();
					GameState.saveGame();
					GameState.packMatch();
					GameState.saveBuffers();
				}
				Animation.flush();
				if (GameState.quarter > 3 && GameState.matchScore[0] != GameState.matchScore[1]
						|| GameState.gameClock == 0 && GameState.nextSnap != 2) {
					MatchEngine.nextState = 7;
				} else {
					MatchEngine.nextState = 2;
				}
				CameraController.hideHint();
			}
			break;
		}
		case 7: {
			// Menus and aim are cleared on every frame of this state.
			Animation.userAimActive = false;
			Animation.clear();
			PlayScreen.playMenuOpen = false;
			PlayScreen.overlayShown = false;
			// The 0x1010 bits page the result and set 1 when advanceResult returns true. Bit
			// 0x20000 answers the retry prompt with 2.
			if ((GameCore.prevPressed & 0x1010) != 0 && MatchEngine.stateTicks > 0) {
				GameCore.resetInput();
				if (CameraController.advanceResult()) {
					PlayScreen.nextEventTick = 1;
				}
			} else if (PlayScreen.retryOffered && (GameCore.prevPressed & 0x20000) != 0 && MatchEngine.stateTicks > 0) {
				GameCore.resetInput();
				CameraController.hideHint();
				PlayScreen.nextEventTick = 2;
			}
			if (CameraController.pageStep == 1) {
				GameCore.scrollBy(4);
			}
			// Entry step: sounds depend on the quarter. From quarter 3 on they follow the score,
			// with no sound on a tie.
			if (MatchEngine.stateTicks == 0) {
				CameraController.prepareResult();
				PlayScreen.nextEventTick = 0;
				MatchEngine.finishMatch();
				if (GameState.quarter > 2) {
					if (GameState.matchScore[0] > GameState.matchScore[1]) {
						SoundManager.playIfIdle(70);
					} else if (GameState.matchScore[0] < GameState.matchScore[1]) {
						SoundManager.playIfIdle(68);
					}
				} else if (GameState.quarter == 1) {
					SoundManager.playIfIdle(71);
				}
			}
			CameraController.popupShown = false;
			CameraController.updateHud();
			// The period ends only after 20 ticks, once nextEventTick is non-zero and before
			// pendingExit is set.
			if (MatchEngine.stateTicks <= 20) {
				break;
			}
			if (PlayScreen.nextEventTick == 0) {
				break;
			}
			if (PlayScreen.pendingExit) {
				break;
			}
			CameraController.resultOpen = false;
			SoundManager.stopSound();
			// Quarters 0 and 2 simply advance. Quarter 1 starts the second half: the other side
			// from firstPossessionSide, 3 timeouts and a nextSnap 1 from depth 5760. Later
			// quarters end the match on unequal scores, or add a period with a random team and 2
			// timeouts.
			switch (GameState.quarter) {
			case 0:
			case 2: {
				++GameState.quarter;
				GameState.packMatch();
				GameState.saveBuffers();
				break;
			}
			case 1: {
				++GameState.quarter;
				MatchEngine.setTeam(GameState.firstPossessionSide ^ 0x01);
				MatchEngine.snapTeam = (GameState.possessionSide ^ 0x01);
				GameState.timeoutsLeft = 3;
				GameState.nextSnap = 1;
				GameState.down = 0;
				MatchEngine.setFirstDownZ(0);
				MatchEngine.setDepth(5760);
				MatchEngine.resetBallState();
				GameState.packMatch();
				GameState.saveBuffers();
				break;
			}
			default: {
				if (GameState.matchScore[0] != GameState.matchScore[1]) {
					PlayScreen.matchOver = true;
					break;
				}
				++GameState.quarter;
				MatchEngine.setTeam(MatchEngine.randomBool() ? 0 : 1);
				GameState.timeoutsLeft = 2;
				GameState.nextSnap = 1;
				GameState.down = 0;
				MatchEngine.setFirstDownZ(0);
				MatchEngine.setDepth(5760);
				MatchEngine.resetBallState();
				GameState.packMatch();
				GameState.saveBuffers();
				break;
			}
			}
			if (!PlayScreen.matchOver) {
				MatchEngine.resetTimer();
				MatchEngine.resetClock();
			}
			if (!PlayScreen.resultShown) {
				Animation.flush();
			}
			// Match end runs in steps, each waiting for a new key through nextEventTick: the score
			// text first. Then, when seasonStage is 0 and the user side (score index 0) did not
			// win, a retry prompt appears once. A retry reply restarts the match, and anything
			// else sets pendingExit.
			if (PlayScreen.matchOver) {
				if (!PlayScreen.resultShown) {
					int winner = GameState.userTeamId;
					int winnerSide = 0;
					if (GameState.matchScore[1] > GameState.matchScore[0]) {
						winner = GameState.cpuTeamId;
						winnerSide = 1;
					}
					GameCore.textBuffer.setLength(0);
					GameCore.textBuffer.append(SeasonSchedule.teams[winner].name);
					GameCore.textBuffer.append(ResourceLoader.spaceText);
					GameCore.textBuffer.append(ResourceLoader.getText(312));
					GameCore.textBuffer.append(GameState.matchScore[winnerSide]);
					GameCore.textBuffer.append(" - ");
					GameCore.textBuffer.append(GameState.matchScore[winnerSide ^ 1]);
					GameCore.textBuffer.append("|");
					GameCore.textBuffer.append(ResourceLoader.getText(147));
					CameraController.showHint(-1);
					PlayScreen.nextEventTick = 0;
					PlayScreen.resultShown = true;
				} else if (GameState.seasonStage == 0
						&& GameState.matchScore[1] >= GameState.matchScore[0]
						&& !PlayScreen.retryOffered) {
					ResourceLoader.loadText(221, GameCore.textBuffer);
					CameraController.showHint(-1);
					PlayScreen.nextEventTick = 0;
					PlayScreen.retryOffered = true;
				} else if (PlayScreen.retryOffered && PlayScreen.nextEventTick == 2) {
					// Retry resets engine, screen and camera state, re-indexes the 22 players and
					// saves.
					GameState.setActive(false);
					MatchEngine.resetMatch(true);
					PlayScreen.resetState();
					MatchEngine.restartMatch();
					CameraState.reset();
					CameraController.resetState();
					for (short k = 0; k < 22; ++k) {
						MatchEngine.players[k].setIndex(k);
					}
					PlayScreen.stateTicks = 0;
					PlayScreen.accumulatedTime = 0;
					PlayScreen.frameCount = 0;
					GameState.saveGame();
					GameState.packMatch();
					GameState.saveBuffers();
				} else {
					PlayScreen.pendingExit = true;
				}
			} else {
				MatchEngine.nextState = 2;
			}
			GameState.packMatch();
			GameState.saveBuffers();
			break;
		}
		default:
			break;
		}
		// slide the announcement banner in and out
		if (GameState.hasFlag(131072) && (GameState.bannerPhase != 0 && MatchEngine.state != 5)) {
			// Phase 1 slides the banner in until slideIndex reaches 9, then phase 2 holds it.
			// slideX scrolls left 2 per frame, and within 11 of -slideMax phase 3 starts. Phase 3
			// slides out to 0, then the banner either shows the queued message or records the
			// close tick. Example: slideMax 200 switches to phase 3 at -189.
			if (GameState.bannerPhase == 3 && Animation.slideIndex > 0) {
				--Animation.slideIndex;
			}
			if (GameState.bannerPhase == 1 && Animation.slideIndex < 9) {
				++Animation.slideIndex;
			}
			if (Animation.slideX > -Animation.slideMax) {
				Animation.slideX -= 2;
			}
			if (Animation.slideIndex <= 0 && GameState.bannerPhase != 0) {
				GameState.bannerPhase = 0;
				if (Animation.queuedMessageId != -1) {
					showMessage(Animation.queuedMessageId);
				} else {
					MatchEngine.bannerClosedTick = MatchEngine.stateTicks;
				}
			} else if (Animation.slideIndex >= 9 && GameState.bannerPhase != 2) {
				GameState.bannerPhase = 2;
			} else if (Animation.slideX <= -Animation.slideMax + 11 && GameState.bannerPhase != 3) {
				GameState.bannerPhase = 3;
			}
		}
		MatchEngine.advanceState();
		// After the match ends, each frame finishes by running SeasonSchedule.simulateGame.
		if (PlayScreen.pendingExit) {
			SeasonSchedule.simulateGame();
		}
	}

	/**
	 * Starts the banner when it is idle. Otherwise it starts the slide-out and queues slot; a
	 * later call replaces the queued slot, and updateFrame shows it when the slide-out completes.
	 */
	private static void showMessage(int slot) {
		if (GameState.bannerPhase == 0) {
			GameState.bannerPhase = 1;
			Animation.slideIndex = 0;
			ResourceLoader.loadText(slot, Animation.bannerText);
			Animation.slideMax = GameStateManager.font.textWidth(Animation.bannerText);
			// Starts at the canvas width, off the right edge.
			Animation.slideX = 100 * GameScreen.canvas.getWidth() / 100;
			Animation.queuedMessageId = -1;
			return;
		}
		GameState.bannerPhase = 3;
		Animation.queuedMessageId = slot;
	}

	/**
	 * Draws the frame for the current state, skipping the first two ticks of each. The field is
	 * drawn unless overlayShown is still set from the last frame. State 5 draws the pause panel.
	 * Other states draw aim, popups, HUD, menus, hint, kick meter and banner, and recompute
	 * overlayShown for the next frame.
	 */
	static final void renderFrame(Graphics2 canvas) {
		if (MatchEngine.stateTicks < 2) {
			return;
		}
		canvas.translate(Animation.viewport.x, Animation.viewport.y);
		if (!PlayScreen.overlayShown) {
			Animation.drawField(canvas, 240 + Animation.offsetX(), 540 + Animation.offsetY());
		}
		Overlay.paint(canvas);
		if (MatchEngine.state == 5) {
			if (PlayScreen.overlayShown) {
				ActionMenu.paint(canvas, PlayScreen.playMenuOpen);
			}
			if (!PlayScreen.backgroundDrawn) {
				PlayScreen.backgroundDrawn = true;
				Animation.viewportBuf.set(0, 0, 100 * GameScreen.canvas.getWidth() / 100, 100 * GameScreen.canvas.getHeight() / 100);
				GameCore.showFontPanel(223, GameCore.fonts[0], Animation.viewportBuf, 3);
			}
			GameCore.drawPanel(canvas, 17, true);
		} else {
			if (PlayScreen.backgroundDrawn) {
				PlayScreen.backgroundDrawn = false;
				CameraController.hideHint();
			}
			canvas.translate(-Animation.viewport.x, -Animation.viewport.y);
			if (Animation.userAimActive) {
				Animation.drawAim(canvas);
			}
			if (CameraController.popupShown) {
				CameraController.drawPopup(canvas);
			}
			CameraController.drawHud(canvas);
			CameraController.drawKickHeader(canvas);
			if (CameraController.resultOpen) {
				GameCore.clearSoftKey(135);
				CameraController.drawResult(canvas);
			}
			if (Animation.hudVisible) {
				Animation.drawHud(canvas);
			}
			PlayScreen.overlayShown = false;
			if (MatchEngine.stateTicks > 0) {
				// Equivalent to nextSnap != 1 or possessionSide == 1.
				if (GameState.nextSnap != 1 || (GameState.nextSnap == 1 && GameState.possessionSide == 1)) {
					if (MatchEngine.state == 2) {
						PlayScreen.overlayShown = true;
						ActionMenu.paint(canvas, false);
					} else if (MatchEngine.state == 3) {
						// A press that has already been released is dropped so the menu does not
						// act on it twice.
						if (GameCore.prevReleasedKey == GameCore.prevPressedKey) {
							GameCore.resetInput();
						}
						if (PlayScreen.playMenuOpen) {
							PlayScreen.overlayShown = true;
							ActionMenu.paint(canvas, true);
						}
					}
				}
			}
			if (CameraController.hintVisible) {
				Animation.viewport.setClip(canvas);
				GameCore.drawPanel(canvas, 17, true);
			}
			if (MatchEngine.kicking) {
				Animation.drawKickMeter(canvas);
				// The kick meter stops once the active player leaves state 4.
				if (MatchEngine.activePlayerOrFirst().state != 4) {
					MatchEngine.stopKickMeter();
				}
			}
			if (GameState.hasFlag(131072)) {
				Animation.drawBanner(canvas);
			}
		}
	}

	static int getFrameCount() {
		return frameCount;
	}

	/**
	 * Sets up a match. Blocks guarded by GameStateManager.checkLoadStep run only when it returns
	 * true. An exception in a block is logged with a file name and number, and loading goes on.
	 * Unguarded steps run on every call, and the method returns true in every case.
	 */
	static boolean loadMatch() {
		if (GameStateManager.checkLoadStep()) {
			try {
				PlayScreen.resetState();
				Overlay.reset();
				Overlay.buffer.setClip(0, 0, Animation.viewport.width, Animation.viewport.height);
				Overlay.paint(Overlay.buffer);
				GameScreen.collectGarbage();
				GameScreen.collectGarbage();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 813);
			}
		}
		if (GameStateManager.checkLoadStep()) {
			try {
				MatchEngine.startMatch();
				GameScreen.collectGarbage();
				Animation.cancelAll();
				GameScreen.collectGarbage();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 828);
			}
		}
		// Animation.init runs between the guarded steps whatever checkLoadStep returns.
		Animation.init();
		if (GameStateManager.checkLoadStep()) {
			try {
				Animation.startAim(0, false);
				GameScreen.collectGarbage();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 841);
			}
		}
		if (GameStateManager.checkLoadStep()) {
			try {
				GameScreen.collectGarbage();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 847);
			}
		}
		if (GameStateManager.checkLoadStep()) {
			try {
				Animation.dispose();
				GameScreen.collectGarbage();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 855);
			}
		}
		Menu.dropStaleKits();
		Menu.buildKit(0);
		GameScreen.collectGarbage();
		if (GameStateManager.checkLoadStep()) {
			try {
				CameraState.reset();
				GameScreen.collectGarbage();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 911);
			}
		}
		GameScreen.collectGarbage();
		if (GameStateManager.checkLoadStep()) {
			try {
				for (short k = 0; k < 22; ++k) {
					MatchEngine.players[k].setIndex(k);
				}
				GameScreen.collectGarbage();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 927);
			}
		}
		GameScreen.collectGarbage();
		CameraController.loadAssets();
		GameScreen.collectGarbage();
		if (GameStateManager.checkLoadStep()) {
			try {
				ActionMenu.init();
				GameScreen.collectGarbage();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 946);
			}
		}
		GameScreen.collectGarbage();
		if (GameStateManager.checkLoadStep()) {
			try {
				Menu.buildKit(1);
				GameScreen.collectGarbage();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 956);
			}
		}
		GameScreen.collectGarbage();
		if (GameStateManager.checkLoadStep()) {
			try {
				PlayScreen.stateTicks = 0;
				PlayScreen.accumulatedTime = 0;
				PlayScreen.frameCount = 0;
				GameScreen.collectGarbage();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 980);
			}
		}
		return true;
	}

	/**
	 * Returns to the state saved on pausing and restores the 135 soft key. Held input is re-armed
	 * unless a timeout is running. Returning to line-up while CameraController is selecting adds
	 * soft key 13.
	 */
	private static void resumePlay() {
		MatchEngine.nextState = MatchEngine.pausedState;
		GameCore.clearSoftKey(1);
		GameCore.clearSoftKey(25);
		GameCore.setSoftKey(135, 2);
		if (!PlayScreen.timeoutCalled) {
			MatchEngine.inputHeld = true;
			MatchEngine.actionHeld = true;
		}
		if (MatchEngine.nextState == 3 && (GameState.nextSnap != 1 || GameState.possessionSide == 1)
				&& CameraController.isSelecting()) {
			GameCore.setSoftKey(13, 4);
		}
	}

	/**
	 * Appends one situation message, picked by who threw, caught, fumbled, intercepted or kicked.
	 * Gain is measured per term with integer division. Example: scrimmageZ 1000, firstDownZ 0,
	 * eventLine 400 give 3 - 1 = 2, so 161 or 164.
	 */
	private static final void announceSituation() {
		int yardsGained = (GameState.scrimmageZ - GameState.firstDownZ) / 288 - (MatchEngine.eventLine - GameState.firstDownZ) / 288;
		if (MatchEngine.possessionChanges != 0) {
			if (MatchEngine.fumbleIndex != -1) {
				buildMessage(168);
				if (MatchEngine.turnoverIndex != -1) {
					buildMessage(175);
					return;
				}
			} else {
				if (MatchEngine.receiverIndex != -1) {
					buildMessage(174);
					return;
				}
				if (MatchEngine.interceptIndex != -1 && MatchEngine.eventType != 2) {
					buildMessage(178);
					return;
				}
				if (MatchEngine.kickerIndex != -1) {
					return;
				}
			}
		} else if (MatchEngine.throwerIndex != -1) {
			if (MatchEngine.receiverIndex != -1) {
				if (MatchEngine.focusActive) {
					if (yardsGained > 0) {
						buildMessage(161);
						return;
					}
					if (yardsGained < 0) {
						buildMessage(163);
						return;
					}
					buildMessage(162);
					return;
				}
				buildMessage(168);
				return;
			}
		} else {
			if (MatchEngine.kickerIndex != -1) {
				if (MatchEngine.players[MatchEngine.kickerIndex].team == MatchEngine.ballCarrierOrFirst().team) {
					buildMessage(204);
					return;
				}
				buildMessage(178);
				return;
			}
			if (MatchEngine.focusActive) {
				if (yardsGained > 0) {
					buildMessage(164);
					return;
				}
				if (yardsGained < 0) {
					buildMessage(166);
					return;
				}
				buildMessage(165);
				return;
			}
			buildMessage(168);
		}
	}

	/**
	 * Appends text id to the buffer chosen by messageTarget. Each '#' code is replaced with match
	 * data, and the scan then skips past the closing '#'. The message ends with a space. If #t
	 * found neither a defender nor a possession change, the whole buffer is cleared, earlier
	 * messages included.
	 */
	static final void buildMessage(int id) {
		boolean solo = false;
		Buffer buf = ResourceLoader.getText(id);
		int i = 0;
		int len = buf.length();
		Buffer bb = null;
		switch (PlayScreen.messageTarget) {
		case 0: {
			bb = GameCore.textBuffer;
			break;
		}
		case 1: {
			bb = Animation.flagChoiceText;
			break;
		}
		case 2: {
			bb = Animation.summaryText;
			break;
		}
		default:
			break;
		}
		// '#' starts a placeholder that is replaced by match data
		while (i < len) {
			// Plain characters are copied one at a time by growing the buffer and setting the new
			// last character.
			if (buf.charAt(i) != '#') {
				int pos = bb.length();
				bb.setLength(pos + 1);
				bb.setCharAt(pos, buf.charAt(i++));
				continue;
			}
			++i;
			switch (buf.charAt(i)) {
			case 'I': {
				// The thrower's mark never shows below 1.
				int yards = 50 - Math.abs(MatchEngine.players[MatchEngine.throwerIndex].position.z / 288);
				if (yards <= 0) {
					yards = 1;
				}
				bb.append(yards);
				break;
			}
			case 's': {
				bb.append(50 - Math.abs(MatchEngine.eventLine / 288));
				break;
			}
			case 'n':
				break;
			case 'g': {
				// Gain as in announceSituation. Kicks and interceptions instead use the event mark
				// minus the recovery mark, each clamped to 0..100: eventLine -2880 gives 40 and
				// recoveryZ 2880 gives 60, so -20. Unless 'n' follows, the absolute value is
				// shown.
				int gained = (GameState.scrimmageZ - GameState.firstDownZ) / 288
						- (MatchEngine.eventLine - GameState.firstDownZ) / 288;
				if (MatchEngine.snapKind == 1 || MatchEngine.interceptIndex != -1) {
					int eventYard = 50 + MatchEngine.eventLine / 288;
					if (eventYard < 0) {
						eventYard = 0;
					}
					if (eventYard > 100) {
						eventYard = 100;
					}
					int recoveryYard = 50 + MatchEngine.recoveryZ / 288;
					if (recoveryYard < 0) {
						recoveryYard = 0;
					}
					if (recoveryYard > 100) {
						recoveryYard = 100;
					}
					gained = eventYard - recoveryYard;
				}
				if (buf.charAt(i + 1) != 'n') {
					gained = Math.abs(gained);
				}
				bb.append(gained);
				break;
			}
			case 'b': {
				bb.append(MatchEngine.players[MatchEngine.tacklerIndex].info.label.text());
				break;
			}
			case 'c': {
				// The focused player's name is followed by the team name only after a possession
				// change, or on a kick when kicker and focused player are on different teams.
				if (MatchEngine.focusActive) {
					bb.append(MatchEngine.players[MatchEngine.focusIndex].info.label.text());
					if (MatchEngine.possessionChanges == 0 && (MatchEngine.snapKind != 1
							|| MatchEngine.players[MatchEngine.kickerIndex].team != MatchEngine.players[MatchEngine.focusIndex].team)) {
						break;
					}
					appendTeamName(bb, MatchEngine.players[MatchEngine.focusIndex].team);
				}
				break;
			}
			case 'k': {
				if (GameStateManager.isValidIndex(MatchEngine.kickerIndex)) {
					bb.append(MatchEngine.players[MatchEngine.kickerIndex].info.label.text());
				}
				break;
			}
			case 'p': {
				if (MatchEngine.pendingEventPlayer != null) {
					bb.append(MatchEngine.pendingEventPlayer.info.label.text());
				}
				break;
			}
			case 'r': {
				++i;
				switch (buf.charAt(i)) {
				case 's': {
					bb.append(50 - Math.abs(MatchEngine.recoveryZ / 288));
					break;
				}
				case 'e': {
					if (GameStateManager.isValidIndex(MatchEngine.turnoverIndex)) {
						bb.append(MatchEngine.players[MatchEngine.turnoverIndex].info.label.text());
						appendTeamName(bb, MatchEngine.players[MatchEngine.turnoverIndex].team);
					}
					break;
				}
				default: {
					bb.append(PlayScreen.placeholderText);
					break;
				}
				}
				break;
			}
			case 'f': {
				++i;
				switch (buf.charAt(i)) {
				case 's': {
					bb.append(50 - Math.abs(MatchEngine.kickSpotZ / 288));
					break;
				}
				case 'g': {
					// Example: scrimmageZ -2880 gives 67 - 10 = 57.
					bb.append(67 + GameState.scrimmageZ / 288);
					break;
				}
				case 'u': {
					if (GameStateManager.isValidIndex(MatchEngine.fumbleIndex)) {
						bb.append(MatchEngine.players[MatchEngine.fumbleIndex].info.label.text());
						appendTeamName(bb, MatchEngine.players[MatchEngine.fumbleIndex].team);
					}
					break;
				}
				default: {
					bb.append(PlayScreen.placeholderText);
					break;
				}
				}
				break;
			}
			case 't': {
				solo = true;
				if (GameStateManager.isValidIndex(MatchEngine.defenderIndex)) {
					bb.append(MatchEngine.players[MatchEngine.defenderIndex].info.label.text());
					solo = false;
				}
				if (MatchEngine.possessionChanges != 0) {
					appendTeamName(bb, MatchEngine.players[MatchEngine.defenderIndex].team);
					solo = false;
				}
				break;
			}
			case 'i': {
				++i;
				switch (buf.charAt(i)) {
				case 'n': {
					if (GameStateManager.isValidIndex(MatchEngine.throwerIndex)) {
						bb.append(MatchEngine.players[MatchEngine.throwerIndex].info.label.text());
					}
					break;
				}
				case 'd': {
					bb.append(MatchEngine.players[MatchEngine.receiverIndex].info.label.text());
					break;
				}
				default:
					break;
				}
				break;
			}
			case 'd': {
				// savedDown 4 reads as Touchdown, or Repeat down when GameState.down is also 4.
				// Values 0..2 map to 1st to 3rd, and anything else reads 4th.
				if (MatchEngine.savedDown == 4 && GameState.down == 4) {
					bb.append("Repeat down");
				} else if (MatchEngine.savedDown == 4) {
					bb.append("Touchdown");
				} else if (MatchEngine.savedDown == 0) {
					bb.append("1st down");
				} else if (MatchEngine.savedDown == 1) {
					bb.append("2nd down");
				} else if (MatchEngine.savedDown == 2) {
					bb.append("3rd down");
				} else {
					bb.append("4th down");
				}
				break;
			}
			default: {
				bb.append(PlayScreen.placeholderText);
				break;
			}
			}
			// Skips to just past the closing '#' of the placeholder.
			while (buf.charAt(i) != 0) {
				if (buf.charAt(i++) == '#') {
					break;
				}
			}
		}
		if (solo != false) {
			bb.setLength(0);
		} else {
			bb.append(ResourceLoader.spaceText);
		}
	}

	/**
	 * On a normal snap with a play flagged 0x02, limits the camera to x in ±6192 and z from
	 * scrimmageZ - 20160 to scrimmageZ - 5760. Example: scrimmage 0 gives z from -20160 to -5760.
	 */
	private static void scrollField() {
		if (GameState.nextSnap != 1) {
			if ((PlayScreen.userPlay.flags & 0x02) != 0) {
				CameraState.setRangeX(-6192, 6192);
				CameraState.setRangeZ(GameState.scrimmageZ - 20160, GameState.scrimmageZ - (720 << 3));
			}
		}
	}

	/**
	 * Appends a space, then the user team's name for side 0 or the CPU team's name for any other
	 * side.
	 */
	private static void appendTeamName(Buffer text, int side) {
		text.append(ResourceLoader.spaceText);
		if (side == 0) {
			text.append(GameState.userTeam.name);
		} else {
			text.append(GameState.cpuTeam.name);
		}
	}

	/**
	 * Moves the player in slot into the first free queue entry and empties the slot, so the next
	 * live-play frame can place them again once ready. slot must hold a player. With a full queue
	 * the slot is still emptied, but the player is not queued.
	 */
	static final void releasePlayer(int slot) {
		for (int i2 = 0; i2 != PlayScreen.slotQueue.length; ++i2) {
			if (PlayScreen.slotQueue[i2] == -1) {
				PlayScreen.slotQueue[i2] = PlayScreen.reassignedPlayers[slot].index;
				break;
			}
		}
		PlayScreen.reassignedPlayers[slot] = null;
	}

}
