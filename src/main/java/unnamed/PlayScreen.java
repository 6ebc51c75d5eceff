package unnamed;

public final class PlayScreen {

	private static long lastTime = 0L;
	private static long currentTime = 0L;
	private static boolean playMenuOpen = false;
	private static boolean deferredReset = false;
	private static boolean overlayShown = false;
	private static boolean backgroundDrawn = false;
	private static int stateTicks;
	private static int accumulatedTime;
	static int frameCount;
	static boolean pendingExit;
	static boolean challengeUsed;
	private static boolean waitingForAnim;
	private static boolean snapRequested;
	private static int selectedPlay;
	private static int nextEventTick;
	static Play offensePlay;
	static Play defensePlay;
	private static boolean introEnded;
	static boolean needsChoice;
	static boolean resultShown;
	static boolean overtime;
	private static int[] playScores = new int[22];
	private static int[] topCandidates = new int[4];
	private static int[] worstCandidates = new int[4];
	private static int[][] scoreMatrix = new int[4][5];
	private static int[] assignment = new int[4];
	private static Point probePoint = new Point();
	static byte inputMode;
	private static TextBuffer placeholderText = new TextBuffer("???");

	private static int[][][] formationOffsets = new int[][][] {
		{ { 0, 6 }, { -2, 6 }, { -5, 5 }, { -7, 4 }, { -9, 2 }, { -9, 0 }, { -4, 2 }, { -3, 3 }, { 0, 3 }, { -3, 3 } },

		{ { 0, 6 }, { 2, 6 }, { 5, 5 }, { 7, 4 }, { 9, 2 }, { 9, 0 }, { 4, 2 }, { -3, 3 }, { 0, 3 }, { -3, 3 } },

		{ { -6, 5 }, { -4, 3 }, { -2, 5 }, { 0, 3 }, { 2, 5 }, { 4, 3 }, { 6, 5 }, { -3, 3 }, { 0, 3 }, { -3, 3 } },

		{ { 0, 4 }, { -1, 3 }, { 1, 3 }, { -4, 2 }, { 4, 2 }, { -7, 1 }, { 7, 1 }, { -3, 3 }, { 0, 3 }, { -3, 3 } },

		{ { -1, 1 }, { 1, 1 }, { 0, 2 }, { -4, 0 }, { 4, 0 }, { -3, -2 }, { 3, -2 }, { -3, 3 }, { 0, 3 }, { -3, 3 } } };
	private static int[][][] formationSlots = new int[][][] {
		{ { 6, 255, 255, 255 }, { 6, 2, 255, 255 }, { 3, 6, 255, 255 }, { 4, 255, 255, 255 }, { 5, 255, 255, 255 }, { 255, 255, 255, 255 }, { 5, 4, 3, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 } },

		{ { 6, 255, 255, 255 }, { 6, 2, 255, 255 }, { 3, 6, 255, 255 }, { 4, 255, 255, 255 }, { 5, 255, 255, 255 }, { 255, 255, 255, 255 }, { 5, 4, 3, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 } },

		{ { 255, 255, 255, 255 }, { 0, 255, 255, 255 }, { 0, 1, 255, 255 }, { 1, 5, 2, 4 }, { 6, 5, 255, 255 }, { 5, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 } },

		{ { 255, 255, 255, 255 }, { 3, 0, 255, 255 }, { 4, 0, 255, 255 }, { 5, 255, 255, 255 }, { 6, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 } },

		{ { 2, 3, 255, 255 }, { 2, 4, 255, 255 }, { 255, 255, 255, 255 }, { 5, 255, 255, 255 }, { 6, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 } } };
	private static Player[] reassignedPlayers = new Player[10];
	private static int[] slotQueue = new int[10];
	private static int[][] slotPositions = new int[10][2];
	private static int lastFormation;
	private static int lastHomeFormation;

	private static void resetState() {
		stateTicks = 0;
		accumulatedTime = 0;
		frameCount = 0;
		pendingExit = false;
		challengeUsed = false;
		waitingForAnim = false;
		snapRequested = false;
		selectedPlay = 0;
		nextEventTick = 0;
		offensePlay = null;
		defensePlay = null;
	}

