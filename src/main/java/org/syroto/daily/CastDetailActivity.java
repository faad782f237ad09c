/*
 * Opens the media player for one cast. On a first creation it reads the serialized item and the
 * starting row from the intent and adds a VideoPlayFragment over the content area.
 * FullscreenPlayerActivity reuses this screen unchanged.
 */
package org.syroto.daily;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.syroto.daily.fragment.VideoPlayFragment;
import org.syroto.daily.model.CastItem;

/**
 * Plays the "item" extra from the "position" extra (0 when absent) in VideoPlayFragment.
 */
public class CastDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, because the fragment manager restores the fragment it already
        // added; adding it again would stack a second player.
        if (savedInstanceState == null) {
            CastItem item = (CastItem) getIntent().getSerializableExtra("item");
            int position = getIntent().getIntExtra("position", 0);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, VideoPlayFragment.newInstance(item, position)).commit();
        }
    }
}
