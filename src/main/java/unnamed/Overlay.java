package unnamed;

import java.util.Vector;

// Paints the scene on the field picture: the markers of CameraController (every Actor made with a sprite registers
// here; a player's figure is made without one and is drawn with its player), the penalty flags, the 22 players and the ball in depth order, then the HUD widgets that stand on the field
// picture (Indicator arrows, Overlay2 side panels). update() poses the players' figures from their state every frame.
// `buffer` is an off-screen graphics of the viewport's size: the match loader paints the scene into it once.
final class Overlay {
	static Graphics2 buffer;
	private static Sprite bufferSprite;
	private static Vector actors = new Vector();
	private static int[] order = new int[22];
	private static int ticks;
	private static Point tmpPoint = new Point();

	static final void add(Actor actor) {
		actors.addElement(actor);
	}

	// match load: the off-screen graphics is made the first time
	static final void reset() {
		ticks = 0;
		if (buffer == null) {
			bufferSprite = ResourceLoader.createSprite(Animation.viewport.width, Animation.viewport.height);
			buffer = bufferSprite.getGraphics();
		}
	}

	static final void update() {
		++ticks;
		for (int i = actors.size(); --i >= 0;) {
			((Actor) actors.elementAt(i)).animator.step();
		}

		for (int i = 0; i < 22; ++i) {
			Player player = MatchEngine.players[i];
			if (player == null) {
				continue;
			}

			Actor figure = player.figure;
			int pose;
			if (player.phase == 3 || player.actor.action == 8) {
				pose = Slot.DOWN;
			} else if (player.motion.x != 0 || player.motion.z != 0) {
				pose = Slot.RUN + ((ticks >> 2) + i & 1);
			} else {
				pose = Slot.STAND;
			}

			figure.sprite = Slot.figure(i, pose);
			figure.visible = !player.sidelined;
			figure.mirrored = player.facing > 4;
			figure.position.x = player.position.x;
			figure.position.y = player.position.y;
			figure.position.z = player.position.z;
			figure.animator.play(Slot.WIDTHS[pose] >> 1, pose == Slot.DOWN ? Slot.HEIGHTS[pose] >> 1 : Slot.HEIGHTS[pose] - 1, false);
		}
	}

	static final void paint(Graphics2 g) {
		g.setClip(0, 0, Animation.viewport.width, Animation.viewport.height);
		for (int i = 0; i < actors.size(); ++i) {
			draw(g, (Actor) actors.elementAt(i));
		}

		EffectsManager.paint(g);
		int count = 0;
		for (int i = 0; i < 22; ++i) {
			Player player = MatchEngine.players[i];
			if (player == null) {
				continue;
			}

			// insertion by depth: farther up the screen first
			int k = count++;
			while (k > 0 && MatchEngine.players[order[k - 1]].position.z > player.position.z) {
				order[k] = order[k - 1];
				--k;
			}

			order[k] = i;
		}

		boolean ballDrawn = MatchEngine.focusActive && Player.ballState == 0;
		for (int k = 0; k < count; ++k) {
			Player player = MatchEngine.players[order[k]];
			if (!ballDrawn && player.position.z > Player.ball.z) {
				drawBall(g);
				ballDrawn = true;
			}

			draw(g, player.figure);
		}

		if (!ballDrawn) {
			drawBall(g);
		}

		Indicator.paintAll(g);
		Overlay2.paintAll(g);
	}

	// an actor's sprite with its hot spot on its projected position; anchor = the top of the sprite above that point
	private static void draw(Graphics2 g, Actor actor) {
		if (!actor.visible || actor.sprite == null) {
			return;
		}

		EffectsManager.project(actor.position, tmpPoint);
		Animation animator = actor.animator;
		actor.anchor.x = tmpPoint.x;
		actor.anchor.y = tmpPoint.y - animator.y;
		int w = actor.sprite.image.getWidth();
		int h = actor.sprite.image.getHeight();
		boolean mirror = actor.mirrored;
		int x = tmpPoint.x - Animation.viewport.x - (mirror ? w - 1 - animator.x : animator.x);
		// a looping animator bobs the sprite one pixel every four frames
		int y = tmpPoint.y - Animation.viewport.y - animator.y - (animator.loop ? animator.frame >> 2 & 1 : 0);
		g.drawRegion(actor.sprite, 0, 0, w, h, mirror ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, 20);
	}

	private static void drawBall(Graphics2 g) {
		Slot slot = Slot.ballSlot;
		if (slot == null || slot.frames == null) {
			return;
		}

		tmpPoint.x = Player.ball.x;
		tmpPoint.y = 0;
		tmpPoint.z = Player.ball.z;
		EffectsManager.project(tmpPoint, tmpPoint);
		g.drawSprite(slot.frames[0][1], tmpPoint.x - Animation.viewport.x - 2, tmpPoint.y - Animation.viewport.y, 20);
		EffectsManager.project(Player.ball, tmpPoint);
		g.drawSprite(slot.frames[0][0], tmpPoint.x - Animation.viewport.x - 2, tmpPoint.y - Animation.viewport.y - 2, 20);
	}

	// leaving a match: the markers and the off-screen graphics go
	static final void release() {
		actors.removeAllElements();
		buffer = null;
		bufferSprite = null;
	}
}
