package unnamed;

// The presentation of a match around the players: the field view (viewport and camera offsets, the field drawn from
// world coordinates), the scoreboard (score, clock, down and distance, timeouts; cached in a picture that flush()
// marks for redrawing), the announcement banner, the pre-snap kick aim and the in-play kick meter, and the choice
// after a flag. World units: 288 = 1 yard, 32 = 1 pixel; the field picture is 480 x 1080 pixels, its centre is the
// world origin.
//
// An Animation object is a drawing layer: `screen` is the match screen (its width; setGraphics makes g the target
// the fonts draw on), and every Actor has one as its animator (the hot spot x, y of its sprite; play() starts it,
// a looping one bobs its sprite, see Overlay).
final class Animation {
	static Rect viewport = EffectsManager.area;
	static Rect viewportBuf = new Rect();
	static Animation screen = new Animation();
	static int boardX;
	static int boardY;
	static boolean hudVisible;
	static Buffer bannerText = new Buffer(64);
	static Buffer flagChoiceText = new Buffer(64);
	static Buffer summaryText = new Buffer(32);
	static int slideIndex;
	static int slideX;
	static int slideMax;
	static int queuedMessageId = -1;
	static boolean userAimActive;
	static boolean aimDone;
	static int subState;
	static boolean cpuLongKick;
	static boolean cpuOnsideKick;
	static int animFlags;
	static int aimX;
	private static int aimZ;
	private static int aimMin;
	private static int aimMax;
	private static int aimStep;
	private static int ticks;
	private static int shownSeconds = -1;
	private static boolean dirty = true;
	private static Sprite board;
	private static Graphics2 boardGraphics;
	private static Buffer label = new Buffer(16);
	private static Rect clip = new Rect();
	private static Point tmpPoint = new Point();
	private static Point spot = new Point();
	private static final int BOARD_WIDTH = 182;
	private static final int BOARD_HEIGHT = 19;

	int width;
	int x;
	int y;
	int frame;
	boolean loop;

	static {
		screen.width = viewport.width;
	}

	final void setGraphics(Graphics2 g) {
		Graphics2.current = g;
	}

	final void play(int hotX, int hotY, boolean loop) {
		x = hotX;
		y = hotY;
		this.loop = loop;
		frame = 0;
	}

	final void step() {
		if (loop) {
			++frame;
		}
	}

	// --- field view ---

	static final int offsetX() {
		return (viewport.width >> 1) - 240 - (CameraState.x >> 5);
	}

	static final int offsetY() {
		return (viewport.height >> 1) - 540 - (CameraState.z >> 5);
	}

	// the field with its centre at (cx, cy): grass, end zones, yard lines and numbers, hash marks, and between plays
	// the line of scrimmage and the first-down line
	static final void drawField(Graphics2 g, int cx, int cy) {
		int left = cx - 240;
		int top = cy - 540;
		screen.setGraphics(g);
		g.setColor(3381555);
		g.fillRect(0, 0, viewport.width, viewport.height);
		g.setColor(2519846);
		g.fillRect(left, top, 480, 90);
		g.fillRect(left, top + 990, 480, 90);
		g.setColor(16777215);
		g.drawLine(left, top, left, top + 1079);
		g.drawLine(left + 479, top, left + 479, top + 1079);
		for (int yard = 0; yard <= 100; ++yard) {
			int lineY = top + 90 + yard * 9;
			if (lineY < -10 || lineY > viewport.height + 10) {
				continue;
			}

			if (yard % 5 == 0) {
				g.drawLine(left, lineY, left + 479, lineY);
				if (yard == 0 || yard == 100) {
					g.drawLine(left, lineY + 1, left + 479, lineY + 1);
				} else if (yard % 10 == 0) {
					label.setLength(0);
					label.append(50 - Math.abs(yard - 50));
					GameCore.drawFontImage(g, GameStateManager.font, 16777215, label, left + 30, lineY, 2 | 1);
					GameCore.drawFontImage(g, GameStateManager.font, 16777215, label, left + 450, lineY, 2 | 1);
				}
			} else {
				g.drawLine(left + 1, lineY, left + 4, lineY);
				g.drawLine(left + 475, lineY, left + 478, lineY);
				g.drawLine(cx - 108, lineY, cx - 104, lineY);
				g.drawLine(cx + 104, lineY, cx + 108, lineY);
			}
		}

		if (GameState.nextSnap == 3 && (MatchEngine.state == 2 || MatchEngine.state == 3)) {
			g.setColor(3368703);
			int lineY = cy + (GameState.scrimmageZ >> 5);
			g.fillRect(left, lineY - 1, 480, 2);
			if (GameState.firstDownZ > -14400) {
				g.setColor(16776960);
				lineY = cy + (GameState.firstDownZ >> 5);
				g.fillRect(left, lineY - 1, 480, 2);
			}
		}
	}

