package org.syroto.daily.task;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.a.aa;
import com.squareup.a.aj;
import com.squareup.a.ak;
import com.squareup.a.al;
import com.squareup.a.am;
import com.squareup.a.z;
import timber.log.Timber;

import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.media.VoteType;
import org.syroto.daily.share.ShareHelper;


/**
 * Sends one thumb-up or thumb-down for the item id in params[0]. Failures are only logged and
 * nothing is reported back.
 */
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
            z url = z.d(ApiConfig.getInstance().getThumbUrl());
            aa builder = (new aa()).a(url.c()).b(url.g()).a(url.h()).c(url.i());
            builder.a("appkey", ApiConfig.getInstance().getAppKey());
            builder.a("cat", category);
            builder.a("id", params[0]);
            // Any voteType other than VoteType.UP is sent as "down".
            builder.a("type", voteType == VoteType.UP ? "up" : "down");
            shareHelper.fillParams(builder);
            String sign = ShareHelper.signParams(builder.c(), ApiConfig.getInstance().getAppSecret());
            // appkey, cat, id, type and the fillParams values are all added before signing. sign
            // goes last so it is not part of its own input.
            builder.a("sign", sign);
            al formBody = (new com.squareup.a.v()).a();
            aj request = (new ak()).a(builder.c()).a(formBody).a();
            am response = shareHelper.getHttpClient().a(request).a();
            String responseBodyString = response.h().e();
            if (!response.d())
                Timber.e("thumb failed[id=%s,url=%s, response body=%s]", params[0], response.a().a(), responseBodyString);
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
