/*
 * Runs the per-tick state machine and keyboard latching, and holds shared text-drawing and
 * scrolling-panel helpers. GameCanvas feeds key masks into onKeyDown and onKeyUp; onTick snapshots
 * them into the prev* fields and calls GameStateManager.update with the elapsed milliseconds,
 * while paint draws through GameStateManager.render plus soft-key labels. Panel helpers share
 * static rectangles, one text buffer and a scroll position, so showPanel must run before drawPanel
 * or scrollBy.
 */
package unnamed;

public final class GameCore {
	/**
	 * Tick state: 0 waits one tick and then switches to 1, 1 runs the game, and 2 is paused.
	 */
	private static int state;
	private static int frameCount;
	private static int pressedKeys;
	/**
	 * Releases that arrive after a press in the same tick; they are held back one tick so a quick
	 * tap is still seen as pressed.
	 */
	private static int deferredReleases;
	private static int pressedKey;
	private static int releasedKey;
	private static int directionKey;
	private static boolean pressSeen;
	private static boolean releaseSeen;
	private static boolean keyPressedFlag;
	static int softKeyCode;
	static boolean softKeyActive;
	/**
	 * The prev* fields hold the input snapshot taken at the start of each state-1 tick, before
	 * GameStateManager.update runs.
	 */
	static int prevPressed;
	private static int releasedKeys;
	static int prevPressedKey;
	static int prevDirectionKey;
	static int prevReleasedKey;
	static boolean prevPressSeen;
	static boolean prevReleaseSeen;
	static Rect screenRect;
	static Rect screenRectCopy;
	static Font[] fonts;
	private static boolean skipNextPaint;
	/**
	 * scrollPos and scrollRange count sixteenths of a line.
	 */
	private static int wrappedLines;
	private static int scrollPos;
	private static int scrollRange;
	private static Rect listRect;
	private static Rect scrollBarRect;
	private static Rect contentRect;

	static Buffer textBuffer;
	private static short[] lineStarts;
	private static Font currentFont;
	private static boolean hasScrollbar;
	private static boolean fillBackground;
	private static boolean redrawPending;
	private static boolean redrawTitle;
	private static Rect titleRect;
	static Buffer tmpBuffer;
	private static int bgColor;
	private static boolean showHud;
	private static boolean enabled;
	static long lastTime;
	static long now;
	private static long delta;
	private static byte[] fontSheet;

	static {
		fonts = new Font[7];
		listRect = new Rect();
		scrollBarRect = new Rect();
		contentRect = new Rect();
		textBuffer = new Buffer(3072);
		// Drawing.wrapText fills this array; index 0 holds the line count, so line entries start
		// at index 1.
		lineStarts = new short[256];
		new Rect();
		redrawPending = false;
		redrawTitle = false;
		titleRect = new Rect();
		tmpBuffer = new Buffer(64);
		bgColor = 2571383;
		showHud = true;
		enabled = true;
		fontSheet = null;
	}

