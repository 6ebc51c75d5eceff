package unnamed;

import java.io.ByteArrayInputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The sound player behind ImageCache: sound resources are decoded to MMAPI players; where the machine has no
// audio the players are not made and nothing sounds.
final class DefaultImageCache extends ImageCache {

	DefaultImageCache() {
	}

	// Ready for a new sound: nothing is playing.
	protected final boolean isReady() {
		try {
			return current == null || ((Player) current).getState() != Player.STARTED;
		} catch (Exception e) {
			return true;
		}
	}

	// MIDI ("MThd") or WAV ("RIFF") bytes to a prefetched player; the player of the sound before is closed.
	protected final Object decode(byte[] data) {
		if (current != null) {
			((Player) current).close();
			current = null;
		}

		try {
			String type = data[0] == 'M' && data[1] == 'T' && data[2] == 'h' && data[3] == 'd' ? "audio/midi" : "audio/x-wav";
			Player player = Manager.createPlayer(new ByteArrayInputStream(data), type);
			player.realize();
			player.prefetch();
			return player;
		} catch (Exception e) {
			return null;
		}
	}

	protected final void onPlay(int index) {
		currentIndex = index;
		if (current != null) {
			try {
				Player player = (Player) current;
				player.setMediaTime(0);
				player.start();
			} catch (Exception e) {
			}
		}
	}

	protected final void onStop(int index) {
		if (current != null) {
			try {
				((Player) current).stop();
			} catch (Exception e) {
			}
		}
	}

	// Vibrates for the given milliseconds.
	public final void vibrate(int duration) {
		Display.getDisplay(App.instance).vibrate(duration);
	}
}
