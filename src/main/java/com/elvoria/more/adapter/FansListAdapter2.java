/*
 * Shows user rows with avatar, nickname, signature and a follow-state icon, and colors the name
 * red when the user's VIP level maps to an entry with icons. The constructor builds the image
 * options and reads the VIP-level map once through NearbyParser, and every getView call reads that
 * shared map. getView reuses row views through a ViewHolder. A row tap sends event 104, a tap on
 * the follow icon sends event 102 and a long press sends event 103, each with the user and its
 * position, to the listener.
 */
package com.elvoria.more.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.entity.VipImage;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.LinkedList;
import java.util.Map;

/**
 * 我的粉丝\关注适配器
 */
public final class FansListAdapter2 extends BaseAdapter {

	/**
	 * getView uses these options for every avatar. Corners are rounded by 7dp, converted through
	 * ApplicationBase.instance rather than the context passed in.
	 */
	private DisplayImageOptions roundedOptions = null;
	/** 显示图片配置 **/
	private DisplayImageOptions plainOptions = null;
	private ImageSize imageSize = null;//大小

	/**
	 * The constructor replaces this with the caller's list, so both refer to the same list and
	 * later changes to it show once the widget refreshes.
	 */
	private LinkedList<UserBaseInfo> users = new LinkedList<UserBaseInfo>();

	private Context context;

	public int selectedIndex = -1;
	public Boolean selected = false;

	/** 用户vip图标列表 */
	private Map<String, VipImage> vipLevels = null;

	//点击监听事件
	BlogEventListener listener;

	public FansListAdapter2(Context context, LinkedList<UserBaseInfo> data, BlogEventListener listener) {
		this.context = context;
		users = data;
		roundedOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header_square).showImageOnFail(R.drawable.ms_common_def_header_square).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 7f)))
				.build();
		plainOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header_square).showImageOnFail(R.drawable.ms_common_def_header_square).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		int iWidth = DeviceUtils.dpToPx(context, 76);
		int iHeight = DeviceUtils.dpToPx(context, 76);
		imageSize = new ImageSize(iWidth, iHeight);
		selected = false;
		this.listener = listener;

		// 取出保存到这里 一次就可以了
		NearbyParser nearbyParser = new NearbyParser();
		// Loaded once per adapter so that rows do not parse per bind. getView treats a null map as
		// no VIP.
		vipLevels = nearbyParser.getVipImages();

	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return getUserAt(position);
	}

	private UserBaseInfo getUserAt(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fanslist_userinfo, null);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_icon_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.user_name);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.signText = (TextView) convertView.findViewById(R.id.tv_signtext);
			holder.bottomLine = (TextView) convertView.findViewById(R.id.bottom_line);
			holder.goldText = (TextView) convertView.findViewById(R.id.tv_user_goldcoin);
			holder.followIcon = (ImageView) convertView.findViewById(R.id.iv_fance_fcous);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clears the recycled avatar first so the previous user's picture does not stay visible
		// while the new one loads, or when the entry is null.
		holder.avatarImage.setImageBitmap(null);
		final UserBaseInfo item = getUserAt(position);
		// 设置数据
		if (item != null) {

			// 用户 id
			String userid = item.getUserid();

			if (!StringUtil.isEmpty(userid))
				if (userid.equals("8000")) {

				}

			// 用户头像
			String avatar = item.getAvatar();
			// With no avatar URL only the background is set. Because the bitmap was cleared above,
			// the default square shows through.
			if (!StringUtil.isEmpty(avatar)) {
				ImageLoader.getInstance().displayImage(avatar, holder.avatarImage, roundedOptions);
			} else {
				holder.avatarImage.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}

			// 用户名
			String nickname = item.getNickname();
			if (!StringUtil.isEmpty(nickname))
				holder.nameText.setText(nickname);
			else
				holder.nameText.setText("");

			String signtext = item.getSigntext();
			if (!StringUtil.isEmpty(signtext))
				holder.signText.setText(signtext);
			else
				holder.signText.setText("");

			String vip = item.getVip_level();//vip 图标 等级。大于 0的时候 显示
			// The name is red only when every check passes. For example, vip "2" with a map entry
			// whose img_list is non-empty gives red, while vip "0", a missing entry or an empty
			// img_list gives black. The checks short-circuit from left to right, so a null vip or
			// map never reaches get().
			if (StringUtil.isEmpty(vip) || vip.equals("0") || vipLevels == null || vipLevels.get(vip) == null || StringUtil.isEmpty(vipLevels.get(vip).getImg_list())) {
				holder.nameText.setTextColor(Color.BLACK);
			} else {
				holder.nameText.setTextColor(Color.RED);
			}

			// isfollowed 是否关注状态 0未关注 1相互关注 2已关注
			String isfollowed = item.getIsfollowed();
			// Values "3" and "0" show the same not-followed icon. An empty or unknown value shows
			// no icon.
			holder.followIcon.setImageDrawable(null);
			if (!StringUtil.isEmpty(isfollowed)) {

				if (isfollowed.equals("1")) {
					holder.followIcon.setImageResource(R.drawable.lp_my_fans_follow_mutual_icon);
				} else if (isfollowed.equals("2")) {
					holder.followIcon.setImageResource(R.drawable.lp_my_fans_follow_already_icon);

				} else if (isfollowed.equals("3")) {
					holder.followIcon.setImageResource(R.drawable.lp_my_fans_follow_icon);

				} else if (isfollowed.equals("0")) {
					holder.followIcon.setImageResource(R.drawable.lp_my_fans_follow_icon);
				}
			}

			// Listeners are set only for a non-null item. A recycled row bound to a null entry
			// keeps the previous row's listeners and the user they captured.
			holder.itemLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.item_layout:
						listener.onEvent(104, item, position, 0);
						break;
					default:
						break;
					}

				}
			});
			
			holder.followIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.iv_fance_fcous:
						listener.onEvent(102, item, position, 0);
						break;

					default:
						break;
					}

				}
			});
			// 长击监听
			holder.itemLayout.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					// Only this handler checks for a null listener. Returning true consumes the
					// long press, so the row's click listener does not also fire.
					if (listener != null)
						listener.onEvent(103, item, position, 0);
					return true;
				}
			});

		}

		return convertView;
	}

	/**
	 * Caches the views found once per inflated row, so a rebind avoids repeated findViewById
	 * calls.
	 */
	final class ViewHolder {
		public ImageView avatarImage;
		public TextView nameText;
		public TextView signText;
		public TextView goldText;
		public TextView bottomLine;

		public LinearLayout itemLayout;;
		/** 是否关注 图片 */
		public ImageView followIcon;
	}
}
