package unnamed;

// Soft-key bar: the two label text ids (-1 = none; 0 = left, 1 = right) and their areas, built by
// GameCore.initResources.
final class SoftKeys {
	static int[] codes;
	static Rect[] labelRects;
	static Rect[] pressRects;
	static Font font;
	static int barHeight;

	static final boolean isActive() {
		return codes != null;
	}

	// releases the bar (GameCore.onDestroy); isActive() is false afterwards
	static final void release() {
		codes = null;
		labelRects = null;
		pressRects = null;
		font = null;
	}
}
