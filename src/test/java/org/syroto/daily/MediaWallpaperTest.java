package org.syroto.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.syroto.daily.fragment.ImageListFragment;
import org.syroto.daily.server.DailyApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaWallpaperShadow.class)
public class MediaWallpaperTest {
    private DailyApiServer server;
    private ActivityController<ImageDetailActivity> detail;

    @Before
    public void setUp() throws Exception {
        // The shadow's field is static and so outlives a test; clearing it keeps one test's bitmap
        // from passing another's checks.
        MediaWallpaperShadow.wallpaper = null;
        server = Screen.server();
        // the newest image of the feed (i12, 180x320) opens in its detail screen
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MediaRows.firstRow(Screen.list(Screen.await(() -> Screen.fragment(main.get(), ImageListFragment.class)))).findViewById(R.id.thumbnail).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is destroyed before the detail is built, so the detail is the only live
        // activity during the tests.
        main.pause().stop().destroy();
        detail = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup();
        // once the header image has loaded, the action bar's menu offers action_wallpaper
        assertTrue(Screen.await(() -> menu().findItem(R.id.action_wallpaper).isVisible()));
    }

    @After
    public void tearDown() {
        // wallpaperIsSetWhenTheScreenIsLeftMeanwhile destroys the detail itself, so it is not
        // destroyed a second time here.
        if (!detail.get().isDestroyed()) {
            detail.pause().stop().destroy();
        }
        server.stop();
    }

    private Menu menu() {
        return ((Toolbar) detail.get().findViewById(R.id.action_bar)).getMenu();
    }

    @Test
    public void loadedImageBecomesTheWallpaper() throws Exception {
        menu().performIdentifierAction(R.id.action_wallpaper, 0);
        // Waits until some toast has shown, then compares its text.
        Screen.await(ShadowToast::getTextOfLatestToast);
        assertEquals(detail.get().getString(R.string.wallpaper_changed), ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = MediaWallpaperShadow.wallpaper;
        // 180 by 320 is the size of i12, noted in setUp.
        assertEquals(180, wallpaper.getWidth());
        assertEquals(320, wallpaper.getHeight());
    }

    @Test
    public void wallpaperIsSetWhenTheScreenIsLeftMeanwhile() throws Exception {
        menu().performIdentifierAction(R.id.action_wallpaper, 0);
        // Destroying the screen right after the tap checks that the wallpaper is still set once
        // the screen is gone.
        detail.pause().stop().destroy();
        Screen.await(() -> MediaWallpaperShadow.wallpaper);
        assertEquals(180, MediaWallpaperShadow.wallpaper.getWidth());
    }

    @Test
    public void imageThatCannotBeLoadedAgainIsReported() throws Exception {
        // With the server stopped, loading the image for the wallpaper fails.
        server.stop();
        menu().performIdentifierAction(R.id.action_wallpaper, 0);
        Screen.await(ShadowToast::getTextOfLatestToast);
        assertEquals(detail.get().getString(R.string.change_wallpaper_failed), ShadowToast.getTextOfLatestToast());
        // A null bitmap shows that setBitmap was never called.
        assertNull(MediaWallpaperShadow.wallpaper);
    }
}
