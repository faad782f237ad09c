/*
 * Builds a share request for the com.qzone package and hands it to a c_2 instance through its b
 * method. The only registered activity is QZonePublishMoodActivity, with weight 70, so ShareHelper
 * lists it after the 80-weight entry of QqShareHandler when both apps are installed. Unlike
 * QqShareHandler, share also checks the activity name, and the image URL goes in as a one-element
 * string list. The instance is created on the first share and reused afterwards.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QzoneShareHandler implements ShareHandler {
	private Map<String, Integer> activityWeights = new HashMap<String, Integer>();
	private c_2 tencent;

	public QzoneShareHandler() {
		activityWeights.put(
				"com.qzonex.module.operation.ui.QZonePublishMoodActivity", 70);
	}

	@Override
	public void share(Activity activity, VideoItem item, String packageName,
			String activityName) {
		// Both the package and the exact activity name must match; any other pair only logs an
		// error and nothing is sent.
		if ("com.qzone".equals(packageName)
				&& "com.qzonex.module.operation.ui.QZonePublishMoodActivity"
						.equals(activityName)) {
			if (tencent == null) {
				tencent = c_2.a("YOUR_QQ_APP_ID", activity.getApplicationContext());
			}
			final Bundle params = new Bundle();
			ArrayList<String> imageUrls = new ArrayList<String>();
			String appName = activity.getString(R.string.app_name);
			imageUrls.add(item.thumbnailUrl);
			params.putInt("req_type", 1);
			params.putString("title", TextUtils.isEmpty(item.title) ? appName : item.title);
			params.putString("targetUrl", item.shareUrl);
			params.putStringArrayList("imageUrl", imageUrls);
			params.putString("appName", appName);
			tencent.b(activity, params, new b_2() {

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

	@Override
	public String getPackageName() {
		return "com.qzone";
	}

	@Override
	public Map<String, Integer> getActivityWeights() {
		return activityWeights;
	}

}
