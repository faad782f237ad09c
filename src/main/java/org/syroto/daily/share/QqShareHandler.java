/*
 * Builds a share request for the com.tencent.mobileqq package and hands it to a c_2 instance. The
 * constructor registers one activity, JumpActivity, with weight 80. ShareHelper lists only
 * activities found in this map and sorts them by weight, and ShareAdapter calls share when the
 * user taps that target. The request Bundle carries a request type, a title, a link, an image URL
 * and the app name. The listener's callbacks are all empty, and any other package only logs an
 * error.
 */
package org.syroto.daily.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.b_2;
import com.tencent.tauth.c_2;
import com.tencent.tauth.d_2;
import timber.log.Timber;

import org.syroto.daily.R;
import org.syroto.daily.model.VideoItem;

import java.util.HashMap;
import java.util.Map;

public class QqShareHandler implements ShareHandler {
	private Map<String, Integer> activityWeights = new HashMap<String, Integer>();

	private c_2 tencent;

	public QqShareHandler() {
		activityWeights.put("com.tencent.mobileqq.activity.JumpActivity", 80);
	}

	@Override
	public String getPackageName() {
		return "com.tencent.mobileqq";
	}

	@Override
	public Map<String, Integer> getActivityWeights() {
		return activityWeights;
	}

	@Override
	public void share(Activity activity, VideoItem item, String packageName,
			String activityName) {
		if ("com.tencent.mobileqq".equals(packageName)) {
			if (tencent == null) {
				// Built on the first share and kept in the field, so later shares reuse it; the
				// application context is passed so the instance holds no activity.
				tencent = c_2.a("YOUR_QQ_APP_ID", activity.getApplicationContext());
			}
			Bundle params = new Bundle();
			String appName = activity.getString(R.string.app_name);
			params.putInt("req_type", 1);
			// A null or empty item title falls back to the app_name string.
			params.putString("title", TextUtils.isEmpty(item.title) ? appName : item.title);
			params.putString("targetUrl", item.shareUrl); // link
			params.putString("imageUrl", item.thumbnailUrl); // image
			params.putString("appName", appName);
			tencent.a(activity, params, new b_2() {

				// share results are ignored
				@Override
				public void a() {
				}

				@Override
				public void a(d_2 err) {
				}

				@Override
				public void a(Object response) {
				}

			});
		} else {
			Timber.e("not QQ package");
		}
	}
}
