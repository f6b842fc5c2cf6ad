package unnamed;

import android.media.MediaPlayer;

/**
 * Releases the media player once its sound has finished playing.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {

	@Override
	public final void onCompletion(MediaPlayer mp) {
		// A released player cannot be used again, so each sound needs a new one.
		mp.release();
	}
}
