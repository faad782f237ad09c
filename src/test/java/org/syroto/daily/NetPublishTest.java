package org.syroto.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.syroto.daily.Screen.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.syroto.daily.fragment.BaseFeedFragment;
import org.syroto.daily.fragment.CastListFragment;
import org.syroto.daily.fragment.ImageListFragment;

/** J11: a photo or video picked from a feed's chooser is published and shows in that feed. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetPublishTest extends NetCase {

    @Test
    public void aPhotoIsPublishedAndShowsInTheImageFeed() throws Exception {
        ImageListFragment feed = imageFeed();
        File photo = new File(feed.getActivity().getCacheDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            frame(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        publish(feed, photo, "image");
        TextView title = row(list(feed), 0, R.id.date);
        TextView former = row(list(feed), 1, R.id.date);
        assertEquals("Fresh from the test", title.getText().toString());
        assertEquals("Golden picture 12", former.getText().toString());
    }

    @Test
    public void aVideoIsPublishedAndShowsInTheCastFeed() throws Exception {
        CastListFragment feed = firstCastFeed();
        File video = new File(feed.getActivity().getCacheDir(), "clip.mp4");
        try (OutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        // the host's decoder: size, length and the middle frame of the clip
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, frame(Color.BLUE));
        publish(feed, video, "cast");
        TextView title = row(list(feed), 0, R.id.titleView);
        TextView former = row(list(feed), 1, R.id.titleView);
        assertEquals("Fresh from the test", title.getText().toString());
        assertEquals("Live grandma", former.getText().toString());
    }

    private static Bitmap frame(int color) {
        Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * The fab's chooser answers with the file; a title, publish; then the feed reloads with the new
     * item on top, without a pull.
     */
    private void publish(BaseFeedFragment feed, File file, String cat) {
        Activity main = feed.getActivity();
        int before = server.itemCount(cat);
        feed.getView().findViewById(R.id.fab).performClick();
        ShadowActivity chooser = shadowOf(main);
        chooser.receiveResult(chooser.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        // as a device: the activity below a floating one is paused, not stopped, so its feeds stay registered
        controller(main).pause();
        PublishActivity publish = follow(main, PublishActivity.class);
        assertTrue(publish.getWindow().isFloating());
        ((EditText) publish.findViewById(R.id.publish_title)).setText("Fresh from the test");
        publish.findViewById(R.id.publish_button).performClick();
        await(publish::isFinishing);
        controller(main).resume();
        assertEquals(before + 1, server.itemCount(cat));
        await(() -> ids(feed).size() == 6);
        assertEquals("u1", ids(feed).get(0));
    }
}
