/*
 * Starts MainActivity and checks that it has three tabs, the first labelled section_casts, and
 * that a CastTabFragment is among its fragments and added.
 */
package org.syroto.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.syroto.daily.fragment.CastTabFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithThreeSectionsAndTheCastTabs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Screen.settle(200);

        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.section_casts), tabs.getTabAt(0).getText());
        boolean castTabs = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The flag is OR-ed over every fragment, so any one added CastTabFragment is enough.
            castTabs |= fragment instanceof CastTabFragment && fragment.isAdded();
        }
        assertTrue(castTabs);
        // The whole lifecycle is run so the activity is torn down before the next test.
        controller.pause().stop().destroy();
    }
}
