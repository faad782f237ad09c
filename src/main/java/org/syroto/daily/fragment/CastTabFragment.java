/*
 * Shows cast categories as tabs in a ViewPager, first from a JSON list stored in default
 * SharedPreferences and then from a network request. After the activity is created, a background
 * task reads the stored list, builds the pager if the list is non-empty, and always starts a
 * network load. Results arrive in onCategoryLoaded. It hides the progress bar and sets
 * refreshActionVisible, which onPrepareOptionsMenu reads after the menu is invalidated. Between
 * onStart and onStop the fragment is registered for sticky FromEvent posts, which rebuild the
 * pager from the stored list.
 */
package org.syroto.daily.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.HttpUrl;
import de.greenrobot.event.EventBus;
import timber.log.Timber;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.syroto.daily.ChannelActivity;
import org.syroto.daily.FeedbackActivity;
import org.syroto.daily.R;
import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.event.FromEvent;
import org.syroto.daily.model.Category;
import org.syroto.daily.share.ShareHelper;
import org.syroto.daily.task.CommentLoadCallback;
import org.syroto.daily.task.CommentLoadTask;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link CastTabFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CastTabFragment extends Fragment {

    /**
     * Set in onCreateView and used by the load callbacks, so those callbacks rely on the view
     * having been created first.
     */
    TabLayout tabLayout;
    ViewPager viewPager;
    ProgressBar progressBar;

    /**
     * True only after a load returns no items while the pager has no tabs, so the refresh item
     * appears only when there is nothing to show.
     */
    private boolean refreshActionVisible = false;

    public static CastTabFragment newInstance() {
        CastTabFragment fragment = new CastTabFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public CastTabFragment() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void onCategoryLoaded(List<Category> items) {
        Timber.d("onCategoryLoaded[items=%s,refreshActionVisible=%s]",
                items, refreshActionVisible);

        // The network callback can arrive after the fragment has left its activity, so the views
        // and toast are skipped then.
        if (getActivity() == null || isDetached()) return;

        progressBar.setVisibility(View.GONE);

        CategoryPagerAdapter adapter = (CategoryPagerAdapter) viewPager.getAdapter();

        // An empty or null result raises a toast and shows refresh only when the pager has no tabs
        // yet; when cached tabs are showing, the failure is just logged.
        if (items == null || items.size() <= 0) {
            if (adapter == null || adapter.getCount() < 1) {
                refreshActionVisible = true;
                Toast.makeText(getActivity(), R.string.msg_cast_load_failed, Toast.LENGTH_SHORT).show();
            }
            Timber.e("onCategoryLoaded[this=%s,refreshActionVisible=%s], " +
                    "no cast category loaded", this, refreshActionVisible);
        } else {
            refreshActionVisible = false;
            // Only a non-empty list reaches CacheCategoryTask, so a failed request never replaces
            // what is already stored.
            new CacheCategoryTask(this, items).execute();
        }

        if (getActivity() != null && !isDetached()) {
            // Invalidating the menu makes the framework call onPrepareOptionsMenu, which applies
            // the new refreshActionVisible value.
            getActivity().invalidateOptionsMenu();
        }
    }

    /* package */ final void mergeCategories(List<Category> categoriesA, List<Category> categoriesB,
                                   List<Category> categoriesC) {
        // When A starts empty it is seeded with all of C, so every online id that survives the B
        // pass ends up in A.
        if (categoriesA.isEmpty()) {
            categoriesA.addAll(categoriesC);
        }

        // The LinkedHashMap keeps C's order, so online categories that neither list claims are
        // appended to A in server order.
        Map<Integer, Category> map = new LinkedHashMap<>();
        for (Category category : categoriesC) {
            map.put(category.id, category);
        }

        // A is processed before B, so an id present in both lists stays in A and is dropped from
        // B. For example, A=[1,2], B=[3], C=[1,3,4] gives A=[1,4] after the append at the next
        // step, and the fill loop then moves 3 over for A=[1,4,3] and B=[].
        updateCategories(categoriesA, map);
        updateCategories(categoriesB, map);
        categoriesA.addAll(map.values());

        // add category from B to A to let my category have six item
        if (categoriesA.size() < 6) {
            // The fill tops A up to six by taking B's entries from the front, and stops early once
            // B runs out.
            int numAdd = 6 - categoriesA.size();
            for (int i = 0; i < numAdd; i++) {
                if (categoriesB.size() > 0) {
                    categoriesA.add(categoriesB.remove(0));
                }
            }
        }
    }

    /**
     * Keeps only entries whose id is still in the map and copies the online name and orderBy onto
     * them. Each matched id is removed from the map, so a repeated id in the list loses its later
     * copies, and the ids left in the map are the unclaimed ones.
     */
    private void updateCategories(List<Category> categories, Map<Integer, Category> map) {
        Iterator<Category> iterator = categories.iterator();
        while (iterator.hasNext()) {
            Category category = iterator.next();
            if (!(map.containsKey(category.id))) {
                iterator.remove();
                continue;
            }

            Category categoryOnline = map.remove(category.id);

            category.name = categoryOnline.name;
            category.orderBy = categoryOnline.orderBy;
        }
    }

    private void refreshCategories(boolean cast) {
        if (cast) {
            // Only a user-triggered refresh shows the progress bar. The automatic load after the
            // cache read leaves it in whatever state the cache step set.
            this.progressBar.setVisibility(View.VISIBLE);
        }

        HttpUrl baseUrl = HttpUrl.parse(ApiConfig.getInstance().getCategoryUrl());
        HttpUrl.Builder builder = new HttpUrl.Builder();
        // The URL is rebuilt from the parsed category URL's scheme, host, port, path and query, so
        // any query it already has is kept. With a query a=1 the result ends in ?a=1&cat=cast.
        builder.scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).encodedPath(baseUrl.encodedPath()).encodedQuery(baseUrl.encodedQuery());
        builder.addQueryParameter("cat", "cast");
        CommentLoadTask loadTask = new CommentLoadTask(getActivity().getApplicationContext(),
                new CommentLoadCallback() {
                    @Override
                    public void onCategoriesLoaded(List<Category> items) {
                        CastTabFragment.this.onCategoryLoaded(items);
                    }
                });
        // Casting to Object[] passes the array itself as the varargs array, so the task receives
        // the single built URL as its first parameter.
        loadTask.execute((Object[]) new HttpUrl[] {builder.build()});
    }


    private void openFeedback() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FeedbackActivity.class);
        intent.putExtra("conversation_id", new com.umeng.fb.a_2(getActivity()).b().b());
        startActivity(intent);
    }

    private void openChannelSettings() {
        Intent intent = new Intent(getActivity(), ChannelActivity.class);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The stored JSON strings go to the channel screen as they are, with "[]" standing in when
        // nothing has been saved yet.
        String myCastCategories = sp.getString("cast.category.my", "[]");
        String otherCastCategories = sp.getString("cast.category.other", "[]");

        intent.putExtra("my_daily_cast_categories", myCastCategories);
        intent.putExtra("other_daily_cast_categories", otherCastCategories);

        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new AsyncTask<Void, Void, List<Category>>() {
            @Override
            protected List<Category> doInBackground(Void... params) {
                return loadCachedCategories(params);
            }

            @Override
            protected void onPostExecute(List<Category> categories) {
                onCachedCategoriesLoaded(categories);
            }

            // Runs off the main thread. A missing key leaves the result null, and a parse failure
            // is logged and also yields null.
            protected List<Category> loadCachedCategories(Void... params) {
                if (getActivity() == null || isDetached()) return null;

                List<Category> categories = null;

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String myJson = sp.getString("cast.category.my", null);
                if (myJson != null) {
                    try {
                        categories = ShareHelper.gson.fromJson(myJson, new TypeToken<List<Category>>() {
                        }.getType());
                        Timber.d("onActivityCreated[this=%s], loaded %d cast category from preference",
                                this, categories.size());
                    } catch (Exception e) {
                        Timber.e(e, e.toString());
                    }
                }

                return categories;
            }

            protected void onCachedCategoriesLoaded(List<Category> categories) {
                if (getActivity() == null || isDetached()) return;

                super.onPostExecute(categories);
                // Without usable cached data the pager stays empty and the progress bar stays
                // visible until the network result arrives.
                if (categories != null && categories.size() > 0) {
                    viewPager.setAdapter(new CategoryPagerAdapter(CastTabFragment.this, getChildFragmentManager(), categories));
                    tabLayout.setupWithViewPager(viewPager);

                    progressBar.setVisibility(View.GONE);
                }

                // The network load runs whether or not the cache produced tabs, so the stored list
                // is only a quick first display.
                refreshCategories(false);
            }
        }.execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Timber.d("onAttach[this=%s]", this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle from newInstance carries no values, so this check has nothing to
        // read.
        if (getArguments() != null) {
        }

        Timber.d("onCreate[this=%s]", this);

        // Needed for the framework to call this fragment's menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_tab_pager_casts, menu);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // Ties the search action view to the host activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_pager_casts, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Assumes the host is an AppCompatActivity, because the cast would fail otherwise.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            // The logo loads asynchronously and is set as a circular drawable once the bitmap is
            // ready. Until then the action bar keeps its existing logo.
            Glide.with(this).load(R.mipmap.ic_zhihu_classics).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    final RoundedBitmapDrawable drawable =
                            RoundedBitmapDrawableFactory.create(getActivity().getResources(), bitmap);
                    drawable.setCircular(true);
                    actionBar.setLogo(drawable);
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy[this=%s]", this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Timber.d("onDetach[this=%s]", this);
    }

    public void onEvent(FromEvent event) {
        // Removing the sticky event stops it from being delivered again on the next registerSticky
        // in onStart.
        EventBus.getDefault().removeStickyEvent(event);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String json = sp.getString("cast.category.my", "[]");
        List<Category> categories = ShareHelper.gson.fromJson(json, new TypeToken<List<Category>>() {
        }.getType());

        // An empty stored list leaves the current tabs in place, not clearing the pager.
        if (!categories.isEmpty()) {
            viewPager.setAdapter(new CategoryPagerAdapter(this, getChildFragmentManager(), categories));
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three known menu ids count as handled. Every other id goes to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refreshCategories(true);
                break;
            case R.id.action_channel:
                openChannelSettings();
                break;
            case R.id.action_feedback:
                openFeedback();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.b_2.b("TabPagerCastFragment");
        Timber.d("onPause[this=%s]", this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem actionRefresh = menu.findItem(R.id.action_refresh);
        // The refresh item is shown or hidden from the flag set by the last load result.
        actionRefresh.setVisible(refreshActionVisible);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.a.b_2.a("TabPagerCastFragment");

        Timber.d("onResume[this=%s]", this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("onStart[this=%s]", this);
        // Sticky registration here, paired with unregister in onStop, means a FromEvent posted
        // while the fragment was stopped is delivered when it starts again.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        Timber.d("onStop[this=%s]", this);
        EventBus.getDefault().unregister(this);
    }

}
