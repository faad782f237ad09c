package org.syroto.daily.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import timber.log.Timber;

import org.syroto.daily.share.VideoPlayer;

/**
 * Custom handler for updating video playback progress and controller
 */
class VideoProgressHandler extends Handler {

    final VideoPlayController controller;

    VideoProgressHandler(VideoPlayController controller) {
        this.controller = controller;
    }

    /**
     * Handle messages received from the message queue
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            int position = 0;
            VideoPlayer player = VideoPlayer.getInstance( controller.getContext() );
            // 2 refreshes the progress and reschedules itself; 1 hides the controller.
            switch (msg.what) {
                case 2:
                    position = controller.updateProgress();
                    // keep refreshing progress while the controller is shown and the video plays
                    if (!controller.seeking && controller.controllerFrame.getVisibility() == View.VISIBLE
                            && player.isPlaying()) {
                        msg = obtainMessage(2);
                        // Aligns the next tick to a whole second, e.g. position 3250 ms gives 750
                        // ms, firing near 4000.
                        sendMessageDelayed( msg, 1000 - (position % 1000) );
                    }
                    break;
                case 1:
                    controller.hideController();
                    break;
            }
        } catch( IllegalStateException excp ) {
            Timber.e(excp, excp.toString());
        }
    }
}
