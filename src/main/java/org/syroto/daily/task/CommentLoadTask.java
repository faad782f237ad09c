/*
 * Loads categories in the background. doInBackground hands the URL array to fetchCategories, which
 * tries each URL in turn. Each URL is rebuilt with appkey, the helper's parameters and a sign, and
 * the loop stops at the first successful JSON response. If that response's msg is "ok", its "data"
 * array becomes Category objects sorted by orderBy, highest first. onPostExecute passes the list,
 * or null on any failure, to the callback on the main thread.
 */
package org.syroto.daily.task;

import android.content.Context;
import android.os.AsyncTask;

import timber.log.Timber;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.model.Category;
import org.syroto.daily.model.CategoryBuilder;
import org.syroto.daily.share.ShareHelper;

/**
 * Load category list from remote API asynchronously.
 * 
 */
public class CommentLoadTask extends AsyncTask {

	private Context context = null;
	private CommentLoadCallback callback;

	public CommentLoadTask(Context context, CommentLoadCallback callback) {
		// The task keeps the application context, so it holds no reference to a shorter-lived
		// caller context while it runs.
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	protected List<Category> fetchCategories(HttpUrl... requests) {
		// Stays null unless an "ok" response parses completely, so every failure path gives the
		// callback null.
		List<Category> categories = null;
		JSONObject jsonObject = null;
		try {
			ShareHelper helper = ShareHelper.getInstance(context);
			for (HttpUrl request : requests) {

				// Copies the scheme, host, port, path and query of the given URL, so the added
				// parameters are appended to its existing query.
				HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
						.scheme(request.scheme()).host(request.host())
						.port(request.port()).encodedPath(request.encodedPath())
						.encodedQuery(request.encodedQuery());
				// The sign is computed from urlBuilder.build() after appkey and fillParams are added.
				// Parameters added after it are not part of its input.
				urlBuilder.addQueryParameter("appkey", ApiConfig.getInstance()
						.getAppKey());
				helper.fillParams(urlBuilder);
				urlBuilder.addQueryParameter("sign", ShareHelper.signParams(
						urlBuilder.build(), ApiConfig.getInstance().getAppSecret()));
				Request getReq = new Request.Builder()
						.url(urlBuilder.build()).build();
				try {
					Response response = helper
							.getHttpClient()
							.newCall(getReq).execute();
					String contentType = response.header("Content-Type");
					String responseBody = response.body().string();
					// If the Content-Type header is missing, contentType is null and contains
					// throws. The inner catch logs that, and the loop moves on to the next URL.
					if (response.isSuccessful()
							&& contentType.contains("application/json")) {
						jsonObject = new JSONObject(responseBody);
						// Later URLs are used only as fallbacks after a failure.
						break;
					} else {
						Timber.e("bad response[body:%s,url:%s]",
								responseBody, response.request().httpUrl());
					}
				} catch (Exception e) {
					Timber.e(e, "failed to request url:%s", getReq.httpUrl());
				}
			}
			// If the array is empty or every URL failed, jsonObject is still null and null is
			// returned.
			if (jsonObject != null) {
				String msg = jsonObject.getString("msg");
				// Any other msg value returns null without a log entry.
				if ("ok".equals(msg)) {
					JSONArray dailyArray = jsonObject.getJSONArray("data");
					int len = dailyArray.length();
					List<Category> loaded = new ArrayList<Category>(len);
					for (int i = 0; i < dailyArray.length(); i++) {
						JSONObject jo = dailyArray.getJSONObject(i);
						CategoryBuilder builder = new CategoryBuilder();
						builder.setId(jo.getInt("id"));
						builder.setName(jo.getString("name"));
						// A missing order_by becomes 0. A missing id or name throws JSONException,
						// which the outer catch handles, and the whole list is discarded.
						builder.setOrderBy(jo.optInt("order_by", 0));
						loaded.add(builder.build());
					}
					Collections.sort(loaded, new Comparator() {
						@Override
						public int compare(Object lhs, Object rhs) {
							// Sorts in descending order: compare(orderBy 5, orderBy 2) gives 2 - 5
							// = -3, so 5 comes first.
							return ((Category) rhs).orderBy
									- ((Category) lhs).orderBy;
						}
					});
					Timber.d("loaded %s comment items", loaded.size());
					categories = loaded;
				}
			}
		} catch (Exception e) {
			Timber.e(e, e.toString());
		}
		return categories;
	}

	protected void deliverCategories(List<Category> categories) {
		callback.onCategoriesLoaded(categories);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Callers must pass an HttpUrl[] as the single argument, or this cast throws ClassCastException.
		return fetchCategories((HttpUrl[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Unchecked cast; a null result is passed straight through to the callback.
		deliverCategories((List<Category>) result);
	}
}
