/*
 * Runs MainActivity once through Robolectric against the local DailyApiServer. The server starts
 * and its URL is set as daily.api.url before the activity is built. After a fixed wait, the texts
 * under the decor view are printed and the view is drawn into a PNG. The server is stopped in
 * finally, even when drawing or writing fails.
 */
package org.syroto.daily;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.syroto.daily.server.DailyApiServer;

/**
 * The start command (see README), not a test: starts the daily API stand-in on 127.0.0.1,
 * launches MainActivity in Robolectric, prints what its first screen shows and saves a
 * screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to the console, so the app's own logging shows in the run.
        ShadowLog.stream = System.out;
        DailyApiServer server = Screen.server();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waits a fixed three seconds rather than for a condition, giving the first loads time
            // to finish.
            Screen.settle(3000);
            View root = activity.getWindow().getDecorView();
            System.out.println("== MainActivity shows: " + Screen.texts(root));
            // The bitmap takes the decor view's laid-out size; in NATIVE graphics mode, draw fills
            // it with real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory; FileOutputStream throws if target
            // does not exist.
            File file = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
