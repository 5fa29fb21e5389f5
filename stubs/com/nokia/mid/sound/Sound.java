// Plain stand-in for the phone's Nokia UI API, which no registry serves: a tone player that keeps
// its state and sends no audio anywhere.
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;
	public static final int SOUND_UNINITIALIZED = 3;

	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
	}

	/**
	 * Ignores loop and stays playing until stopped, unlike Nokia's player, which stops when done.
	 */
	public void play(int loop) {
		if (state != SOUND_UNINITIALIZED)
			state = SOUND_PLAYING;
	}

	public void stop() {
		if (state == SOUND_PLAYING)
			state = SOUND_STOPPED;
	}

	public void release() {
		state = SOUND_UNINITIALIZED;
	}

	public int getState() {
		return state;
	}
}
