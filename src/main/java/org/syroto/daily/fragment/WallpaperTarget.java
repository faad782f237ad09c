package org.syroto.daily.fragment;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

import com.bumptech.glide.Glide;
import timber.log.Timber;
import org.syroto.daily.R;

/**
 * Class used to set wallpaper.
 *
 */
class WallpaperTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

    final ImageDetailFragment fragment;

    ProgressDialog progressDialog;

    boolean cancelled = false;

    /**
     * Shows the progress dialog at once, so the fragment must be attached to an activity when this
     * is created.
     */
    public WallpaperTarget(final ImageDetailFragment fragment) {
        this.fragment = fragment;

        this.progressDialog = new ProgressDialog(fragment.getActivity());
        this.progressDialog.setTitle(R.string.change_wallpaper);
        this.progressDialog.setMessage(fragment.getResources()
                .getString(R.string.messages_changing_wallpaper));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Set before the target is handed on, so a bitmap arriving later is ignored by the
                // check in the ready callback.
                cancelled = true;
                Glide.clear(WallpaperTarget.this);
            }
        });
        this.progressDialog.show();
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
        Timber.d("onResourceReady");

        // After the user cancels the dialog, a late bitmap is dropped and the wallpaper is left
        // unchanged.
        if (cancelled) {
            return;
        }

        new AsyncTask<Bitmap, Void, Boolean>() {

            @Override
            protected void onPreExecute() {

            }

            protected Boolean saveWallpaper(Bitmap... params) {
                boolean result;
                // Runs on the AsyncTask worker thread, which keeps setBitmap off the main thread.
                // An IOException yields false, which leads to the failure toast. The dialog's context
                // gives the application even after the fragment has left its activity.
                WallpaperManager manager = WallpaperManager.getInstance(progressDialog.getContext()
                        .getApplicationContext());
                Bitmap bmp = params[0];
                try {
                    Timber.d("bitmap width=" + bmp.getWidth() + ",height=" + bmp.getHeight());
                    manager.setBitmap(bmp);
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }

                return result;
            }

            protected void onSaveResult(Boolean result) {
                // Called from onPostExecute on the main thread, where dismissing the dialog and
                // showing a toast are allowed. Once the fragment has left its activity, the dialog
                // has gone with the activity's windows and there is nothing to show.
                if (fragment.getActivity() == null) {
                    return;
                }
                progressDialog.dismiss();
                if (result) {
                    Toast.makeText(fragment.getActivity(), R.string.wallpaper_changed, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.change_wallpaper_failed, Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onSaveResult(result);
            }

            @Override
            protected Boolean doInBackground(Bitmap... params) {
                return saveWallpaper(params);
            }
        }.execute(resource);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // Failure also closes the dialog, since the constructor showed it and nothing else on this
        // path dismisses it, unless the fragment has already left its activity.
        if (fragment.getActivity() == null) {
            return;
        }
        this.progressDialog.dismiss();
        Toast.makeText(fragment.getActivity(), R.string.change_wallpaper_failed, Toast.LENGTH_LONG).show();
        Timber.d("onLoadFailed");
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        Timber.d("onLoadCleared");

    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        Timber.d("onLoadStarted");

    }
}
