package unnamed;

import java.util.Vector;

// A side panel of key icons on the match screen (CameraController): kind 0 the left one, the icons of the four pass
// keys (GameStateManager.overlayImages[0..3], shown when a receiver is on that key: MatchEngine.receiverSlots); kind 4
// the right one, overlayImages[4..5]. It slides in from its edge while visible and out when not. Overlay paints it.
final class Overlay2 {
	private static Vector panels = new Vector();
	boolean visible;
	private int kind;
	private int count;
	private int slide;

	Overlay2(int kind) {
		this.kind = kind;
		count = kind == 0 ? 4 : 2;
		panels.addElement(this);
	}

	final void update() {
		if (visible) {
			if (slide < 8) {
				++slide;
			}
		} else if (slide > 0) {
			--slide;
		}
	}

	final void release() {
		panels.removeElement(this);
	}

	static final void paintAll(Graphics2 g) {
		for (int i = 0; i < panels.size(); ++i) {
			((Overlay2) panels.elementAt(i)).paint(g);
		}
	}

	private void paint(Graphics2 g) {
		if (slide == 0) {
			return;
		}

		int size = 14;
		int top = (Animation.viewport.height - count * size) / 2;
		int shown = size * slide / 8;
		int left = kind == 0 ? shown - size : Animation.viewport.width - shown;
		g.setColor(0);
		for (int i = 0; i < count; ++i) {
			if (kind == 0 && MatchEngine.receiverSlots[i] == -1) {
				continue;
			}

			g.fillRect(left, top + i * size, size, size);
			g.drawSprite(GameStateManager.overlayImages[kind + i], left + 1, top + i * size + 1, 20);
		}
	}
}
