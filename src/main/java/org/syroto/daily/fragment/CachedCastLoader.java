/*
 * Restores a category's cached cast list off the main thread, then either shows it or falls back
 * to a network refresh. doInBackground reads the JSON that CastListFragment.onPause saved in the
 * default SharedPreferences under "dcpkp:" plus the category id, and parses it with Gson.
 * onPostExecute receives that list on the main thread. The task reads the owner's category and
 * recyclerView fields, so it is started from onActivityCreated, after the view exists.
 */
package org.syroto.daily.fragment;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;
import timber.log.Timber;

import java.util.List;

import org.syroto.daily.model.CastItem;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.share.ShareHelper;

class CachedCastLoader extends AsyncTask<Void, Void, List<VideoItem>> {
    final CastListFragment owner;

    CachedCastLoader(CastListFragment fragment) {
        this.owner = fragment;
    }

    /**
     * Returns null when the fragment has lost its activity or is detached, when nothing is stored
     * under the key, or when reading or parsing throws. The TypeToken makes Gson build CastItem
     * elements, and bindItemViewHolder later casts each row to that type.
     */
    protected List<VideoItem> loadCachedItems(Void... params) {
        String json = null;
        try {
            String key = "dcpkp:" + owner.category.id;
            if (owner.getActivity() == null || owner.isDetached()) {
                return null;
            }
            json = PreferenceManager.getDefaultSharedPreferences(owner.getActivity())
                    .getString(key, null);
            Timber.d("onActivityCreated doInBackground[this=%s,category=%s,json=%s]",
                    this, owner.category, json);
            if (json != null) {
                return (List) ShareHelper.gson.fromJson(json,
                        new TypeToken<List<CastItem>>() {
                        }.getType());
            }
        } catch (Exception e) {
            Timber.d(e, "onActivityCreated doInBackground[this=%s,category=%s,json=%s]",
                    this, owner.category, json);
        }
        return null;

    }

    protected void showCachedItems(List<VideoItem> localCachedItems) {
        try {
            super.onPostExecute(localCachedItems);
            Timber.d("onActivityCreated onPostExecute[this=%s,category=%s], local loaded items:%s",
                    this, owner.category, localCachedItems);
            // A null or empty cache starts a full refresh with the spinner shown. Otherwise items
            // are added only to an empty adapter, so rows that are already loaded are not
            // duplicated.
            if (localCachedItems == null || localCachedItems.size() <= 0) {
                owner.loadItems(false);
                return;
            }
            FeedAdapter adapter = (FeedAdapter) owner.recyclerView.getAdapter();
            if (adapter.getItemCount() == 0) {
                adapter.appendItems(localCachedItems);
                // Update ui
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Timber.d(e, "onActivityCreated onPostExecute[this=%s,cast category=%s, " +
                    "local loaded items:%s]", this, owner.category, localCachedItems);
        }
    }

    @Override
    protected List<VideoItem> doInBackground(Void... params) {
        return loadCachedItems(params);
    }

    @Override
    protected void onPostExecute(List<VideoItem> localCachedItems) {
        showCachedItems(localCachedItems);
    }
}
