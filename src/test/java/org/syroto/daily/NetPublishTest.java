package org.syroto.daily;

import static java.util.Arrays.asList;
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
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.syroto.daily.fragment.BaseFeedFragment;
import org.syroto.daily.fragment.CastListFragment;
import org.syroto.daily.fragment.FeedAdapter;
import org.syroto.daily.fragment.ImageListFragment;

/** A photo or video picked from a feed's chooser is published and shows in that feed. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetPublishTest extends NetCase {

    @Test
    public void aPhotoIsPublishedAndShowsInTheImageFeed() throws Exception {
        ImageListFragment feed = imageFeed();
        File photo = new File(feed.getActivity().getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            frame(Color.RED).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        fab(feed);
        publish(feed, new Intent().setData(Uri.fromFile(photo)), "image");
        TextView title = row(list(feed), 0, R.id.date);
        TextView former = row(list(feed), 1, R.id.date);
        assertEquals("Fresh from the test", title.getText().toString());
        assertEquals("Golden picture 12", former.getText().toString());
        // the photo went up as the JPEG it was compressed to
        URL uploaded = new URL(((FeedAdapter) list(feed).getAdapter()).getItem(0).url);
        assertEquals("image/jpeg", uploaded.openConnection().getContentType());
    }

    @Test
    public void aVideoIsPublishedAndShowsInTheCastFeed() throws Exception {
        CastListFragment feed = firstCastFeed();
        // the camera writes the clip where the chooser asked it to, and answers without data
        File video = new File(fab(feed).getPath());
        try (OutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        // the host's decoder: size, length and the middle frame of the clip
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, frame(Color.BLUE));
        publish(feed, new Intent(), "cast");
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

    /** Taps the feed's fab; returns where the chooser's camera is to write. */
    private static Uri fab(BaseFeedFragment feed) {
        feed.getView().findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(feed.getActivity()).peekNextStartedActivityForResult().intent;
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /**
     * The fab's chooser answers; a title, publish; then the feed reloads with the new item on top,
     * without a pull.
     */
    private void publish(BaseFeedFragment feed, Intent answer, String cat) {
        Activity main = feed.getActivity();
        int before = server.itemCount(cat);
        List<String> notices = notices(list(feed).getAdapter());
        ShadowActivity chooser = shadowOf(main);
        chooser.receiveResult(chooser.getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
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
        assertEquals(asList("inserted 0+1"), notices);
    }
}
