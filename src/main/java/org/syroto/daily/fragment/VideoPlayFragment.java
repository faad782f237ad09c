/*
 * Full-screen player page for one CastItem. newInstance stores the item and a start position in
 * the arguments, and onCreate reads them back. onViewCreated finds the VideoPlayController,
 * onActivityCreated binds the item to it in fullscreen, and onStart schedules play one second
 * later. onStop cancels a start that is still pending, and onDetach releases the VideoPlayer
 * instance for the activity.
 */
package org.syroto.daily.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import timber.log.Timber;

import org.syroto.daily.R;
import org.syroto.daily.model.CastItem;
import org.syroto.daily.share.VideoPlayer;
import org.syroto.daily.view.VideoPlayController;

public class VideoPlayFragment extends Fragment {

    private CastItem item;
    /**
     * Start position handed to play; it stays 0 until onCreate reads the argument.
     */
    int position = 0;

    /**
     * Null until onViewCreated. The platform calls onViewCreated before onActivityCreated and
     * onStart, and both of those use it.
     */
    VideoPlayController videoPlayer;
    private Runnable startPlay;

    public VideoPlayFragment() {
    }

    public static VideoPlayFragment newInstance(CastItem item, int position) {

        VideoPlayFragment fragment = new VideoPlayFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        videoPlayer.setFullscreen(true);
        videoPlayer.bind(item, getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        item = (CastItem) bundle.getSerializable("item");
        // Negative positions are clamped, so an argument of -3 becomes 0.
        position = Math.max(0, bundle.getInt("position", 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_play, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Timber.d("onDetach[this=%s]", this);
        VideoPlayer.getInstance(getActivity()).release();
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.d("onPause[this=%s]", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume[this=%s]", this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("onStart[this=%s]", this);

        // The Runnable is kept in startPlay so onStop can remove exactly this callback if the
        // one-second delay has not yet passed.
        videoPlayer.postDelayed(startPlay = new Runnable() {
            @Override
            public void run() {
                videoPlayer.play(position);
            }
        }, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("onStop[this=%s]", this);
        // A play still pending from onStart is dropped; the next onStart posts it again.
        videoPlayer.removeCallbacks(startPlay);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoPlayer = (VideoPlayController) view.findViewById(R.id.video_play_controller);
    }
}
