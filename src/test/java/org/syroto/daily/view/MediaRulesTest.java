/*
 * Checks VideoPlayController.formatTime, which takes milliseconds, on a controller inflated from
 * fragment_video_play.
 */
package org.syroto.daily.view;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.syroto.daily.R;

@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    @Test
    public void formatTimeShowsMinutesAndSecondsAndHoursOnlyFromAnHour() {
        VideoPlayController player = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.fragment_video_play, null).findViewById(R.id.video_play_controller);
        // 59999 ms truncates to 59 s, not 01:00. 3600000 is the first value with hours, and
        // 3725000 gives 1:02:05 with the hour unpadded.
        assertEquals("00:59", player.formatTime(59999));
        assertEquals("59:59", player.formatTime(3599999));
        assertEquals("1:00:00", player.formatTime(3600000));
        assertEquals("1:02:05", player.formatTime(3725000));
    }
}
