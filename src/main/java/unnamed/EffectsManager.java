package unnamed;

// The match view's projection from the world to the screen, and the field effects: a penalty flag thrown at a world
// spot (MatchEngine.setPendingEvent with the penalty option on) falls to the ground and lies there for a few seconds.
final class EffectsManager {
	static Rect area;
	private static int[] flagX;
	private static int[] flagZ;
	private static int[] flagY;
	private static int[] flagTicks;
	private static Point tmpPoint = new Point();

	// first start: the view covers the screen
	static final void init() {
		area = GameCore.screenRectCopy;
	}

	static final void initEffects() {
		flagX = new int[4];
		flagZ = new int[4];
		flagY = new int[4];
		flagTicks = new int[4];
	}

	static final void resetEffects() {
		for (int i = 0; i < 4; ++i) {
			flagTicks[i] = 0;
		}
	}

	static final void tickEffects() {
		for (int i = 0; i < 4; ++i) {
			if (flagTicks[i] > 0) {
				if (flagY[i] > 0) {
					flagY[i] -= 96;
					if (flagY[i] < 0) {
						flagY[i] = 0;
					}
				}

				if (++flagTicks[i] > 90) {
					flagTicks[i] = 0;
				}
			}
		}
	}

	// a flag thrown at (x, z): it starts two yards up and falls; a full set replaces the oldest
	static final void throwFlag(int x, int z) {
		int slot = 0;
		for (int i = 0; i < 4; ++i) {
			if (flagTicks[i] == 0) {
				slot = i;
				break;
			}

			if (flagTicks[i] > flagTicks[slot]) {
				slot = i;
			}
		}

		flagX[slot] = x;
		flagZ[slot] = z;
		flagY[slot] = 576;
		flagTicks[slot] = 1;
	}

	// world (x, height y, z) to screen (x, y); see Animation: 32 units a pixel, height lifts the point
	static final void project(Point pos, Point out) {
		out.x = Animation.viewport.x + 240 + Animation.offsetX() + (pos.x >> 5);
		out.y = Animation.viewport.y + 540 + Animation.offsetY() + (pos.z - pos.y >> 5);
	}

	// the flags, on the viewport-translated graphics of Overlay.paint
	static final void paint(Graphics2 g) {
		if (flagTicks == null) {
			return;
		}

		for (int i = 0; i < 4; ++i) {
			if (flagTicks[i] > 0) {
				tmpPoint.x = flagX[i];
				tmpPoint.y = 0;
				tmpPoint.z = flagZ[i];
				project(tmpPoint, tmpPoint);
				int sx = tmpPoint.x - Animation.viewport.x;
				int sy = tmpPoint.y - Animation.viewport.y;
				g.setColor(1579032);
				g.fillRect(sx - 2, sy, 4, 1);
				g.setColor(16776960);
				g.fillRect(sx - 2, sy - (flagY[i] >> 5) - 3, 4, 3);
			}
		}
	}

	static final void release() {
		flagX = null;
		flagZ = null;
		flagY = null;
		flagTicks = null;
	}
}
