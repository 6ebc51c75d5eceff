package unnamed;

final class Rect {
	int x;
	int y;
	int width;
	int height;
	int right;
	int bottom;

	final void set(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		right = x + w;
		bottom = y + h;
	}

	final void set(Rect r) {
		set(r.x, r.y, r.width, r.height);
	}

	// absolute: move to (x, y); otherwise move by (x, y). The size stays.
	final void place(int x, int y, boolean absolute) {
		if (absolute) {
			set(x, y, width, height);
		} else {
			set(this.x + x, this.y + y, width, height);
		}
	}

	final void setClip(Graphics2 g) {
		g.setClip(x, y, width, height);
	}

	final boolean intersects(Rect r) {
		return x < r.right && r.x < right && y < r.bottom && r.y < bottom;
	}

	final boolean isEmpty() {
		return width <= 0 || height <= 0;
	}

	final void clear() {
		set(0, 0, 0, 0);
	}

	// saves g's current clip in this rect; restoreClip(g) restores it
	final void saveClip(Graphics2 g) {
		set(g.graphics.getClipX(), g.graphics.getClipY(), g.graphics.getClipWidth(), g.graphics.getClipHeight());
	}

	final void restoreClip(Graphics2 g) {
		setClip(g);
	}
}
