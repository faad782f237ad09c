/*
 * Posts one comment. doInBackground hands the URL array to submitComment. For each URL, it appends
 * appkey, the helper's parameters and a sign to the query, then sends the item id, category and
 * content as a JSON body in a POST. The loop stops at the first response with a successful status
 * whose "data" object builds into a Comment. onPostExecute passes that Comment, or null, to the
 * callback on the main thread.
 */
package org.syroto.daily.task;

import android.content.Context;
import android.os.AsyncTask;

import timber.log.Timber;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.media.MediaTypes;
import org.syroto.daily.model.Comment;
import org.syroto.daily.model.CommentBuilder;
import org.syroto.daily.share.ShareHelper;

/**
 * Submit comment to server.
 * 
 */
public class CommentSubmitTask extends AsyncTask {

	private Context context = null;
	private String itemId = null;
	private String category = null;
	private String content = null;
	private CommentSubmitCallback callback;

	public CommentSubmitTask(Context context, String itemId,
			String category, String content, CommentSubmitCallback callback) {
		// Only the application context is kept, so the task holds no reference to the caller's
		// context.
		this.context = context.getApplicationContext();
		// itemId, category and content are fixed here and sent unchanged to every URL tried.
		this.itemId = itemId;
		this.category = category;
		this.content = content;
		this.callback = callback;
	}

	protected Comment submitComment(HttpUrl... requests) {
		// Stays null unless a successful response parses completely.
		Comment comment = null;
		try {
			ShareHelper helper = ShareHelper.getInstance(context);
			for (HttpUrl comment_req : requests) {

				// Copies the given URL so that the added parameters go after its existing query.
				HttpUrl.Builder url_builder = new HttpUrl.Builder()
						.scheme(comment_req.scheme()).host(comment_req.host())
						.port(comment_req.port()).encodedPath(comment_req.encodedPath())
						.encodedQuery(comment_req.encodedQuery());
				url_builder.addQueryParameter("appkey", ApiConfig.getInstance()
						.getAppKey());
				helper.fillParams(url_builder);
				// task params
				JSONObject paramJson = new JSONObject();
				// Item id, category and content travel in the JSON body. signParams receives only
				// url_builder.build(), taken after appkey and fillParams.
				paramJson.put("cat", category);
				paramJson.put("id", itemId);
				paramJson.put("content", content);
				RequestBody requestBody = RequestBody.create(MediaTypes.jsonType,
						paramJson.toString());
				url_builder.addQueryParameter("sign", ShareHelper.signParams(
						url_builder.build(), ApiConfig.getInstance().getAppSecret()));
				Request postReq = new Request.Builder().url(url_builder.build())
						.post(requestBody).build();
				try {
					Response response = helper.getHttpClient()
							.newCall(postReq).execute();
					String responseBody = response.body().string();
					// Unlike the category load, the content type is not checked here; only
					// response.isSuccessful() decides.
					if (response.isSuccessful()) {
						// A successful status with a body that is not JSON, or lacks a required
						// key, throws. The inner catch logs it and the next URL is tried.
						JSONObject jsonObject = new JSONObject(responseBody);
						JSONObject commentJson = jsonObject.getJSONObject("data");
						CommentBuilder builder=new CommentBuilder();
						builder.setId(commentJson.getInt("id"));
						builder.setReferenceId(commentJson
								.getString("reference_id"));
						builder.setCreated(commentJson.getLong("created"));
						builder.setIp(commentJson.getString("ip"));
						builder.setToken(commentJson.getString("token"));
						builder.setThumbUp(commentJson
								.optInt("thumb_up", 0));
						builder.setContent(commentJson.getString("content"));
						builder.setNickname(commentJson.getString("nickname"));
						comment=builder.build();
						Timber.e("submit comment success[response body=%s]",responseBody);
						// No further URLs are tried once a Comment has been built.
						break;
					} else {
						Timber.e(
								"submit comment failed[id=%s,url=%s, response body=%s]",
								itemId, response.request().httpUrl(), responseBody);
					}

				} catch (Exception e) {
					Timber.e(e, "failed to request url:%s",
							postReq.httpUrl());
				}
			}
		} catch (Exception e) {
			// This catches failures while building a request, such as JSONObject.put or signing.
			// Those end the loop, skip the remaining URLs and return null.
			Timber.e(e, e.toString());
		}
		return comment;
	}

	protected void deliverComment(Comment comment) {
		callback.onCommentSubmitted(comment);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Callers must pass an HttpUrl[] as the single argument, or this cast throws ClassCastException.
		return submitComment((HttpUrl[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Unchecked cast; null is passed on to the callback as is.
		deliverComment((Comment)result);
	}
}
