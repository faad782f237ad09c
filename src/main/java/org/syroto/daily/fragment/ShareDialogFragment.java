/*
 * Shows a dialog with a horizontal list of share targets from ShareHelper for a single item.
 * newInstance stores the item in the fragment arguments, and onCreate reads it back. onCreateView
 * builds the list and gives ShareAdapter the targets, the item and the dialog itself. It also
 * wires the close button to dismiss that dialog.
 */
package org.syroto.daily.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import org.syroto.daily.R;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.share.ShareAdapter;
import org.syroto.daily.share.ShareHelper;
import org.syroto.daily.share.ShareTarget;

public class ShareDialogFragment extends DialogFragment {
    private VideoItem item;

    public static ShareDialogFragment newInstance(VideoItem item) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        // The item travels in the arguments rather than a field set here, because the framework
        // recreates fragments with the no-argument constructor and restores only their arguments.
        args.putSerializable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the fragment is built through its constructor
        // directly, item stays null and ShareAdapter receives null.
        if (getArguments() != null) {
            this.item = (VideoItem) getArguments().getSerializable("item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_dialog, container, false);
        Button closeBtn = (Button) view.findViewById(R.id.close);
        RecyclerView shareTargetList = (RecyclerView) view.findViewById(R.id.share_target_list);
        shareTargetList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL,
                false));
        shareTargetList.setItemAnimator(new DefaultItemAnimator());
        List<ShareTarget> targets =
                ShareHelper.getInstance(getActivity()).getShareTargets();
        // This relies on the fragment being shown as a dialog: getDialog returns null otherwise,
        // and the later calls on dialog would fail.
        Dialog dialog = getDialog();
        ShareAdapter adapter = new ShareAdapter(getActivity(), targets, item, dialog);
        shareTargetList.setAdapter(adapter);
        closeBtn.setOnClickListener(new DismissClickListener(this, dialog));
        dialog.setTitle(R.string.item_share);
        dialog.setCancelable(true);
        return view;
    }
}
