package unnamed;

import javax.microedition.lcdui.Graphics;

// Drawing target: wraps the lcdui Graphics of the screen or of a mutable Sprite.
// Font.draw and the Drawing text helpers draw on the Graphics2 attached last (current).
final class Graphics2 {
	static Graphics2 current;
	Graphics graphics;

	final void attach(Graphics g) {
		graphics = g;
		current = this;
	}

	final void setColor(int rgb) {
		graphics.setColor(rgb);
	}

	final void fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
	}

	final void drawRect(int x, int y, int w, int h) {
		graphics.drawRect(x, y, w, h);
	}

	final void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}

	final void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		graphics.drawRoundRect(x, y, w, h, arcW, arcH);
	}

	final void setClip(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
	}

	final void translate(int dx, int dy) {
		graphics.translate(dx, dy);
	}

	final void drawSprite(Sprite s, int x, int y, int anchor) {
		graphics.drawImage(s.image, x, y, anchor);
	}

	final void drawRegion(Sprite s, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		graphics.drawRegion(s.image, sx, sy, w, h, transform, x, y, anchor);
	}
}
