/*
 * Backs a list of fans. Each row shows an avatar with 7dp rounded corners, the nickname, the
 * signature and an icon for the follow relation. The nickname turns red when the user's VIP level
 * is non-zero and has an image list in the VIP map read from NearbyParser at construction. A tap
 * on the row, a tap on the follow icon and a long press on the row are reported through
 * BlogEventListener.onEvent with codes 103, 102 and 104, passing the item and its position.
 * Listeners are attached again on every bind, so each one sees the row's current item.
 */
package com.elvoria.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.entity.VipImage;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.parser.NearbyParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.LinkedList;
import java.util.Map;

public final class FansListAdapter extends BaseAdapter
{
    private Context context;

    /**
     * Universal Image Loader options with rounded corners; getView uses these for avatars.
     */
    private DisplayImageOptions avatarOptions = null;
    
    /**
     * Uses the same placeholder and caching as avatarOptions but has no rounded displayer.
     */
    private DisplayImageOptions plainOptions = null;

    private ImageSize imageSize = null;

    private LinkedList<UserBaseInfo> users = new LinkedList<UserBaseInfo>();

    public int selectedPosition = -1;

    public Boolean selectMode = false;

    BlogEventListener callback;
    
    /**
     * Maps a VIP level string to its VipImage. It can be null, and getView checks for that before
     * looking up a level.
     */
    private Map<String, VipImage> vipImages = null;

    public FansListAdapter(Context context, LinkedList<UserBaseInfo> users, BlogEventListener callback)
    {
        this.context = context;
        // The caller's LinkedList is stored by reference; changes to it show only after
        // notifyDataSetChanged.
        this.users = users;

        this.avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header_square)
                .showImageOnFail(R.drawable.ms_common_def_header_square).cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 7.0F))).build();
        
        this.plainOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header_square)
                .showImageOnFail(R.drawable.ms_common_def_header_square).cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        int width = DeviceUtils.dpToPx(context, 76.0F);
        int height = DeviceUtils.dpToPx(context, 76.0F);
        this.imageSize = new ImageSize(width, height);

        this.selectMode = false;

        this.callback = callback;
        NearbyParser np = new NearbyParser();
		// The map is fetched once here, and every later getView reads through this same reference.
		this.vipImages = np.getVipImages();
    }

    public final int getCount()
    {
        return users.size();
    }

    public final Object getItem(int position)
    {
        return getItemAt(position);
    }

    private UserBaseInfo getItemAt(int position)
    {
        // LinkedList.get walks the list from one end, so each lookup costs time in proportion to
        // the position.
        return users.get(position);
    }

    public final long getItemId(int position)
    {
        return position;
    }

    public final View getView(final int position, View cView, ViewGroup parent)
    {
        ViewHolder holder;
        if (cView == null)
        {
            holder = new ViewHolder();

            cView = LayoutInflater.from(context).inflate(R.layout.item_fanslist_userinfo, null);
            holder.avatarView = (ImageView) cView.findViewById(R.id.iv_icon_image);
            holder.nameView = (TextView) cView.findViewById(R.id.user_name);
            holder.signView = (TextView) cView.findViewById(R.id.tv_signtext);
            holder.followIcon = (ImageView) cView.findViewById(R.id.iv_fance_fcous);
            holder.layout = (LinearLayout) cView.findViewById(R.id.item_layout);
            cView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) cView.getTag();
        }

        // Clears the bitmap left from the recycled row so a stale avatar is not shown while the
        // new one loads.
        holder.avatarView.setImageBitmap(null);
        final UserBaseInfo item = getItemAt(position);
        if (item != null)
        {
            if (!StringUtil.isEmpty(item.getUserid()))
            {
                @SuppressWarnings("unused")
                boolean isAdmin = "8000".equals(item.getUserid());
            }

            if (!StringUtil.isEmpty(item.getAvatar()))
            {
                ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatarView, avatarOptions);
            } else {
                // With no avatar URL the default header is set as the background; the image was
                // cleared above, so the background shows.
                holder.avatarView.setBackgroundResource(R.drawable.ms_common_def_header_square);
            }

            if (!StringUtil.isEmpty(item.getNickname()))
            {
                holder.nameView.setText(item.getNickname());
            } else {
                holder.nameView.setText("");
            }
            
            // Example: level "3" whose map entry has a non-empty img_list gives red (0xFFFF0000).
            // Level "0", an empty level, a level missing from the map, or an entry with an empty
            // img_list gives opaque black. Both branches set a colour, so recycled rows are reset.
            if(!StringUtil.isEmpty(item.getVip_level()) 
                    && !item.getVip_level().equals("0") 
                    && (vipImages != null && vipImages.get(item.getVip_level()) != null && !StringUtil.isEmpty(vipImages.get(item.getVip_level()).getImg_list())))
            {
                holder.nameView.setTextColor(0xFFFF0000);
            }
            else
            {
                holder.nameView.setTextColor(0xff000000);
            }
            
            if (!StringUtil.isEmpty(item.getSigntext()))
            {
                holder.signView.setText(item.getSigntext());
            } else {
                holder.signView.setText("");
            }
            
            // "1" shows the mutual icon and "2" the already-followed icon; "3" and "0" share the
            // follow icon. An empty value or any other value leaves the icon from the recycled
            // row.
            if (!StringUtil.isEmpty(item.getIsfollowed()))
            {
            	if (item.getIsfollowed().equals("1")) {
					
            		holder.followIcon.setImageResource(R.drawable.lp_my_fans_follow_mutual_icon);
				}else if (item.getIsfollowed().equals("2")) 
				{
					holder.followIcon.setImageResource(R.drawable.lp_my_fans_follow_already_icon);
				}else if (item.getIsfollowed().equals("3")) 
				{
					holder.followIcon.setImageResource(R.drawable.lp_my_fans_follow_icon);;
				}else if (item.getIsfollowed().equals("0")) 
				{
					holder.followIcon.setImageResource(R.drawable.lp_my_fans_follow_icon);;
				}
            	
			}
            // This replaces the previous listener on the recycled layout, and it captures this
            // bind's final item and position.
            holder.layout.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v)
                {
                    switch(v.getId())
                    {
                        case R.id.item_layout:                          
                            // callback must be non-null for taps; only the long-press handler
                            // checks it for null.
                            callback.onEvent(103, item, position, 0);
                            break;
                    }
                }
            });
            
            holder.followIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	                switch(v.getId())
	                {
	                    
	                    case R.id.iv_fance_fcous:
	                    	// Code 102 tells the listener that the follow icon of this row was
	                    	// tapped.
	                    	callback.onEvent(102, item, position, 0);
	                    	break;
	                }
				}
			});

            holder.layout.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    if (callback != null)
                    {
                        callback.onEvent(104, item, position, 0);
                    }
                    // Returning true consumes the long press, so Android does not also deliver a
                    // normal click for the same touch.
                    return true;
                }
            });
        }

        return cView;
    }

	public final class ViewHolder
    {
        public ImageView avatarView;
        public TextView nameView;
        public TextView signView;
        public ImageView followIcon;
        public LinearLayout layout;
    }

}
