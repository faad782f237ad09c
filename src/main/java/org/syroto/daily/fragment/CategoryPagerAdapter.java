package org.syroto.daily.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import org.syroto.daily.model.Category;

/**
 * One CastListFragment per category, titled with the category's name. A state adapter, so a new
 * adapter with other categories on the same pager makes new fragments instead of reusing old ones.
 */
public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Category> categories;

    public CategoryPagerAdapter(Fragment fragment, FragmentManager fm, List<Category> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        return CastListFragment.newInstance(categories.get(position));
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).name;
    }
}
