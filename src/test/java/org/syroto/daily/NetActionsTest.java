package org.syroto.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.syroto.daily.Screen.*;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/** A vote from a cast row, and a player error of a cast row, reach the stand-in. */
public class NetActionsTest extends NetCase {

    /** The thumb-up count of a row counts once on the server; a second tap only toasts. */
    @Test
    public void aVoteReachesTheServerOnce() {
        RecyclerView list = list(firstCastFeed());
        int before = server.thumbUp("cast", "c1-12");
        TextView up = row(list, 0, R.id.likeCountView);
        up.performClick();
        await(() -> server.thumbUp("cast", "c1-12") > before);
        assertEquals(String.valueOf(before + 1), up.getText().toString());
        up.performClick();
        assertToast(R.string.msg_already_voted_up);
        Screen.settle(300);
        assertEquals(before + 1, server.thumbUp("cast", "c1-12"));
    }

    /** When the row's player fails, ReportTask's report reaches the stand-in, which checks its checkStr. */
    @Test
    public void aPlayerErrorIsReported() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            MediaInfo info = new MediaInfo(5000, 0);
            info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        });
        RecyclerView list = list(firstCastFeed());
        row(list, 0, R.id.thumbnailView).performClick();
        TextureView texture = row(list, 0, R.id.texture_video_view);
        // the host gives the texture its surface
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // plays into the error
        await(() -> !server.reports().isEmpty());
        assertEquals(1, server.reports().size());
        assertTrue(server.reports().get(0).contains("\"id\":\"c1-12\""));
    }
}
