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
		this.context = context.getApplicationContext();
		this.itemId = itemId;
		this.category = category;
		this.content = content;
		this.callback = callback;
	}

	/**
	 * Each request is tried in turn until one succeeds. Returns null if none does.
	 */
	protected Comment submitComment(z... requests) {
		Comment comment = null;
		try {
			ShareHelper helper = ShareHelper.getInstance(context);
			for (z comment_req : requests) {

				aa url_builder = new aa()
						.a(comment_req.c()).b(comment_req.g())
						.a(comment_req.h()).c(comment_req.i())
						.d(comment_req.l());
				url_builder.a("appkey", ApiConfig.getInstance()
						.getAppKey());
				helper.fillParams(url_builder);
				// task params
				JSONObject paramJson = new JSONObject();
				// Item id, category and content travel in the JSON body. signParams receives only
				// url_builder.c(), taken after appkey and fillParams.
				paramJson.put("cat", category);
				paramJson.put("id", itemId);
				paramJson.put("content", content);
				al requestBody = al.a(MediaTypes.jsonType,
						paramJson.toString());
				url_builder.a("sign", ShareHelper.signParams(
						url_builder.c(), ApiConfig.getInstance().getAppSecret()));
				aj postReq = new ak().a(url_builder.c())
						.a(requestBody).a();
				try {
					am response = helper.getHttpClient()
							.a(postReq).a();
					String responseBody = response.h().e();
					// Unlike the category load, the content type is not checked here; only
					// response.d() decides.
					if (response.d()) {
						JSONObject jsonObject = new JSONObject(responseBody);
						// Every field except thumb_up is required. A missing one throws, is caught
						// below, and the next request is then tried.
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
						break;
					} else {
						Timber.e(
								"submit comment failed[id=%s,url=%s, response body=%s]",
								itemId, response.a().a(), responseBody);
					}

				} catch (Exception e) {
					Timber.e(e, "failed to request url:%s",
							postReq.a());
				}
			}
		} catch (Exception e) {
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
		// Callers must pass a z[] as the single argument, or this cast throws ClassCastException.
		return submitComment((z[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverComment((Comment)result);
	}
}
