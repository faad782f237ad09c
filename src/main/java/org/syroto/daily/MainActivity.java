/*
 * Shows a tabbed pager for casts, images and favorites, plus a search container that takes their
 * place while search results are on the fragment back stack. A search intent pushes a result
 * fragment onto the back stack, whether it started the activity or arrived later through
 * onNewIntent. A back-stack listener then hides the tabs, and popping the last entry shows them
 * again. Page count and titles come from one array.
 */
package org.syroto.daily;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.syroto.daily.fragment.CastListFragment2;
import org.syroto.daily.fragment.CastTabFragment;
import org.syroto.daily.fragment.FavoriteListFragment;
import org.syroto.daily.fragment.ImageListFragment;

/**
 * Tabs for casts, images and favorites. As the searchable activity it shows CastListFragment2 for
 * an ACTION_SEARCH intent instead of the tabs, until back.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The order matches the switch in getItem: index 0 is casts, 1 is images, 2 is favorites. The
     * array's length is the page count.
     */
    private static final int[] SECTION_TITLES = {
            R.string.section_casts, R.string.section_images, R.string.section_favorites};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = (ViewPager) findViewById(R.id.main_pager);
        viewPager.setAdapter(new SectionsAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(viewPager);
        // Search results sit on the back stack; the tabs show again when it is empty.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showTabs(getSupportFragmentManager().getBackStackEntryCount() == 0);
            }
        });
        // Sets the first visibility here, because the listener fires only on later changes. After
        // a recreation with a restored search entry, the count is above zero and the tabs stay
        // hidden.
        showTabs(getSupportFragmentManager().getBackStackEntryCount() == 0);
        // On recreation the restored back stack already holds any search, so the intent is not
        // applied a second time.
        if (savedInstanceState == null) {
            showSearch(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current, so later reads see this search rather than the one that
        // launched the activity.
        setIntent(intent);
        showSearch(intent);
    }

    private void showSearch(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Each search replaces the shown results but adds its own back-stack entry, so back
            // steps through earlier searches before the tabs return.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_container, CastListFragment2.newInstance(intent.getStringExtra(SearchManager.QUERY)))
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void showTabs(boolean tabs) {
        findViewById(R.id.main_tabs).setVisibility(tabs ? View.VISIBLE : View.GONE);
        findViewById(R.id.main_pager).setVisibility(tabs ? View.VISIBLE : View.GONE);
        findViewById(R.id.search_container).setVisibility(tabs ? View.GONE : View.VISIBLE);
    }

    private class SectionsAdapter extends FragmentPagerAdapter {

        SectionsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return CastTabFragment.newInstance();
                case 1:
                    return ImageListFragment.newInstance();
                // Any position past 1 gives favorites; getCount limits positions to 0, 1 and 2.
                default:
                    return FavoriteListFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return SECTION_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(SECTION_TITLES[position]);
        }
    }
}
