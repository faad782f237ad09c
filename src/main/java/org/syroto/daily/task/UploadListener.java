/*
 * Callback receiving an upload's resulting item together with the caller's progress dialog.
 */
package org.syroto.daily.task;

import android.app.ProgressDialog;

import org.syroto.daily.model.VideoItem;

public interface UploadListener {

	public void onUploaded(VideoItem result, ProgressDialog progressDialog);

}
