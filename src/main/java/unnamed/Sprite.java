/*
 * Wraps an lcdui Image so game code can draw on it through Graphics2 or read its pixels.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class Sprite {
	Image image;

	Sprite(Image image) {
		this.image = image;
	}

	// the image must be mutable (ResourceLoader.createSprite)
	final Graphics2 getGraphics() {
		Graphics2 g = new Graphics2();
		g.attach(image.getGraphics());
		return g;
	}

	/**
	 * Fills rgb from index 0, scan entries per row.
	 */
	final void getRgb(int[] rgb, int scan, int x, int y, int w, int h) {
		image.getRGB(rgb, 0, scan, x, y, w, h);
	}
}