	// --- scoreboard ---

	static final void flush() {
		dirty = true;
	}

	// the scoreboard on the play-call menu (ActionMenu.paint); the caller makes its graphics the target again
	static final void drawScoreboard(Graphics2 g) {
		drawBoard(g);
	}

	static final void drawHud(Graphics2 g) {
		drawBoard(g);
		if ((animFlags & 2) != 0) {
			int top = viewport.height / 3;
			int lineH = GameStateManager.font.height();
			g.setClip(0, 0, viewport.width, viewport.height);
			g.setColor(0);
			g.fillRect(4, top - 2, viewport.width - 8, lineH * 2 + 4);
			g.setColor(16776960);
			g.drawRect(4, top - 2, viewport.width - 9, lineH * 2 + 3);
			GameCore.drawFontImage(g, GameStateManager.font, 16777215, flagChoiceText, viewport.width >> 1, top, 17);
			if ((ticks & 8) != 0) {
				GameCore.drawFontTextIndexed(g, GameStateManager.font, 16776960, MatchEngine.snapTeam == 0 ? 216 : 217,
						viewport.width >> 1, top + lineH, 17);
			}
		}
	}

	private static void drawBoard(Graphics2 g) {
		if (board == null) {
			board = ResourceLoader.createSprite(BOARD_WIDTH, BOARD_HEIGHT);
			boardGraphics = board.getGraphics();
			dirty = true;
		}

		if (dirty) {
			renderBoard();
			dirty = false;
		}

		screen.setGraphics(g);
		g.setClip(0, 0, viewport.width, viewport.height);
		g.drawSprite(board, boardX, boardY, 20);
		if (CacheState.editorOpen && CacheState.activeBox != null) {
			Rect r = CacheState.activeBox;
			g.setColor(CacheState.blinkColor);
			g.drawRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
		}
	}

	private static void renderBoard() {
		Graphics2 g = boardGraphics;
		screen.setGraphics(g);
		Font white = GameCore.fonts[0];
		Font yellow = GameCore.fonts[2];
		g.setClip(0, 0, BOARD_WIDTH, BOARD_HEIGHT);
		g.setColor(0);
		g.fillRect(0, 0, BOARD_WIDTH, BOARD_HEIGHT);
		g.setColor(8421504);
		g.drawRect(0, 0, BOARD_WIDTH - 1, BOARD_HEIGHT - 1);
		g.drawLine(33, 0, 33, BOARD_HEIGHT - 1);
		g.drawLine(77, 0, 77, 9);
		g.drawLine(126, 0, 126, 9);
		g.drawLine(33, 9, BOARD_WIDTH - 1, 9);

		// timeouts left
		label.setLength(0);
		label.append("TO ");
		label.append(GameState.timeoutsLeft);
		GameCore.drawFontImage(g, white, 16777215, label, 5, 0, 20);
		// quarter and game clock
		label.setLength(0);
		if (GameState.quarter > 3) {
			label.append("OT");
		} else {
			label.append('Q');
			label.append(GameState.quarter + 1);
		}

		GameCore.drawFontImage(g, white, 16777215, label, 42, 0, 17);
		label.setLength(0);
		int seconds = (GameState.gameClock + 999) / 1000;
		label.append(seconds / 60);
		label.append(':');
		if (seconds % 60 < 10) {
			label.append('0');
		}

		label.append(seconds % 60);
		GameCore.drawFontImage(g, yellow, 16776960, label, 63, 0, 17);
		// the two teams and their scores
		for (int side = 0; side < 2; ++side) {
			int boxX = side == 0 ? 78 : 127;
			label.setLength(0);
			label.append((side == 0 ? GameState.userTeam : GameState.cpuTeam).name);
			label.append(' ');
			label.append(GameState.matchScore[side]);
			GameCore.drawFontImage(g, white, 16777215, label, boxX + 4, 0, 20);
			if (GameState.possessionSide == side) {
				g.setColor(16776960);
				g.fillRect(boxX + 43, 3, 3, 3);
			}
		}

		// down and distance and the ball's yard line
		summaryText.setLength(0);
		if (GameState.nextSnap == 1) {
			summaryText.append("Kickoff");
		} else if (GameState.nextSnap == 2 || GameState.down > 3) {
			summaryText.append("Try");
		} else {
			summaryText.append(GameState.down == 0 ? "1st" : GameState.down == 1 ? "2nd" : GameState.down == 2 ? "3rd" : "4th");
			summaryText.append(" & ");
			if (GameState.firstDownZ <= -14400) {
				summaryText.append("Goal");
			} else {
				int toGo = (GameState.scrimmageZ - GameState.firstDownZ) / 288;
				summaryText.append(toGo < 1 ? 1 : toGo);
			}
		}

		int yardLine = 50 - Math.abs(GameState.scrimmageZ / 288);
		summaryText.append("  ");
		summaryText.append(yardLine == 50 ? "MID " : GameState.scrimmageZ > 0 ? "OWN " : "OPP ");
		summaryText.append(yardLine < 1 ? 1 : yardLine);
		GameCore.drawFontImage(g, white, 16777215, summaryText, 37, 9, 20);
	}