	static final void updateFrame(long timestamp) {
		PlayScreen.currentTime = timestamp;
		if (PlayScreen.lastTime == 0L) {
			PlayScreen.lastTime = timestamp;
		}
		long frameDelta = timestamp - PlayScreen.lastTime;
		PlayScreen.lastTime = PlayScreen.currentTime;
		int elapsedMs = (int) frameDelta;
		PlayScreen.accumulatedTime += elapsedMs;
		++stateTicks;
		++frameCount;
		if (CacheState.blinkEnabled) {
			CacheState.blinkColor = ((CacheState.blinkTick++ & 4) != 0 ? 16711680 : 16744512);
		}
		if (MatchEngine.gamePhase != 5) {
			if (Animation.isLoaded()) {
				GameCore.textBuffer.setLength(0);
				PlayScreen.inputMode = 0;
				int replayDown = (Animation.animFlags & 0x10) == 16 ? 1 : 0;
				if (replayDown != 0 && MatchState.roundIndex != 4) {
					buildMessage(211);
				} else if (replayDown != 0 && MatchState.roundIndex == 4) {
					buildMessage(212);
				} else if (MatchEngine.scoreBoard[MatchState.homeSide] == 0) {
					buildMessage(213);
				} else {
					buildMessage(214);
				}
				buildMessage(222);
				CameraController.setArrowIcon(-1);
				Animation.reset();
			}
		}
		switch (MatchEngine.gamePhase) {
		case 1: {
			if (MatchEngine.idleTicks == 0) {
				Animation.locked = false;
				Animation.clear();
			}
			MatchEngine.nextPhase = 2;
			break;
		}
		case 2: {
			if (GameCore.keyPressed && MatchEngine.idleTicks > 2) {
				int key = GameCore.prevHeld_key;
				if (CacheState.blinkEnabled) {
					if (CacheState.stepIndex > 3 && key == CacheState.keyDone) {
						CacheState.stepIndex = 0;
						CacheState.spriteVisible = false;
					} else {
						int changed = 0;
						// hidden key sequence unlocks the match settings editor
						switch (CacheState.stepIndex) {
						case 0: {
							if (key == CacheState.keyUp) {
								++CacheState.stepIndex;
							}
							break;
						}
						case 1: {
							if (key != CacheState.keyDown) {
								CacheState.stepIndex = 0;
								break;
							}
							++CacheState.stepIndex;
							break;
						}
						case 2: {
							if (key != CacheState.keyFire) {
								CacheState.stepIndex = 0;
								break;
							}
							++CacheState.stepIndex;
							break;
						}
						case 3: {
							if (key != CacheState.keyDone) {
								CacheState.stepIndex = 0;
								break;
							}
							CacheState.stepIndex = 4;
							CacheState.timeBox.setBounds(Animation.cursorX + 33 + 17, Animation.cursorY + 1, 25, 8);
							CacheState.activeSprite = CacheState.timeBox;
							CacheState.spriteVisible = true;
							break;
						}
						case 4: {
							if (key == CacheState.keyUp) {
								if ((MatchState.timeLeft += 15000) > 900000) {
									MatchState.timeLeft = 900000;
								}
								changed = 1;
							} else if (key == CacheState.keyDown) {
								if (MatchState.timeLeft < 20000) {
									MatchState.timeLeft = 5000;
								} else {
									MatchState.timeLeft -= 15000;
								}
								changed = 1;
							} else if (key == CacheState.keyFire) {
								CacheState.roundBox.setBounds(Animation.cursorX + 33, Animation.cursorY + 10, 25, 8);
								CacheState.activeSprite = CacheState.roundBox;
								++CacheState.stepIndex;
							}
							break;
						}
						case 5: {
							if (key == CacheState.keyUp) {
								if (MatchState.roundIndex != 3) {
									++MatchState.roundIndex;
								}
								changed = 1;
							} else if (key == CacheState.keyDown) {
								if (MatchState.roundIndex != 0) {
									--MatchState.roundIndex;
								}
								changed = 1;
							} else if (key == CacheState.keyFire) {
								CacheState.scoreResetBox.setBounds(Animation.cursorX + 33, Animation.cursorY, 149, 8);
								CacheState.activeSprite = CacheState.scoreResetBox;
								++CacheState.stepIndex;
							}
							break;
						}
						case 6: {
							if (key == CacheState.keyUp) {
								MatchState.scores[0] = 50;
								MatchState.scores[1] = 0;
								changed = 1;
							} else if (key == CacheState.keyDown) {
								MatchState.scores[0] = 0;
								MatchState.scores[1] = 50;
								changed = 1;
							} else if (key == CacheState.keyFire) {
								CacheState.homeScoreBox.setBounds(Animation.cursorX + 33 + 45, Animation.cursorY + 1, 48, 8);
								CacheState.activeSprite = CacheState.homeScoreBox;
								++CacheState.stepIndex;
							}
							if (key == CacheState.keyUp || key == CacheState.keyDown) {
								MatchState.menuStage = 3;
								MatchState.timeLeft = 5000;
							}
							break;
						}
						case 7: {
							if (key == CacheState.keyUp) {
								MatchState.scores[0] += 1;
								changed = 1;
							} else if (key == CacheState.keyDown) {
								if (MatchState.scores[0] > 0) {
									MatchState.scores[0] -= 1;
								}
								changed = 1;
							} else if (key == CacheState.keyFire) {
								CacheState.awayScoreBox.setBounds(Animation.cursorX + 33 + 93, Animation.cursorY + 1, 48, 8);
								CacheState.activeSprite = CacheState.awayScoreBox;
								++CacheState.stepIndex;
							}
							break;
						}
						case 8: {
							if (key == CacheState.keyUp) {
								MatchState.scores[1] += 1;
								changed = 1;
							} else if (key == CacheState.keyDown) {
								if (MatchState.scores[1] > 0) {
									MatchState.scores[1] -= 1;
								}
								changed = 1;
							} else if (key == CacheState.keyFire) {
								CacheState.activeSprite = CacheState.timeBox;
								CacheState.stepIndex = 4;
							}
							break;
						}
						default:
							break;
						}
						if (changed == 1) {
							Animation.flush();
						}
					}
				}
				if ((GameCore.prevPressed & 0x40000) != 0 && !PlayScreen.challengeUsed && MatchState.subsLeft != 0
						&& MatchState.matchMode != 1) {
					--MatchState.subsLeft;
					PlayScreen.challengeUsed = true;
					MatchEngine.resetClock();
					MatchEngine.roundClock();
					Animation.locked = false;
					PlayScreen.waitingForAnim = false;
					Assets.loadText(177, GameCore.textBuffer);
					CameraController.setArrowIcon(60);
					Animation.flush();
				} else {
					PlayCaller.handleKey(GameCore.prevHeld_key);
				}
			}
			if (MatchEngine.idleTicks == 0) {
				Animation.reset();
				Animation.locked = false;
				if (MatchState.matchMode != 1) {
					MatchEngine.attackingTeam = MatchState.homeSide;
				} else {
					MatchEngine.attackingTeam = MatchState.homeSide ^ 0x1;
				}
				MatchEngine.stopClock();
				MatchEngine.setFocus(-1);
				MatchEngine.focusPlayer(-1);
				Rect.cameraPos.x = MatchState.teamIndex;
				Rect.cameraPos.y = 0;
				Rect.cameraPos.z = MatchState.clockTicks;
				Rect.setCameraZoom(512);
				if (MatchState.matchMode == 1 && MatchEngine.attackingTeam == 1) {
					PlayScreen.defensePlay = PlayCaller.pickPlay(0);
					PlayScreen.offensePlay = PlayCaller.chooseOffense();
					MatchEngine.nextPhase = 3;
					MatchEngine.selectedPlays[0] = PlayScreen.offensePlay;
					MatchEngine.selectedPlays[1] = PlayScreen.defensePlay;
					MatchState.restart();
					break;
				}
				CameraController.setTarget(false);
				CameraController.setReady(false);
				MatchEngine.resetPlayers();
				PlayCaller.clearPlay();
				if (MatchState.matchMode != 1 && !PlayScreen.challengeUsed) {
					MatchEngine.startClock();
				}
			}
			MatchEngine.advanceClock(elapsedMs);
			if (MatchEngine.halfTimeFlag) {
				MatchEngine.halfTimeFlag = false;
				MatchEngine.resetClock();
				MatchEngine.roundClock();
				Assets.loadText(179, GameCore.textBuffer);
				CameraController.setArrowIcon(60);
			}
			if (MatchState.timeLeft == 0 && MatchState.matchMode != 2) {
				CameraController.setReady(true);
				MatchEngine.nextPhase = 7;
				break;
			}
			if (PlayCaller.hasPlayReady()) {
				if (MatchState.homeSide == 1 && MatchState.matchMode != 1) {
					MatchEngine.selectedPlays[1] = PlayScreen.defensePlay;
					PlayScreen.offensePlay = PlayCaller.chooseDefense();
					MatchEngine.selectedPlays[0] = PlayScreen.offensePlay;
				} else {
					PlayScreen.offensePlay = PlayCaller.chooseDefense();
					MatchEngine.selectedPlays[0] = PlayScreen.offensePlay;
					PlayScreen.defensePlay = PlayCaller.pickPlay(PlayScreen.offensePlay.id);
					MatchEngine.selectedPlays[1] = PlayScreen.defensePlay;
				}
				CameraController.setReady(true);
				MatchEngine.nextPhase = 3;
			}
			Animation.update();
			CameraController.refreshCursor();
			break;
		}
		case 3: {
			if (GameCore.softKeyActive && !PlayScreen.playMenuOpen && GameCore.softKeyCode == 136) {
				GameCore.clearSoftKey(136);
				GameCore.setSoftKey(25, 4);
				PlayScreen.playMenuOpen = true;
			}
			if (!PlayScreen.playMenuOpen) {
				PlayScreen.introEnded = true;
				if (GameCore.keyPressed && MatchEngine.idleTicks > 0) {
					if ((GameCore.prevPressed & 0x40000) != 0 && !PlayScreen.challengeUsed && MatchState.subsLeft != 0
							&& (MatchState.matchMode != 1 || MatchEngine.attackingTeam == 0) && !PlayScreen.snapRequested) {
						MatchState.bannerState = 3;
						GameCore.clearSoftKey(136);
						--MatchState.subsLeft;
						PlayScreen.challengeUsed = true;
						MatchEngine.nextPhase = 2;
						MatchEngine.resetClock();
						MatchEngine.roundClock();
						Animation.locked = false;
						PlayScreen.waitingForAnim = false;
						Assets.loadText(177, GameCore.textBuffer);
						CameraController.setArrowIcon(60);
						Animation.flush();
					}
					PlayScreen.snapRequested = (GameCore.prevPressed & 0x1010) != 0;
					if (PlayScreen.waitingForAnim && (GameCore.prevPressed & 0x1010) != 0) {
						Animation.cancel();
						MatchState.bannerState = 3;
					}
				}
				if (MatchEngine.idleTicks == 0) {
					Messages.clear();
					MatchEngine.bannerTick = 0;
					Animation.reset();
					CameraController.clearSelection();
					CameraController.resetCursor();
					GameCore.resetInput();
					PlayScreen.snapRequested = false;
					PlayScreen.nextEventTick = frameCount + 40;
					MatchEngine.clockRunning = false;
					if (MatchState.matchMode != 1) {
						MatchEngine.attackingTeam = MatchState.homeSide;
					} else {
						MatchEngine.attackingTeam = MatchState.homeSide ^ 0x1;
					}
					MatchEngine.clearPlayers();
					MatchEngine.restartType = MatchState.matchMode;
					if (MatchState.homeSide == 1) {
						PlayScreen.selectedPlay = MatchEngine.simulatePhase(PlayScreen.defensePlay, PlayScreen.offensePlay);
					} else {
						PlayScreen.selectedPlay = MatchEngine.simulatePhase(PlayScreen.offensePlay, PlayScreen.defensePlay);
					}
					if ((PlayScreen.selectedPlay & 0x01) != 0 && MatchEngine.attackingTeam != 1) {
						CameraController.setTarget(true);
					}
					Rect.clearCamera();
					if (MatchState.matchMode == 1) {
						Rect.setCameraZoom(32);
						Rect.updateCamera();
						if (MatchEngine.attackingTeam == 0) {
							Animation.startAnim(MatchEngine.isOverlayActive() ? 2 : 1, false);
							PlayScreen.waitingForAnim = true;
						} else if (!MatchEngine.isOverlayActive()) {
							Animation.pendingTurn = true;
						} else {
							Animation.pendingTurn = false;
							Animation.highlightFlag = MatchEngine.isOverlayActive();
						}
					}
					if ((PlayScreen.offensePlay.flags & 0x02) != 0) {
						Animation.startAnim(1, false);
						PlayScreen.waitingForAnim = true;
					} else if ((PlayScreen.defensePlay.flags & 0x02) != 0) {
						Animation.pendingTurn = true;
					}
					if ((PlayScreen.offensePlay.flags & 0x04) != 0) {
						Animation.startAnim(2, false);
						PlayScreen.waitingForAnim = true;
					}
					if (MatchState.homeSide == 1 && MatchState.matchMode != 1) {
						MatchEngine.focusPlayer(3);
					} else if (MatchState.matchMode != 1) {
						MatchEngine.focusPlayer(0);
					}
					Animation.update();
					Animation.tickFrame();
					if (MatchEngine.hasTargetPlayer()) {
						CameraController.setTitle(MatchEngine.targetOrActiveIndex());
					}
				}
				if (MatchEngine.bannerTick + 80 >= MatchEngine.idleTicks && MatchState.bannerState != 2
						&& MatchEngine.nextPhase != 2) {
					if (!Animation.locked) {
						if (MatchState.homeSide != 1) {
							showMessage(289);
						}
					} else if (MatchEngine.attackingTeam == 0) {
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
				if (MatchState.timeLeft == 0 && MatchState.matchMode != 2) {
					MatchEngine.nextPhase = 7;
					break;
				}
				if (MatchEngine.halfTimeFlag) {
					MatchEngine.halfTimeFlag = false;
					MatchEngine.resetClock();
					MatchEngine.roundClock();
					Assets.loadText(179, GameCore.textBuffer);
					CameraController.setArrowIcon(60);
					MatchEngine.nextPhase = 2;
					break;
				}
				MatchEngine.updateBall();
				Animation.update();
				Overlay.update();
				CameraController.refreshCursor();
				if (Animation.locked) {
					Animation.render();
				}
				if (PlayScreen.waitingForAnim && Animation.finished) {
					PlayScreen.scrollField();
					PlayScreen.waitingForAnim = false;
				}
				if (MatchState.matchMode == 1) {
					if (frameCount > PlayScreen.nextEventTick && MatchState.homeSide == 0) {
						PlayScreen.snapRequested = true;
					}
				} else if (frameCount > PlayScreen.nextEventTick && MatchState.homeSide == 1) {
					PlayScreen.snapRequested = true;
				}
				if (PlayScreen.snapRequested && !PlayScreen.waitingForAnim) {
					MatchEngine.nextPhase = 4;
					PlayScreen.challengeUsed = false;
					GameCore.clearSoftKey(136);
					GameCore.setSoftKey(135, 2);
				}
			}
			break;
		}
		case 4: {
			if (GameCore.softKeyActive && GameCore.softKeyCode != 135 && MatchEngine.zoomActive) {
				MatchEngine.endZoom();
			}
			if (!CameraController.isHelpShown(GameCore.prevPressed)) {
				Animation.update();
				CameraController.refreshCursor();
				Overlay.update();
				GameCore.resetInput();
				break;
			}
			if (GameCore.keyPressed && MatchEngine.idleTicks > 0) {
				int replayActionKey = 0;
				if ((GameCore.prevPressed & 0x61090) != 0) {
					if (MatchEngine.readyFlag && MatchEngine.hasActivePlayer() && (Rect.cameraMode & 0x1C0) == 0) {
						MatchEngine.readyFlag = false;
						MatchEngine.controlledPlayer().ready = false;
						MatchEngine.controlledPlayer().actor.hold = 1;
					}
					if ((GameCore.prevPressed & 0x1010) != 0) {
						replayActionKey = 0x1010;
					} else if ((GameCore.prevPressed & 0x20000) != 0) {
						replayActionKey = 0x20000;
					} else if ((GameCore.prevPressed & 0x80) != 0) {
						replayActionKey = 0x80;
					} else if ((GameCore.prevPressed & 0x40000) != 0) {
						replayActionKey = 0x40000;
					}
				} else if ((GameCore.prevPressed & 0x1EF0F) != 0) {
					if (MatchEngine.readyFlag && MatchEngine.hasActivePlayer() && (Rect.cameraMode & 0x1C0) == 0) {
						MatchEngine.readyFlag = false;
						MatchEngine.controlledPlayer().ready = false;
						MatchEngine.controlledPlayer().actor.hold = 1;
					}
					replayActionKey = GameCore.prevLastKey;
				}
				if (replayActionKey != 0 && MatchEngine.hasActivePlayer()) {
					MatchEngine.controlledPlayer().applyAction(replayActionKey);
				}
				if (PlayScreen.waitingForAnim && (GameCore.prevPressed & 0x1010) != 0) {
					Animation.cancel();
				}
			}
			if (GameCore.keyReleased && MatchEngine.idleTicks > 0 && GameCore.releasedKey != 0
					&& MatchEngine.hasActivePlayer()) {
				MatchEngine.controlledPlayer().apply(GameCore.releasedKey);
			}
			if (MatchEngine.idleTicks == 0) {
				MatchState.bannerState = 3;
				GameCore.resetInput();
				int leader = (MatchState.homeSide == 1) ? 11 : 0;
				int farAhead = 0;
				if (MatchEngine.players[leader].pos.z - MatchState.clockTicks > 768) {
					farAhead = 1;
				}
				if (MatchState.matchMode != 1) {
					if (farAhead != 0) {
						Rect.focusSide(leader);
					} else {
						Rect.setCameraZoom(0);
						MatchEngine.setFocus(leader);
					}
				}
				if ((PlayScreen.selectedPlay & 0x01) != 0 && MatchEngine.attackingTeam == 1) {
					CameraController.setTarget(true);
				}
				if (MatchState.matchMode == 3 || MatchState.matchMode == 2) {
					if (MatchState.homeSide == 1 && MatchState.hasFlag(8192)) {
						Player p = MatchEngine.controlledPlayer();
						if (p.pos.z < MatchState.clockTicks - 96) {
							MatchEngine.setPendingEvent((byte) 0, 0, 0);
						} else if (MatchEngine.players[MatchEngine.attackingTeam * 11].distanceToPlayer(p.index) < 331776) {
							MatchEngine.setPendingPlayerEvent((byte) 3, p);
							MatchEngine.addEventAt(10, MatchState.teamIndex, MatchState.clockTicks);
						} else {
							MatchEngine.setPendingPlayerEvent((byte) 2, p);
						}
					}
					if (MatchEngine.isPlayActive() && MatchState.matchMode != 2) {
						MatchEngine.assignmentLocked = true;
					}
				}
				PlayScreen.challengeUsed = false;
				MatchEngine.resetClock();
			}
			if (MatchEngine.tickCounter > 0) {
				MatchEngine.tickCounter -= 1;
			}
			Rect.updateCamera();
			for (int i = 0; i < 11; ++i) {
				MatchEngine.radiusTable[i] = -1;
			}
			int h = MatchEngine.ballCarrier;
			boolean hasCarrier = GameStateManager.isValidIndex(h);
			if (!hasCarrier) {
				switch (Rect.cameraMode) {
				case 2:
				case 4:
				case 8:
				case 64:
				case 128: {
					h = Rect.cameraTarget;
					hasCarrier = GameStateManager.isValidIndex(h);
					break;
				}
				default:
					break;
				}
			}
			if (hasCarrier) {
				PlayScreen.probePoint.x = MatchEngine.players[h].pos.x;
				PlayScreen.probePoint.y = MatchEngine.players[h].pos.z;
			} else {
				PlayScreen.probePoint.x = Rect.cameraPos.x;
				PlayScreen.probePoint.y = Rect.cameraPos.z;
			}
			for (int i = 0; i < 22; ++i) {
				PlayScreen.playScores[i] = MatchEngine.players[i].distanceTo(PlayScreen.probePoint);
			}
			int defCnt = 0;
			int targetCnt = 0;
			int bestDef = -1;
			int ob = MatchState.homeSide * 11;
			int tc = (MatchState.homeSide ^ 0x01) * 11;
			int s = 0;
			// send the nearest free teammate after the ball carrier
			if (MatchEngine.inPossession && MatchState.homeSide == 1 && MatchEngine.hasActivePlayer()
					&& PlayScreen.playScores[MatchEngine.activePlayer] < 8294400
					&& MatchState.clockTicks - MatchEngine.controlledPlayer().pos.z < 864) {
				int lead = -1;
				int bestParry = 0;
				for (int i = 0; i < 11; ++i) {
					int k = i + ob;
					Player player = MatchEngine.players[k];
					if (player.status == 1 && player.phase == 0 && player.canReach(MatchEngine.activePlayer)) {
						int d = MatchEngine.players[k].distanceToPlayer(MatchEngine.activePlayer);
						if (lead == -1 || d < bestParry) {
							lead = k;
							bestParry = d;
						}
					}
				}
				if (GameStateManager.isValidIndex(lead)) {
					Player player = MatchEngine.players[lead];
					if (player.phase != 0 && player.phase != 3 && player.targetIndex != MatchEngine.activePlayer) {
						player.reset();
					}
					MatchEngine.radiusTable[lead % 11] = MatchEngine.activePlayer;
					s = 1;
				}
			}
			for (int i = 0; i < 11; ++i) {
				int k = i + ob;
				Player player = MatchEngine.players[k];
				if (player.status == 1 && player.phase == 0 && player.canReach(-1)
						&& PlayScreen.playScores[k] <= 8294400 && MatchEngine.radiusTable[i] == -1
						&& (defCnt != 4 || PlayScreen.playScores[k] <= PlayScreen.playScores[PlayScreen.worstCandidates[bestDef]])) {
					int pick = player.actor.claimSlot();
					if (pick != -1) {
						MatchEngine.radiusTable[i] = pick;
					} else if (defCnt == 4) {
						PlayScreen.worstCandidates[bestDef] = k;
						bestDef = 0;
						for (int i2 = 1; i2 < defCnt; ++i2) {
							if (PlayScreen.playScores[PlayScreen.worstCandidates[i2]] > PlayScreen.playScores[PlayScreen.worstCandidates[bestDef]]) {
								bestDef = i2;
							}
						}
					} else {
						if (bestDef == -1 || PlayScreen.playScores[k] > PlayScreen.playScores[PlayScreen.worstCandidates[bestDef]]) {
							bestDef = defCnt;
						}
						PlayScreen.worstCandidates[defCnt++] = k;
					}
				}
			}
			if (defCnt != 0) {
				int bestTgt = -1;
				for (int i = 0; i < 11; ++i) {
					int k = i + tc;
					Player player = MatchEngine.players[k];
					if (!player.sidelined && player.phase != 3 && PlayScreen.playScores[player.index] <= 8294400
							&& !player.isBlocked(false) && (s == 0 || player.ready)
							&& (targetCnt != defCnt || PlayScreen.playScores[k] <= PlayScreen.playScores[PlayScreen.topCandidates[bestTgt]])) {
						if (targetCnt == defCnt) {
							PlayScreen.topCandidates[bestTgt] = k;
							bestTgt = 0;
							for (int i2 = 1; i2 < targetCnt; ++i2) {
								if (PlayScreen.playScores[PlayScreen.topCandidates[i2]] > PlayScreen.playScores[PlayScreen.topCandidates[bestTgt]]) {
									bestTgt = i2;
								}
							}
						} else {
							if (bestTgt == -1 || PlayScreen.playScores[k] > PlayScreen.playScores[PlayScreen.topCandidates[bestTgt]]) {
								bestTgt = targetCnt;
							}
							PlayScreen.topCandidates[targetCnt++] = k;
						}
					}
				}
				if (targetCnt != 0) {
					for (int i = 0; i < defCnt; ++i) {
						for (int j = 0; j < targetCnt; ++j) {
							PlayScreen.scoreMatrix[i][j] = MatchEngine.players[PlayScreen.worstCandidates[i]].distanceToPlayer(PlayScreen.topCandidates[j]);
						}
					}
					for (int i = 0; i < 4; ++i) {
						PlayScreen.assignment[i] = ((i < targetCnt) ? i : 4);
					}
					// pairwise swaps until the total distance of the blocking assignment stops shrinking
					boolean done;
					do {
						done = true;
						for (int i = 0; i < defCnt; ++i) {
							for (int j = i + 1; j < defCnt; ++j) {
								if (PlayScreen.scoreMatrix[i][PlayScreen.assignment[j]] + PlayScreen.scoreMatrix[j][PlayScreen.assignment[i]] < PlayScreen.scoreMatrix[i][PlayScreen.assignment[i]] + PlayScreen.scoreMatrix[j][PlayScreen.assignment[j]]) {
									int t = PlayScreen.assignment[i];
									PlayScreen.assignment[i] = PlayScreen.assignment[j];
									PlayScreen.assignment[j] = t;
									done = false;
								}
							}
						}
					} while (!done);
					for (int i = 0; i < defCnt; ++i) {
						if (PlayScreen.assignment[i] != 4) {
							MatchEngine.radiusTable[PlayScreen.worstCandidates[i] % 11] = PlayScreen.topCandidates[PlayScreen.assignment[i]];
						}
					}
				}
			}
			if (MatchEngine.tickCounter == 0) {
				MatchEngine.advanceClock(elapsedMs);
			}
			MatchEngine.updateBall();
			h = MatchEngine.ballCarrier;
			if (!GameStateManager.isValidIndex(h)) {
				switch (Rect.cameraMode) {
				case 2:
				case 4:
				case 8:
				case 64:
				case 128: {
					h = Rect.cameraTarget;
					break;
				}
				default:
					break;
				}
			}
			int f_ = PlayScreen.lastFormation;
			int sid = h;
			if (GameStateManager.isValidIndex(h)) {
				int ax = MatchEngine.players[sid].pos.x;
				if (ax <= -5664) {
					PlayScreen.lastFormation = 1;
				} else if (ax >= 5664) {
					PlayScreen.lastFormation = 0;
				} else if (MatchEngine.restartType == 1 && (Rect.cameraMode & 0x20) == 0) {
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
				int bx = MatchEngine.players[h].pos.x;
				int by = MatchEngine.players[h].pos.z;
				for (int i = 0; i != 10; ++i) {
					PlayScreen.slotPositions[i][0] = bx - MatchEngine.teamSideSign() * offs[i][0] * 288;
					PlayScreen.slotPositions[i][1] = by - MatchEngine.teamSideSign() * offs[i][1] * 288;
				}
				if (f_ == PlayScreen.lastFormation
						&& MatchEngine.players[h].side == MatchEngine.players[PlayScreen.lastHomeFormation].side) {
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
					PlayScreen.lastHomeFormation = h;
					int start = MatchEngine.players[h].side * 11;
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
					for (; q != PlayScreen.slotQueue.length; ++q) {
						PlayScreen.slotQueue[q] = -1;
					}
					boolean done;
					do {
						done = true;
						for (int i = 0; i != 10; ++i) {
							if (PlayScreen.reassignedPlayers[i] != null) {
								for (int j = i + 1; j < 10; ++j) {
									if (PlayScreen.reassignedPlayers[j] != null && costs[i][i] < costs[j][i]) {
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
				for (int i = 0; i != 10; ++i) {
					if (PlayScreen.reassignedPlayers[i] != null) {
						PlayScreen.reassignedPlayers[i].actor.moveTo(PlayScreen.slotPositions[i][0], PlayScreen.slotPositions[i][1], i);
					}
				}
			}
			Animation.update();
			CameraController.refreshCursor();
			if (Animation.locked) {
				Animation.render();
			}
			Overlay.update();
			if (PlayScreen.waitingForAnim && Animation.finished) {
				scrollField();
				PlayScreen.waitingForAnim = false;
			}
			if (!MatchEngine.isPlayActive()) {
				if (MatchEngine.zoomActive) {
					MatchEngine.endZoom();
				}
				MatchEngine.nextPhase = 6;
			}
			if (!MatchEngine.speedLocked) {
				switch (Rect.cameraMode) {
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
			if (MatchEngine.slowMotion) {
				MatchEngine.setGameSpeed(25);
			}
			if (MatchEngine.zoomActive) {
				if (MatchEngine.focusTimer > 0) {
					MatchEngine.focusTimer -= elapsedMs;
				} else {
					MatchEngine.endZoom();
				}
			}
			if (MatchEngine.gamePhase != 5) {
				if (MatchEngine.slowMotion) {
					if (MatchEngine.focusTimer > 0 && MatchEngine.isPlayActive() && MatchEngine.activePlayer != -1) {
						if (MatchEngine.replayMode && (MatchEngine.replayTimer -= elapsedMs) < 0) {
							MatchEngine.focusTimer = 0;
							MatchEngine.setSlowMotion(false);
							CameraController.resetCursor();
						}
						MatchEngine.focusTimer -= elapsedMs;
						break;
					}
					MatchEngine.setSlowMotion(false);
				}
			}
			break;
		}
		case 5: {
			if (MatchEngine.idleTicks > 0) {
				if (GameCore.keyPressed && GameCore.prevHeld_key == 2048) {
					PlayScreen.resumePlay();
					break;
				}
				if (GameCore.keyPressed && GameCore.prevHeld_key == 256) {
					MatchEngine.assignmentLocked = false;
					MatchEngine.assignmentReady = false;
					MatchState.reset(1, true);
					MatchState.resetState();
					GameStateManager.clearFlag = false;
					GameStateManager.subMenuId = 0;
					GameStateManager.closeSubMenu();
				} else {
					if (GameCore.keyPressed && GameCore.prevHeld_key == 512) {
						MatchEngine.assignmentLocked = false;
						MatchEngine.assignmentReady = false;
						MatchState.reset(1, true);
						MatchState.resetState();
						GameStateManager.clearFlag = false;
						GameStateManager.returnFlag = true;
						GameStateManager.requestTransition(4);
						GameStateManager.openSceneMenu();
						break;
					}
					if (GameCore.keyPressed && GameCore.prevHeld_key == 1024) {
						MatchEngine.assignmentLocked = false;
						MatchEngine.assignmentReady = false;
						MatchState.reset(1, true);
						MatchState.resetState();
						GameStateManager.clearFlag = false;
						GameStateManager.returnFlag = true;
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
					MatchEngine.assignmentLocked = false;
					MatchEngine.assignmentReady = false;
					MatchState.reset(1, true);
					MatchState.resetState();
					GameStateManager.clearFlag = false;
					if (GameCore.softKeyCode == 1) {
						GameStateManager.subMenuId = 0;
						GameStateManager.closeSubMenu();
					}
				}
				GameStateManager.requestTransition(4);
			}
			break;
		}
		case 6: {
			if (PlayScreen.introEnded) {
				PlayScreen.introEnded = false;
			}
			if ((GameCore.keyPressed || (GameCore.softKeyActive && GameCore.softKeyCode != 135))
					&& MatchEngine.idleTicks > 0) {
				if ((Animation.animFlags & 0x02) == 0x02) {
					if ((MatchEngine.attackingTeam == 0 && GameCore.prevHeld_key == 4096)
							|| GameCore.prevHeld_key == 128) {
						if (GameCore.prevHeld_key == 4096) {
							Animation.animFlags = 0x14;
						} else {
							Animation.animFlags = 0x24;
						}
					}
				} else if (MatchEngine.idleTicks > 10 && MatchEngine.pendingKind == 0) {
					PlayScreen.nextEventTick = 10;
				}
			}
			if (MatchEngine.idleTicks == 0) {
				if (MatchEngine.pendingKind == 0) {
					PlayScreen.deferredReset = false;
				} else {
					PlayScreen.deferredReset = true;
				}
				PlayScreen.lastFormation = -1;
				PlayScreen.lastHomeFormation = -1;
				if (MatchEngine.currentEvent != 4) {
					Messages.post(78);
				}
				CameraController.hideCursor();
				CameraController.setTarget(false);
				PlayScreen.nextEventTick = -1;
				MatchEngine.saveState();
				MatchEngine.resetClock();
				MatchEngine.startClock();
				Animation.flush();
				CameraController.resetSlot();
				PlayScreen.inputMode = 0;
				switch (MatchEngine.currentEvent) {
				case 2: {
					if (MatchEngine.restartType == 1) {
						MatchEngine.roundClock();
						if (GameStateManager.isValidIndex(MatchEngine.lastTackler)) {
							buildMessage(168);
							buildMessage(172);
							MatchEngine.setSavedDepth(MatchEngine.eventY);
							if (MatchEngine.savedOwner != MatchEngine.attackingTeam) {
								MatchEngine.setSavedDepth(-MatchEngine.savedDistance);
							}
						} else {
							if (MatchState.hasFlag(8192)) {
								buildMessage(196);
							} else {
								buildMessage(172);
							}
							MatchEngine.setPendingEvent((byte) 0, 0, 0);
							MatchEngine.savedOwner = (MatchEngine.attackingTeam ^ 0x01);
							if (MatchEngine.eventY > -2880) {
								MatchEngine.setSavedDepth(-MatchEngine.eventY);
							} else if (MatchEngine.isOverlayActive()) {
								MatchEngine.setSavedDepth(MatchEngine.eventY);
							} else {
								MatchEngine.setSavedDepth(2880);
							}
							MatchEngine.clampPlayerDistance();
							if (MatchState.hasFlag(8192)) {
								GameCore.textBuffer.append(Assets.emptyText);
								GameCore.textBuffer.append(50 - Math.abs(MatchEngine.savedDistance / 288));
								GameCore.textBuffer.append(".");
							}
						}
						MatchEngine.lastRestart = 3;
						MatchEngine.savedTimer = 0;
						MatchEngine.clampPlayerDistance();
						break;
					}
					if (GameStateManager.isValidIndex(MatchEngine.lastFouled)) {
						buildMessage(172);
						MatchEngine.savedOwner = MatchEngine.attackingTeam ^ 0x01;
						MatchEngine.savedTimer = 0;
						MatchEngine.setSavedDepth(-MatchEngine.eventY);
						MatchEngine.clampPlayerDistance();
					}
					// falls through
				}
				case 1: {
					MatchEngine.roundClock();
					if (MatchEngine.restartType == 2) {
						buildMessage(159);
						MatchEngine.lastRestart = 1;
						MatchEngine.savedOwner = MatchEngine.attackingTeam ^ 0x01;
						MatchEngine.ballX = 0;
						MatchEngine.setSavedDepth(5760);
						MatchEngine.clampPlayerDistance();
						MatchEngine.resetBallState();
					} else {
						MatchEngine.lastRestart = 3;
						MatchEngine.ballX = MatchEngine.eventX;
						MatchEngine.setSavedDepth(MatchEngine.eventY);
						if (MatchEngine.restartType == 1) {
							if (MatchState.homeSide != MatchEngine.attackingTeam) {
								MatchEngine.setSavedDepth(-MatchEngine.savedDistance);
							}
							MatchEngine.savedTimer = 0;
							MatchEngine.clampPlayerDistance();
						} else if (MatchEngine.cornerCount == 0 && MatchEngine.savedDistance <= MatchEngine.firstDownLine) {
							buildMessage(171);
							MatchEngine.savedTimer = 0;
							MatchEngine.clampPlayerDistance();
						} else if (MatchEngine.cornerCount != 0 || MatchEngine.hasPlayerPending()) {
							if (MatchEngine.cornerCount == 0) {
								buildMessage(170);
								MatchEngine.savedOwner ^= 0x01;
							}
							MatchEngine.savedTimer = 0;
							if (MatchEngine.savedOwner != MatchEngine.attackingTeam) {
								MatchEngine.setSavedDepth(-MatchEngine.savedDistance);
							}
							MatchEngine.clampPlayerDistance();
						}
						PlayScreen.announceSituation();
						if (MatchEngine.currentEvent != 2 || !GameStateManager.isValidIndex(MatchEngine.lastFouled)) {
							buildMessage(198);
						}
					}
					break;
				}
				case 3: {
					if (MatchEngine.restartType == 2) {
						buildMessage(159);
						MatchEngine.lastRestart = 1;
						MatchEngine.savedOwner = MatchEngine.attackingTeam ^ 0x01;
						MatchEngine.savedTimer = 0;
						MatchEngine.ballX = 0;
						MatchEngine.setSavedDepth(5760);
						MatchEngine.firstDownLine = 0;
						MatchEngine.resetBallState();
						break;
					}
					if (!MatchEngine.playCompleted) {
						buildMessage(197);
						MatchEngine.savedOwner = MatchEngine.attackingTeam ^ 0x01;
						MatchEngine.ballX = 0;
						if (MatchEngine.eventY <= -14400) {
							MatchEngine.setSavedDepth(8640);
						} else {
							MatchEngine.setSavedDepth(-MatchEngine.eventY);
						}
						MatchEngine.savedTimer = 0;
						MatchEngine.clampPlayerDistance();
						MatchEngine.roundClock();
						break;
					}
					MatchEngine.lastRestart = 3;
					if (MatchEngine.restartType == 1) {
						MatchEngine.roundClock();
					}
					MatchEngine.ballX = MatchEngine.eventX;
					MatchEngine.setSavedDepth(MatchEngine.eventY);
					if (MatchEngine.restartType == 1) {
						if (MatchEngine.savedOwner != MatchEngine.attackingTeam) {
							MatchEngine.setSavedDepth(-MatchEngine.savedDistance);
						}
						MatchEngine.savedTimer = 0;
						MatchEngine.clampPlayerDistance();
					} else if (MatchEngine.cornerCount == 0 && MatchEngine.savedDistance <= MatchEngine.firstDownLine) {
						buildMessage(171);
						MatchEngine.savedTimer = 0;
						MatchEngine.clampPlayerDistance();
					} else if (MatchEngine.cornerCount != 0 || MatchEngine.hasPlayerPending()) {
						if (MatchEngine.cornerCount == 0) {
							buildMessage(170);
							MatchEngine.savedOwner ^= 0x01;
						}
						MatchEngine.savedTimer = 0;
						if (MatchEngine.savedOwner != MatchEngine.attackingTeam) {
							MatchEngine.setSavedDepth(-MatchEngine.savedDistance);
						}
						MatchEngine.clampPlayerDistance();
						MatchEngine.roundClock();
					}
					PlayScreen.announceSituation();
					if (MatchEngine.penaltyFlag) {
						buildMessage(176);
						break;
					}
					if (MatchEngine.lastDefender != -1) {
						buildMessage(173);
					}
					break;
				}
				case 4: {
					if (MatchEngine.restartType == 2) {
						buildMessage(158);
						MatchEngine.scoreBoard[MatchEngine.savedOwner] += 2;
						MatchEngine.savedOwner ^= 0x01;
						MatchEngine.lastRestart = 1;
						MatchEngine.savedTimer = 0;
						MatchEngine.setSavedDepth(5760);
						MatchEngine.firstDownLine = 0;
					} else {
						if (MatchEngine.lastReceiver != -1) {
							buildMessage(202);
						} else {
							buildMessage(201);
						}
						MatchEngine.scoreBoard[MatchEngine.savedOwner] += 6;
						MatchEngine.lastRestart = 2;
						MatchEngine.savedTimer = 4;
						MatchEngine.setSavedDepth(-13824);
						MatchEngine.clampPlayerDistance();
					}
					MatchEngine.ballX = 0;
					MatchEngine.resetBallState();
					MatchEngine.roundClock();
					break;
				}
				case 5: {
					buildMessage(203);
					MatchEngine.lastRestart = 1;
					MatchEngine.lastOwner = MatchEngine.savedOwner;
					MatchEngine.scoreBoard[MatchEngine.savedOwner ^ 0x01] += 2;
					MatchEngine.savedOwner ^= 0x01;
					MatchEngine.savedTimer = 0;
					MatchEngine.ballX = 0;
					MatchEngine.setSavedDepth(8640);
					MatchEngine.firstDownLine = 0;
					MatchEngine.roundClock();
					MatchEngine.resetBallState();
					break;
				}
				case 6: {
					buildMessage(167);
					if (MatchEngine.restartType == 2) {
						buildMessage(159);
						MatchEngine.lastRestart = 1;
						MatchEngine.savedOwner ^= 0x01;
						MatchEngine.savedTimer = 0;
						MatchEngine.ballX = 0;
						MatchEngine.setSavedDepth(5760);
						MatchEngine.firstDownLine = 0;
						MatchEngine.resetBallState();
					} else {
						MatchEngine.lastRestart = 3;
						if (MatchEngine.lastPasser != -1) {
							buildMessage(169);
						}
						if (MatchEngine.hasPlayerPending()) {
							buildMessage(170);
							MatchEngine.savedOwner ^= 0x01;
							MatchEngine.savedTimer = 0;
							MatchEngine.setSavedDepth(-MatchEngine.firstDownLine);
							MatchEngine.clampPlayerDistance();
						}
					}
					MatchEngine.roundClock();
					break;
				}
				case 7: {
					if (MatchEngine.restartType == 2) {
						buildMessage(157);
						MatchEngine.scoreBoard[MatchEngine.savedOwner] += 1;
					} else {
						buildMessage(192);
						MatchEngine.scoreBoard[MatchEngine.savedOwner] += 3;
					}
					MatchEngine.roundClock();
					MatchEngine.lastRestart = 1;
					MatchEngine.savedOwner ^= 0x01;
					MatchEngine.savedTimer = 0;
					MatchEngine.ballX = 0;
					MatchEngine.setSavedDepth(5760);
					MatchEngine.firstDownLine = 0;
					MatchEngine.resetBallState();
					break;
				}
				case 8: {
					if (MatchEngine.restartType == 2) {
						buildMessage(194);
						MatchEngine.lastRestart = 1;
						MatchEngine.setSavedDepth(5760);
						MatchEngine.firstDownLine = 0;
						MatchEngine.resetBallState();
					} else {
						buildMessage(193);
						if (MatchEngine.savedDistance / 288 + 7 > -30) {
							MatchEngine.setSavedDepth(-(2016 + MatchEngine.savedDistance));
						} else {
							MatchEngine.setSavedDepth(8640);
						}
						MatchEngine.clampPlayerDistance();
					}
					MatchEngine.roundClock();
					MatchEngine.savedOwner ^= 0x01;
					MatchEngine.savedTimer = 0;
					MatchEngine.ballX = 0;
					break;
				}
				case 9: {
					buildMessage(195);
					if (MatchEngine.restartType == 1) {
						MatchEngine.savedOwner = MatchEngine.attackingTeam ^ 0x01;
					} else if (MatchEngine.cornerCount % 2 == 0) {
						MatchEngine.savedOwner = MatchState.homeSide ^ 0x01;
					}
					MatchEngine.savedTimer = 0;
					MatchEngine.setSavedDepth(8640);
					MatchEngine.clampPlayerDistance();
					MatchEngine.lastRestart = 3;
					MatchEngine.roundClock();
					break;
				}
				case 10: {
					if (MatchEngine.savedDistance < -11520) {
						MatchEngine.setSavedDepth(-14400 - (-14400 - MatchEngine.savedDistance) / 2);
					} else {
						MatchEngine.setSavedDepth(MatchEngine.savedDistance - 1440);
					}
					if (MatchEngine.savedDistance <= MatchEngine.firstDownLine) {
						MatchEngine.clampPlayerDistance();
						MatchEngine.savedTimer = 0;
						if (MatchState.clockTicks < -11520) {
							buildMessage(220);
						} else {
							buildMessage(206);
						}
					} else if (MatchState.clockTicks < -11520) {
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
				if (MatchEngine.pendingKind == 0) {
					buildMessage(222);
				}
				CameraController.setArrowIcon(-1);
				GameCore.clearSoftKey(135);
				Animation.finish();
				if (!PlayScreen.challengeUsed) {
					MatchEngine.startClock();
				}
				GameStateManager.playFlags[0] = 0;
				GameStateManager.playFlags[1] = 0;
				GameStateManager.loadFlag = false;
				if (!PlayScreen.deferredReset) {
					MatchEngine.restoreState();
					MatchState.clearFlags();
					MatchState.restart();
					MatchState.resetState();
				}
				CameraController.resetCursor();
			} else if (MatchEngine.idleTicks == 30) {
				GameStateManager.loadFlag = true;
			}
			MatchEngine.advanceClock(elapsedMs);
			Rect.updateCamera();
			MatchEngine.updateBall();
			Animation.update();
			Overlay.update();
			CameraController.refreshCursor();
			if (PlayScreen.nextEventTick > 0 && MatchEngine.idleTicks >= PlayScreen.nextEventTick) {
				CameraController.resetSlot();
				if (!MatchEngine.pendingExit && MatchEngine.restartType != 1) {
					PlayCaller.loadPlay(MatchEngine.pushback);
				}
				if (PlayScreen.deferredReset) {
					MatchEngine.restoreState();
					MatchState.clearFlags();
					MatchState.restart();
					MatchState.resetState();
				}
				Animation.flush();
				if (MatchState.menuStage > 3 && MatchState.scores[0] != MatchState.scores[1]
						|| MatchState.timeLeft == 0 && MatchState.matchMode != 2) {
					MatchEngine.nextPhase = 7;
				} else {
					MatchEngine.nextPhase = 2;
				}
				CameraController.resetSlot();
			}
			break;
		}
		case 7: {
			Animation.locked = false;
			Animation.clear();
			PlayScreen.playMenuOpen = false;
			PlayScreen.overlayShown = false;
			if ((GameCore.prevPressed & 0x1010) != 0 && MatchEngine.idleTicks > 0) {
				GameCore.resetInput();
				if (CameraController.needsHelp()) {
					PlayScreen.nextEventTick = 1;
				}
			} else if (PlayScreen.overtime && (GameCore.prevPressed & 0x20000) != 0 && MatchEngine.idleTicks > 0) {
				GameCore.resetInput();
				CameraController.resetSlot();
				PlayScreen.nextEventTick = 2;
			}
			if (CameraController.selectedSlotDone == 1) {
				GameCore.showSoftKey(4);
			}
			if (MatchEngine.idleTicks == 0) {
				CameraController.clearPopup();
				PlayScreen.nextEventTick = 0;
				MatchEngine.finishMatch();
				if (MatchState.menuStage > 2) {
					if (MatchState.scores[0] > MatchState.scores[1]) {
						Messages.post(70);
					} else if (MatchState.scores[0] < MatchState.scores[1]) {
						Messages.post(68);
					}
				} else if (MatchState.menuStage == 1) {
					Messages.post(71);
				}
			}
			CameraController.popupShown = false;
			CameraController.refreshCursor();
			if (MatchEngine.idleTicks <= 20) {
				break;
			}
			if (PlayScreen.nextEventTick == 0) {
				break;
			}
			if (PlayScreen.pendingExit) {
				break;
			}
			CameraController.summaryShown = false;
			Messages.clear();
			switch (MatchState.menuStage) {
			case 0:
			case 2: {
				++MatchState.menuStage;
				MatchState.restart();
				MatchState.resetState();
				break;
			}
			case 1: {
				++MatchState.menuStage;
				MatchEngine.setTeam(MatchState.sideFlag ^ 0x01);
				MatchEngine.attackingTeam = (MatchState.homeSide ^ 0x01);
				MatchState.subsLeft = 3;
				MatchState.matchMode = 1;
				MatchState.roundIndex = 0;
				MatchEngine.setDown(0);
				MatchEngine.setStartLine(5760);
				MatchEngine.resetBallState();
				MatchState.restart();
				MatchState.resetState();
				break;
			}
			default: {
				if (MatchState.scores[0] != MatchState.scores[1]) {
					PlayScreen.needsChoice = true;
					break;
				}
				++MatchState.menuStage;
				MatchEngine.setTeam(MatchEngine.randomBool() ? 0 : 1);
				MatchState.subsLeft = 2;
				MatchState.matchMode = 1;
				MatchState.roundIndex = 0;
				MatchEngine.setDown(0);
				MatchEngine.setStartLine(5760);
				MatchEngine.resetBallState();
				MatchState.restart();
				MatchState.resetState();
				break;
			}
			}
			if (!PlayScreen.needsChoice) {
				MatchEngine.resetPhase();
				MatchEngine.resetClock();
			}
			if (!PlayScreen.resultShown) {
				Animation.flush();
			}
			if (PlayScreen.needsChoice) {
				if (!PlayScreen.resultShown) {
					int winner = MatchState.winFormation;
					int offset = 0;
					if (MatchState.scores[1] > MatchState.scores[0]) {
						winner = MatchState.loseFormation;
						offset = 1;
					}
					GameCore.textBuffer.setLength(0);
					GameCore.textBuffer.append(GameMain.teams[winner].name);
					GameCore.textBuffer.append(Assets.emptyText);
					GameCore.textBuffer.append(Assets.getString(312));
					GameCore.textBuffer.append(MatchState.scores[offset]);
					GameCore.textBuffer.append(" - ");
					GameCore.textBuffer.append(MatchState.scores[offset ^ 1]);
					GameCore.textBuffer.append("|");
					GameCore.textBuffer.append(Assets.getString(147));
					CameraController.setArrowIcon(-1);
					PlayScreen.nextEventTick = 0;
					PlayScreen.resultShown = true;
				} else if (MatchState.playMode == 0
						&& MatchState.scores[1] >= MatchState.scores[0]
						&& !PlayScreen.overtime) {
					Assets.loadText(221, GameCore.textBuffer);
					CameraController.setArrowIcon(-1);
					PlayScreen.nextEventTick = 0;
					PlayScreen.overtime = true;
				} else if (PlayScreen.overtime && PlayScreen.nextEventTick == 2) {
					MatchState.setActive(false);
					MatchEngine.resetMatch(true);
					PlayScreen.resetState();
					MatchEngine.restartMatch();
					Rect.resetCamera();
					CameraController.resetAll();
					for (short k = 0; k < 22; ++k) {
						MatchEngine.players[k].setIndex(k);
					}
					PlayScreen.stateTicks = 0;
					PlayScreen.accumulatedTime = 0;
					PlayScreen.frameCount = 0;
					MatchState.clearFlags();
					MatchState.restart();
					MatchState.resetState();
				} else {
					PlayScreen.pendingExit = true;
				}
			} else {
				MatchEngine.nextPhase = 2;
			}
			MatchState.restart();
			MatchState.resetState();
			break;
		}
		default:
			break;
		}
		// slide the announcement banner in and out
		if (MatchState.hasFlag(131072) && (MatchState.bannerState != 0 && MatchEngine.gamePhase != 5)) {
			if (MatchState.bannerState == 3 && Animation.slideIndex > 0) {
				--Animation.slideIndex;
			}
			if (MatchState.bannerState == 1 && Animation.slideIndex < 9) {
				++Animation.slideIndex;
			}
			if (Animation.slideX > -Animation.slideMax) {
				Animation.slideX -= 2;
			}
			if (Animation.slideIndex <= 0 && MatchState.bannerState != 0) {
				MatchState.bannerState = 0;
				if (Animation.queuedSlot != -1) {
					showMessage(Animation.queuedSlot);
				} else {
					MatchEngine.bannerTick = MatchEngine.idleTicks;
				}
			} else if (Animation.slideIndex >= 9 && MatchState.bannerState != 2) {
				MatchState.bannerState = 2;
			} else if (Animation.slideX <= -Animation.slideMax + 11 && MatchState.bannerState != 3) {
				MatchState.bannerState = 3;
			}
		}
		MatchEngine.tickAll();
		if (PlayScreen.pendingExit) {
			GameMain.release();
		}
	}

	private static void showMessage(int slot) {
		if (MatchState.bannerState == 0) {
			MatchState.bannerState = 1;
			Animation.slideIndex = 0;
			Assets.loadText(slot, Animation.textBuffer);
			Animation.slideMax = GameStateManager.fontSmall.width(Animation.textBuffer);
			Animation.slideX = 100 * GameScreen.canvas.getWidth() / 100;
			Animation.queuedSlot = -1;
			return;
		}
		MatchState.bannerState = 3;
		Animation.queuedSlot = slot;
	}

	static final void renderFrame(Canvas2 canvas) {
		if (MatchEngine.idleTicks < 2) {
			return;
		}
		canvas.translate(Animation.viewport.x, Animation.viewport.y);
		if (!PlayScreen.overlayShown) {
			Animation.drawHeader(canvas, 240 + Animation.offsetX(), 540 + Animation.offsetY());
		}
		Overlay.paint(canvas);
		if (MatchEngine.gamePhase == 5) {
			if (PlayScreen.overlayShown) {
				PlayCaller.drawPlay(canvas, PlayScreen.playMenuOpen);
			}
			if (!PlayScreen.backgroundDrawn) {
				PlayScreen.backgroundDrawn = true;
				Animation.viewportBuf.setBounds(0, 0, 100 * GameScreen.canvas.getWidth() / 100, 100 * GameScreen.canvas.getHeight() / 100);
				GameCore.showFontPanel(223, GameCore.fonts[0], Animation.viewportBuf, 3);
			}
			GameCore.drawPanel(canvas, 17, true);
		} else {
			if (PlayScreen.backgroundDrawn) {
				PlayScreen.backgroundDrawn = false;
				CameraController.resetSlot();
			}
			canvas.translate(-Animation.viewport.x, -Animation.viewport.y);
			if (Animation.locked) {
				Animation.drawOverlay(canvas);
			}
			if (CameraController.popupShown) {
				CameraController.drawPopup(canvas);
			}
			CameraController.drawCursor(canvas);
			CameraController.drawSummary(canvas);
			if (CameraController.summaryShown) {
				GameCore.clearSoftKey(135);
				CameraController.drawSummaryPage(canvas);
			}
			if (Animation.hudVisible) {
				Animation.drawHud(canvas);
			}
			PlayScreen.overlayShown = false;
			if (MatchEngine.idleTicks > 0) {
				if (MatchState.matchMode != 1 || (MatchState.matchMode == 1 && MatchState.homeSide == 1)) {
					if (MatchEngine.gamePhase == 2) {
						PlayScreen.overlayShown = true;
						PlayCaller.drawPlay(canvas, false);
					} else if (MatchEngine.gamePhase == 3) {
						if (GameCore.releasedKey == GameCore.prevHeld_key) {
							GameCore.resetInput();
						}
						if (PlayScreen.playMenuOpen) {
							PlayScreen.overlayShown = true;
							PlayCaller.drawPlay(canvas, true);
						}
					}
				}
			}
			if (CameraController.helpShown) {
				Animation.viewport.draw(canvas);
				GameCore.drawPanel(canvas, 17, true);
			}
			if (MatchEngine.zoomActive) {
				Animation.drawReplay(canvas);
				if (MatchEngine.controlledPlayer().status != 4) {
					MatchEngine.endZoom();
				}
			}
			if (MatchState.hasFlag(131072)) {
				Animation.drawBall(canvas);
			}
		}
	}

	static int getFrameCount() {
		return frameCount;
	}

	static boolean shutdown() {
		if (GameStateManager.checkLoadStep()) {
			try {
				PlayScreen.resetState();
				Overlay.reset();
				GameStateManager.backBuffer.setClip(0, 0, Animation.viewport.width, Animation.viewport.height);
				Overlay.paint(GameStateManager.backBuffer);
				GameScreen.flush();
				GameScreen.flush();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 813);
			}
		}
		if (GameStateManager.checkLoadStep()) {
			try {
				MatchEngine.releaseAll();
				GameScreen.flush();
				Animation.cancelAll();
				GameScreen.flush();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 828);
			}
		}
		Animation.init();
		if (GameStateManager.checkLoadStep()) {
			try {
				Animation.startAnim(0, false);
				GameScreen.flush();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 841);
			}
		}
		if (GameStateManager.checkLoadStep()) {
			try {
				GameScreen.flush();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 847);
			}
		}
		if (GameStateManager.checkLoadStep()) {
			try {
				Animation.dispose();
				GameScreen.flush();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 855);
			}
		}
		Menu.clear();
		Menu.select(0);
		GameScreen.flush();
		if (GameStateManager.checkLoadStep()) {
			try {
				Rect.clear();
				GameScreen.flush();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 911);
			}
		}
		GameScreen.flush();
		if (GameStateManager.checkLoadStep()) {
			try {
				for (short k = 0; k < 22; ++k) {
					MatchEngine.players[k].setIndex(k);
				}
				GameScreen.flush();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 927);
			}
		}
		GameScreen.flush();
		CameraController.reloadLayout();
		GameScreen.flush();
		if (GameStateManager.checkLoadStep()) {
			try {
				PlayCaller.initPlays();
				GameScreen.flush();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 946);
			}
		}
		GameScreen.flush();
		if (GameStateManager.checkLoadStep()) {
			try {
				Menu.select(1);
				GameScreen.flush();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 956);
			}
		}
		GameScreen.flush();
		if (GameStateManager.checkLoadStep()) {
			try {
				PlayScreen.stateTicks = 0;
				PlayScreen.accumulatedTime = 0;
				PlayScreen.frameCount = 0;
				GameScreen.flush();
			} catch (Exception e1) {
				GameStateManager.logLoadFailure("playScreen.java", 980);
			}
		}
		return true;
	}

	private static void resumePlay() {
		MatchEngine.nextPhase = MatchEngine.previousPhase;
		GameCore.clearSoftKey(1);
		GameCore.clearSoftKey(25);
		GameCore.setSoftKey(135, 2);
		if (!PlayScreen.challengeUsed) {
			MatchEngine.assignmentLocked = true;
			MatchEngine.assignmentReady = true;
		}
		if (MatchEngine.nextPhase == 3 && (MatchState.matchMode != 1 || MatchState.homeSide == 1)
				&& CameraController.canCancel()) {
			GameCore.setSoftKey(13, 4);
		}
	}

	private static final void announceSituation() {
		int yardsGained = (MatchState.clockTicks - MatchState.startTicks) / 288 - (MatchEngine.eventY - MatchState.startTicks) / 288;
		if (MatchEngine.cornerCount != 0) {
			if (MatchEngine.lastTackler != -1) {
				buildMessage(168);
				if (MatchEngine.lastSaver != -1) {
					buildMessage(175);
					return;
				}
			} else {
				if (MatchEngine.lastReceiver != -1) {
					buildMessage(174);
					return;
				}
				if (MatchEngine.lastFouled != -1 && MatchEngine.currentEvent != 2) {
					buildMessage(178);
					return;
				}
				if (MatchEngine.lastFouler != -1) {
					return;
				}
			}
		} else if (MatchEngine.lastShooter != -1) {
			if (MatchEngine.lastReceiver != -1) {
				if (MatchEngine.playCompleted) {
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
			if (MatchEngine.lastFouler != -1) {
				if (MatchEngine.players[MatchEngine.lastFouler].side == MatchEngine.ballCarrierOrFirst().side) {
					buildMessage(204);
					return;
				}
				buildMessage(178);
				return;
			}
			if (MatchEngine.playCompleted) {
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

	static final void buildMessage(int id) {
		boolean solo = false;
		TextBuffer buf = Assets.getString(id);
		int i = 0;
		int len = buf.length();
		TextBuffer bb = null;
		switch (PlayScreen.inputMode) {
		case 0: {
			bb = GameCore.textBuffer;
			break;
		}
		case 1: {
			bb = Animation.hudText;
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
			if (buf.charAt(i) != '#') {
				int pos = bb.length();
				bb.setLength(pos + 1);
				bb.insert(pos, buf.charAt(i++));
				continue;
			}
			++i;
			switch (buf.charAt(i)) {
			case 'I': {
				int yards = 50 - Math.abs(MatchEngine.players[MatchEngine.lastShooter].pos.z / 288);
				if (yards <= 0) {
					yards = 1;
				}
				bb.append(yards);
				break;
			}
			case 's': {
				bb.append(50 - Math.abs(MatchEngine.eventY / 288));
				break;
			}
			case 'n':
				break;
			case 'g': {
				int idx = (MatchState.clockTicks - MatchState.startTicks) / 288
						- (MatchEngine.eventY - MatchState.startTicks) / 288;
				if (MatchEngine.restartType == 1 || MatchEngine.lastFouled != -1) {
					int eventYard = 50 + MatchEngine.eventY / 288;
					if (eventYard < 0) {
						eventYard = 0;
					}
					if (eventYard > 100) {
						eventYard = 100;
					}
					int scrimmageYard = 50 + MatchEngine.scrimmageLine / 288;
					if (scrimmageYard < 0) {
						scrimmageYard = 0;
					}
					if (scrimmageYard > 100) {
						scrimmageYard = 100;
					}
					idx = eventYard - scrimmageYard;
				}
				if (buf.charAt(i + 1) != 'n') {
					idx = Math.abs(idx);
				}
				bb.append(idx);
				break;
			}
			case 'b': {
				bb.append(MatchEngine.players[MatchEngine.lastPasser].nameText.text());
				break;
			}
			case 'c': {
				if (MatchEngine.playCompleted) {
					bb.append(MatchEngine.players[MatchEngine.ballCarrier].nameText.text());
					if (MatchEngine.cornerCount == 0 && (MatchEngine.restartType != 1
							|| MatchEngine.players[MatchEngine.lastFouler].side != MatchEngine.players[MatchEngine.ballCarrier].side)) {
						break;
					}
					appendTeamName(bb, MatchEngine.players[MatchEngine.ballCarrier].side);
				}
				break;
			}
			case 'k': {
				if (GameStateManager.isValidIndex(MatchEngine.lastFouler)) {
					bb.append(MatchEngine.players[MatchEngine.lastFouler].nameText.text());
				}
				break;
			}
			case 'p': {
				if (MatchEngine.pendingPlayer != null) {
					bb.append(MatchEngine.pendingPlayer.nameText.text());
				}
				break;
			}
			case 'r': {
				++i;
				switch (buf.charAt(i)) {
				case 's': {
					bb.append(50 - Math.abs(MatchEngine.returnDistance / 288));
					break;
				}
				case 'e': {
					if (GameStateManager.isValidIndex(MatchEngine.lastSaver)) {
						bb.append(MatchEngine.players[MatchEngine.lastSaver].nameText.text());
						appendTeamName(bb, MatchEngine.players[MatchEngine.lastSaver].side);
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
					bb.append(50 - Math.abs(MatchEngine.kickDistance / 288));
					break;
				}
				case 'g': {
					bb.append(67 + MatchState.clockTicks / 288);
					break;
				}
				case 'u': {
					if (GameStateManager.isValidIndex(MatchEngine.lastTackler)) {
						bb.append(MatchEngine.players[MatchEngine.lastTackler].nameText.text());
						appendTeamName(bb, MatchEngine.players[MatchEngine.lastTackler].side);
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
				if (GameStateManager.isValidIndex(MatchEngine.lastDefender)) {
					bb.append(MatchEngine.players[MatchEngine.lastDefender].nameText.text());
					solo = false;
				}
				if (MatchEngine.cornerCount != 0) {
					appendTeamName(bb, MatchEngine.players[MatchEngine.lastDefender].side);
					solo = false;
				}
				break;
			}
			case 'i': {
				++i;
				switch (buf.charAt(i)) {
				case 'n': {
					if (GameStateManager.isValidIndex(MatchEngine.lastShooter)) {
						bb.append(MatchEngine.players[MatchEngine.lastShooter].nameText.text());
					}
					break;
				}
				case 'd': {
					bb.append(MatchEngine.players[MatchEngine.lastReceiver].nameText.text());
					break;
				}
				default:
					break;
				}
				break;
			}
			case 'd': {
				if (MatchEngine.savedTimer == 4) {
					bb.append("Touchdown");
				} else if (MatchEngine.savedTimer == 4 && MatchState.roundIndex == 4) {
					bb.append("Repeat down");
				} else if (MatchEngine.savedTimer == 0) {
					bb.append("1st down");
				} else if (MatchEngine.savedTimer == 1) {
					bb.append("2nd down");
				} else if (MatchEngine.savedTimer == 2) {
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
			while (buf.charAt(i) != 0) {
				if (buf.charAt(i++) == '#') {
					break;
				}
			}
		}
		if (solo != false) {
			bb.setLength(0);
		} else {
			bb.append(Assets.emptyText);
		}
	}

	private static void scrollField() {
		if (MatchState.matchMode != 1) {
			if ((PlayScreen.offensePlay.flags & 0x02) != 0) {
				MatchEngine.setHorizontal(-6192, 6192);
				MatchEngine.setHorizontal(MatchState.clockTicks - 20160, MatchState.clockTicks - (720 << 3));
			}
		}
	}

	private static void appendTeamName(TextBuffer text, int side) {
		text.append(Assets.emptyText);
		if (side == 0) {
			text.append(MatchState.homeTeam.name);
		} else {
			text.append(MatchState.awayTeam.name);
		}
	}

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
