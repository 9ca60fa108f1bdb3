/*
 * Starts playback as soon as the MediaPlayer reports it is prepared; PlaybackCompletionListener
 * then releases the player at the end.
 */
package com.lantania;

import android.media.MediaPlayer;

final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
	final SoftKeyboard keyboard;
	PlaybackPreparedListener(final SoftKeyboard theKeyboard) {
		keyboard = theKeyboard;
	}

	/** Called when the audio content is ready */
	@Override
	public final void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.start();
	}
}
