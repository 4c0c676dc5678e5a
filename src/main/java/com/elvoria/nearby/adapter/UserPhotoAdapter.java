/*
 * Binds a user's photo thumbnails to grid cells. The list may be null until the first page
 * arrives, and getCount then reports 0. Replacing the list with setPhotos does not refresh the
 * grid by itself.
 */
package com.elvoria.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvoria.nearby.entity.UserPhoto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrivio.R;

import java.util.List;

/**
 * Grid of a user's photos (thumbnails). The list may still be null before the first page.
 */
public class UserPhotoAdapter extends BaseAdapter {

    private Context context;
    private List<UserPhoto> photos;
    /**
     * Shows the square default header while a thumbnail loads and when loading fails. It sets no
     * separate image for an empty URI. Thumbnails are cached in memory and on disk.
     */
    private DisplayImageOptions options;

    public UserPhotoAdapter(Context context, List<UserPhoto> photos) {
        this.context = context;
        this.photos = photos;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ms_common_def_header_square)
                .showImageOnFail(R.drawable.ms_common_def_header_square)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Replaces the reference only, so notifyDataSetChanged must follow.
     */
    public void setPhotos(List<UserPhoto> photos) {
        this.photos = photos;
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list keeps getItem and getView from being called before data
        // exists.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are inflated only when none is recycled. The image view is looked up again on each
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_photo, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_user_photo);
        // Loads the thumbnail URL, not the full image, into the cell.
        ImageLoader.getInstance().displayImage(photos.get(position).getThumb(), image, options);
        return convertView;
    }
}
