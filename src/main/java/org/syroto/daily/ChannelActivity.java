/*
 * Opens the channel editor. On a first creation it passes the two category JSON strings from the
 * intent to a ChannelFragment in the content area, with the action bar's up arrow shown.
 */
package org.syroto.daily;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.syroto.daily.fragment.ChannelFragment;

/**
 * Hosts ChannelFragment with the saved my/other category JSON; the fragment handles up navigation.
 */
public class ChannelActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs only on a first creation, because after recreation the restored fragment keeps its
        // own state.
        if (savedInstanceState == null) {
            String my = getIntent().getStringExtra("my_daily_cast_categories");
            String other = getIntent().getStringExtra("other_daily_cast_categories");
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ChannelFragment.newInstance(my, other)).commit();
        }
    }
}