	static final void update() {
		++ticks;
		int seconds = (GameState.gameClock + 999) / 1000;
		if (seconds != shownSeconds) {
			shownSeconds = seconds;
			dirty = true;
		}
	}

	// --- pre-snap kick aim ---

	// type 0 = none; 1 = kick-off or punt, the aim sweeps the whole width 40 yards down the field; 2 = field goal
	// (the aim sweeps the goal posts) or onside kick (10 yards ahead). cpu: the kicking side aims at once.
	static final void startAim(int type, boolean cpu) {
		subState = type == 2 ? 2 : 0;
		if (type == 0) {
			userAimActive = false;
			aimDone = true;
			aimX = 0;
			return;
		}

		if (type == 2 && !MatchEngine.isOnsideKick()) {
			aimZ = -17280;
			aimMax = 2304;
			aimStep = 160;
		} else {
			aimZ = GameState.scrimmageZ - (type == 1 ? 11520 : 2880);
			aimMax = 6192;
			aimStep = type == 1 ? 320 : 400;
		}

		aimMin = -aimMax;
		aimX = 0;
		userAimActive = !cpu;
		aimDone = cpu;
		if (cpu) {
			aimX = MatchEngine.randomRange(aimMin, aimMax);
		}
	}

	// every frame while the aim runs: it sweeps from side to side (sub-state 0 right, 1 left; 2 the narrow sweep)
	static final void stepAim() {
		if (aimDone) {
			return;
		}

		if (subState == 1) {
			if ((aimX -= aimStep) <= aimMin) {
				aimX = aimMin;
				subState = 0;
			}
		} else if (subState == 0) {
			if ((aimX += aimStep) >= aimMax) {
				aimX = aimMax;
				subState = 1;
			}
		} else {
			aimX += aimStep;
			if (aimX >= aimMax || aimX <= aimMin) {
				aimX = aimX > 0 ? aimMax : aimMin;
				aimStep = -aimStep;
			}
		}
	}

	// phase 3 set-up done: the CPU's long kick (cpuLongKick) or onside kick (cpuOnsideKick) is aimed now
	static final void startCpuAim() {
		if (cpuLongKick) {
			startAim(1, true);
		} else if (cpuOnsideKick) {
			startAim(2, true);
		}
	}

	// fire: the aim stays where it is
	static final void stopAim() {
		if (userAimActive) {
			aimDone = true;
		}
	}

	// the aim marker and its line from the ball while the user aims
	static final void drawAim(Graphics2 g) {
		spot.x = GameState.ballX;
		spot.y = 0;
		spot.z = GameState.scrimmageZ;
		EffectsManager.project(spot, tmpPoint);
		int fromX = tmpPoint.x;
		int fromY = tmpPoint.y;
		spot.x = aimX;
		spot.z = aimZ;
		EffectsManager.project(spot, tmpPoint);
		g.setClip(viewport.x, viewport.y, viewport.width, viewport.height);
		g.setColor(aimDone ? 65280 : 16776960);
		g.drawLine(fromX, fromY, tmpPoint.x, tmpPoint.y);
		g.drawRect(tmpPoint.x - 5, tmpPoint.y - 3, 10, 6);
		g.drawLine(tmpPoint.x - 8, tmpPoint.y, tmpPoint.x + 8, tmpPoint.y);
		g.drawLine(tmpPoint.x, tmpPoint.y - 6, tmpPoint.x, tmpPoint.y + 6);
	}

