package org.syroto.daily.task;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.a.aa;
import com.squareup.a.aj;
import com.squareup.a.ak;
import com.squareup.a.al;
import com.squareup.a.am;
import com.squareup.a.v;
import com.squareup.a.z;
import timber.log.Timber;

/**
 * Sends a thumb-up for a single comment. Only the first id given to execute is used, and the
 * result is only logged, never reported back.
 */
public class ThumbUpTask extends AsyncTask<Integer, Void, Void> {
    private Context appContext = null;

    public ThumbUpTask(Context context) {
        this.appContext = context.getApplicationContext();
    }

    protected Void thumbUp(Integer... ids) {
        try {
            org.syroto.daily.share.ShareHelper shareHelper = org.syroto.daily.share.ShareHelper.getInstance(appContext);
            z request = z.d(org.syroto.daily.api.ApiConfig.getInstance().getCommentThumbUrl());

            aa builder = new aa().a(request.c())
                    .b(request.g())
                    .a(request.h())
                    .c(request.i());
            builder.a("appkey", org.syroto.daily.api.ApiConfig.getInstance().getAppKey());
            // id goes in before fillParams and sign so that the signature covers it.
            builder.a("id", ids[0].toString());
            shareHelper.fillParams(builder);
            builder.a("sign",
                    org.syroto.daily.share.ShareHelper.signParams(builder.c(),
                            org.syroto.daily.api.ApiConfig.getInstance().getAppSecret()));
            al body = new v().a();
            aj httpRequest = new ak().a(builder.c())
                    .a(body)
                    .a();
            am response = shareHelper.getHttpClient().a(httpRequest)
                    .a();
            String responseBody = response.h().e();
            // A non-success status is logged together with the response body. Nothing is retried.
            if (!response.d()) {
                Timber.e("thumb failed[id=%s,url=%s, response body=%s]", ids[0], response.a().a(), responseBody);
            }
        } catch (Exception e) {
            Timber.e(e, e.toString());
        }

        return null;
    }

    /**
     * Runs on the main thread after the request. v is always null.
     */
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
