/*
 * Shows one image in detail. On a first creation it reads the serialized ImageItem from the intent
 * and adds an ImageDetailFragment to the content area, with the up arrow enabled.
 */
package org.syroto.daily;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.syroto.daily.fragment.ImageDetailFragment;
import org.syroto.daily.model.ImageItem;

/**
 * Hosts ImageDetailFragment for the "item" extra; the fragment handles up navigation.
 */
public class ImageDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Guarded so that a recreated activity does not add a second fragment over the restored
        // one.
        if (savedInstanceState == null) {
            ImageItem item = (ImageItem) getIntent().getSerializableExtra("item");
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ImageDetailFragment.newInstance(item)).commit();
        }
    }
}
