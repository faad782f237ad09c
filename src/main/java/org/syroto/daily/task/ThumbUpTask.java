/*
 * Sends a thumb-up for one comment id as a signed POST in the background and does not wait for any
 * reply data. The URL is the configured comment thumb endpoint with appkey, id, the fillParams
 * values and sign appended as query parameters, and the form body is empty. Failures are only
 * logged. onThumbUpFinished runs on the main thread afterwards and does nothing in this class.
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

public class ThumbUpTask extends AsyncTask<Integer, Void, Void> {
    private Context appContext = null;

    public ThumbUpTask(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Only ids[0] is sent, and any further ids are ignored.
     */
    protected Void thumbUp(Integer... ids) {
        try {
            org.syroto.daily.share.ShareHelper shareHelper = org.syroto.daily.share.ShareHelper.getInstance(appContext);
            HttpUrl request = HttpUrl.parse(org.syroto.daily.api.ApiConfig.getInstance().getCommentThumbUrl());

            // Any query string on the configured endpoint is dropped; only scheme, host, port and
            // path are kept.
            HttpUrl.Builder builder = new HttpUrl.Builder().scheme(request.scheme())
                    .host(request.host())
                    .port(request.port())
                    .encodedPath(request.encodedPath());
            builder.addQueryParameter("appkey", org.syroto.daily.api.ApiConfig.getInstance().getAppKey());
            builder.addQueryParameter("id", ids[0].toString());
            shareHelper.fillParams(builder);
            // sign covers appkey, id and the fillParams values, so it must be added after all of
            // them.
            builder.addQueryParameter("sign",
                    org.syroto.daily.share.ShareHelper.signParams(builder.build(),
                            org.syroto.daily.api.ApiConfig.getInstance().getAppSecret()));
            // The form body is empty because all request data travels in the query string.
            RequestBody body = new FormEncodingBuilder().build();
            Request httpRequest = new Request.Builder().url(builder.build())
                    .post(body)
                    .build();
            Response response = shareHelper.getHttpClient().newCall(httpRequest)
                    .execute();
            // The body is read so that a failed call can be logged together with it.
            String responseBody = response.body().string();
            if (!response.isSuccessful()) {
                Timber.e("thumb failed[id=%s,url=%s, response body=%s]", ids[0], response.request().httpUrl(), responseBody);
            }
        } catch (Exception e) {
            Timber.e(e, e.toString());
        }

        // Always returns null, because the Void result carries no data.
        return null;
    }

    protected void onThumbUpFinished(Void v) {

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Integer... params) {
        return thumbUp(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onThumbUpFinished(aVoid);
    }
}
