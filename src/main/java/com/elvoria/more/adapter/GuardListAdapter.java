/*
 * Lists guard users as ranked rows with avatar, nickname, a friendliness value and a rank badge
 * chosen by position. getView reuses rows through a ViewHolder, alternates the row background
 * between even and odd positions, and picks the badge from the zero-based index. Avatars load
 * through the shared ImageLoader with one rounded-corner option set held by the adapter. setGuards
 * swaps the list without refreshing the widget.
 */
package com.elvoria.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.StringUtil;
import com.elvoria.user.model.UserGuardInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 守护列表适配器
 */
public final class GuardListAdapter extends BaseAdapter {
	
	/**
	 * The later displayer call sets the one that takes effect, so avatars get corners rounded by
	 * 7dp, converted through ApplicationBase.instance.
	 */
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ms_common_def_header_square)
	.showImageOnFail(R.drawable.ms_common_def_header_square)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.displayer(new ImageDisplayer())
	.imageScaleType(ImageScaleType.EXACTLY)
	.displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance,7f)))
	.build();
	
	private List<UserGuardInfo> guards = new ArrayList<UserGuardInfo>();
	private Context context;

	public GuardListAdapter(Context context, List<UserGuardInfo> guards) {
		this.context = context;
		this.guards = guards;
	}
	
	public void setGuards(List<UserGuardInfo> guards) {
		this.guards = guards;
	}

	@Override
	public int getCount() {
		return guards.size();
	}

	@Override
	public Object getItem(int position) {
		return getGuardAt(position);
	}

	private UserGuardInfo getGuardAt(int position) {
		return guards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_user_guard, null);
			holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.guard_item_id);
			holder.guardLayout = (RelativeLayout)convertView.findViewById(R.id.guard_layout);
			holder.headImage = (ImageView)convertView.findViewById(R.id.img_user_guard_head);
			holder.iconText = (TextView)convertView.findViewById(R.id.img_user_guard_icon);
			holder.wealthText = (TextView)convertView.findViewById(R.id.tv_user_guard_du);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_user_guard_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final UserGuardInfo item = getGuardAt(position);
		
		if(item != null){
			// Both branches set a background, so a recycled row never keeps the stripe of its old
			// position.
			if (position % 2 == 0) {
				holder.itemLayout.setBackgroundResource(R.drawable.more_item_selector);
			}else {
				holder.itemLayout.setBackgroundResource(R.drawable.guard_item_selector);
			}
			holder.wealthText.setText(item.getFriendly());
			
			holder.nameText.setText(item.getNickname());
			String avatar = item.getAvatar();
			if(!StringUtil.isEmpty(avatar)){
				ImageLoader.getInstance().displayImage(avatar, holder.headImage, avatarOptions);
			} else {
				// Cancels any pending load for this recycled ImageView so that an earlier user's
				// avatar cannot arrive after the default is shown. The image is cleared so that
				// the default background is visible.
				ImageLoader.getInstance().cancelDisplayTask(holder.headImage);
				holder.headImage.setImageDrawable(null);
				holder.headImage.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}
			
			// Position 0 uses the angel icon when is_angel is "1" and the first-place icon
			// otherwise. Positions 1 to 4 use place icons, 5 to 9 a grey numbered badge, and 10 or
			// more no background. Every branch sets the text, so recycled rows lose their old
			// numbers.
			if(position == 0){
				// getIs_angel() is dereferenced directly, so the first guard must carry a non-null
				// is_angel.
				if(item.getIs_angel().equals("1")){
					holder.iconText.setBackgroundResource(R.drawable.ms_details_angel_one);
				}else{
					holder.iconText.setBackgroundResource(R.drawable.pl_data_top1_icon);
				}
				holder.iconText.setText("");
			}else if (position == 1) {
				holder.iconText.setBackgroundResource(R.drawable.pl_data_top2_icon);
				holder.iconText.setText("");
			}else if (position == 2) {
				holder.iconText.setBackgroundResource(R.drawable.pl_data_top3_icon);
				holder.iconText.setText("");
			}else if (position == 3) {
				holder.iconText.setBackgroundResource(R.drawable.pl_data_top4_icon);
				holder.iconText.setText("");
				
			}else if (position == 4) {
				holder.iconText.setBackgroundResource(R.drawable.pl_data_top5_icon);
				holder.iconText.setText("");
				
			}else if (position < 10) {
				holder.iconText.setBackgroundResource(R.drawable.ms_details_angel_grey);
				// The addition happens before the concatenation, so position 7 shows "8".
				holder.iconText.setText(position+1+"");
			}else{
				holder.iconText.setBackgroundResource(0);
				holder.iconText.setText("");
			}
			
		}
		return convertView;
	}

	public final class ViewHolder {
		
		LinearLayout itemLayout;
		RelativeLayout guardLayout;
		ImageView headImage;
		TextView iconText,wealthText,nameText;
		
	}

}
