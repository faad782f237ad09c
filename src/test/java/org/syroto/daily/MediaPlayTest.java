/*
 * Tests inline playback of casts in feed rows through VideoPlayer: the URL handed to the media
 * player, the controller's show, hide, pause and seek, release when a row scrolls away, a cast of
 * zero length, and the position carried to fullscreen and cast detail. setUp starts the server and
 * installs a media info provider that records each DataSource and reports a fixed length, before
 * MainActivity starts. Playback starts only after surfaceReady plays the host's surface callback,
 * and time moves only as the main looper is idled.
 */
package org.syroto.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.syroto.daily.fragment.CastListFragment;
import org.syroto.daily.fragment.FeedAdapter;
import org.syroto.daily.model.CastItem;
import org.syroto.daily.server.DailyApiServer;
import org.syroto.daily.share.VideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayTest {
    private DailyApiServer server;
    private ActivityController<MainActivity> main;
    private RecyclerView feed;
    /**
     * The last data source given to the provider; its URL string is read by reflection.
     */
    private DataSource played;

    @Before
    public void setUp() throws Exception {
        server = Screen.server();
        // every cast plays for 1:02:05 on the host's media player, which keeps its data source
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played = source;
            // 3725000 ms is 1:02:05; the second argument is the preparation delay, here none.
            return new MediaInfo(3725000, 0);
        });
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        server.stop();
    }

    private static VideoPlayer player() {
        // Every assertion reads the player through this call, and positions read after a screen
        // change are expected to match.
        return VideoPlayer.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void idleFor(long millis) {
        // Advances the looper clock, running delayed work such as the controller's hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the host does once the player's TextureView has its surface; then the player prepares. */
    private static void surfaceReady(View player) {
        TextureView texture = player.findViewById(R.id.texture_video_view);
        // Calls the view's listener directly with a new SurfaceTexture, as the host would once the
        // surface exists.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(View button) {
        // The resource id the button's drawable was created from.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    /** Taps the thumbnail of the first cast row of the first category (c1-12), and the surface comes. */
    private View tapFirstRow() {
        // The fragment is polled until it exists, then its list is taken.
        feed = Screen.list(Screen.await(() -> Screen.fragment(main.get(), CastListFragment.class)));
        View row = MediaRows.firstRow(feed);
        row.findViewById(R.id.thumbnailView).performClick();
        surfaceReady(row);
        return row;
    }

    /** Taps the first cast row, which then plays. */
    private View playFirstRow() {
        View row = tapFirstRow();
        assertTrue(player().isPlaying());
        return row;
    }

    @Test
    public void castRowPlaysInlineWithControllerPauseSeekAndReleasesWhenRecycled() throws Exception {
        View row = playFirstRow();
        // the item's own URL on the stand-in's host and port, with the common parameters after it
        String item = ((FeedAdapter) feed.getAdapter()).getItem(0).url;
        // DataSource keeps the string in a private field, so it is read by reflection.
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        assertTrue(item.startsWith(server.baseUrl()));
        String url = (String) source.get(played);
        // The package parameter sits between other parameters, hence the & on both sides.
        assertTrue(url.startsWith(item + "?") && url.contains("&package=org.syroto.daily&"));
        View controls = row.findViewById(R.id.exo_controller_frame), pause = row.findViewById(R.id.exo_pause);
        assertTrue(row.findViewById(R.id.exo_player_frame).isShown());
        assertFalse(row.findViewById(R.id.exo_play_button).isShown());
        assertTrue(controls.isShown());
        // Five seconds with no touch hide the controller.
        idleFor(5000);
        assertFalse(controls.isShown());

        // Pausing shows the controller again and switches the button to the play icon; a second
        // tap resumes.
        pause.performClick();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play_white, icon(pause));
        assertTrue(controls.isShown());
        pause.performClick();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_pause_white, icon(pause));

        SeekBar seek = row.findViewById(R.id.exo_progress);
        // a D-pad step moves the bar 50 of 1000, and the player follows
        int target = 3725 * (seek.getProgress() + seek.getKeyProgressIncrement());
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        // The bar runs 0 to 1000 over 3725000 ms, so one unit is 3725 ms; from progress 0 a step
        // of 50 would give 186250 ms, shown as 03:06.
        assertEquals(target, player().getCurrentPosition());
        assertEquals(String.format("%02d:%02d", target / 60000, target / 1000 % 60),
                ((TextView) row.findViewById(R.id.exo_position)).getText().toString());

        // Scrolling the row far off recycles it; the player is released, so its position reads -1
        // and the row's play button is back.
        feed.scrollBy(0, 10000);
        assertEquals(-1, player().getCurrentPosition());
        assertEquals(View.VISIBLE, row.findViewById(R.id.exo_play_button).getVisibility());
    }

    /** A cast whose length the player gives as 0 (unknown) starts without a fault; the host's player ends it at once. */
    @Test
    public void castOfUnknownLengthStarts() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(0, 0));
        View row = tapFirstRow();
        // With a length of 0 the bar stays at 0 and the row returns to its idle state with the
        // play button.
        assertEquals(0, ((SeekBar) row.findViewById(R.id.exo_progress)).getProgress());
        assertEquals(View.VISIBLE, row.findViewById(R.id.exo_play_button).getVisibility());
    }

    /** Starts the screen the intent names and lets it play, after its fragment's one-second delay. */
    private static <T extends Activity> ActivityController<T> play(Class<T> type, Intent intent) {
        // The intent must name this screen, or a different activity would be built from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        idleFor(1000);
        // video_play_controller is the view that holds this screen's texture.
        surfaceReady(screen.get().findViewById(R.id.video_play_controller));
        assertTrue(player().isPlaying());
        return screen;
    }

    @Test
    public void fullscreenAndCastDetailContinueAtThePosition() throws Exception {
        MainActivity activity = main.get();
        View row = playFirstRow();
        idleFor(3000);
        int position = player().getCurrentPosition();
        // Three seconds of looper time have played, so the position is at least 3000 ms.
        assertTrue(position >= 3000);
        row.findViewById(R.id.exo_fullscreen).performClick();
        Intent fullscreen = shadowOf(activity).getNextStartedActivity();
        // The actions area opens cast detail.
        row.findViewById(R.id.actionsLayout).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        for (Intent intent : new Intent[] { fullscreen, detail }) {
            assertEquals("c1-12", ((CastItem) intent.getSerializableExtra("item")).id);
            // Both intents carry the item and the position; -1 marks a missing extra.
            assertEquals(position, intent.getIntExtra("position", -1));
        }

        ActivityController<FullscreenPlayerActivity> player = play(FullscreenPlayerActivity.class, fullscreen);
        // Fullscreen resumes at the position it was handed.
        assertEquals(position, player().getCurrentPosition());
        View exit = player.get().findViewById(R.id.exo_fullscreen);
        assertEquals(R.drawable.fullscreen_exit, icon(exit));
        exit.performClick();
        // The exit button finishes the fullscreen screen.
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();

        ActivityController<CastDetailActivity> cast = play(CastDetailActivity.class, detail);
        assertEquals(position, player().getCurrentPosition());
        cast.pause().stop().destroy();
    }
}
