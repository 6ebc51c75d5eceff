package unnamed;

final class GameScreen {
	static GameCanvas canvas;
	static Extras extraScreen;

	GameScreen(GameCanvas c) {
		canvas = c;
	}

	static final void initScreen() {
		GameCanvas.reset();
	}

	static final void setup() {
		extraScreen = new Extras();
	}

	static final void collectGarbage() {
		System.gc();
	}

	// The display option (flag 0x20000) shows the announcement banner in a match. A banner caught
	// half way when the option is switched is dropped, so none comes back stale when it is shown again.
	static final void resetBanner() {
		GameState.bannerPhase = 0;
		Animation.slideIndex = 0;
	}
}
