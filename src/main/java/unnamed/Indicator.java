package unnamed;

import java.util.Vector;

// An arrow marker kept on the screen over a player (CameraController): kinds 0..3 mark the receivers of the four
// pass keys, kind 5 the player the user may switch to. show() places its top left corner at the clamped screen
// point (x, y) just below the player, with `direction` (0..7, GameStateManager.direction: 0 up, clockwise) toward
// the player and a dot for the way the player faces. Its icon is GameStateManager.overlayImages[44 + kind]
// (21 x 21) while the user has the ball, else one of the 17 x 16 marks [59..61]. Overlay paints the active and
// visible ones.
final class Indicator {
	private static Vector indicators = new Vector();
	private static final int[] DX = {0, 1, 1, 1, 0, -1, -1, -1};
	private static final int[] DY = {-1, -1, 0, 1, 1, 1, 0, -1};
	private int kind;
	private boolean active;
	private boolean visible = true;
	private boolean placed;
	private int x;
	private int y;
	private int direction;
	private int facing;

	Indicator(int kind) {
		this.kind = kind;
		indicators.addElement(this);
	}

	final void release() {
		indicators.removeElement(this);
	}

	final void setActive(boolean active) {
		this.active = active;
		if (!active) {
			placed = false;
		}
	}

	final void setVisible(boolean visible) {
		this.visible = visible;
	}

	final void show(int direction, int facing, int x, int y) {
		this.direction = direction;
		this.facing = facing;
		this.x = x;
		this.y = y;
		placed = true;
	}

	static final void paintAll(Graphics2 g) {
		for (int i = 0; i < indicators.size(); ++i) {
			Indicator indicator = (Indicator) indicators.elementAt(i);
			if (indicator.active && indicator.visible && indicator.placed) {
				indicator.paint(g);
			}
		}
	}

	private void paint(Graphics2 g) {
		Sprite icon = GameState.possessionSide == 0 || kind > 3 ? GameStateManager.overlayImages[44 + kind]
				: GameStateManager.overlayImages[59 + kind % 3];
		int r = icon.image.getWidth() >> 1;
		int cx = x - Animation.viewport.x + r;
		int cy = y - Animation.viewport.y + r;
		g.drawSprite(icon, cx - r, cy - r, 20);
		// the arrow head on the rim toward the player
		int tipX = cx + DX[direction] * (r + 4);
		int tipY = cy + DY[direction] * (r + 4);
		g.setColor(16777215);
		for (int s = 0; s < 3; ++s) {
			int bx = tipX - DX[direction] * s;
			int by = tipY - DY[direction] * s;
			if (DY[direction] == 0) {
				g.drawLine(bx, by - s, bx, by + s);
			} else {
				g.drawLine(bx - s, by, bx + s, by);
			}
		}

		g.setColor(16776960);
		g.fillRect(cx + DX[facing] * (r - 2) - 1, cy + DY[facing] * (r - 2) - 1, 3, 3);
	}
}
