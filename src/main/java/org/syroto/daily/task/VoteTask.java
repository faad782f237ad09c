/*
 * Sends an up or down vote for an item to the server's thumb endpoint on a background thread.
 * sendVote builds the URL from the configured thumb URL. It adds the app key, category, item id,
 * vote direction and the shared parameters, signs them and posts an empty form body. The outcome
 * is only logged: the task always returns null, and onVoted, called from onPostExecute, does
 * nothing.
 */
package org.syroto.daily.task;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import timber.log.Timber;

import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.media.VoteType;
import org.syroto.daily.share.ShareHelper;


public class VoteTask extends AsyncTask<String, Void, Void> {

    private Context context;

    private VoteType voteType;

    private String category;

    public VoteTask(Context context, VoteType voteType, String category) {
        this.context = null;
        this.context = context.getApplicationContext();
        this.voteType = voteType;
        this.category = category;
    }

    @Override
    protected void onPreExecute() {
    }

    protected Void sendVote(String... params) {
        try {
            ShareHelper shareHelper = ShareHelper.getInstance(context);
            HttpUrl url = HttpUrl.parse(ApiConfig.getInstance().getThumbUrl());
            // Only scheme, host, port and path are copied, so any query already on the thumb URL
            // is dropped. ReportTask and UploadTask keep the encoded query instead.
            HttpUrl.Builder builder = (new HttpUrl.Builder()).scheme(url.scheme()).host(url.host()).port(url.port()).encodedPath(url.encodedPath());
            builder.addQueryParameter("appkey", ApiConfig.getInstance().getAppKey());
            builder.addQueryParameter("cat", category);
            // Only params[0] is sent as the item id.
            builder.addQueryParameter("id", params[0]);
            // Any vote type other than UP is sent as down.
            builder.addQueryParameter("type", voteType == VoteType.UP ? "up" : "down");
            shareHelper.fillParams(builder);
            // The signature covers every query parameter added so far; sign is appended last.
            String sign = ShareHelper.signParams(builder.build(), ApiConfig.getInstance().getAppSecret());
            builder.addQueryParameter("sign", sign);
            // The form body is empty; all vote data travel in the query string.
            RequestBody formBody = (new FormEncodingBuilder()).build();
            Request request = (new Request.Builder()).url(builder.build()).post(formBody).build();
            Response response = shareHelper.getHttpClient().newCall(request).execute();
            String responseBodyString = response.body().string();
            // A failed reply is only logged; the caller never learns of it.
            if (!response.isSuccessful())
                Timber.e("thumb failed[id=%s,url=%s, response body=%s]", params[0], response.request().httpUrl(), responseBodyString);
        } catch (Exception e) {
            Timber.e(e, e.toString());
        }
        return null;
    }

    protected void onVoted(Void v) {
    }

    @Override
    protected Void doInBackground(String[] strings) {
        return sendVote(strings);
    }

    @Override
    protected void onPostExecute(Void v) {
        onVoted(v);
    }
}
