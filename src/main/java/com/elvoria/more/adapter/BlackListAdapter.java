/*
 * Backs a list of blocked users. Each row shows an avatar loaded through Universal Image Loader
 * with 4dp rounded corners, the nickname, and the block time after a fixed label. Rows reuse their
 * child views through a ViewHolder kept in the view tag. The list is held by reference, so the
 * caller must call notifyDataSetChanged after changing it or calling setData.
 */
package com.elvoria.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.StringUtil;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.ArrayList;

public final class BlackListAdapter extends BaseAdapter
{
    private Context context;

    /**
     * Built once in the constructor and shared by every row: the square default header is shown
     * while loading and on failure, and images are cached in memory and on disk.
     */
    private DisplayImageOptions options = null;

    /**
     * A 55dp by 55dp size, converted to pixels by DeviceUtils.dpToPx in the constructor.
     */
    private ImageSize imageSize = null;

    private ArrayList<UserBaseInfo> data = new ArrayList<UserBaseInfo>();

    public BlackListAdapter(Context context, ArrayList<UserBaseInfo> data)
    {
        this.context = context;
        // Replaces the empty default list. getCount calls size() on this list, so it must not be
        // null.
        this.data = data;
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header_square)
                .showImageOnFail(R.drawable.ms_common_def_header_square).cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 4.0F))).build();
        int width = DeviceUtils.dpToPx(context, 55.0F);
        int height = DeviceUtils.dpToPx(context, 55.0F);
        this.imageSize = new ImageSize(width, height);
    }

    public final void setData(ArrayList<UserBaseInfo> data)
    {
        // Only swaps the reference; the list view is not refreshed until notifyDataSetChanged is
        // called.
        this.data = data;
    }

    public final int getCount()
    {
        return data.size();
    }

    public final Object getItem(int position)
    {
        return getItemAt(position);
    }

    private UserBaseInfo getItemAt(int position)
    {
        return data.get(position);
    }

    public final long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable when rows are inserted or removed.
        return position;
    }

    public final View getView(final int position, View cView, ViewGroup parent)
    {
        ViewHolder holder;
        if (cView == null)
        {
            holder = new ViewHolder();
            cView = LayoutInflater.from(context).inflate(R.layout.item_black_list, null);
            holder.iconView = (ImageView) cView.findViewById(R.id.iv_icon_image);
            holder.nameView = (TextView) cView.findViewById(R.id.user_name);
            holder.dateView = (TextView) cView.findViewById(R.id.tv_datetext);
            holder.layout = (RelativeLayout) cView.findViewById(R.id.item_layout);
            cView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) cView.getTag();
        }

        // Clears the recycled view's old bitmap so the previous user's avatar is not shown while
        // the new one loads.
        holder.iconView.setImageBitmap(null);
        final UserBaseInfo item = getItemAt(position);
        if (item != null)
        {
            if (!StringUtil.isEmpty(item.getAvatar()))
            {
                // Removes a default-header background left by an earlier binding that had no
                // avatar, so it does not show around the loaded image.
                holder.iconView.setBackgroundResource(0);
                ImageLoader.getInstance().displayImage(item.getAvatar(), holder.iconView, options);
            } else {
                // Cancels any load still pending on this recycled ImageView, so it cannot later
                // overwrite the default header.
                ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
                holder.iconView.setBackgroundResource(R.drawable.ms_common_def_header);
            }

            if (!StringUtil.isEmpty(item.getNickname()))
            {
                holder.nameView.setText(item.getNickname());
            } else {
                holder.nameView.setText("");
            }

            if (!StringUtil.isEmpty(item.getDateline())) {
            	// The dateline string is shown exactly as received after the label, with no date
            	// formatting.
            	holder.dateView.setText("拉黑时间："+item.getDateline());
            }else {
            	holder.dateView.setText("");
			}
        }

        return cView;
    }

    public final class ViewHolder
    {
        public ImageView iconView;
        public TextView nameView;
        public TextView dateView;
        public RelativeLayout layout;
    }
}
