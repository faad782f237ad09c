/*
 * Plays a bound CastItem inside a RelativeLayout, drawing the shared VideoPlayer onto a
 * TextureView and overlaying a controller with a seek bar, time labels and pause and fullscreen
 * buttons. The required order is inflation, then bind with an item and activity, then play. The
 * views move from idle (play button and spinner showing) to loading (player frame shown) to
 * playing (spinner hidden, controller shown), and back to idle on completion, detach or a failed
 * start. A VideoProgressHandler receives messages 1 and 2, which showController queues and the
 * hide and reset paths remove. release frees the player obtained in startPlayback.
 */
package org.syroto.daily.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.okhttp.HttpUrl;
import timber.log.Timber;

import org.syroto.daily.FullscreenPlayerActivity;
import org.syroto.daily.R;
import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.model.CastItem;
import org.syroto.daily.share.PlayerListener;
import org.syroto.daily.share.VideoPlayer;
import org.syroto.daily.task.ReportTask;

import java.io.IOException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VideoPlayController extends RelativeLayout {


    private final int progressIntervalMs = 1000;

    private TextureView textureView;
    ImageButton playButton;
    FrameLayout playerFrame;
    ProgressBar progressBar;
    FrameLayout controllerFrame;
    SeekBar seekBar;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch of the seek bar.
     */
    boolean seeking = false;
    TextView currentTimeView;
    TextView durationView;

    /**
     * Set only by setFullscreen; the fullscreen button reads it to choose between opening
     * FullscreenPlayerActivity and finishing the current activity.
     */
    boolean fullscreen = false;
    private ImageButton fullscreenButton;
    private ImageButton pauseButton;

    /**
     * timeFormatter writes into this builder, so formatTime must clear it before each use.
     */
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;
    CastItem item;
    Activity activity;
    /**
     * Created in onFinishInflate as a VideoProgressHandler holding this view; messages 1 and 2 are
     * the only ones this class sends or removes.
     */
    Handler handler = null;
    /**
     * Assigned only in startPlayback and cleared by release; the other methods call
     * VideoPlayer.getInstance directly instead of reading this field.
     */
    private VideoPlayer player;


    public VideoPlayController(Context context) {
        this(context, null);
    }

    public VideoPlayController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Handed to the player on every play; onAttach shows the player frame, and onDetach returns
     * the view to idle the same way onPlaybackComplete does.
     */
    private PlayerListener playbackListener = new PlayerListener() {
        @Override
        public void onAttach(MediaPlayer player) {
            showPlayerView();
        }

        @Override
        public void onDetach(MediaPlayer player) {
            Timber.d("reset[playButton=%s,playerFrameLayout=%s,progressBar=%s,controllerFrameLayout=%s]",
                    playButton.getVisibility() == VISIBLE,
                    playerFrame.getVisibility() == VISIBLE,
                    progressBar.getVisibility() == VISIBLE,
                    controllerFrame.getVisibility() == VISIBLE);
            // Pending message 2 is dropped first so it is not delivered after the view has gone
            // back to idle.
            handler.removeMessages(2);
            controllerFrame.setVisibility(View.GONE);
            playerFrame.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * This is the listener play passes to startPlayback; inside startPlayback, the parameter of
     * the same name shadows this field.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Timber.d("onCompletion[item=%s]", item);
            onPlaybackComplete();
        }
    };

    /**
     * Uses the shared VideoPlayer instance. An IOException from play is logged and the view goes
     * back to its idle state; the error and buffering listeners are then never set.
     */
    final void startPlayback(final CastItem item,
                             SurfaceTexture st,
                             MediaPlayer.OnPreparedListener preparedListener,
                             MediaPlayer.OnCompletionListener completionListener) {
        // Kept in the field so that release can free this player later.
        player = VideoPlayer.getInstance(getContext());
        try {
            // Each call wraps the TextureView's SurfaceTexture in a new Surface.
            player.play(playbackListener, item, new Surface(st), preparedListener, completionListener);
            player.setBufferingListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Buffer percent maps onto the seek bar's 0..1000 scale, e.g. 45 becomes 450.
                    seekBar.setSecondaryProgress(percent * 1000 / 100);
                }
            });
            player.setErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The report URL keeps the configured scheme, host, port, path and query, then
                    // gets id and cat parameters for this item.
                    HttpUrl url = HttpUrl.parse(ApiConfig.getInstance().getReportUrl());
                    HttpUrl.Builder requestBuilder = new HttpUrl.Builder();
                    requestBuilder.scheme(url.scheme())
                            .host(url.host())
                            .port(url.port())
                            .encodedPath(url.encodedPath())
                            .encodedQuery(url.encodedQuery());
                    requestBuilder.addQueryParameter("id", item.id);
                    requestBuilder.addQueryParameter("cat", item.getCategory());
                    // The task receives the activity, the item's id and title and both error
                    // codes, and runs against the built URL.
                    ReportTask reportTask = new ReportTask(activity,
                            item.id, item.title,
                            what, extra);
                    reportTask.execute(requestBuilder.build());
                    // what carries the general error kind, such as MEDIA_ERROR_UNKNOWN or
                    // MEDIA_ERROR_SERVER_DIED.
                    handlePlayerError(what);
                    // IO, malformed, unsupported and timed-out errors come as the extra code.
                    handlePlayerError(extra);
                    // Returning false marks the error as unhandled, and by the MediaPlayer
                    // contract that makes it call its completion listener next.
                    return false;
                }
            });
        } catch (IOException e) {
            Timber.e(e, e.toString());
            // A failed start returns the view to idle so that the play button can be tapped again.
            onPlaybackComplete();
        }
    }

    /**
     * Only logs: each known MediaPlayer error code gets a debug message, and any other value, zero
     * included, is ignored.
     */
    final void handlePlayerError(int what) {
        if (what == MediaPlayer.MEDIA_ERROR_IO) {
            Timber.d("TextureVideoView error. File or network related operation errors.");
        } else if (what == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            Timber.d("TextureVideoView error. Bitstream is not conforming to the related coding standard or file spec.");
        } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            Timber.d("TextureVideoView error. Media server died. In this case, the application must release the" +
                    " MediaPlayer object and instantiate a new one.");
        } else if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            Timber.d("TextureVideoView error. Some operation takes too long to complete, usually more than 3-5 seconds.");
        } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            Timber.d("TextureVideoView error. Unspecified media player error.");
        } else if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            Timber.d("TextureVideoView error. Bitstream is conforming to the related coding standard or file spec, but the" +
                    " media framework does not support the feature.");
        } else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
            Timber.d("TextureVideoView error. The video is streamed and its container is not valid for progressive playback " +
                    "i.e the video's index (e.g moov atom) is not at the start of the file.");
        }
    }

    /**
     * Drops the milliseconds and prints h:mm:ss once an hour is reached, else mm:ss; e.g. 3725000
     * ms gives 3725 s, which is 1:02:05, and 65000 gives 01:05.
     */
    final String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends to the shared builder, so without this reset each result would
        // also contain all the earlier ones.
        timeBuilder.setLength(0);
        return hours > 0 ? timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                .toString() : timeFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public void play() {
        // Starts from the beginning, since the prepared listener only seeks for a pos above zero.
        play(0);
    }

    /**
     * Requires bind first. A pos of zero or less, or one at or past the duration, plays from the
     * start.
     */
    public void play(final int pos) {
        if (item == null || activity == null) {
            Timber.e("please call bind(DailyCast,Activity) first");
            return;
        }
        // Leaves the spinner visible; onPlayerStart hides it once the player is prepared.
        showPlayerView();
        // Starts playback once prepared and jumps to the requested position
        MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Timber.d("onPrepared[item=%s]", item);
                // start runs before seekTo, so playback begins and then jumps; onPlayerStart shows
                // the controller at the same time.
                mp.start();
                onPlayerStart();
                if(pos > 0 && pos < mp.getDuration()) {
                    mp.seekTo(pos);
                }
            }
        };
        // getSurfaceTexture returns null until the TextureView's surface is available; in that
        // case playback is handed to PreparedSurfaceListener along with this view and
        // preparedListener.
        SurfaceTexture st = textureView.getSurfaceTexture();
        if (st != null) {
            startPlayback(item, st, preparedListener, completionListener);
        } else {
            textureView.setSurfaceTextureListener(new PreparedSurfaceListener(this, preparedListener));
        }

        // Category, vid and title of the bound item go with the "play_cast" call below, which runs
        // right away, before the player is prepared.
        Map<String, String> props = new HashMap<>();
        props.put("category", item.getCategory());
        props.put("vid", item.id);
        props.put("title", item.title);
        com.umeng.a.b_2.a(activity, "play_cast", props);

    }

    final void showPlayerView() {
        Timber.d("onLoad[playButton=%s,playerFrameLayout=%s,progressBar=%s,controllerFrameLayout=%s]",
                playButton.getVisibility() == VISIBLE,
                playerFrame.getVisibility() == VISIBLE,
                progressBar.getVisibility() == VISIBLE,
                controllerFrame.getVisibility() == VISIBLE);
        // Loading state: the play button is hidden and the player frame shown, while the spinner
        // is left as it is.
        playButton.setVisibility(View.GONE);
        playerFrame.setVisibility(View.VISIBLE);
    }

    final void onPlayerStart() {
        Timber.d("onStart[playButton=%s,playerFrameLayout=%s,progressBar=%s,controllerFrameLayout=%s]",
                playButton.getVisibility() == VISIBLE,
                playerFrame.getVisibility() == VISIBLE,
                progressBar.getVisibility() == VISIBLE,
                controllerFrame.getVisibility() == VISIBLE);
        // Playing state: the spinner is hidden and the controller shown.
        progressBar.setVisibility(View.GONE);
        showController();
    }

    final void showController() {
        Timber.d("onShowController[playButton=%s,playerFrameLayout=%s,progressBar=%s,controllerFrameLayout=%s]",
                playButton.getVisibility() == VISIBLE,
                playerFrame.getVisibility() == VISIBLE,
                progressBar.getVisibility() == VISIBLE,
                controllerFrame.getVisibility() == VISIBLE);
        controllerFrame.setVisibility(View.VISIBLE);
        // Progress and the pause icon are refreshed at once, before any handler message runs.
        updateProgress();
        updatePauseIcon();
        // Message 2 goes out right away, while message 1 is removed and re-sent with a 5000 ms
        // delay, so each call restarts that wait instead of queuing another copy.
        handler.sendEmptyMessage(2);
        handler.removeMessages(1);
        Message msg = handler.obtainMessage(1);
        handler.sendMessageDelayed(msg, 5000);
    }


    final void hideController() {
        Timber.d("onHideController[playButton=%s,playerFrameLayout=%s,progressBar=%s,controllerFrameLayout=%s]",
                playButton.getVisibility() == VISIBLE,
                playerFrame.getVisibility() == VISIBLE,
                progressBar.getVisibility() == VISIBLE,
                controllerFrame.getVisibility() == VISIBLE);
        // Both pending messages are removed so that neither is delivered after the controller is
        // hidden.
        handler.removeMessages(1);
        handler.removeMessages(2);
        controllerFrame.setVisibility(View.GONE);
    }

    /**
     * Does the same reset as onDetach: it cancels message 2 and returns to idle with the play
     * button and spinner showing.
     */
    final void onPlaybackComplete() {
        Timber.d("onComplete[playButton=%s,playerFrameLayout=%s,progressBar=%s,controllerFrameLayout=%s]",
                playButton.getVisibility() == VISIBLE,
                playerFrame.getVisibility() == VISIBLE,
                progressBar.getVisibility() == VISIBLE,
                controllerFrame.getVisibility() == VISIBLE);
        handler.removeMessages(2);
        controllerFrame.setVisibility(View.GONE);
        playerFrame.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * An IllegalStateException from the player is logged and leaves the icon unchanged.
     */
    private void updatePauseIcon() {
        try {
            VideoPlayer player = VideoPlayer.getInstance(getContext());
            if (player.isPlaying()) {
                pauseButton.setImageResource(R.drawable.ic_pause_white);
            } else {
                pauseButton.setImageResource(R.drawable.ic_play_white);
            }
        } catch (IllegalStateException e) {
            Timber.e(e, e.toString());
        }
    }

    /**
     * Returns the current position in ms, or 0 when the player throws IllegalStateException, and
     * refreshes the seek bar and time labels on the way.
     */
    final int updateProgress() {
        int progress = 0;
        try {
            VideoPlayer player = VideoPlayer.getInstance(getContext());
            progress = player.getCurrentPosition();
            // The scaling below uses long so that 1000 times the position cannot overflow int,
            // e.g. 30000 of 120000 ms gives 250.
            int duration = player.getDuration();
            // The seek bar is scaled to 0..1000, and stays at 0 while the length is unknown (0)
            seekBar.setProgress(duration > 0 ? (int) (1000L * progress / duration) : 0);
            currentTimeView.setText(formatTime(progress));
            // The right label shows the time left, e.g. a duration of 120000 and a position of
            // 30000 give 01:30.
            durationView.setText(formatTime(duration - progress));
        } catch (IllegalStateException e) {
            Timber.e(e, e.toString());
            progress = 0;
        }
        return progress;
    }

    /**
     * Any Exception is caught and logged; if pause or start throws, the icon is not refreshed.
     */
    final void togglePlayPause() {
        try {
            VideoPlayer player = VideoPlayer.getInstance(getContext());
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            updatePauseIcon();
        } catch (Exception e) {
            Timber.e(e, e.toString());
        }
    }

    private View.OnClickListener pauseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Toggles first, so that showController then draws the new icon and restarts the 5000
            // ms wait.
            togglePlayPause();
            showController();
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            showController();
            // showController has just queued messages 1 and 2; removing them after it undoes that,
            // so these lines must stay in this order.
            handler.removeMessages(1);
            handler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // updateProgress also sets the bar from code and lands here; without this check every
            // refresh would seek the player.
            if (!fromUser) {
                return;
            }

            VideoPlayer player = VideoPlayer.getInstance(getContext());
            int duration = player.getDuration();
            // Maps the 0..1000 bar back to ms, e.g. 250 on a 120000 ms video gives 30000; the long
            // cast avoids int overflow.
            int newposition = (int) (duration * (long) progress / 1000);
            player.seekTo(newposition);
            currentTimeView.setText(formatTime(newposition));
            durationView.setText(formatTime(duration - newposition));
            // showController also runs updateProgress, which reads the position from the player
            // again after the seek.
            showController();
        }
    };

    /**
     * All child views and the handler are created here, so bind, play and setFullscreen must be
     * called after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is inflated into this view itself, so the ids below are looked up among its
        // own children.
        LayoutInflater.from(getContext()).inflate(R.layout.video_play_layout, this);
        playButton = (ImageButton) findViewById(R.id.exo_play_button);
        playerFrame = (FrameLayout) findViewById(R.id.exo_player_frame);
        textureView = (TextureView) findViewById(R.id.texture_video_view);
        progressBar = (ProgressBar) findViewById(R.id.play_progress_circular);
        pauseButton = (ImageButton) findViewById(R.id.exo_pause);
        pauseButton.setOnClickListener(pauseClickListener);

        seekBar = (SeekBar) findViewById(R.id.exo_progress);
        // A max of 1000 matches the scale used by updateProgress, onBufferingUpdate and
        // onProgressChanged.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        controllerFrame = (FrameLayout) findViewById(R.id.exo_controller_frame);
        currentTimeView = (TextView) findViewById(R.id.exo_position);
        durationView = (TextView) findViewById(R.id.exo_duration);
        fullscreenButton = (ImageButton) findViewById(R.id.exo_fullscreen);
        timeBuilder = new StringBuilder();
        // Uses the default locale and writes into timeBuilder, which formatTime clears on every
        // call.
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        handler = new VideoProgressHandler(this);
        // Tapping the video shows the controller and restarts its 5000 ms message.
        textureView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showController();
            }
        });
    }

    /**
     * Stores the item and activity that play and the fullscreen button rely on; the play button
     * gets its listener only here, so before bind a tap on it does nothing.
     */
    public void bind(final CastItem item, final Activity activity) {
        this.item = item;
        this.activity = activity;
        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Timber.d("onPlayClick[item=%s]", item);
                play();
            }
        });

        fullscreenButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!fullscreen) {
                    // Entering fullscreen passes the item and the shared player's current position
                    // as the "item" and "position" extras.
                    Intent intent = new Intent(VideoPlayController.this.activity, FullscreenPlayerActivity.class);
                    intent.putExtra("item", VideoPlayController.this.item);
                    intent.putExtra("position", VideoPlayer.getInstance(getContext()).getCurrentPosition());
                    VideoPlayController.this.activity.startActivity(intent);
                } else {
                    // When this view is already fullscreen, finishing its activity is how it
                    // leaves fullscreen.
                    VideoPlayController.this.activity.finish();
                }
            }
        });
    }

    /**
     * Changes only the flag and the icon; the fullscreen button's listener reads the flag each
     * time it is tapped.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (this.fullscreen) {
            fullscreenButton.setImageResource(R.drawable.fullscreen_exit);
        } else {
            fullscreenButton.setImageResource(R.drawable.fullscreen_enter);
        }
    }

    /**
     * Does nothing if startPlayback never ran or release was already called; afterwards player
     * stays null until the next startPlayback.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
            Timber.d("release video player complete");
        }
    }

}
