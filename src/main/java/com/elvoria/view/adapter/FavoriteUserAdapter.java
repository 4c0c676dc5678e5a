/*
 * Binds a list of users to rows showing avatar, verification, nickname, friendly text, mood text,
 * badges, gender, age and a voice-signature control. Row interactions go to a BlogEventListener as
 * integer codes: 100 or 101 for a voice tap, 102 for a row click, 103 for a long press. The
 * constructor builds rounded-avatar and plain-icon image options, and loads the VIP image map and
 * medal URL map once. selectedPosition and playing are public state the owner sets, then refreshes
 * the list so getView redraws the voice icons.
 */
package com.elvoria.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.common.dialog.DrawableSelector;
import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.entity.VipImage;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.parser.NearbyParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.LinkedList;
import java.util.Map;

/**
 * 喜欢的人列表适配器
 */
public final class FavoriteUserAdapter extends BaseAdapter {
	private Context context = null;		//上下文对象
	/**
	 * Of the two displayer calls in the constructor, the later one replaces the earlier in the
	 * builder. Avatars therefore use RoundedBitmapDisplayer with a 7dp radius.
	 */
	private DisplayImageOptions avatarOptions = null;		//头像图片配置
	/**
	 * No displayer is set, so VIP and medal icons use the loader's default display.
	 */
	private DisplayImageOptions iconOptions = null;			//图标(VIP,勋章)图片配置
	private LinkedList<UserBaseInfo> userList = new LinkedList<UserBaseInfo>();		//用户数据
	
	/**
	 * Row whose voice signature is selected. While it is -1, getView sets neither the static nor
	 * the animated voice icon, so each keeps its last state in the recycled view.
	 */
	public int selectedPosition = -1;
	/**
	 * Boxed Boolean, unboxed in getView, so it must never be set to null.
	 */
	public Boolean playing = false;
	
	/**
	 * Keyed by VIP level string and looked up with the user's getVip_level().
	 */
	private Map<String,VipImage> vipImageMap = null;
	/**
	 * Keyed by medal id. Only the first id in a user's medal list is looked up.
	 */
	private Map<String,String> medalImageMap = null;
	
