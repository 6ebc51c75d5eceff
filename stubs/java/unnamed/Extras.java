// Plain stand-in for the publisher's cross-promotion module (the extras screen: main-menu item 43,
// GameStateManager state 34). The real module is outside code and not part of this project. This one
// lists what ProductLookup gives for its four SKUs: up/down (or 2/8) move through the list, Back
// (right soft key or clear) ends it and the game returns to the main menu.

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class Extras {
	private static final String[] skus = { "27688", "27683", "24171", "LOG" };
	private static Product[] products;
	private static int count;
	private final ProductLookup lookup;
	private boolean active;
	private int selected;
	private int pendingKey;

	Extras() {
		lookup = new ProductLookup(GameScreen.canvas.getWidth(), GameScreen.canvas.getHeight());
	}

	private void load() {
		if (products == null) {
			products = new Product[skus.length];
			count = 0;
			for (int i = 0; i < skus.length; i++) {
				Product product = lookup.getProduct(skus[i]);
				if (product != null) {
					products[count++] = product;
				}
			}
		}
	}

	final boolean isAvailable() {
		load();
		return count > 0;
	}

	final boolean isActive() {
		return active;
	}

	final void start() {
		load();
		selected = 0;
		pendingKey = 0;
		active = count > 0;
	}

	// Key entry (every key-down on the main menu and on this screen): 1 when the module takes the key.
	final int map(int keyMask) {
		if (!active) {
			return 0;
		}

		pendingKey = keyMask;
		return 1;
	}

	final void update() {
		int key = pendingKey;
		pendingKey = 0;
		if ((key & 0x201) != 0 && selected > 0) {
			--selected;
		} else if ((key & 0x8002) != 0 && selected < count - 1) {
			++selected;
		} else if (key == 64 || key == 524288) {
			active = false;
		}
	}

	final void paint(Graphics2 g) {
		Graphics gr = g.graphics;
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int w = lookup.width;
		int h = lookup.height;
		int line = font.getHeight() + 2;
		gr.setClip(0, 0, w, h);
		gr.setColor(0x1a3a6b);
		gr.fillRect(0, 0, w, h);
		gr.setFont(font);
		gr.setColor(0xffffff);
		gr.drawString("Extras", w / 2, 2, Graphics.TOP | Graphics.HCENTER);
		gr.drawString("Back", w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
		if (count == 0) {
			return;
		}

		for (int i = 0; i < count; i++) {
			int y = 2 + line * (i + 1);
			gr.setColor(0xffffff);
			if (i == selected) {
				gr.setColor(0xffcc00);
				gr.fillRect(0, y - 1, w, line);
				gr.setColor(0);
			}
			gr.drawString(products[i].title, 4, y, Graphics.TOP | Graphics.LEFT);
		}

		// the description of the selected product, wrapped at spaces and line breaks
		gr.setColor(0xffffff);
		String text = products[selected].text.trim();
		for (int y = 2 + line * (count + 2); text.length() > 0 && y < h - 2 * line; y += line) {
			int end = 0;
			int cut = 0;
			while (end < text.length() && text.charAt(end) != '\n' && font.substringWidth(text, 0, end + 1) <= w - 8) {
				if (text.charAt(end++) == ' ') {
					cut = end;
				}
			}
			if (end < text.length() && text.charAt(end) != '\n' && cut > 0) {
				end = cut;
			}
			gr.drawString(text.substring(0, end), 4, y, Graphics.TOP | Graphics.LEFT);
			text = text.substring(end).trim();
		}
	}

	// Frees the loaded catalogue (GameStateManager.releaseMatch); it loads again when next needed.
	static final void release() {
		products = null;
		count = 0;
	}
}
