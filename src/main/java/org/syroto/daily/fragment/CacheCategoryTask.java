/*
 * Off the main thread, it reads the saved my and other category lists from the default
 * preferences, using empty lists when unset. CastTabFragment.mergeCategories then changes them in
 * place against the online list, and both are written back. On the main thread it gives the
 * fragment's pager a CategoryPagerAdapter of the my list and binds the tab layout to that pager.
 */
package org.syroto.daily.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.syroto.daily.model.Category;
import org.syroto.daily.share.ShareHelper;

/**
 * Merges the saved my/other categories with the online ones, saves both lists back and shows the
 * my ones as the fragment's tabs.
 */
class CacheCategoryTask extends AsyncTask<Void, Void, List<Category>> {

    private final CastTabFragment fragment;
    private final List<Category> online;

    CacheCategoryTask(CastTabFragment fragment, List<Category> online) {
        this.fragment = fragment;
        this.online = online;
    }

    @Override
    protected List<Category> doInBackground(Void... params) {
        // Returns null so that onPostExecute skips its work, since the fragment may have left its
        // activity before the task ran.
        if (fragment.getActivity() == null || fragment.isDetached()) return null;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        List<Category> my = ShareHelper.gson.fromJson(sp.getString("cast.category.my", "[]"),
                new TypeToken<List<Category>>() {}.getType());
        List<Category> other = ShareHelper.gson.fromJson(sp.getString("cast.category.other", "[]"),
                new TypeToken<List<Category>>() {}.getType());
        // Changes my and other in place, so the lists that are saved and returned are the merged
        // ones.
        fragment.mergeCategories(my, other, online);
        sp.edit().putString("cast.category.my", ShareHelper.gson.toJson(my))
                .putString("cast.category.other", ShareHelper.gson.toJson(other)).apply();
        return my;
    }

    @Override
    protected void onPostExecute(List<Category> my) {
        // Checked again because the fragment can detach while the background work runs.
        if (my == null || fragment.getActivity() == null || fragment.isDetached()) return;

        fragment.viewPager.setAdapter(new CategoryPagerAdapter(fragment, fragment.getChildFragmentManager(), my));
        fragment.tabLayout.setupWithViewPager(fragment.viewPager);
    }
}