	/**
	 * Each block runs only when checkLoadStep returns true, and a failing block logs without
	 * stopping the later ones; the seven fonts differ only in colour.
	 */
	static final void initResources() {
		ResourceLoader.init();
		if (GameStateManager.checkLoadStep()) {
			try {
				fontSheet = ResourceLoader.load(53);
				GameScreen.collectGarbage();
			} catch (Exception e) {
				GameStateManager.logLoadFailure("kaCanvas.java", 410);
			}
		}

		if (GameStateManager.checkLoadStep()) {
			try {
				fonts[0] = new Font(54, 16777215, fontSheet);
				GameScreen.collectGarbage();
			} catch (Exception e) {
				GameStateManager.logLoadFailure("kaCanvas.java", 413);
			}
		}

		if (GameStateManager.checkLoadStep()) {
			try {
				fonts[1] = new Font(54, 0, fontSheet);
				GameScreen.collectGarbage();
			} catch (Exception e) {
				GameStateManager.logLoadFailure("kaCanvas.java", 416);
			}
		}

		if (GameStateManager.checkLoadStep()) {
			try {
				fonts[2] = new Font(54, 16776960, fontSheet);
				GameScreen.collectGarbage();
			} catch (Exception e) {
				GameStateManager.logLoadFailure("kaCanvas.java", 419);
			}
		}

		if (GameStateManager.checkLoadStep()) {
			try {
				fonts[3] = new Font(54, 16777215, fontSheet);
				GameScreen.collectGarbage();
			} catch (Exception e) {
				GameStateManager.logLoadFailure("kaCanvas.java", 422);
			}
		}

		if (GameStateManager.checkLoadStep()) {
			try {
				fonts[4] = new Font(54, 2571383, fontSheet);
				GameScreen.collectGarbage();
			} catch (Exception e) {
				GameStateManager.logLoadFailure("kaCanvas.java", 425);
			}
		}

		if (GameStateManager.checkLoadStep()) {
			try {
				fonts[5] = new Font(54, 16711680, fontSheet);
				GameScreen.collectGarbage();
			} catch (Exception e) {
				GameStateManager.logLoadFailure("kaCanvas.java", 428);
			}
		}

		if (GameStateManager.checkLoadStep()) {
			try {
				fonts[6] = new Font(54, 65280, fontSheet);
				GameScreen.collectGarbage();
			} catch (Exception e) {
				GameStateManager.logLoadFailure("kaCanvas.java", 431);
			}
		}

		if (GameStateManager.checkLoadStep()) {
			try {
				SoftKeys.codes = new int[2];
				SoftKeys.labelRects = new Rect[2];
				SoftKeys.pressRects = new Rect[2];

				for (int i = 0; i < 2; ++i) {
					SoftKeys.codes[i] = -1;
					SoftKeys.labelRects[i] = new Rect();
					SoftKeys.pressRects[i] = new Rect();
				}

				SoftKeys.font = fonts[0];
				// Bar height is the font height plus twice 1% of 205 (2), so height + 4. Labels
				// are 40% wide (70) and inset 2% (3), so the right one starts at 176 - 70 - 3 =
				// 103; the press areas cover the bottom 41 pixels from y 164.
				SoftKeys.barHeight = (SoftKeys.font.height() + (1 * GameScreen.canvas.getHeight() / 100 << 1));
				SoftKeys.labelRects[0].set(2 * GameScreen.canvas.getWidth() / 100,
						100 * GameScreen.canvas.getHeight() / 100 - SoftKeys.barHeight,
						40 * GameScreen.canvas.getWidth() / 100, SoftKeys.barHeight);
				SoftKeys.labelRects[1].set(
						100 * GameScreen.canvas.getWidth() / 100 - 40 * GameScreen.canvas.getWidth() / 100
								- 2 * GameScreen.canvas.getWidth() / 100,
						100 * GameScreen.canvas.getHeight() / 100 - SoftKeys.barHeight,
						40 * GameScreen.canvas.getWidth() / 100, SoftKeys.barHeight);
				SoftKeys.pressRects[0].set(2 * GameScreen.canvas.getWidth() / 100,
						100 * GameScreen.canvas.getHeight() / 100 - 20 * GameScreen.canvas.getHeight() / 100,
						40 * GameScreen.canvas.getWidth() / 100, 20 * GameScreen.canvas.getHeight() / 100);
				SoftKeys.pressRects[1].set(
						100 * GameScreen.canvas.getWidth() / 100 - 40 * GameScreen.canvas.getWidth() / 100
								- 2 * GameScreen.canvas.getWidth() / 100,
						100 * GameScreen.canvas.getHeight() / 100 - 20 * GameScreen.canvas.getHeight() / 100,
						40 * GameScreen.canvas.getWidth() / 100, 20 * GameScreen.canvas.getHeight() / 100);
				GameScreen.collectGarbage();
			} catch (Exception e) {
				GameStateManager.logLoadFailure("kaCanvas.java", 486);
			}
		}

	}

	static final void releaseResources() {
		GameStateManager.releaseMenuResources();
		fonts[0] = null;
		fonts[1] = null;
		fonts[2] = null;
		fonts[3] = null;
		fonts[4] = null;
		fonts[5] = null;
		fonts[6] = null;
		GameScreen.collectGarbage();
	}

