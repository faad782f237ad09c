/*
 * Restores the image feed's last saved items at startup. doInBackground reads the JSON that
 * ImageListFragment.onPause writes under the "dipkp:" preference key and parses it with the shared
 * Gson. onPostExecute then runs on the UI thread: it puts a non-empty result into an empty
 * adapter, and in every other case asks the fragment to load from the network.
 */
package org.syroto.daily.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import timber.log.Timber;

import java.util.List;

import org.syroto.daily.model.VideoItem;
import org.syroto.daily.share.ShareHelper;

class CachedItemsLoadTask extends AsyncTask<Void, Void, List<VideoItem>> {
    final ImageListFragment fragment;

    CachedItemsLoadTask(ImageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<VideoItem> doInBackground(Void... params) {
        List<VideoItem> items = null;
        // With no activity, or once the fragment is detached, the result stays null, which leads
        // to a network load.
        if (fragment.getActivity() != null && !fragment.isDetached()) {
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
            String json = pref.getString("dipkp:", null);
            if (json != null) {
                try {
                    items = ShareHelper.gson.fromJson(json, new CachedItemsTypeToken(this).getType());
                } catch (Exception e) {
                    // A value that cannot be parsed is deleted, so the next start skips it and
                    // loads from the network instead of failing the same way again.
                    pref.edit().remove("dipkp:").apply();
                    Timber.d(e, e.toString());
                }
            }
        }
        return items;
    }

    @Override
    protected void onPostExecute(List<VideoItem> items) {
        super.onPostExecute(items);
        if (items != null && items.size() > 0) {
            FeedAdapter adapter = (FeedAdapter)fragment.recyclerView.getAdapter();
            // Items go only into an empty adapter, so cached entries are not appended after items
            // that are already shown.
            if (adapter.getItemCount() == 0) {
                adapter.appendItems(items);
                adapter.notifyDataSetChanged();
            }
            Timber.d("onActivityCreated[this=%s], loaded %d cast item from preference, adapter size:%d",
                    this, Integer.valueOf(items.size()),
                    Integer.valueOf(adapter.getItemCount()));
        } else {
            // Covers a null result (no cache, a failed parse or a detached fragment) and an empty
            // list alike.
            fragment.loadItems(false);
        }
    }
}
