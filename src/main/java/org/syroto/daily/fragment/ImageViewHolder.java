/*
 * Holds a row's child views, looked up once by id so that binding does not search for them again.
 * The field names differ from what the views show: titleText shows the thumbUp count, subtitleText
 * shows thumbDown, and dateText shows the item title. shareButton toggles the favorite state, and
 * menuButton calls shareItem.
 */
package org.syroto.daily.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.syroto.daily.R;

class ImageViewHolder extends RecyclerView.ViewHolder {
    final ImageListFragment fragment;
    final ImageView thumbnail;
    final TextView titleText;
    final TextView subtitleText;
    final TextView dateText;
    final ImageButton shareButton;
    final ImageButton menuButton;

    public ImageViewHolder(ImageListFragment fragment, View v) {
        super(v);
        this.fragment = fragment;
        this.thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
        this.titleText = (TextView)v.findViewById(R.id.title);
        this.subtitleText = (TextView)v.findViewById(R.id.subtitle);
        this.dateText = (TextView)v.findViewById(R.id.date);
        this.shareButton = (ImageButton)v.findViewById(R.id.share_btn);
        this.menuButton = (ImageButton)v.findViewById(R.id.menu_btn);
    }
}