	/**
	 * After setState zeroes the clock, the first tick yields delta 0. In state 0 the second call
	 * switches to state 1.
	 */
	public static final void onTick(long timeMs) {
		lastTime = now;
		now = timeMs;
		if (lastTime == 0L) {
			lastTime = now;
			delta = 0L;
		} else {
			delta = now - lastTime;
		}
		if (state == 0) {
			if (frameCount > 0) {
				setState(1);
			}

			frameCount++;
		} else if (state == 1) {
			// The snapshot is taken only once stateTicks exceeds 2; releasedKeys takes over the
			// deferred releases from the last tick.
			if (GameStateManager.stateTicks > 2) {
				prevPressed = pressedKeys;
				prevPressedKey = pressedKey;
				prevDirectionKey = directionKey;
				prevPressSeen = pressSeen;
				releasedKeys = deferredReleases;
				prevReleasedKey = releasedKey;
				prevReleaseSeen = releaseSeen;
			} else {
				prevPressSeen = false;
			}

			pressedKeys = 0;
			deferredReleases = 0;
			keyPressedFlag = false;
			releaseSeen = false;
			pressSeen = false;
			GameStateManager.update(delta);
			// Keys in the snapshot that were not released carry into the new tick, e.g.
			// prevPressed 4 with releasedKeys 0 restores bit 4, while releasedKeys 4 drops it.
			pressedKeys |= prevPressed & (~releasedKeys);
			releasedKeys = 0;
			prevPressed = 0;
			softKeyActive = false;
		} else if (state == 3) {
			new Transition();
		}

	}

	/**
	 * Draws only in state 1 while enabled. The first paint after a resume is skipped, and a
	 * pending title redraw replaces the frame by refilling only titleRect.
	 */
	public static final void paint(Graphics2 g) {
		if (state == 1 && enabled) {
			if (skipNextPaint) {
				skipNextPaint = false;
			} else if (redrawTitle) {
				g.setColor(bgColor);
				g.fillRect(titleRect.x, titleRect.y, titleRect.width, titleRect.height);
				if (tmpBuffer.length() > 0) {
					Drawing.drawBuffer(tmpBuffer, titleRect.x + 1, titleRect.y + 1, 20);
				}

				redrawTitle = false;
			} else {
				switch (state) {
				case 1:
					if (showHud) {
						GameStateManager.render(g);
					}

					if (SoftKeys.isActive()) {
						// Alignment 3 centres each label both ways in its rect, with the clip
						// opened to the full screen.
						g.setClip(0, 0, 100 * GameScreen.canvas.getWidth() / 100,
								100 * GameScreen.canvas.getHeight() / 100);
						if (SoftKeys.codes[0] != -1) {
							drawFontTextInRect(g, SoftKeys.font, 16777215, SoftKeys.codes[0],
									SoftKeys.labelRects[0], 3);
						}

						if (SoftKeys.codes[1] != -1) {
							drawFontTextInRect(g, SoftKeys.font, 16777215, SoftKeys.codes[1],
									SoftKeys.labelRects[1], 3);
						}
					}
					break;
				default:
					return;
				}
			}
		}
	}

	static final void onPause() {
		SoundManager.pause();
		setState(2);
		GameStateManager.pause();
	}

	/**
	 * From pause it returns to state 1 and skips one paint; from any other state it sets up the
	 * screen rects, effects and GameStateManager, then enters state 0.
	 */
	static final void onResume() {
		skipNextPaint = true;
		if (state == 2) {
			setState(1);
			GameStateManager.resume();
		} else {
			skipNextPaint = false;
			screenRect = new Rect();
			screenRect.set(0, 0, 100 * GameScreen.canvas.getWidth() / 100, 100 * GameScreen.canvas.getHeight() / 100);
			screenRectCopy = new Rect();
			screenRectCopy.set(screenRect);
			EffectsManager.init();
			GameStateManager.init();
			setState(0);
		}
	}

	static final void onDestroy() {
		GameStateManager.suspend();
		releaseSoftKeys();
	}

	/**
	 * Every state change restarts frame counting and timing and wipes all input, both current and
	 * snapshot.
	 */
	private static void setState(int newState) {
		state = newState;
		frameCount = 0;
		lastTime = 0L;
		now = 0L;
		delta = 0L;
		resetInput();
	}

	static final void onKeyDown(int keyMask) {
		if (GameStateManager.state == 4 || GameStateManager.state == 34) {
			int action = GameScreen.extraScreen.map(keyMask);
			if (action == 1 && GameStateManager.state == 4) {
				GameStateManager.openMainMenu();
			}
		}

		// Once GameStateManager.state reaches 4, mask 524288 acts as mask 64.
		if (keyMask == 524288 && GameStateManager.state >= 4) {
			keyMask = 64;
		}

		if (keyMask == 32 || keyMask == 64) {
			if (SoftKeys.isActive()) {
				softKeyActive = true;
				softKeyCode = SoftKeys.codes[keyMask == 32 ? 0 : 1];
			}
		}

		// Only the first press of a held key counts. 0x1ef0f covers masks 1, 2, 4 and 8 plus
		// digits 1-4 and 6-9, and those also set directionKey.
		if (keyMask != 0 && (pressedKeys & keyMask) == 0) {
			pressSeen = true;
			keyPressedFlag = true;
			pressedKeys |= keyMask;
			pressedKey = keyMask;
			if ((keyMask & 0x1ef0f) != 0) {
				directionKey = keyMask;
			}

		}
	}

