/*
 * Binds a list of received gifts to grid cells, showing each gift's image and count. Callers swap
 * the list with setGifts and must then ask the adapter to refresh. A null list counts as empty.
 */
package com.elvoria.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoria.nearby.entity.MyGift;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrivio.R;

import java.util.List;

/**
 * Grid of a user's received gifts: gift image and "xN".
 */
public class GiftAdapter extends BaseAdapter {

    /**
     * Used only to inflate item_user_gift cells.
     */
    private Context context;
    private List<MyGift> gifts;
    /**
     * Built once in the constructor and shared by every cell. Loading, empty-URI and failure cases
     * all show the same default gift drawable, and images are cached in memory and on disk.
     */
    private DisplayImageOptions options;

    public GiftAdapter(Context context, List<MyGift> gifts) {
        this.context = context;
        this.gifts = gifts;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.lp_gift_defalut)
                .showImageForEmptyUri(R.drawable.lp_gift_defalut)
                .showImageOnFail(R.drawable.lp_gift_defalut)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Replaces the list reference only and does not refresh the grid, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setGifts(List<MyGift> gifts) {
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        // A null list gives 0, so the grid never asks getItem or getView for a position while the
        // list is null.
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused cells skip inflation. The two child views are still looked up on every bind,
        // because no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_gift, parent, false);
        }
        MyGift gift = gifts.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_user_gift);
        TextView num = (TextView) convertView.findViewById(R.id.tv_user_gift_num);
        ImageLoader.getInstance().displayImage(gift.getImage(), icon, options);
        // Prefixes the count with "x". A gift whose num kept its default "0" shows "x0", and num
        // "3" shows "x3".
        num.setText("x" + gift.getNum());
        return convertView;
    }
}
