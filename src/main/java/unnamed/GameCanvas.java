/*
 * Fixed 176x205 full-screen canvas that records key callbacks into a 16-slot event ring and
 * per-frame bit masks, then replays the ring into GameCore from processEvents. The callbacks only
 * enqueue, so GameCore key handling happens when processEvents runs, in arrival order. Painting
 * goes to GameCore through one Graphics2 renderer, and visibility changes pause or resume App.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
	private static GameCanvas instance = null;

	private Graphics2 renderer;
	GameScreen game;
	private int[] eventTypes = new int[16];
	private int[] eventKeys = new int[16];
	private long[] eventTimes = new long[16];
	private int queueHead = 0;
	private int queueTail = 0;
	private static int pressedMask;
	private static int newPressed;
	private static int repeatedMask;
	private static int releasedMask;
	private static int pauseDepth;
	private boolean started = false;

	public static long now() {
		return System.currentTimeMillis() - App.instance.startTime;
	}

	public final int getWidth() {
		return 176;
	}

	public final int getHeight() {
		return 205;
	}

	GameCanvas() {
		instance = this;
	}

	/**
	 * Folds this frame's callbacks into pressedMask: releases clear bits, then new presses set
	 * them, and releasedMask keeps only keys both pressed and released since the last call. A tap
	 * between two calls therefore stays pressed for one call and is cleared on the next.
	 */
	final void processEvents() {
		if (pauseDepth > 0) {
			--pauseDepth;
		}

		pressedMask = (pressedMask &= ~releasedMask) | newPressed;
		releasedMask &= newPressed;
		newPressed = 0;
		repeatedMask = 0;

		while (queueHead != queueTail) {
			int eventType = eventTypes[queueTail];
			// Types 3 and 4 carry a ready mask in the key slot; the other types hold a raw key
			// code.
			int mask = eventType == 3 || eventType == 4 ? eventKeys[queueTail]
					: keyToMask(eventKeys[queueTail]);
			++queueTail;
			if (queueTail == 16) {
				queueTail = 0;
			}

			if (eventType == 1) {
				GameCore.onKeyDown(mask);
			}

			if (eventType == 2) {
				GameCore.onKeyUp(mask);
			}
		}

	}

	private static int keyToMask(int key) {
		if (key == -1) {
			return 1;
		} else if (key == -2) {
			return 2;
		} else if (key == -3) {
			return 4;
		} else if (key == -4) {
			return 8;
		} else if (key == -5) {
			return 16;
		} else if (key == -6) {
			return 32;
		} else if (key == -8) {
			return 524288;
		} else if (key == -7) {
			return 64;
		} else if (key >= 48 && key <= 57) {
			// Keypad digits map to consecutive bits from 128, for example key 53 gives 128 << 5 =
			// 4096.
			return 128 << key - 48;
		} else if (key == 42) {
			return 131072;
		} else {
			return key == 35 ? 262144 : 0;
		}
	}

	public static void reset() {
		pauseDepth = 0;
		pressedMask = 0;
		newPressed = 0;
		repeatedMask = 0;
		releasedMask = 0;
		instance.queueHead = instance.queueTail;
	}

	protected final void keyPressed(int key) {
		if (pauseDepth > 0) {
			return;
		}

		enqueueEvent(1, key, now());
		newPressed |= keyToMask(key);
	}

	protected final void keyReleased(int key) {
		if (pauseDepth > 0) {
			return;
		}

		releasedMask |= keyToMask(key);
		enqueueEvent(2, key, now());
	}

	protected final void keyRepeated(int key) {
		if (pauseDepth > 0) {
			return;
		}

		repeatedMask |= keyToMask(key);
	}

	private void enqueueEvent(int type, int key, long timestamp) {
		eventTypes[queueHead] = type;
		eventKeys[queueHead] = key;
		eventTimes[queueHead] = timestamp;
		++queueHead;
		if (queueHead == 16) {
			queueHead = 0;
		}

		// A full ring overwrites: the tail moves past the oldest event, so at most the newest 15
		// events are kept.
		if (queueHead == queueTail) {
			++queueTail;
			if (queueTail == 16) {
				queueTail = 0;
			}
		}

	}

	protected final void paint(Graphics g) {
		if (game != null && renderer != null) {
			if (App.instance.paused) {
				return;
			}

			renderer.attach(g);

			try {
				GameCore.paint(renderer);
			} catch (Exception e) {
			}

		}
	}

	final void start() {
		if (started) {
			return;
		}

		game = new GameScreen(this);
		GameScreen.initScreen();
		setFullScreenMode(true);
		renderer = Drawing.createRenderer();
		started = true;
	}

	protected final void hideNotify() {
		ImageCache.getInstance().stop();
		App.instance.onPause();
	}

	protected final void showNotify() {
		App.instance.onResume();
	}
}
