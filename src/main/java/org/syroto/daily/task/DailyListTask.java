/*
 * Base for tasks that fetch one page of feed items from a signed HTTP API in the background.
 * fetchDailyItems tries the given URLs in order and adds appkey, the fillParams values and a page
 * size of 5, plus a maxage of 3600 in LOAD mode, with sign added last. It parses the data array of
 * the first successful JSON reply through the subclass's parseItem. The sorted list, or null on
 * failure, goes to the DailyListCallback on the main thread, together with the type and append
 * flags captured at construction.
 */
package org.syroto.daily.task;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.media.LoadMode;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.share.ShareHelper;

public abstract class DailyListTask extends AsyncTask<HttpUrl, Void, List<VideoItem>> {
    /**
     * These are echoed back to the callback unchanged; type also decides whether maxage is sent.
     */
    protected LoadMode type = null;
    protected boolean append = false;
    protected DailyListCallback callback;
    protected Context appContext = null;

    public DailyListTask(Context appContext, LoadMode type, boolean append, DailyListCallback callback) {
        this.appContext = appContext.getApplicationContext();
        this.type = type;
        this.append = append;
        this.callback = callback;
    }

    protected List<VideoItem> fetchDailyItems(HttpUrl... requests) {
        ShareHelper shareHelper = null;
        JSONObject root = null;

        try {
            shareHelper = ShareHelper.getInstance(appContext);

            for (HttpUrl request : requests) {
                // Rebuilds the URL from its parts so the extra parameters come after its existing
                // query.
                HttpUrl.Builder builder = new HttpUrl.Builder().scheme(request.scheme())
                        .host(request.host())
                        .port(request.port())
                        .encodedPath(request.encodedPath())
                        .encodedQuery(request.encodedQuery());
                builder.addQueryParameter("appkey", ApiConfig.getInstance().getAppKey());
                shareHelper.fillParams(builder);
                // Page size is fixed at 5 items per request.
                builder.addQueryParameter("ps", String.valueOf(5));
                // Only LOAD mode adds maxage=3600; every other mode leaves it out.
                if (type == LoadMode.LOAD) {
                    builder.addQueryParameter("maxage", String.valueOf(3600));
                }
                // sign is computed over every parameter added above, so anything added after this
                // line would not be covered by it.
                builder.addQueryParameter("sign", ShareHelper.signParams(builder.build(), ApiConfig.getInstance().getAppSecret()));
                Request httpRequest = new Request.Builder().url(builder.build())
                        .build();
                try {
                    Timber.d("get daily item list from url:%s", httpRequest.httpUrl());
                    Response response = shareHelper.getHttpClient().newCall(httpRequest)
                            .execute();
                    String contentType = response.header("Content-Type");
                    String responseBody = response.body().string();
                    // A non-2xx status or a non-JSON content type logs the body and tries the next
                    // URL.
                    if (response.isSuccessful()
                            && contentType.contains("application/json")) {
                        root = new JSONObject(responseBody);
                        // Stops at the first successful JSON response.
                        break;
                    } else {
                        Timber.e("bad response[body:%s,url:%s]", responseBody, response.request().httpUrl());
                    }
                } catch (Exception e) {
                    Timber.e(e, "failed to request url:%s", httpRequest.httpUrl());
                }
            }

            if (root == null) {
                return null;
            }
            // A reply whose msg is not "ok" yields null, just like a failed request.
            if (!"ok".equals(root.getString("msg"))) {
                return null;
            }
            JSONArray dataArray = root.getJSONArray("data");
            List<VideoItem> items = new ArrayList<VideoItem>(dataArray.length());
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject object = dataArray.getJSONObject(i);
                // A JSONException from parseItem reaches the outer catch and discards the whole
                // page.
                items.add(parseItem(object));
            }
            // Newest modified first; items modified at 100, 300 and 200 come out as 300, 200, 100.
            Collections.sort(items, new Comparator<VideoItem>() {
                @Override
                public int compare(VideoItem lhs, VideoItem rhs) {
                    return Long.compare(rhs.modified, lhs.modified);
                }
            });
            Timber.d("loaded %s daily items", items.size());
            return items;
        } catch (Exception e) {
            Timber.e(e, e.toString());
            return null;
        }
    }

    /**
     * Subclasses map one element of data to an item. Throwing here fails the whole load, not just
     * that element.
     */
    protected abstract VideoItem parseItem(JSONObject object) throws JSONException;

    protected void deliverItems(List<VideoItem> items) {
        this.callback.onItemsLoaded(items, this.type, this.append);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected List<VideoItem> doInBackground(HttpUrl... params) {
        return fetchDailyItems(params);
    }

    @Override
    protected void onPostExecute(List<VideoItem> items) {
        deliverItems(items);
    }
}
