package unnamed;

import javax.microedition.media.Player;

// The game's sound calls, played through ImageCache's player while the sound option (flag 4) is on.
final class SoundManager {
	static SoundManager instance;

	SoundManager() {
		instance = this;
		ImageCache.getInstance().setListener(this);
	}

	// Plays sound id now, cutting off the one playing.
	static final void playSound(int id) {
		if (GameState.hasFlag(4)) {
			ImageCache.getInstance().play(id);
		}
	}

	// Plays sound id unless another sound is still playing.
	static final void playIfIdle(int id) {
		ImageCache cache = ImageCache.getInstance();
		if (GameState.hasFlag(4) && cache.isReady()) {
			cache.play(id);
		}
	}

	// Stops the sound that is playing (sound switched off, pause menu, the snap, end of a quarter, match result left).
	static final void stopSound() {
		ImageCache.getInstance().stop();
	}

	// The application is interrupted: stop the sound and free the player so the device's audio is released.
	static final void pause() {
		ImageCache cache = ImageCache.getInstance();
		cache.stop();
		if (cache.current != null) {
			((Player) cache.current).deallocate();
		}
	}
}
