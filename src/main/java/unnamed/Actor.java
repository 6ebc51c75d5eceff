package unnamed;

// A sprite standing on the field at a world position: the HUD markers of CameraController and the figure of every
// player (Player.figure). An actor made with a sprite is a marker and registers with Overlay; figures are made
// without one and Overlay poses and draws them with their players. Overlay stores in `anchor` the screen point
// above the position where the sprite's top is. The animator holds the sprite's hot spot (the
// pixel that sits on the position); while it loops the sprite bobs. A mirrored sprite is drawn flipped.
final class Actor {
	Sprite sprite;
	boolean visible = true;
	boolean mirrored;
	Point position = new Point();
	Point anchor = new Point();
	Animation animator;

	Actor(Sprite sprite, Animation animator) {
		this.sprite = sprite;
		this.animator = animator != null ? animator : new Animation();
		if (sprite != null) {
			Overlay.add(this);
		}
	}
}
