/*
 * Keeps one process-wide MediaPlayer that streams a CastItem's URL onto a Surface. play tears down
 * any previous player, builds a new one whose URL carries the common parameters from
 * ShareHelper.fillParams, starts asynchronous preparation and reports the player through
 * PlayerListener.onAttach. release reports onDetach and then frees the player. The other methods
 * forward to the current player and do nothing, or return -1 or false, when there is none.
 * Listeners set through setBufferingListener or setErrorListener apply only to the player from the
 * latest play call.
 */
package org.syroto.daily.share;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import com.squareup.okhttp.HttpUrl;
import timber.log.Timber;

import org.syroto.daily.model.CastItem;

import java.io.IOException;

/**
 * 声音播放器
 */
public class VideoPlayer {
	private static VideoPlayer instance = null;
	private Context context = null;
	private MediaPlayer mediaPlayer;
	private PlayerListener callback;

	private VideoPlayer(Context context) {
		this.context = context.getApplicationContext();
	}

	public static VideoPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new VideoPlayer(context);
		}
		return instance;
	}

	public int getCurrentPosition() {
		int pos = -1;
		if (mediaPlayer != null) {
			pos = mediaPlayer.getCurrentPosition();
		}
		return pos;
	}

	public void seekTo(int msec) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(msec);
		}
	}

	public void setBufferingListener(MediaPlayer.OnBufferingUpdateListener bufferingListener) {
		if (mediaPlayer != null) {
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
		}
	}

	public void setErrorListener(MediaPlayer.OnErrorListener errorListener) {
		if (mediaPlayer != null) {
			mediaPlayer.setOnErrorListener(errorListener);
		}
	}

	public void play(PlayerListener playerListener, CastItem castItem,
			Surface surface, MediaPlayer.OnPreparedListener preparedListener,
			MediaPlayer.OnCompletionListener completeListener) throws IOException {
		// Releasing first makes the previous listener receive onDetach before the new player and
		// the new listener replace them.
		release();
		final ShareHelper dataHelper = ShareHelper.getInstance(context
				.getApplicationContext());
		callback = playerListener;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setSurface(surface);
		try {
			String audioUrl = castItem.url;
			HttpUrl audioHttpUrl = HttpUrl
					.parse(audioUrl);
			// The URL is rebuilt from its scheme, host, port, path and query so that fillParams
			// can append the common parameters after the existing query.
			HttpUrl.Builder urlBuilder = new HttpUrl.Builder().scheme(
					audioHttpUrl.scheme()).host(audioHttpUrl.host())
					.port(audioHttpUrl.port())
					.encodedPath(audioHttpUrl.encodedPath()).encodedQuery(audioHttpUrl.encodedQuery());
			dataHelper.fillParams(urlBuilder);
			mediaPlayer.setDataSource(urlBuilder.build().toString());
		} catch (Exception e) {
			// If parsing or rebuilding the URL throws, the raw URL is used without the extra
			// parameters.
			mediaPlayer.setDataSource(castItem.url);
			Timber.e(e, e.toString());
		}
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.prepareAsync();
		playerListener.onAttach(mediaPlayer);
		if (preparedListener != null) {
			mediaPlayer.setOnPreparedListener(preparedListener);
		}
		if (completeListener != null) {
			mediaPlayer.setOnCompletionListener(completeListener);
		}
	}

	public int getDuration() {
		int duration = -1;
		if (mediaPlayer != null) {
			duration = mediaPlayer.getDuration();
		}
		return duration;
	}

	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	public void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public boolean isPlaying() {
		boolean result = false;
		if (mediaPlayer != null) {
			result = mediaPlayer.isPlaying();
		}
		return result;
	}

	/**
	 * 释放播放器
	 */
	public void release() {
		if (callback != null) {
			// onDetach runs before release, while the player it receives is still usable.
			callback.onDetach(mediaPlayer);
			callback = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			Timber.d("release media player complete");
		}
	}
}
