/*
 * Holds the icon and label views of one share row, looked up by id in the row view, plus the
 * adapter that created the holder.
 */
package org.syroto.daily.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.syroto.daily.R;

class ShareViewHolder extends RecyclerView.ViewHolder {
	public ImageView icon;
	public TextView label;
	final ShareAdapter adapter;

	public ShareViewHolder(ShareAdapter adapter, View itemView) {
		super(itemView);
		this.adapter = adapter;
		icon = (ImageView) itemView.findViewById(R.id.icon);
		label = (TextView) itemView.findViewById(R.id.label);
	}
}
