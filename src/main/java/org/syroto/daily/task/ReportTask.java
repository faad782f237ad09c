/*
 * Reports a video playback error to a server by posting a JSON description to each candidate URL
 * in turn, stopping at the first success. The constructor captures the video id, the title and the
 * two error codes. doInBackground passes the URLs to reportPlayError, which builds and signs a
 * request for each one, and onPostExecute hands the outcome to onReported, which does nothing.
 * sign derives the checkStr query value from the request body.
 */
package org.syroto.daily.task;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import timber.log.Timber;

import org.json.JSONObject;
import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.media.MediaTypes;
import org.syroto.daily.share.ShareHelper;


public class ReportTask extends AsyncTask<HttpUrl, Void, Boolean> {

    private Context context;

    private String id;

    private String title;

    private int what;

    private int extra;

    public ReportTask(Context context, String id, String title, int what, int extra) {
        this.context = null;
        this.id = null;
        this.title = null;
        this.context = context.getApplicationContext();
        this.id = id;
        this.title = title;
        this.what = what;
        this.extra = extra;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Returns true at the first response for which response.isSuccessful() holds. A failed reply or a send
     * error moves on to the next URL. An error while building a request, or while logging a send
     * error, ends the loop. Empty params or all URLs failing give false.
     */
    protected Boolean reportPlayError(HttpUrl... params) {
        ShareHelper shareHelper;
        HttpUrl[] urls;
        int length;
        try {
            shareHelper = ShareHelper.getInstance(context);
            urls = params;
            length = urls.length;
        } catch (Exception e) {
            Timber.e(e, e.toString());
            return false;
        }
        Exception error = null;
        for (int i = 0; i < length; ) {
            HttpUrl.Builder builder;
            Request request;
            HttpUrl uri;
            try {
                uri = urls[i];
                // Each URL is rebuilt from its scheme, host, port, encoded path and encoded query,
                // so new parameters are appended to a fresh builder.
                builder = (new HttpUrl.Builder()).scheme(uri.scheme()).host(uri.host()).port(uri.port()).encodedPath(uri.encodedPath()).encodedQuery(uri.encodedQuery());
                builder.addQueryParameter("appkey", ApiConfig.getInstance().getAppKey());
                shareHelper.fillParams(builder);
                JSONObject contentJson = new JSONObject();
                // The body always reports type 1 and isValid false; only id, title, what and extra
                // vary between tasks.
                contentJson.put("type", Integer.valueOf(1));
                contentJson.put("id", id);
                contentJson.put("title", title);
                contentJson.put("what", Integer.valueOf(what));
                contentJson.put("extra", Integer.valueOf(extra));
                contentJson.put("isValid", Boolean.valueOf(false));
                String content = contentJson.toString();
                RequestBody formBody = RequestBody.create(MediaTypes.jsonType, content);
                // checkStr is added before the signature is computed, so the signature covers it.
                // sign is added last and so is not part of its own input.
                builder.addQueryParameter("checkStr", sign(content));
                String sign = ShareHelper.signParams(builder.build(), ApiConfig.getInstance().getAppSecret());
                builder.addQueryParameter("sign", sign);
                // The same JSON string serves as the POST body and as the input to checkStr.
                request = (new Request.Builder()).url(builder.build()).post(formBody).build();
            } catch (Exception e) {
                error = e;
                break;
            }

            try {
                // Any exception from sending or reading the reply goes to the catch below, which
                // logs it and lets the loop move on.
                Response response = shareHelper.getHttpClient().newCall(request).execute();
                String responseBodyString = response.body().string();
                Timber.d("report video play error response:%s", responseBodyString);
                if (response.isSuccessful()) {
                    return true;
                }
                Timber.e("submit comment failed[id=%s,url=%s, response body=%s]", id, response.request().httpUrl(), responseBodyString);
            } catch (Exception e) {
                try {
                    Timber.e(e, "failed to request url:%s", request.httpUrl());
                } catch (Exception e2) {
                    error = e2;
                    break;
                }
            }
            // The index advances only here, so both a non-success reply and a logged send error
            // reach the next URL.
            i++;
        }

        if (error != null) {
            Timber.e(error, error.toString());
        }
        return false;
    }

    @Override
    protected Boolean doInBackground(HttpUrl[] params) {
        return reportPlayError(params);
    }

    protected void onReported(Boolean v) {
    }

    @Override
    protected void onPostExecute(Boolean v) {
        onReported(v);
    }

    /**
     * Hashes at most the first 50 characters with a fixed suffix appended. For example, a
     * 120-character body contributes only characters 0 to 49, and a shorter body is used whole.
     */
    public String sign(String str) {
        if (str.length() > 50)
            str = str.substring(0, 50);
        return ShareHelper.md5((new StringBuilder()).append(str).append("CHECK_STR_SALT_PLACEHOLDER").toString());
    }

}
