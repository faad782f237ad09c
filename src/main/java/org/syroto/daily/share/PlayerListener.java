/*
 * Callbacks fired when a player hands out a MediaPlayer and when it takes it back.
 */
package org.syroto.daily.share;

import android.media.MediaPlayer;

/**
 * 声音播放回调
 */
public interface PlayerListener {
	void onAttach(MediaPlayer player);

	void onDetach(MediaPlayer player);
}
