package unnamed;

// The figures of one formation slot: the player in slot i of each team (MatchEngine.players[i] and [i + 11]) is drawn
// with slots[i]. load(false) draws the poses once as colour-index masks (standing, two running steps, lying);
// initSlot(i) makes the slot loaded last slot i and paints its poses in the colours of the two teams of this match.
// The ball slot (load(true)) holds the ball and its shadow. clearAll() drops the painted figures.
final class Slot {
	static final int STAND = 0;
	static final int RUN = 1;
	static final int DOWN = 3;
	static Slot[] slots = new Slot[11];
	static Slot ballSlot;
	private static Slot loaded;
	static final int[] WIDTHS = {11, 11, 11, 16};
	static final int[] HEIGHTS = {16, 16, 16, 8};
	// mask colour indices: 0 clear, 1 jersey, 2 helmet, 3 pants, 4 skin, 5 shoes
	private byte[][] masks;
	Sprite[][] frames;

	final boolean load(boolean ball) {
		loaded = this;
		if (ball) {
			ballSlot = this;
			if (frames == null) {
				int[] px = new int[15];
				box(px, 5, 1, 0, 3, 0, -7650029);
				box(px, 5, 0, 1, 4, 1, -7650029);
				box(px, 5, 1, 2, 3, 2, -7650029);
				px[7] = -1;
				int[] shadow = new int[10];
				box(shadow, 5, 1, 0, 3, 0, 1610612736);
				box(shadow, 5, 0, 1, 4, 1, 1610612736);
				frames = new Sprite[1][2];
				frames[0][0] = ResourceLoader.createRgbSprite(px, 5, 3, 0);
				frames[0][1] = ResourceLoader.createRgbSprite(shadow, 5, 2, 0);
			}

			return true;
		}

		if (masks == null) {
			masks = new byte[4][];
			for (int pose = 0; pose < DOWN; ++pose) {
				byte[] m = masks[pose] = new byte[176];
				mark(m, 11, 4, 0, 6, 0, 2);
				mark(m, 11, 3, 1, 7, 3, 2);
				mark(m, 11, 1, 4, 9, 5, 1);
				mark(m, 11, 2, 6, 8, 9, 1);
				mark(m, 11, 0, 5, 1, 8, 1);
				mark(m, 11, 9, 5, 10, 8, 1);
				mark(m, 11, 0, 9, 0, 9, 4);
				mark(m, 11, 10, 9, 10, 9, 4);
				mark(m, 11, 3, 10, 7, 12, 3);
				if (pose == STAND) {
					mark(m, 11, 3, 13, 4, 14, 1);
					mark(m, 11, 6, 13, 7, 14, 1);
					mark(m, 11, 3, 15, 4, 15, 5);
					mark(m, 11, 6, 15, 7, 15, 5);
				} else {
					// one leg stepping out, the other under the body; the second step is the mirror
					int out = pose == RUN ? 2 : 7;
					int under = pose == RUN ? 6 : 3;
					mark(m, 11, out, 13, out + 1, 14, 1);
					mark(m, 11, out, 15, out + 1, 15, 5);
					mark(m, 11, under, 13, under + 1, 13, 1);
					mark(m, 11, under, 14, under + 1, 14, 5);
				}
			}

			byte[] m = masks[DOWN] = new byte[128];
			mark(m, 16, 0, 2, 3, 5, 2);
			mark(m, 16, 4, 1, 10, 6, 1);
			mark(m, 16, 11, 2, 12, 5, 3);
			mark(m, 16, 13, 2, 14, 2, 1);
			mark(m, 16, 13, 5, 14, 5, 1);
			mark(m, 16, 15, 2, 15, 2, 5);
			mark(m, 16, 15, 5, 15, 5, 5);
		}

		return true;
	}

	// slot `index` takes the slot loaded last and paints it for the two teams (side 0 user, side 1 CPU)
	static final void initSlot(int index) {
		Slot slot = slots[index] = loaded;
		slot.frames = new Sprite[2][4];
		int[] palette = new int[6];
		for (int side = 0; side < 2; ++side) {
			int color = SeasonSchedule.teamColors[side == 0 ? GameState.userTeamId : GameState.cpuTeamId];
			palette[1] = -16777216 | color;
			palette[2] = -16777216 | (color >> 16 & 255) * 3 / 4 << 16 | (color >> 8 & 255) * 3 / 4 << 8 | (color & 255) * 3 / 4;
			palette[3] = side == 0 ? -1 : -1579104;
			palette[4] = -3633056;
			palette[5] = -14671840;
			for (int pose = 0; pose < 4; ++pose) {
				byte[] m = slot.masks[pose];
				int[] px = new int[m.length];
				for (int i = 0; i < m.length; ++i) {
					px[i] = palette[m[i]];
				}

				slot.frames[side][pose] = ResourceLoader.createRgbSprite(px, WIDTHS[pose], HEIGHTS[pose], 0);
			}
		}
	}

	// the figure of player `index` (0..21) in a pose, null while its slot is not painted
	static final Sprite figure(int index, int pose) {
		Slot slot = slots[index % 11];
		if (slot == null || slot.frames == null) {
			return null;
		}

		return slot.frames[index / 11][pose];
	}

	static final void clearAll() {
		for (int i = 0; i < 11; ++i) {
			if (slots[i] != null) {
				slots[i].frames = null;
			}
		}

		if (ballSlot != null) {
			ballSlot.frames = null;
		}
	}

	private static void mark(byte[] m, int w, int x0, int y0, int x1, int y1, int c) {
		for (int y = y0; y <= y1; ++y) {
			for (int x = x0; x <= x1; ++x) {
				m[y * w + x] = (byte) c;
			}
		}
	}

	private static void box(int[] px, int w, int x0, int y0, int x1, int y1, int argb) {
		for (int y = y0; y <= y1; ++y) {
			for (int x = x0; x <= x1; ++x) {
				px[y * w + x] = argb;
			}
		}
	}
}
