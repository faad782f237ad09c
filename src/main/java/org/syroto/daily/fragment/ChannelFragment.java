/*
 * Lets the user arrange cast categories between a chosen list and an other list, both parsed from
 * JSON strings in the arguments. onViewCreated shows the two lists through one CategoryAdapter in
 * a four-column grid with an attached ItemTouchHelper; view types 1 and 3 take one column and
 * every other type takes the full width. On pause the chosen list is topped up to six from the
 * head of the other list. Both lists are then written back as JSON to the default shared
 * preferences, and a sticky event is posted. The options menu handles Up navigation to the parent
 * activity.
 */
package org.syroto.daily.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import de.greenrobot.event.EventBus;
import timber.log.Timber;

import java.util.List;

import org.syroto.daily.R;
import org.syroto.daily.adapter.CategoryAdapter;
import org.syroto.daily.adapter.CategoryTouchCallback;
import org.syroto.daily.event.FromEvent;
import org.syroto.daily.model.Category;
import org.syroto.daily.share.ShareHelper;

public class ChannelFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * The same list reference is handed to the adapter and later saved in onPause.
     */
    private List<Category> myCategories;
    private List<Category> otherCategories;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param my    my category
     * @param other other category
     * @return A new instance of fragment ChannelFragment.
     */
    public static ChannelFragment newInstance(String my, String other) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();
        args.putString("my_daily_cast_categories", my);
        args.putString("other_daily_cast_categories", other);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String my = getArguments().getString("my_daily_cast_categories");
            // Gson returns null for a null string, which leaves the list null; onPause then fails
            // inside its try block and saves nothing.
            myCategories = ShareHelper.gson.fromJson(my, new TypeToken<List<Category>>() {}.getType());
            String other = getArguments().getString("other_daily_cast_categories");
            otherCategories = ShareHelper.gson.fromJson(other, new TypeToken<List<Category>>() {}.getType());
            Timber.d("my=%s,other=%s",  my, other);

        }
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.category, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_channel, container, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                // If the parent activity belongs to another task, the back stack is rebuilt with
                // its parents; otherwise CLEAR_TOP returns to the existing parent instance.
                if (NavUtils.shouldUpRecreateTask(getActivity(), upIntent)) {
                    TaskStackBuilder.create(getActivity())
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NavUtils.navigateUpTo(getActivity(), upIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Keep at least six selected categories, filling up from the other ones
            if (myCategories.size() < 6) {
                // Example: with 4 chosen and 5 other categories, toBeAdded is 2 and the first two
                // other categories move over. With only 1 other category left, one moves and the
                // loop skips the rest. The toast appears whenever the list was short, even when it
                // could not be filled.
                int toBeAdded = 6 - myCategories.size();
                for (int i = 0; i < toBeAdded; i++) {
                    if (otherCategories.size() > 0) {
                        myCategories.add(otherCategories.remove(0));
                    }
                }
                Toast.makeText(getActivity(), R.string.error_category_must_not_be_less_than_6, Toast.LENGTH_SHORT).show();
            }
            Timber.d("modified daily cast category[my=%s, other=%s]", myCategories, otherCategories);
            // Two separate apply calls write each list under its own key asynchronously.
            sharedPreferences.edit().putString("cast.category.my", ShareHelper.gson.toJson(myCategories)).apply();
            sharedPreferences.edit().putString("cast.category.other", ShareHelper.gson.toJson(otherCategories)).apply();
            // Posted as sticky, so a subscriber that registers after this pause still receives the
            // latest event.
            EventBus.getDefault().postSticky(new FromEvent("ChannelFragment.onPause"));
        } catch (Exception e) {
            Timber.e(e, e.toString());
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Four columns; the span lookup below decides how many columns each position takes.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getActivity(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);

        CategoryTouchCallback touchCallback = new CategoryTouchCallback();

        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        // The adapter receives the touch helper and both list references.
        final CategoryAdapter adapter = new CategoryAdapter(this.getActivity(), touchHelper, myCategories, otherCategories);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: a position of view type 1 fills one of the four columns, so four such
                // cells share a row, while a position of any other type takes all 4.
                int viewType = adapter.getItemViewType(position);
                // View types 1 and 3 take one column, all other rows span the full width
                if (viewType == 1 || viewType == 3) {
                    return 1;
                } else {
                    return 4;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }


}
