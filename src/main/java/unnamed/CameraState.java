package unnamed;

// The match camera. `focus` is the point followed in mode 0: the ball holder's position (MatchEngine.setFocus), the
// ball in the air (Player) or `defaultFocus`, the spot of the ball between plays. The other modes follow
// players[targetIndex]. The camera centre (x, z) moves toward the followed point each update and stays inside the
// range limits, which keep the whole view on the field. World units (288 = 1 yard); 32 units = 1 pixel.
final class CameraState {
	static Point defaultFocus = new Point();
	static Point focus = defaultFocus;
	static int mode;
	static int targetIndex = -1;
	static int x;
	static int z;
	private static int minX;
	private static int maxX;
	private static int minZ;
	private static int maxZ;

	static final Player targetPlayer() {
		return MatchEngine.players[targetIndex];
	}

	static final void setMode(int newMode) {
		mode = newMode;
		targetIndex = -1;
	}

	// follow a player standing deep behind the line (shotgun snap, punter) with the line still in view
	static final void followDeepPlayer(int player) {
		mode = 8;
		targetIndex = player;
	}

	static final void setRangeX(int min, int max) {
		minX = min;
		maxX = max;
	}

	static final void setRangeZ(int min, int max) {
		minZ = min;
		maxZ = max;
	}

	// new play, new match, end of a match: no player followed, no limits, the camera on the focus point at once
	static final void reset() {
		mode = 0;
		targetIndex = -1;
		minX = -7680;
		maxX = 7680;
		minZ = -17280;
		maxZ = 17280;
		x = targetX();
		z = targetZ();
		clamp();
	}

	static final void update() {
		int tx = targetX();
		int tz = targetZ();
		if (mode == 512) {
			x = tx;
			z = tz;
		} else {
			// a quarter of the way each frame; the ball in the air needs a faster camera
			int shift = mode == 256 || mode == 128 ? 1 : 2;
			x += tx - x >> shift;
			z += tz - z >> shift;
		}

		clamp();
	}

	private static boolean following() {
		switch (mode) {
		case 2:
		case 4:
		case 8:
		case 64:
		case 128:
			return GameStateManager.isValidIndex(targetIndex) && MatchEngine.players[targetIndex] != null;
		default:
			return false;
		}
	}

	private static int targetX() {
		if (mode == 256) {
			return Player.ball.x;
		}

		return following() ? targetPlayer().position.x : focus.x;
	}

	private static int targetZ() {
		if (mode == 256) {
			return Player.ball.z - Player.ball.y;
		}

		if (following()) {
			int tz = targetPlayer().position.z;
			if (mode == 8) {
				tz = tz + GameState.scrimmageZ >> 1;
			}

			return tz;
		}

		// the offense plays up the screen: show more of the field ahead of the ball
		return focus.z - (mode == 512 || mode == 32 ? 1440 : 576);
	}

	private static void clamp() {
		if (x < minX) {
			x = minX;
		}

		if (x > maxX) {
			x = maxX;
		}

		if (z < minZ) {
			z = minZ;
		}

		if (z > maxZ) {
			z = maxZ;
		}

		// the view never leaves the field picture
		int halfW = Animation.viewport.width << 4;
		int halfH = Animation.viewport.height << 4;
		if (halfW >= 7680) {
			x = 0;
		} else if (x < halfW - 7680) {
			x = halfW - 7680;
		} else if (x > 7680 - halfW) {
			x = 7680 - halfW;
		}

		if (halfH >= 17280) {
			z = 0;
		} else if (z < halfH - 17280) {
			z = halfH - 17280;
		} else if (z > 17280 - halfH) {
			z = 17280 - halfH;
		}
	}
}
