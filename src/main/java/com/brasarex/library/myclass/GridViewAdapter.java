/*
 * Adapts a list of image uris to a grid. For each position it creates or reuses an ImageView and
 * loads the uri into it with Glide. Each image fills the cell's width and, since its bounds are
 * adjusted, takes its height from its aspect ratio.
 */
package com.brasarex.library.myclass;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.GlideApp;

import java.util.ArrayList;

/**
 * Grid of the list items' logos, one image per uri, in the order given.
 */
public class GridViewAdapter extends BaseAdapter {

    private final MyActivity activity;
    private final ArrayList<Uri> uris;

    public GridViewAdapter(MyActivity activity, ArrayList<Uri> uris) {
        this.activity = activity;
        // The list is kept as given, not copied, so later changes to it change what the grid
        // reports. A null list makes getCount throw.
        this.uris = uris;
    }

    @Override
    public int getCount() {
        return uris.size();
    }

    @Override
    public Object getItem(int position) {
        return uris.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled ImageView is reused; anything else is replaced by a new one.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // A uri that fails to load shows the no_photo drawable.
        GlideApp.with(activity)
                .load(uris.get(position))
                .error(R.drawable.no_photo)
                .into(imageView);
        return imageView;
    }
}