	// the kick meter while the kicker's clock runs (MatchEngine.startKickMeter): the bar drains with the time left
	static final void drawKickMeter(Graphics2 g) {
		int total = MatchEngine.kickMeterTime();
		int left = MatchEngine.aimTimer < 0 ? 0 : MatchEngine.aimTimer;
		int barX = viewport.width - 12;
		int barY = 24;
		int barH = boardY - 34;
		int fill = barH * left / total;
		g.setClip(0, 0, viewport.width, viewport.height);
		g.setColor(0);
		g.fillRect(barX - 1, barY - 1, 8, barH + 2);
		g.setColor(left * 3 > total << 1 ? 65280 : left * 3 > total ? 16776960 : 16711680);
		g.fillRect(barX, barY + barH - fill, 6, fill);
		g.setColor(16777215);
		g.drawRect(barX - 1, barY - 1, 7, barH + 1);
	}

	// --- banner ---

	// the announcement banner slides down from the top (slideIndex 0..9) while its text runs from right to left
	static final void drawBanner(Graphics2 g) {
		if (slideIndex <= 0) {
			return;
		}

		int h = GameStateManager.font.height() + 2;
		int top = h * slideIndex / 9 - h;
		clip.saveClip(g);
		g.setClip(0, top, viewport.width, h);
		g.setColor(0);
		g.fillRect(0, top, viewport.width, h);
		screen.setGraphics(g);
		GameCore.drawFontImage(g, GameStateManager.font, 16777215, bannerText, slideX, top + 1, 20);
		clip.restoreClip(g);
	}

	// --- flag choice ---

	static final boolean flagChoiceMade() {
		return (animFlags & 4) != 0;
	}

	// --- match phases ---

	// a new play call or line-up: the kick aim is idle; a choice made after a flag is applied (replay = the play
	// does not count) and the flag is cleared
	static final void reset() {
		if ((animFlags & 4) != 0) {
			if ((animFlags & 16) != 0) {
				MatchEngine.saveAndPause();
			}

			MatchEngine.pendingEvent = 0;
		}

		animFlags = 0;
		subState = 0;
		aimDone = false;
		cpuLongKick = false;
		cpuOnsideKick = false;
		hudVisible = true;
		dirty = true;
	}

	// intro and end of a period: no scoreboard, no banner, no aim
	static final void clear() {
		hudVisible = false;
		aimDone = false;
		subState = 0;
		slideIndex = 0;
		queuedMessageId = -1;
		bannerText.setLength(0);
	}

	// the play is over; with a flag on it the choice opens (the offense: 5 replays the down, 0 keeps the result)
	static final void finish() {
		userAimActive = false;
		aimDone = true;
		if (MatchEngine.pendingEvent != 0) {
			animFlags = 2;
			flagChoiceText.setLength(0);
			PlayScreen.messageTarget = 1;
			PlayScreen.buildMessage(215);
			PlayScreen.messageTarget = 0;
		}
	}

	// --- loading (PlayScreen.loadMatch) and leaving a match ---

	static final void cancelAll() {
		userAimActive = false;
		aimDone = false;
		subState = 0;
		cpuLongKick = false;
		cpuOnsideKick = false;
		animFlags = 0;
		hudVisible = false;
	}

	static final void init() {
		if (GameStateManager.checkLoadStep()) {
			try {
				boardX = viewport.width - BOARD_WIDTH >> 1;
				boardY = viewport.height - SoftKeys.barHeight - BOARD_HEIGHT - 1;
				screen.width = viewport.width;
				GameScreen.collectGarbage();
			} catch (Exception e) {
				GameStateManager.logLoadFailure("Animation.java", 1);
			}
		}

		if (GameStateManager.checkLoadStep()) {
			try {
				if (board == null) {
					board = ResourceLoader.createSprite(BOARD_WIDTH, BOARD_HEIGHT);
					boardGraphics = board.getGraphics();
				}

				dirty = true;
				GameScreen.collectGarbage();
			} catch (Exception e) {
				GameStateManager.logLoadFailure("Animation.java", 2);
			}
		}
	}

	// the texts of the last match go
	static final void dispose() {
		bannerText.setLength(0);
		flagChoiceText.setLength(0);
		summaryText.setLength(0);
		slideIndex = 0;
		slideX = 0;
		slideMax = 0;
		queuedMessageId = -1;
		shownSeconds = -1;
		dirty = true;
	}

	static final void release() {
		board = null;
		boardGraphics = null;
		cancelAll();
		dispose();
	}
}
