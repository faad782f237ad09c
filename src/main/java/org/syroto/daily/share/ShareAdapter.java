/*
 * Shows each ShareTarget as an icon and a label in a RecyclerView. When an icon is tapped, the
 * adapter sends the content through the ShareHandler registered for that target's package. The
 * handler map comes from the ShareHelper singleton and is keyed by package name, so a tap on a
 * target whose package has no handler sends nothing. The dialog passed in, if there is one, is
 * dismissed after every tap, whether or not a handler was found.
 */
package org.syroto.daily.share;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.syroto.daily.R;
import org.syroto.daily.model.VideoItem;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {

	private List<ShareTarget> targets;
	Activity activity;
	VideoItem content;
	Dialog dialog;

	public ShareAdapter(Activity activity, List<ShareTarget> targets,
			VideoItem content, Dialog dialog) {
		this.activity = activity;
		this.targets = targets;
		this.content = content;
		this.dialog = dialog;
	}

	@Override
	public int getItemCount() {
		return targets.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		ShareViewHolder holder = (ShareViewHolder) viewHolder;
		final ShareTarget item = targets.get(i);
		holder.icon.setImageDrawable(item.icon);
		holder.label.setText(item.label);
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHandler handler = ShareHelper.getInstance(activity)
						.getHandlers().get(item.packageName);
				if (handler != null) {
					handler.share(activity, content, item.packageName,
							item.activityName);
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.share_view_item, viewGroup, false);
		// Rows come from share_view_item; passing false for attachToRoot leaves it to RecyclerView
		// to add the view itself.
		return new ShareViewHolder(this, view);
	}
}