	/**
	 * 构造
	 * @param context
	 * @param data
	 * @param callback
	 */
	public FavoriteUserAdapter(Context context,LinkedList<UserBaseInfo> data,BlogEventListener callback) {
		this.context = context;
		// Stores the caller's list by reference, so the adapter sees any changes the caller makes
		// to it.
		userList = data;
		avatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ms_common_def_header_square) 
		.showImageOnFail(R.drawable.ms_common_def_header_square)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new ImageDisplayer())
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 7.0F)))
		.build();
		
		iconOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ms_common_def_header_square) 
		.showImageOnFail(R.drawable.ms_common_def_header_square) 
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		playing = false;
		//VIP及勋章图片
		NearbyParser parser = new NearbyParser();
		// The VIP map comes from a static NearbyParser call, while the medal map at the end comes
		// from the parser instance.
		vipImageMap = NearbyParser.getVipImages();
		
		this.callback = callback;
		
		this.medalImageMap = parser.getMedalUrls();
	}

	/**
	 * Only swaps the reference. The caller must call notifyDataSetChanged for rows to redraw.
	 */
	public void setUserList(LinkedList<UserBaseInfo> data) {
		userList = data;
	}
	
	public int getCount() {
		// Requires userList to be non-null.
		return userList.size();
	}

	public Object getItem(int position) {
		return getUser(position);
	}

	/**
	 * 获取某个位置索引的用户信息
	 * @param position
	 * @return
	 */
	private UserBaseInfo getUser(final int position){
		// LinkedList.get walks the list, so each bind costs time linear in the position.
		// Out-of-range positions throw IndexOutOfBoundsException.
		UserBaseInfo userInfo = userList.get(position);
		return userInfo;
		
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, then given its background and tagged holder once.
			// Recycled views keep both.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_favorate_userinfo, null);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_icon_image);				// 头像
			holder.nameText = (TextView) convertView.findViewById(R.id.user_name);						// 昵称
			holder.sexLayout = (RelativeLayout) convertView.findViewById(R.id.ll_user_sex);				//性别
			holder.ageText = (TextView) convertView.findViewById(R.id.tv_user_age);					// 年龄
			holder.signSoundLayout = (FrameLayout) convertView.findViewById(R.id.fl_signsound);			// 个性声音布局
			holder.signSoundIcon = (ImageView) convertView.findViewById(R.id.iv_user_signsound);			// 个性声音图标
			holder.signSoundAnimIcon = (ImageView) convertView.findViewById(R.id.iv_user_signsound_anim);	// 个性声音动画图标
			holder.lastLoginText = (TextView) convertView.findViewById(R.id.tv_last_logintime);			// 最后登陆时间和距离
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.signText = (TextView) convertView.findViewById(R.id.tv_signtext);				// 心情宣言
			holder.friendlyText = (TextView) convertView.findViewById(R.id.tv_friendly);					// 昵称下面的文字
			holder.levelLayout = (RelativeLayout) convertView.findViewById(R.id.user_level);
			holder.levelIcon1 = (ImageView) convertView.findViewById(R.id.iv_user_level1);
			holder.levelIcon2 = (ImageView) convertView.findViewById(R.id.iv_user_level2);
			holder.bottomLine = (TextView) convertView.findViewById(R.id.bottom_line);
			holder.signSoundText = (TextView) convertView.findViewById(R.id.tv_signsound);				// 个性声音时长
			holder.avatarVerifyIcon = (ImageView) convertView.findViewById(R.id.yourself_photo_point);	// 头像验证图标
			holder.medalIcon = (ImageView) convertView.findViewById(R.id.user_medal);					// 勋章
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.user_vip);						// vip
			holder.carIcon = (ImageView) convertView.findViewById(R.id.user_car);						// 驾照
			holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.user_favorate);				// 相互喜欢
			holder.signSoundContainer = (RelativeLayout) convertView.findViewById(R.id.rl_user_signsound);	// 个性声音
			//item的背景
			ColorDrawable bnorDrawable01 = new ColorDrawable(Color.WHITE);
			ColorDrawable bpreDrawable =new ColorDrawable(Color.parseColor("#fff444"));
			// The row background combines a white and a yellow ColorDrawable through
			// DrawableSelector.
			holder.itemLayout.setBackgroundDrawable(DrawableSelector.create(bnorDrawable01, bpreDrawable));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder finalHolder = holder;
		final UserBaseInfo user = getUser(position);
		if (user!=null) {
			
			// finalHolder and finalHolder1 both refer to the same holder. They are used
			// interchangeably below, and finalHolder is captured by the listeners.
			final ViewHolder finalHolder1 = holder;
			
			//===============头像,头像验证等============================
			if (user.getAvatar_verify().equals("1")) {
				finalHolder1.avatarVerifyIcon.setVisibility(View.VISIBLE);
				finalHolder1.avatarVerifyIcon
				.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
			} else {
				finalHolder1.avatarVerifyIcon.setVisibility(View.GONE);
			}
			
			if (!StringUtil.isEmpty(user.getAvatar())) {
				ImageLoader.getInstance().displayImage(user.getAvatar(),finalHolder.avatarImage,avatarOptions);
			}else {
				// Cancels any avatar load still pending for the recycled view before the
				// placeholder is shown.
				ImageLoader.getInstance().cancelDisplayTask(finalHolder1.avatarImage);
				finalHolder1.avatarImage.setImageDrawable(null);
				finalHolder1.avatarImage.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}
			
			//=============昵称,昵称下方描述文字等=================
			if (!StringUtil.isEmpty(user.getNickname())) {
				finalHolder.nameText.setText(user.getNickname());
			} else {
				finalHolder.nameText.setText("");
			}
			String dfriendly = user.getFriendly();
			
			if (!StringUtil.isEmpty(dfriendly)) {
				// Colours everything after the first colon. For "Likes: music", indexOf gives 5,
				// so the span covers indexes 6 to 12, which is " music".
				if (dfriendly.indexOf(":")>=0) {
					//冒号后面的文字着色
					SpannableStringBuilder style=new SpannableStringBuilder(dfriendly);
					ForegroundColorSpan span = new ForegroundColorSpan(ResourceUtil.getColor(R.color.default_textcolor));
					style.setSpan(span, dfriendly.indexOf(":")+1, dfriendly.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
					finalHolder.friendlyText.setText(style);
				} else {
					finalHolder.friendlyText.setText(dfriendly);
				}
			} else {
				finalHolder.friendlyText.setText("");
			}
			
			String signText = user.getSigntext();
			if (!StringUtil.isEmpty(signText)) {
				finalHolder.signText.setText(signText);
			} else {
				finalHolder.signText.setText("");
			}
			
			// The car icon is shown only when getCar_verify() is exactly "1". Empty or other
			// values hide it.
			if (StringUtil.isEmpty(user.getCar_verify())) {
				finalHolder1.carIcon.setVisibility(View.GONE);
			} else {
				if ("1".equals(user.getCar_verify())) {
					finalHolder.carIcon.setVisibility(View.VISIBLE);
				} else {
					finalHolder.carIcon.setVisibility(View.GONE);
				}
			}
			
			//==============是否相互喜欢========
			if (StringUtil.isEmpty(user.getIsfavorited())) {
				finalHolder1.favoriteIcon.setVisibility(View.GONE);
			} else {
				// Only "1" shows the mutual-like icon.
				if("1".equals(user.getIsfavorited())) {
					finalHolder.favoriteIcon.setVisibility(View.VISIBLE);
					finalHolder.favoriteIcon.setBackground(ResourceUtil.getDrawable(R.drawable.lp_like_reciprocal));
				}else {
					finalHolder.favoriteIcon.setVisibility(View.GONE);
				}
			}
			
			//===============VIP图标及设置昵称字体颜色======================
			if (!StringUtil.isEmpty(user.getVip_level())&&!user.getVip_level().equals("0") && vipImageMap != null && vipImageMap.get(user.getVip_level()) != null) {
				if (!StringUtil.isEmpty(vipImageMap.get(user.getVip_level()).getImg_list())) {
					//显示VIP图标
					finalHolder1.vipIcon.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(vipImageMap.get(user.getVip_level()).getImg_list(),
							finalHolder1.vipIcon,iconOptions);
					//设置昵称颜色
					finalHolder1.nameText.setTextColor(Color.RED);
				}else {
					finalHolder1.vipIcon.setImageBitmap(null);
					finalHolder1.vipIcon.setVisibility(View.GONE);
					//设置昵称颜色
					finalHolder1.nameText.setTextColor(Color.BLACK);
				}
				
			} else {
				finalHolder1.vipIcon.setImageBitmap(null);
				finalHolder1.vipIcon.setVisibility(View.GONE);
				//设置昵称颜色
				finalHolder1.nameText.setTextColor(Color.BLACK);
			}
			
			//===================勋章图标=======================
			String resultCode = "";
			boolean haveMedal = medalImageMap != null && medalImageMap.size() >0;
			// The medal icon shows only when the medal map is non-empty and the user has at least
			// one medal id. The URL comes from the first id alone.
			if (haveMedal && user.getMedal_id() != null && user.getMedal_id().size() > 0) {
				//是否拥有勋章
				resultCode = medalImageMap.get(user.getMedal_id().get(0));
				finalHolder1.medalIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(resultCode, finalHolder1.medalIcon,iconOptions);
			} else {
				//没有获得勋章
				finalHolder1.medalIcon.setVisibility(View.GONE);
				finalHolder1.medalIcon.setImageBitmap(null);
			}
			
			//===============年龄/登录距离时间等===============
			if (!StringUtil.isEmpty(user.getAge())) {
				finalHolder.ageText.setText(user.getAge());
			} else {
				finalHolder.ageText.setText("");
			}
			
			//最后登录时间和距离
			if(!StringUtil.isEmpty(user.getLastlogin()) && !StringUtil.isEmpty(user.getDistance())){
				StringBuilder loginTime = new StringBuilder(String.valueOf(user.getLastlogin())).append("|").append(user.getDistance());
				finalHolder.lastLoginText.setText(loginTime.toString());
				finalHolder.lastLoginText.setVisibility(View.GONE); //让隐藏
			}else if(!StringUtil.isEmpty(user.getLastlogin())){
				finalHolder.lastLoginText.setText(user.getLastlogin());
				finalHolder.lastLoginText.setVisibility(View.GONE); //让隐藏
			}else if(!StringUtil.isEmpty(user.getDistance())){
				finalHolder.lastLoginText.setText(user.getDistance());
				finalHolder.lastLoginText.setVisibility(View.GONE); //让隐藏
			}
			
			// Gender "3" or empty clears the background. "1" and "2" set the male and female
			// icons.
			if("3".equals(user.getGender()) || StringUtil.isEmpty(user.getGender())) {
				finalHolder1.sexLayout.setBackgroundDrawable(null);
			} else if( user.getGender().equals("1")) {//男
				finalHolder1.sexLayout.setBackgroundResource(R.drawable.ms_male_icon_small);
			} else if(user.getGender().equals("2")) {		//女
				finalHolder1.sexLayout.setBackgroundResource(R.drawable.ms_female_icon_small);
			} 
		}
		//===============个性声音================
		String signSound =  user.getSignsound();
		if (!StringUtil.isEmpty(signSound)) {
			finalHolder.signSoundContainer.setVisibility(View.VISIBLE);
			String soundTime = user.getSignsoundtime();
			//动画宽度
			ViewGroup.LayoutParams params = finalHolder.signSoundContainer.getLayoutParams();
			// soundTime must be non-null here. A duration under 3 characters, such as "9" or "15",
			// picks the narrow width, while "120" picks the expanded one.
			int width = soundTime.length() < 3 ? R.dimen.list_view_sound_sign_layout_width
					: R.dimen.list_view_sound_sign_layout_expand_width;
			params.width = context.getResources().getDimensionPixelSize(width);
			finalHolder.signSoundContainer.setLayoutParams(params);
			//个性声音时长
			if (!StringUtil.isEmpty(user.getSignsoundtime())) {
				finalHolder.signSoundText.setVisibility(View.VISIBLE);
				finalHolder.signSoundText.setText(context.getString(R.string.format_audio_sign_text, soundTime));
			} else {
				finalHolder.signSoundText.setVisibility(View.GONE);
			}
		}else {
			finalHolder.signSoundContainer.setVisibility(View.GONE);
		}
		//================个性声音播放状态================
		if (selectedPosition != -1) {
			if (selectedPosition == position) {
				if (playing) {
					//播放
					finalHolder.signSoundIcon.setVisibility(View.GONE);
					finalHolder.signSoundAnimIcon.setVisibility(View.VISIBLE);
					// A freshly loaded AnimationDrawable is set to loop and started each time the
					// playing row is bound.
					AnimationDrawable anim = (AnimationDrawable) ApplicationBase.instance.getResources().getDrawable(R.drawable.list_signsound_play);
					anim.setOneShot(false);
					finalHolder.signSoundAnimIcon.setBackgroundDrawable(anim);
					anim.start();
				} else {
					//停止
					finalHolder.signSoundIcon.setVisibility(View.VISIBLE);
					finalHolder.signSoundAnimIcon.setVisibility(View.GONE);
				}
			} else {
				//停止
				finalHolder.signSoundIcon.setVisibility(View.VISIBLE);
				finalHolder.signSoundAnimIcon.setVisibility(View.GONE);
			}
		}
		// Listeners are reattached on every bind, so a recycled view reports the user and position
		// it currently shows.
		finalHolder.signSoundContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					if (v.getId() == R.id.rl_user_signsound) {
						// A visible animation means this row is playing, so the tap sends 101.
						// Otherwise it sends 100.
						if (finalHolder.signSoundAnimIcon.getVisibility() == View.VISIBLE) {
							callback.onEvent(101, user, position,0);
						} else {
							callback.onEvent(100, user, position,0);
						}
					}
				}
			}
		});
		
		finalHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onEvent(102,user, position,0);
				}
			}
		});
		//长按
		finalHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if (callback != null) {
					callback.onEvent(103, user, position,0);
				}
				// Returning true consumes the long press, so Android does not also deliver a click
				// for it.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Set in the constructor and may be null. Every listener checks it before sending an event.
	 */
	BlogEventListener callback;
	
	/**
	 * Caches the row's child views. It is stored as the view tag and reused for recycled rows.
	 */
	public final class ViewHolder {
		public ImageView avatarImage;		// 头像
		public TextView nameText;			// 昵称
		public RelativeLayout sexLayout;		//性别背景
		public TextView ageText;			// 年龄
		public FrameLayout signSoundLayout;	// 个性声音布局
		public ImageView signSoundIcon;	// 个性声音图标
		public ImageView signSoundAnimIcon;	// 个性声音动画图标
		public TextView lastLoginText; 	// 最后登陆时间和距离时间
		public LinearLayout itemLayout;		// 项目布局
		public TextView signText;			// 心情宣言
		public TextView friendlyText;		// 昵称下面的文字
		public RelativeLayout levelLayout;	// 等级
		public ImageView levelIcon1;		// 等级图标
		public ImageView levelIcon2;		// 等级图标
		public TextView bottomLine;			// 底部的线条
		public TextView signSoundText;		// 个性声音时长
		public ImageView avatarVerifyIcon;	// 头像验证图标
		public ImageView medalIcon	;	//勋章
		public ImageView vipIcon;  		//vip
		public ImageView carIcon;  		//驾照
		public ImageView favoriteIcon;	//喜欢
		public RelativeLayout signSoundContainer;	// 个性声音
	}

}
