/*
 * Uploads a local image or video to a server as a multipart form on a background thread, then
 * turns the reply into a VideoItem for an UploadListener. sendRequest signs the target URL and
 * attaches the media and a thumbnail, using addImageFile for the image category and addVideoFile
 * otherwise. It adds a JSON part with category, title and token and sends the request with longer
 * timeouts. parseImageInfo or parseCastInfo turns the reply's data object into an item.
 * onPostExecute passes that item, or null on any failure, to the listener with the progress dialog
 * given at construction.
 */
package org.syroto.daily.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.model.CastBuilder;
import org.syroto.daily.model.ImageBuilder;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.media.MediaTypes;
import org.syroto.daily.share.ShareHelper;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<HttpUrl, Void, VideoItem> {

    private Context context;

    private String category;

    private Uri uri;

    private String title;

    private ProgressDialog progressDialog;

    private UploadListener listener;

    public UploadTask(Context context, String category, Uri uri, String title, ProgressDialog progressDialog, UploadListener listener) {
        this.context = null;
        this.uri = null;
        this.title = null;
        this.category = null;
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.title = title;
        this.category = category;
        this.progressDialog = progressDialog;
        this.listener = listener;
    }

    /**
     * id, title, url, thumbnail_url and modified are required and throw JSONException when absent;
     * width, height and both vote counts default to 0.
     */
    private VideoItem parseImageInfo(final JSONObject jsonData) throws JSONException {
        ImageBuilder builder = new ImageBuilder();
        builder.setId(jsonData.getString("id"));
        builder.setTitle(jsonData.getString("title"));
        builder.setUrl(jsonData.getString("url"));
        builder.setThumbnailUrl(jsonData.getString("thumbnail_url"));
        builder.setWidth(jsonData.optInt("width", 0));
        builder.setHeight(jsonData.optInt("height", 0));
        builder.setThumbUp(jsonData.optInt("thumb_up", 0));
        builder.setThumbDown(jsonData.optInt("thumb_down", 0));
        builder.setModified(jsonData.getLong("modified"));
        return builder.build();
    }

    /**
     * Attaches the video as the item part and a JPEG frame taken from it as the thumbnail part.
     * The thumbnail goes to a temp file marked for deletion on exit.
     */
    private void addVideoFile(MultipartBuilder builder, ShareHelper shareHelper) throws IOException {
        String realPath = shareHelper.getPathFromUri(this.uri);
        File videoFile = new File(realPath);
        builder.addFormDataPart("item", videoFile.getName(), RequestBody.create(MediaTypes.mp4Type, videoFile));
        // Kind 1 is MINI_KIND. If no frame can be made the bitmap is null, so the compress call
        // throws and sendRequest ends with a null result.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), 1);
        // The temp file suffix is the video's base name with .jpg appended.
        File thumbnailFile = File.createTempFile("thumbnail_", (new StringBuilder()).append(ShareHelper.getBaseName(videoFile.getName())).append(".jpg").toString());
        thumbnailFile.deleteOnExit();
        OutputStream os = new FileOutputStream(thumbnailFile);
        try {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, ShareHelper.jpegQualityFor(bitmap.getWidth(), bitmap.getHeight()), os);
        } finally {
            os.close();
        }
        builder.addFormDataPart("thumbnail", thumbnailFile.getName(), RequestBody.create(MediaTypes.jpegType, thumbnailFile));
        Timber.d("upload cast file[uri=%s, size=%s, thumbnail size=%s]", uri, videoFile.length(), thumbnailFile.length());
    }

    /**
     * Besides attaching a downsampled JPEG copy and a thumbnail, this writes the source image's
     * pixel width and height into the JSON part.
     */
    private void addImageFile(JSONObject jsonData, MultipartBuilder builder, ShareHelper shareHelper) throws IOException, JSONException {
        android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        opts.inJustDecodeBounds = true;
        String realPath = shareHelper.getPathFromUri(this.uri);
        File imageFile = new File(realPath);
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        jsonData.put("width", width);
        jsonData.put("height", height);
        android.graphics.BitmapFactory.Options opt = new android.graphics.BitmapFactory.Options();
        // The sample size is two raised to the truncated base-2 log of width/1080. A 4000-pixel
        // width gives log2(3.70)=1.89, truncated to 1, so 2. Any width below 2160 truncates to an
        // exponent of 0 or less, giving 1 or 0, and BitmapFactory treats values below 1 as 1.
        int ows = (int) Math.pow(2D, (int) (Math.log((double) width / 1080D) / Math.log(2D)));
        opt.inSampleSize = ows;
        // If the file cannot be decoded, compressed is null and the compress call below throws, so
        // sendRequest returns null.
        Bitmap compressed = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opt);
        // Quality is chosen from the original dimensions, not the sampled ones.
        int quality = ShareHelper.jpegQualityFor(width, height);
        File compressFile = File.createTempFile("compress_", imageFile.getName());
        compressFile.deleteOnExit();
        FileOutputStream fos = new FileOutputStream(compressFile);
        try {
            compressed.compress(android.graphics.Bitmap.CompressFormat.JPEG, quality, fos);
        } finally {
            fos.close();
        }
        // The compressed copy is a JPEG whatever the source format was.
        builder.addFormDataPart("item", imageFile.getName(), RequestBody.create(MediaTypes.jpegType, compressFile));
        // The thumbnail is taken from the downsampled bitmap, scaled and center-cropped to 640 by
        // 960.
        File thumbnailFile = File.createTempFile("thumbnail_", imageFile.getName());
        thumbnailFile.deleteOnExit();
        Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(compressed, 640, 960);
        OutputStream os = new FileOutputStream(thumbnailFile);
        thumbnailBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, ShareHelper.jpegQualityFor(thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight()), os);
        os.close();
        builder.addFormDataPart("thumbnail", thumbnailFile.getName(), RequestBody.create(MediaTypes.jpegType, thumbnailFile));
        Timber.d("upload image file[uri=%s, before compress:size=%s, width=%s, height=%s, quality=%s, after compress:size=%s, width=%s, height=%s]", uri, imageFile.length(), width, height, quality, compressFile.length(), compressed.getWidth(), compressed.getHeight());
    }

    /**
     * Same required and defaulted keys as parseImageInfo, without width and height.
     */
    private VideoItem parseCastInfo(JSONObject jsonData) throws JSONException {
        CastBuilder builder = new CastBuilder();
        builder.setId(jsonData.getString("id"));
        builder.setTitle(jsonData.getString("title"));
        builder.setUrl(jsonData.getString("url"));
        builder.setThumbUp(jsonData.optInt("thumb_up", 0));
        builder.setThumbDown(jsonData.optInt("thumb_down", 0));
        builder.setThumbnailUrl(jsonData.getString("thumbnail_url"));
        builder.setModified(jsonData.getLong("modified"));
        return builder.build();
    }

    protected VideoItem sendRequest(HttpUrl... params) {
        VideoItem result = null;
        try {
            ShareHelper shareHelper = ShareHelper.getInstance(context);
            // Only params[0] is used; further URLs are ignored.
            HttpUrl uri = params[0];
            HttpUrl.Builder builder = (new HttpUrl.Builder()).scheme(uri.scheme()).host(uri.host()).port(uri.port()).encodedPath(uri.encodedPath()).encodedQuery(uri.encodedQuery());
            // cat goes both into the query, where the signature covers it, and into the JSON part.
            builder.addQueryParameter("cat", category);
            builder.addQueryParameter("appkey", ApiConfig.getInstance().getAppKey());
            shareHelper.fillParams(builder);
            // The signature covers the URL built so far, so every other query parameter must be
            // added before this line.
            String sign = ShareHelper.signParams(builder.build(), ApiConfig.getInstance().getAppSecret());
            builder.addQueryParameter("sign", sign);
            // This inner catch covers building, sending and parsing. The outer catch covers URL
            // setup and signing. Either way result stays null.
            try {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("cat", category);
                jsonRequest.put("title", title);
                jsonRequest.put("token", shareHelper.getToken());
                MultipartBuilder multipartBuilder = new MultipartBuilder();
                multipartBuilder.type(MultipartBuilder.FORM);
                // Any category other than image, including cast or null, takes the video path.
                if ("image".equals(category)) {
                    addImageFile(jsonRequest, multipartBuilder, shareHelper);
                } else {
                    addVideoFile(multipartBuilder, shareHelper);
                }
                // The JSON part is added after the media, so the width and height that
                // addImageFile put in it are included.
                multipartBuilder.addFormDataPart("json", null, RequestBody.create(MediaTypes.jsonType, jsonRequest.toString()));

                Request.Builder requestBuilder = new Request.Builder();
                Request request = requestBuilder.url(builder.build()).post(multipartBuilder.build()).build();
                // Uploads can be large, so a copy of the client with longer timeouts is used
                OkHttpClient cloneClient = shareHelper.getHttpClient().clone();
                cloneClient.setConnectTimeout(120L, TimeUnit.SECONDS);
                cloneClient.setReadTimeout(120L, TimeUnit.SECONDS);
                Response response = cloneClient.newCall(request).execute();
                // If the reply has no Content-Type header this is null; the contains call below
                // then throws and result stays null.
                String contentType = response.header("Content-Type");
                String responseBodyString = response.body().string();
                Timber.d("request:%s, response:%s", request.httpUrl(), responseBodyString);
                // A reply is parsed only when response.isSuccessful() holds and its Content-Type contains
                // application/json. Otherwise result stays null.
                if (response.isSuccessful() && contentType.contains("application/json")) {
                    JSONObject responseBody = new JSONObject(responseBodyString);
                    // A successful JSON reply whose category is neither image nor cast still
                    // leaves result null.
                    if ("image".equals(category)) {
                        result = parseImageInfo(responseBody.getJSONObject("data"));
                    } else if ("cast".equals(category)) {
                        result = parseCastInfo(responseBody.getJSONObject("data"));
                    }
                }
            } catch (Exception e) {
                Timber.e(e, e.toString());
            }
        } catch (Exception e) {
            Timber.e(e, e.toString());
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
    }

    protected void deliverResult(VideoItem result) {
        // Runs on the main thread and is called even when result is null.
        listener.onUploaded(result, progressDialog);
    }

    @Override
    protected VideoItem doInBackground(HttpUrl[] params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(VideoItem videoItem) {
        deliverResult(videoItem);
    }
}