	static final void onKeyUp(int keyMask) {
		int mapped = keyMask;
		if (keyMask == 524288 && GameStateManager.state >= 4) {
			mapped = 64;
		}

		// With no press this tick the release applies at once; otherwise it is deferred to the
		// next snapshot so the press is not lost. A release that is already deferred is ignored.
		if (mapped != 0 && (deferredReleases & mapped) == 0) {
			releaseSeen = true;
			if (!keyPressedFlag) {
				pressedKeys &= ~mapped;
				releasedKeys |= mapped;
			} else {
				deferredReleases |= mapped;
			}

			releasedKey = mapped;
		}
	}

	static final void resetInput() {
		softKeyCode = 0;
		directionKey = 0;
		releasedKey = 0;
		pressedKey = 0;
		deferredReleases = 0;
		pressedKeys = 0;
		keyPressedFlag = false;
		releaseSeen = false;
		pressSeen = false;
		softKeyActive = false;
		prevReleasedKey = 0;
		prevDirectionKey = 0;
		prevPressedKey = 0;
		releasedKeys = 0;
		prevPressed = 0;
		prevReleaseSeen = false;
		prevPressSeen = false;
	}

	static final void releaseSoftKeys() {
		if (SoftKeys.isActive()) {
			SoftKeys.release();
		}

	}

	/**
	 * Digits 2, 3, 6, 9, 8, 7, 4, 1 (ring order around 5) give 0 to 7; masks 1, 8, 2 and 4 give 0,
	 * 2, 4 and 6; any other mask gives 0.
	 */
	static final int keyToDirection(int mask) {
		return mask != 512 && mask != 1
				? (mask == 1024 ? 1
						: (mask == 256 ? 7
								: (mask != 32768 && mask != 2
										? (mask == 65536 ? 3
												: (mask == 16384 ? 5
														: (mask != 8192 && mask != 8 ? (mask != 2048 && mask != 4 ? 0
																: 6) : 2)))
										: 4)))
				: 0;
	}

	static final void setSoftKey(int action, int key) {
		if (SoftKeys.isActive()) {
			// Key 4 selects slot 0, and any other key selects slot 1.
			int idx = key == 4 ? 0 : 1;
			SoftKeys.codes[idx] = action;
		}

	}

	static final void clearSoftKey(int action) {
		if (SoftKeys.isActive()) {
			// Clears only the first slot that holds the action, checking slot 0 first.
			if (SoftKeys.codes[0] == action) {
				SoftKeys.codes[0] = -1;
			} else if (SoftKeys.codes[1] == action) {
				SoftKeys.codes[1] = -1;
			}

		}
	}

	static final void clearSoftKeys() {
		if (SoftKeys.isActive()) {
			SoftKeys.codes[0] = -1;
			SoftKeys.codes[1] = -1;
		}
	}

	static final void fillClip(Graphics2 g, int color) {
		g.setColor(color);
		g.fillRect(g.graphics.getClipX(), g.graphics.getClipY(), g.graphics.getClipWidth(), g.graphics.getClipHeight());
	}

	static final void drawFontImage(Graphics2 g, Font f, int color, Buffer b, int x, int y, int anchor) {
		drawFontImageAligned(g, f, color, b, b.length(), x, y, anchor);
	}

	/**
	 * Anchor bit 2 becomes bit 16 with y raised by half the font height, e.g. anchor 10 at y 100
	 * with font height 12 draws with anchor 24 at y 94.
	 */
	private static void drawFontImageAligned(Graphics2 g, Font f, int color, Buffer b, int size, int x, int y,
			int anchor) {
		g.setColor(color);
		int _anchor = anchor;
		int _y = y;
		if ((anchor & 2) == 2) {
			_anchor = anchor & -3 | 16;
			_y = y - (f.height() / 2);
		}

		f.draw(b, 0, size, x, _y, _anchor);
	}

