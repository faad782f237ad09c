/*
 * Starts video playback once a TextureView's surface is ready, handing the controller its current
 * item, the new surface, the listener given at construction and the controller's own completion
 * listener; the other surface callbacks do nothing.
 */
package org.syroto.daily.view;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.TextureView;

class PreparedSurfaceListener implements TextureView.SurfaceTextureListener {
    final VideoPlayController controller;
    private MediaPlayer.OnPreparedListener preparedListener;

    /**
     * Parameterized constructor
     * @param controller
     * @param preparedListener
     */
    public PreparedSurfaceListener(VideoPlayController controller, MediaPlayer.OnPreparedListener preparedListener) {
        this.controller = controller;
        this.preparedListener = preparedListener;
    }

    /**
     * Start playback on the video surface texture
     * @param surface
     * @param width
     * @param height
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // controller.item is read when the surface appears, so the item set on the controller at
        // that moment is played.
        controller.startPlayback(controller.item,
                surface,
                preparedListener,
                controller.completionListener);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false leaves releasing the SurfaceTexture to the client instead of the
        // TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
