/*
 * Releases the MediaPlayer when playback completes, freeing its resources; that player cannot be
 * started again afterwards.
 */
package com.lantania;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final SoftKeyboard keyboard;
	PlaybackCompletionListener(final SoftKeyboard theKeyboard) {
		keyboard = theKeyboard;
	}

	/** Called when the audio stops playing. */
	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		mediaPlayer.release();
	}
}