	/**
	 * Alignment bits are tested in the order 128 (1/6 width), 256 (1/3), 8 (right edge), 1
	 * (centre), so the first set bit wins. Bit 2 centres vertically: height 20 with font height 12
	 * gives r.y + 4.
	 */
	static final void drawFontImageInRect(Graphics2 g, Font f, int color, Buffer b, int start, int size, Rect r,
			int alignment) {
		g.setColor(color);
		int x = r.x;
		int anchor = 20;
		if ((alignment & 128) != 0) {
			x = r.x + r.width / 6;
		} else if ((alignment & 256) != 0) {
			x = r.x + r.width / 3;
		} else if ((alignment & 8) != 0) {
			x = r.right;
			anchor = 24;
		} else if ((alignment & 1) != 0) {
			x = r.x + r.width / 2;
			anchor = 17;
		}

		int y = r.y;
		if ((alignment & 2) != 0) {
			y = r.y + (r.height - f.height()) / 2;
		}

		f.draw(b, 0, size, x, y, anchor);
	}

	/**
	 * This overwrites the shared ResourceLoader.textBuffer.
	 */
	static final void drawNumber(Graphics2 g, Font f, int color, int value, int x, int y) {
		ResourceLoader.textBuffer.setLength(0);
		ResourceLoader.textBuffer.append(value);
		drawFontImage(g, f, color, ResourceLoader.textBuffer, x, y, 10);
	}

	static final void drawFontTextIndexed(Graphics2 g, Font f, int color, int id, int x, int y, int anchor) {
		drawFontImage(g, f, color, ResourceLoader.getText(id), x, y, anchor);
	}

	static final void drawFontTextInRect(Graphics2 g, Font f, int color, int id, Rect r, int alignment) {
		Buffer b = ResourceLoader.getText(id);
		drawFontImageInRect(g, f, color, b, 0, b.length(), r, alignment);
	}

	static final void drawFontImageRect(Graphics2 g, Font f, int color, Buffer b, Rect r, int alignment) {
		drawFontImageInRect(g, f, color, b, 0, b.length(), r, alignment);
	}

	static final void drawFontImageAt(Graphics2 g, Font f, int color, Buffer b, int x, int y, int anchor) {
		drawFontImage(g, f, color, b, x, y, anchor);
	}

	static final void drawFrame(Graphics2 g, Rect r, int color, boolean fill) {
		g.setColor(color);
		if (fill) {
			g.fillRect(r.x, r.y, r.width, r.height);
		} else {
			// drawRect covers width+1 by height+1 pixels, hence the minus one to match the filled
			// size.
			g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		}

	}

	/**
	 * Draws four lines whose half-width grows from 0 at (x, y) to 3, forming a 7-pixel-wide
	 * triangle; dir 2 and 8 grow toward negative coordinates, and dir 4 and 8 use vertical lines.
	 */
	private static void drawArrow(Graphics2 g, int color, int x, int y, int size, int dir) {
		int dirVal = dir == 2 ? -1 : (dir == 8 ? -1 : 1);
		int px = 4;
		g.setColor(color);

		for (int i = px - 1; i >= 0; --i) {
			if (dir != 4 && dir != 8) {
				g.drawLine(x - i, y + dirVal * i, x + i, y + dirVal * i);
			} else {
				g.drawLine(x + dirVal * i, y - i, x + dirVal * i, y + i);
			}
		}

	}

	/**
	 * scrollPos splits into a row and a sub-line pixel offset: scrollPos 37 with font height 12
	 * starts at row 2 and shifts the text up 12*5>>4 = 3 pixels.
	 */
	static final void drawPanel(Graphics2 g, int color, boolean useListRect) {
		int itemH = currentFont.height();
		int row = scrollPos >> 4;
		int y = contentRect.y - (itemH * (scrollPos & 15) >> 4);
		ResourceLoader.panelClip.saveClip(g);
		if (useListRect) {
			listRect.setClip(g);
			if (fillBackground) {
				drawFrame(g, listRect, 0, true);
			}

			if (GameCore.hasScrollbar) {
				int xx = listRect.right - 4;
				int topY = listRect.y + 1;
				int botY = listRect.bottom - 1;
				drawArrow(g, 14079690, xx, topY, 6, 1);
				drawArrow(g, 14079690, xx, botY, 6, 2);
			}
		} else if (fillBackground) {
			drawFrame(g, contentRect, 0, true);
		}

		contentRect.setClip(g);
		Drawing.font = currentFont;
		if (y < listRect.bottom - itemH && row < wrappedLines) {
			int firstLine = row + (listRect.y - y) / itemH;
			int lineCount = Math.min(wrappedLines - row, (listRect.bottom - y) / itemH);
			Drawing.drawLines(textBuffer, lineStarts, 1 + firstLine, lineCount, contentRect.x + (contentRect.width >> 1),
					y, 17);
		}

		if (hasScrollbar) {
			scrollBarRect.setClip(g);
			// The thumb height scales the bar by the visible share of the text, with a minimum of
			// 7, e.g. bar 100, content 60 and 10 lines of 12 give 50.
			int h = (scrollBarRect.height * contentRect.height << 16) / (currentFont.height() * wrappedLines) >> 16;
			if (h < 7) {
				h = 7;
			}

			int dy = ((scrollBarRect.height + 1 - h) * scrollPos << 12) / scrollRange >> 12;
			ResourceLoader.thumbRect.set(scrollBarRect.x, scrollBarRect.y + dy, 7, h);
			drawFrame(g, scrollBarRect, 6316128, true);
			drawFrame(g, ResourceLoader.thumbRect, 14079690, true);
		}

		ResourceLoader.panelClip.restoreClip(g);
	}

