package org.syroto.daily.share;

import android.app.Activity;

import org.syroto.daily.model.VideoItem;

import java.util.Map;

/**
 * 分享处理器
 */
public interface ShareHandler {

	/**
	 * 分享内容
	 */
	public void share(Activity activity, VideoItem content, String packageName,
			String activityName);

	/**
	 * 分享方式列表
	 */
	public Map<String, Integer> getActivityWeights();

	/**
	 * 处理器对应的android包名
	 */
	public String getPackageName();
}
