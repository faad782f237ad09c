/*
 * Publishes one captured file. The button shows a progress dialog and starts an UploadTask with
 * the intent's file URI, the category and the typed title, aimed at the upload URL. The task
 * reports back through onUploaded with that same dialog, which is dismissed there. A non-null
 * result posts a sticky OriginEvent and closes the screen; a null result shows a failure toast and
 * leaves the screen open for another try.
 */
package org.syroto.daily;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.HttpUrl;
import de.greenrobot.event.EventBus;

import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.event.OriginEvent;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.task.UploadListener;
import org.syroto.daily.task.UploadTask;

/**
 * Uploads the "capture_file_uri" extra under the "category" extra ("image" or "cast") with the
 * typed title; on success posts an OriginEvent so the feeds reload.
 */
public class PublishActivity extends AppCompatActivity implements UploadListener {

    /**
     * Read once in onCreate. It is sent with the upload and carried in the OriginEvent.
     */
    private String category;
    private EditText titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        category = getIntent().getStringExtra("category");
        titleText = (EditText) findViewById(R.id.publish_title);
        findViewById(R.id.publish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    private void publish() {
        ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.publish_uploading), true);
        Uri uri = getIntent().getParcelableExtra("capture_file_uri");
        new UploadTask(this, category, uri, titleText.getText().toString(), progressDialog, this)
                .execute(HttpUrl.parse(ApiConfig.getInstance().getUploadUrl()));
    }

    @Override
    public void onUploaded(VideoItem result, ProgressDialog progressDialog) {
        progressDialog.dismiss();
        if (result != null) {
            // Posted sticky, so a feed that registers after this screen closes still receives it.
            EventBus.getDefault().postSticky(new OriginEvent(category));
            finish();
        } else {
            Toast.makeText(this, R.string.publish_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
