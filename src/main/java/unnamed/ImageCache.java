/*
 * Caches resource byte arrays by index and decodes the selected one into current through
 * overridable hooks; the shared instance is a DefaultImageCache. play runs onStop for the previous
 * index, then select, then onPlay, and does nothing while disabled.
 */
package unnamed;

import java.util.Vector;

public class ImageCache {
	private static final ImageCache instance = new DefaultImageCache();
	protected boolean loaded = false;
	protected Object current;
	protected int currentIndex = -1;
	protected int step = 1;
	private boolean enabled = true;
	private SoundManager listener;
	/**
	 * Parallel vectors: the entry at position i was loaded for the Integer at the same position in
	 * keys.
	 */
	private Vector entries;
	private Vector keys;

	public static final ImageCache getInstance() {
		return instance;
	}

	protected ImageCache() {
		new Vector();
		listener = null;
		entries = new Vector();
		keys = new Vector();
	}

	protected boolean isReady() {
		return false;
	}

	protected void onPlay(int index) {
	}

	protected final Object getCurrent() {
		return current;
	}

	protected void onStop(int index) {
	}

	public void vibrate(int duration) {
	}

	public void select(int index) {
		if (currentIndex == index) {
			return;
		}

		byte[] data = null;

		if (keys.contains(new Integer(index))) {
			data = (byte[]) entries.elementAt(keys.indexOf(new Integer(index)));
		} else {
			// Loaded data is kept so later selections of the same index reuse it
			data = ResourceLoader.load(index);
			entries.addElement(data);
			keys.addElement(new Integer(index));
		}
		current = decode(data);
	}

	public final void play(int index) {
		if (enabled) {
			isReady();
			onStop(currentIndex);
			select(index);
			onPlay(index);
		}
	}

	public final void stop() {
		if (currentIndex == -1) {
			return;
		}

		onStop(currentIndex);
	}

	/**
	 * The base class decodes to null; subclasses turn the loaded bytes into the object that select
	 * stores.
	 */
	protected Object decode(byte[] data) {
		return null;
	}

	public final void setListener(SoundManager owner) {
		listener = owner;
	}

}
