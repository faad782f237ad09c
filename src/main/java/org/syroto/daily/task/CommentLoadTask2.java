/*
 * Loads a comment list off the main thread and hands it back on it. doInBackground runs
 * fetchComments, which tries each given URL in turn, signs each request and stops at the first
 * successful JSON reply. onPostExecute then passes the resulting list, newest first, to the
 * CommentListener given at construction. On any failure that list is null. Only the application
 * context is kept, so a running task does not hold on to the caller's Activity.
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
import org.json.JSONObject;
import org.syroto.daily.model.Comment;
import org.syroto.daily.model.CommentBuilder;

public class CommentLoadTask2 extends AsyncTask<HttpUrl, Void, List<Comment>> {
    private Context appContext = null;
    private CommentListener listener = null;

    public CommentLoadTask2(Context context, CommentListener listener) {
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Returns null when no URL yields a JSON success, when msg is not "ok", or when any parse step
     * throws. An empty data array gives an empty list.
     */
    protected List<Comment> fetchComments(HttpUrl... requests) {
        org.syroto.daily.share.ShareHelper shareHelper = null;
        JSONObject root = null;

        try {
            shareHelper = org.syroto.daily.share.ShareHelper.getInstance(appContext);

            for (HttpUrl request : requests) {
                // Rebuilds the URL from its parts, query included, so the signing parameters are
                // appended after whatever query it already had.
                HttpUrl.Builder builder = new HttpUrl.Builder().scheme(request.scheme())
                        .host(request.host())
                        .port(request.port())
                        .encodedPath(request.encodedPath())
                        .encodedQuery(request.encodedQuery());
                builder.addQueryParameter("appkey", org.syroto.daily.api.ApiConfig.getInstance().getAppKey());
                shareHelper.fillParams(builder);
                // The signature is computed over the URL as built so far, including appkey and the
                // fillParams values, so sign has to be the last parameter added.
                builder.addQueryParameter("sign",
                        org.syroto.daily.share.ShareHelper.signParams(builder.build(),
                        org.syroto.daily.api.ApiConfig.getInstance().getAppSecret()));
                Request httpRequest = new Request.Builder().url(builder.build())
                        .build();
                try {
                    Response response = shareHelper.getHttpClient().newCall(httpRequest)
                            .execute();
                    String contentType = response.header("Content-Type");
                    String responseBody = response.body().string();
                    // A non-2xx status or a non-JSON content type logs the body and falls through
                    // to the next URL.
                    if (response.isSuccessful()
                            && contentType.contains("application/json")) {
                        root = new JSONObject(responseBody);
                        // The first good response wins, and the remaining URLs are never
                        // requested.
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
            // A well-formed reply whose msg is anything but "ok" is treated as a failure.
            if (!"ok".equals(root.getString("msg"))) {
                return null;
            }
            JSONArray dataArray = root.getJSONArray("data");
            List<Comment> comments = new ArrayList<Comment>(dataArray.length());
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject object = dataArray.getJSONObject(i);
                CommentBuilder builder = new CommentBuilder();
                builder.setId(object.getInt("id"));
                builder.setReferenceId(object.getString("reference_id"));
                builder.setCreated(object.getLong("created"));
                builder.setIp(object.getString("ip"));
                builder.setNickname(object.getString("nickname"));
                builder.setToken(object.getString("token"));
                // thumb_up may be absent and defaults to 0. Every other field is required, and a
                // missing one aborts the whole load.
                builder.setThumbUp(object.optInt("thumb_up", 0));
                builder.setContent(object.getString("content"));
                comments.add(builder.build());
            }
            // Sorts by created in descending order, so a comment with created 200 comes before one
            // with 100.
            Collections.sort(comments, new Comparator<Comment>() {
                @Override
                public int compare(Comment lhs, Comment rhs) {
                    return Long.compare(rhs.created, lhs.created);
                }
            });
            Timber.d("loaded %s comment items", comments.size());
            return comments;
        } catch (Exception e) {
            Timber.e(e, e.toString());
            return null;
        }
    }

    /**
     * Runs on the main thread and receives null when loading failed.
     */
    protected void deliverComments(List<Comment> comments) {
        this.listener.onCommentsLoaded(comments);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected List<Comment> doInBackground(HttpUrl... params) {
        return fetchComments(params);
    }

    @Override
    protected void onPostExecute(List<Comment> comments) {
        deliverComments(comments);
    }
}