	/**
	 * Reads the snapshot: 32768 or 2 scroll forward and 512 or 1 scroll back, clamped to
	 * 0..scrollRange-1 and only with a scrollbar. Returns true whenever one of these is held.
	 */
	static final boolean scrollBy(int amount) {
		if ((prevPressed & 0x1ef0f) != 0) {
			if ((prevPressed & 0x8002) != 0) {
				if (hasScrollbar) {
					scrollPos += amount;
					if (scrollPos >= scrollRange) {
						scrollPos = scrollRange - 1;
					}
				}

				return true;
			}

			if ((prevPressed & 513) != 0) {
				if (hasScrollbar) {
					scrollPos -= amount;
					if (scrollPos < 0) {
						scrollPos = 0;
					}
				}

				return true;
			}
		}

		return false;
	}

	static final void resetScroll() {
		scrollPos = 0;
		wrappedLines = 0;
		hasScrollbar = false;
	}

	static final void showFontPanel(int id, Font f, Rect r, int flags) {
		ResourceLoader.loadText(id, textBuffer);
		showPanel(f, r, flags);
	}

	/**
	 * Lays out once without a scrollbar, and again with one only if the wrapped text is taller
	 * than the content area; the narrower area then rewraps the text.
	 */
	static final void showPanel(Font f, Rect r, int flags) {
		setupPanel(f, r, flags, false);
		if (wrappedLines * f.height() > contentRect.height) {
			setupPanel(f, r, flags, true);
			return;
		}
	}

	private static final void setupPanel(Font f, Rect r, int flags, boolean isScrollMode) {
		currentFont = f;
		listRect.set(r);
		if (isScrollMode) {
			// The scrollbar takes a 7-pixel column, so the content loses 11 pixels of width
			// instead of 4.
			scrollBarRect.set(r.right - 7, r.y + 7, 7, r.height + 1 - 14);
			contentRect.set(r.x + 2, r.y + 2, r.width - 11, r.height - 4);
		} else {
			contentRect.set(r.x + 2, r.y + 2, r.width - 4, r.height - 4);
		}

		hasScrollbar = isScrollMode;
		if (textBuffer.length() > 0) {
			Drawing.font = f;
			Drawing.wrapText(textBuffer, lineStarts, contentRect.width, (short) 124);
			wrappedLines = lineStarts[0];
		} else {
			wrappedLines = 0;
		}

		scrollPos = 0;
		// For example, 10 lines in 60 pixels with font height 12 give 160 - 80 = 80.
		scrollRange = (wrappedLines << 4) - (contentRect.height << 4) / currentFont.height();
		// Flag 1 shrinks both rects to fit shorter text; flag 32 then moves them down by all the
		// freed height, otherwise flag 2 moves them by half. For example, 3 lines of 12 in height
		// 100 shift by 60 or 30.
		if ((flags & 1) != 0) {
			if (wrappedLines * f.height() < contentRect.height) {
				int oldH = listRect.height;
				contentRect.height = wrappedLines * f.height();
				listRect.height = contentRect.height + 4;
				if ((flags & 34) != 0) {
					int dy = 0;
					if ((flags & 32) != 0) {
						dy = oldH - listRect.height;
					} else if ((flags & 2) != 0) {
						dy = oldH - listRect.height >> 1;
					}

					if (dy != 0) {
						contentRect.y += dy;
						listRect.y += dy;
					}
				}
			}
		}

		fillBackground = (flags & 64) == 0;
	}
}
