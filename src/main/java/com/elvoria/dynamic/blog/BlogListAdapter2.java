/*
 * Binds a list of BlogEntity posts to rows inflated from layout_blog_item, reusing each row's
 * child views through a BlogViewHolder kept in the row's tag. getView fills each row with the
 * author's avatar, a square-cropped first picture loaded asynchronously, up to three member
 * avatars, counts, VIP and gender badges and voice length. Clicks on the row's controls go to the
 * BlogEventListener with a numeric event code, the item and its position, and member avatar clicks
 * open that member's profile. The constructor prepares the image-loading options and VIP image map
 * that getView shares across all rows.
 */
package com.elvoria.dynamic.blog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.config.ActivityNavigator;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.more.entity.VipImage;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.parser.NearbyParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BlogListAdapter2 extends BaseAdapter {

	private Context context;
	/**
	 * The constructor replaces this with the caller's list itself, so later changes to that list,
	 * and replaceItem calls, act on the same list object.
	 */
	private List<BlogEntity> blogs = new ArrayList<BlogEntity>();

	private DisplayImageOptions square_options = null;
	private DisplayImageOptions imageOptions = null;
	private DisplayImageOptions roundedOptions = null;
	private DisplayImageOptions memberAvatarOptions = null;

	/**
	 * Maps a vip_level string to its VipImage; read in getView to choose the VIP icon URL.
	 */
	private Map<String, VipImage> vipImageMap = null;

	private boolean initialized = false;
	
	BlogEventListener clickCallback;

	/**
	 * Holds the child views of one inflated row so a recycled row skips the findViewById lookups.
	 */
	public final class BlogViewHolder {
		public ImageView avatarImage;
		public TextView nameText;
		public ImageView certificateIcon;
		public ImageView blogImage;
		
		public FrameLayout vip1Layout;
		public RelativeLayout vip2Layout;
		public RelativeLayout vip3Layout;
		
		public ImageView vipImage1;
		public ImageView vipImage2;
		public ImageView vipImage3;
		public TextView photoNumText;
		public TextView deleteText;
		public TextView blogTryText;
		public TextView giftsText;
        public TextView commentsText;
		public TextView hotText;
		public TextView soundTimeText;
		public TextView loginTimeText;
		public TextView ageText;
		public RelativeLayout sexLayout;
		public RelativeLayout sendGiftLayout;
		public RelativeLayout shareLayout;
		public RelativeLayout commentLayout;
		public ImageView vipIcon;
		public LinearLayout hotLayout;
		public RelativeLayout tryLayout;

	}

	/**
	 * The VIP image map and all four option sets are built once here and reused for every row. All
	 * of the option sets cache images in memory and on disc and scale them EXACTLY.
	 */
	public BlogListAdapter2(Context context, List<BlogEntity> blogEntities,BlogEventListener back) {
		this.blogs = blogEntities;
		this.context = context;
		this.clickCallback = back;

		initialized = false;
		// 获取VIP等级图片

		NearbyParser nearbyParser = new NearbyParser();

		vipImageMap = nearbyParser.getVipImages();

		// Square placeholder shown while loading and on failure; used for the VIP level icon.
		square_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header_square)
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.build();

		// Default header image while loading and on failure, drawn through ImageDisplayer; used
		// for the member avatars.
		memberAvatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header)
				.showImageOnFail(R.drawable.ms_common_def_header)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new ImageDisplayer())
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// Author avatar options, rounded with a 7dp corner radius converted to pixels for the
		// device.
		roundedOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).displayer(new ImageDisplayer())
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance,7.0f)))
				.build();

	}

	@Override
	public final int getCount() {
		return blogs.size();
	}

	@Override
	public final Object getItem(int position) {
		return blogs.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is just the position, so it changes whenever items before it are inserted or
		// removed.
		return position;
	}
	
	/**
	 * Overwrites the entry in place; List.set throws IndexOutOfBoundsException outside 0 to
	 * size-1. The caller must still call notifyDataSetChanged for visible rows to redraw.
	 */
	public final void replaceItem(int position,BlogEntity item)
	{
		blogs.set(position, item);
	}

	/**
	 * Reuses convertView when the list passes one, otherwise inflates a new row. It then resets
	 * every field from the item, since a recycled row still carries the previous item's values.
	 * Each click listener captures this call's item and position.
	 */
	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {

		BlogViewHolder holder = null;

		// Inflating with a null parent means the row's root layout parameters from the XML are not
		// applied by the inflater.
		if (convertView == null) {

			holder = new BlogViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_blog_item, null);

			holder.avatarImage = (ImageView) convertView
					.findViewById(R.id.iv_icon_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.certificateIcon = (ImageView) convertView
					.findViewById(R.id.yourself_photo_point);
			holder.vipIcon = (ImageView) convertView
					.findViewById(R.id.user_vip);

			holder.sexLayout = (RelativeLayout) convertView
					.findViewById(R.id.ll_user_sex);

			holder.ageText = (TextView) convertView
					.findViewById(R.id.tv_user_age);
			holder.loginTimeText = (TextView) convertView
					.findViewById(R.id.tv_last_logintime);
			holder.blogImage = (ImageView) convertView
					.findViewById(R.id.img_blog_head);
			holder.hotText = (TextView) convertView
					.findViewById(R.id.tv_blog_hot);
			holder.soundTimeText = (TextView) convertView
					.findViewById(R.id.tv_soundTime);
			holder.photoNumText = (TextView) convertView
					.findViewById(R.id.tv_photo_num);
			holder.commentsText = (TextView) convertView
					.findViewById(R.id.tv_comments);
			holder.deleteText = (TextView) convertView
					.findViewById(R.id.tv_delete);
			holder.blogTryText = (TextView) convertView
					.findViewById(R.id.img_blog_try);
			holder.giftsText = (TextView) convertView
					.findViewById(R.id.tv_blog_gift);
			holder.vipImage1 = (ImageView) convertView
					.findViewById(R.id.img_vip_user1);
			holder.vipImage2 = (ImageView) convertView
					.findViewById(R.id.img_vip_user2);
			holder.vipImage3 = (ImageView) convertView
					.findViewById(R.id.img_vip_user3);
			holder.hotLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_blog_hot);
			holder.sendGiftLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_blog_send_gift);
			holder.shareLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_blog_share);
			holder.commentLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_blog_comment);
			holder.vip1Layout = (FrameLayout) convertView
					.findViewById(R.id.layout_vip1_bg);
			holder.vip2Layout = (RelativeLayout) convertView
					.findViewById(R.id.layout_vip2_bg);
			holder.vip3Layout = (RelativeLayout) convertView
					.findViewById(R.id.layout_vip3_bg);
			holder.tryLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_blog_try);

			convertView.setTag(holder);
		} else {
			holder = (BlogViewHolder) convertView.getTag();
		}

		// Clears the images a recycled row still shows, so the previous post's pictures do not
		// linger while the new ones load.
		holder.avatarImage.setImageBitmap(null);
		holder.blogImage.setImageBitmap(null);
		holder.vipImage1.setImageBitmap(null);
		holder.vipImage2.setImageBitmap(null);
		holder.vipImage3.setImageBitmap(null);
		
		// 动态信息

		final BlogEntity item = (BlogEntity) getItem(position);
		// The tag records which item this image view currently belongs to. The async callbacks
		// below compare it by identity to drop a bitmap that arrives after the row was recycled
		// for another item.
		holder.blogImage.setTag(item);

		if (item != null) {
			
			
			// The delete control shows only on the logged-in user's own posts. A null userid on
			// the item throws here.
			if(item.getUserid().equals(ApplicationBase.loginInfo.getUserid())){
				
				holder.deleteText.setVisibility(View.VISIBLE);
				
			}else{
				holder.deleteText.setVisibility(View.GONE);
			}

			
			// isUploadSuccess values 0 and 1 hide the try layout; any other value shows it, and
			// that layout holds blogTryText, which sends event 105.
			if(item.isUploadSuccess ==0 || item.isUploadSuccess ==1){
				
				holder.tryLayout.setVisibility(View.GONE);
			}else{
				
				holder.tryLayout.setVisibility(View.VISIBLE);
			}
			// 头像
			if (!StringUtil.isEmpty(item.getAvatar())) {
				    ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatarImage, roundedOptions);
					
				
			} else {
				holder.avatarImage
						.setBackgroundResource(R.drawable.ms_common_def_header_square);

			}

			
			// When isUploadSuccess is 0, the first picture's thumbnail URL is loaded. The
			// condition yields "" when pictures is null or empty, or when the first picture or its
			// thumb is null, which takes the fallback branch.
			if(item.isUploadSuccess ==0){
				// 第一张图片的缩略图

				if (!StringUtil.isEmpty(item.getPictures() != null && !item.getPictures().isEmpty() && item.getPictures().get(0)!= null  && item
						.getPictures().get(0).getThumb() != null ? item.getPictures().get(0).getThumb()
						: "")) {
					
					// A final copy lets the anonymous listener reach this row's views after
					// getView returns.
					final BlogViewHolder holder1 = holder;
					
					ImageLoader.getInstance().loadImage( item
							.getPictures().get(0).getThumb(), imageOptions, new ImageLoadingListener(){

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {
									
								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap arg2) {
									Bitmap bmp = arg2;
									// Skips null bitmaps and rows now showing a different item;
									// loading failure and cancellation do nothing, leaving the
									// image cleared.
									if(bmp!=null && holder1.blogImage.getTag() == item){
										 int  h=bmp.getHeight();
										 int  w=bmp.getWidth();
										  // Crops to a square of the shorter side. Landscape is
										  // centred horizontally, for example w=800 and h=600
										  // gives x=400-300=100 and a 600x600 square. Portrait
										  // keeps the top, for example w=600 and h=800 gives the
										  // top 600x600.
										  if(w>=h){
											  bmp = Bitmap.createBitmap(bmp,w/2-h/2,0,h,h);
										  }
										  else{
											  bmp = Bitmap.createBitmap(bmp,0,0,w,w);
										  }
										  holder1.blogImage.setImageBitmap(bmp);
										  
									}
									
								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {
									
								}

								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {
									
								}});
					
					
					
				} else {
					AppLogs.logErrorTelrivio("============图片空了============");
					holder.blogImage.setBackgroundResource(R.drawable.ms_common_def_header_square);
				}
			}else{
				
				// Otherwise the first picture's large image is used, or null when there are no
				// pictures; loadImage is still called with that value.
				String imageUrl=item.getPictures() != null && !item.getPictures().isEmpty() ? item.getPictures().get(0).getLarge() : null;
				if(imageUrl!=null && !imageUrl.startsWith("http")){
					imageUrl = "file:///"+imageUrl;
				}
				final BlogViewHolder holder1 = holder;
				ImageLoader.getInstance().loadImage(imageUrl, imageOptions, new ImageLoadingListener(){

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						Bitmap bmp = arg2;
						// Same recycled-row guard as in the thumbnail branch above.
						if(bmp!=null && holder1.blogImage.getTag() == item){
							 int  h=bmp.getHeight();
							 int  w=bmp.getWidth();
							  if(w>=h){
								  bmp = Bitmap.createBitmap(bmp,w/2-h/2,0,h,h);
							  }
							  else{
								  bmp = Bitmap.createBitmap(bmp,0,0,w,w);
							  }
							  
							  // After the same square crop, the image is scaled to a fixed 640x640
							  // and shown with CENTER_CROP, which the thumbnail branch does not
							  // set.
							  Bitmap bmpFinal = Bitmap.createScaledBitmap(bmp,640,640, true);
							  holder1.blogImage.setImageBitmap(bmpFinal);
							  holder1.blogImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
							  
						}
						
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						
					}});
			}
			
		

			// Up to three members are laid out here, one avatar slot per member.
			if (item.getMember_list()!= null
					&& item.getMember_list().size() > 0) {

				// The size tests pick how many slots to fill: 1 fills slot one, 2 fills slots one
				// and two, and 3 or more fills all three, with members past the third never shown.
				if (item.getMember_list().size() <= 1) {
                    
					ImageLoader.getInstance().displayImage(
							item.getMember_list().get(0).getAvatar(),
							holder.vipImage1, memberAvatarOptions);

					holder.vip1Layout.setVisibility(View.VISIBLE);
					holder.vip2Layout.setVisibility(View.GONE);
					holder.vip3Layout.setVisibility(View.GONE);

				} else if (item.getMember_list().size() <= 2) {

					ImageLoader.getInstance().displayImage(
							item.getMember_list().get(0).getAvatar(),
							holder.vipImage1, memberAvatarOptions);
					ImageLoader.getInstance().displayImage(
							item.getMember_list().get(1).getAvatar(),
							holder.vipImage2, memberAvatarOptions);

					holder.vip1Layout.setVisibility(View.VISIBLE);
					holder.vip2Layout.setVisibility(View.VISIBLE);
					holder.vip3Layout.setVisibility(View.GONE);

				} else {
					
					ImageLoader.getInstance().displayImage(
							item.getMember_list().get(0).getAvatar(),
							holder.vipImage1, memberAvatarOptions);
					ImageLoader.getInstance().displayImage(
							item.getMember_list().get(1).getAvatar(),
							holder.vipImage2, memberAvatarOptions);
					ImageLoader.getInstance().displayImage(
							item.getMember_list().get(2).getAvatar(),
							holder.vipImage3, memberAvatarOptions);

					holder.vip1Layout.setVisibility(View.VISIBLE);
					holder.vip2Layout.setVisibility(View.VISIBLE);
					holder.vip3Layout.setVisibility(View.VISIBLE);
				}
			} else {
				// With no members all three slots are cleared and hidden. Their click listeners
				// are still attached below.
				holder.vipImage1.setImageBitmap(null);
				holder.vipImage2.setImageBitmap(null);
				holder.vipImage3.setImageBitmap(null);
				holder.vip1Layout.setVisibility(View.GONE);
				holder.vip2Layout.setVisibility(View.GONE);
				holder.vip3Layout.setVisibility(View.GONE);

			}
		
			if (!StringUtil.isEmpty(item.getNickname())) {
				holder.nameText.setText(item.getNickname());
			} else {
				holder.nameText.setText("");
			}

			// 评论
			if (!StringUtil.isEmpty(item.getComments()) && !item.getComments().equals("0")) {
				// A missing count or "0" shows the label text instead of a number; the gift count
				// below follows the same rule.
				holder.commentsText.setText(item.getComments());
			} else {
				holder.commentsText.setText("评论");
			}

			// 礼品
			if (!StringUtil.isEmpty(item.getGifts()) && !item.getGifts().equals("0")){
				holder.giftsText.setText(item.getGifts());
			} else {
				holder.giftsText.setText("送礼");
			}

			// 热度

			if (!StringUtil.isEmpty(item.getHot()) && !item.getHot().equals("0")) {
				// The hot layout appears only for a non-empty value other than "0".
				holder.hotLayout.setVisibility(View.VISIBLE);
				holder.hotText.setText(item.getHot());
			} else {
				holder.hotLayout.setVisibility(View.GONE);
			}

			// 图片数量

			if (item.getPictures() != null && item.getPictures().size() > 0) {
				// Shows the picture total, for example 3 pictures gives "共3张". A null
				// avatar_verify in the check that follows throws NullPointerException.
				holder.photoNumText.setText("共" + item.getPictures().size()
						+ "张");
			} else {
				holder.photoNumText.setText("");
			}
			if (!item.getAvatar_verify().equals("0") && item.getAvatar_verify().equals("1")) {

				holder.certificateIcon.setVisibility(View.VISIBLE);
				holder.certificateIcon
						.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);

			} else {
				holder.certificateIcon.setVisibility(View.GONE);
			}

			// The VIP icon and red name appear only for a non-empty level other than "0" that maps
			// to a VipImage with a non-empty img_list. The else branch restores black and clears
			// the icon, so recycled rows do not keep a previous post's VIP look.
			if (!StringUtil.isEmpty(item.getVip_level()) && !item.getVip_level().equals("0")
					&& vipImageMap != null
					&& vipImageMap.get(item.getVip_level()) != null
					&& !StringUtil.isEmpty(vipImageMap.get(item
							.getVip_level()).getImg_list())) {
				holder.vipIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(vipImageMap
						.get(item.getVip_level())
						.getImg_list(), holder.vipIcon,
						square_options);

				holder.nameText.setTextColor(Color.RED);

			} else {
				holder.vipIcon.setImageBitmap(null);
				holder.vipIcon.setVisibility(View.GONE);
				
				holder.nameText.setTextColor(Color.BLACK);
			}
			// 性别

			if (!StringUtil.isEmpty(item.getGender()) && !item.getGender().equals("3")) {
				// "1" and "2" pick the small male or female background. An empty gender or "3"
				// clears it, and any other value leaves the background unchanged.
				if (item.getGender().equals("1")) {
					holder.sexLayout
							.setBackgroundResource(R.drawable.ms_male_icon_small);
				} else if (item.getGender().equals("2")) {
					holder.sexLayout
							.setBackgroundResource(R.drawable.ms_female_icon_small);

				}
			} else {
				holder.sexLayout.setBackgroundDrawable(null);

			}

			// 年龄
			if (!StringUtil.isEmpty(item.getAge())) {
				holder.ageText.setText(item.getAge());
			} else {
				holder.ageText.setText("");
			}

			// 时间
			if (!StringUtil.isEmpty(item.getDateline())) {
				holder.loginTimeText.setText(item.getDateline());
			} else {
				holder.loginTimeText.setText("");
			}

			// 语音
			if (!StringUtil.isEmpty(item.getSoundtime())) {
				
				holder.soundTimeText.setVisibility(View.VISIBLE);
				String sst = item.getSoundtime();
			
				// soundtime is whole seconds, for example "45" gives fen=0 and shows 45'' while
				// "125" gives fen=2 and miao=5 and shows 2'5''. A non-numeric value throws
				// NumberFormatException.
				int fen = (Integer.parseInt(sst)/60);
				if(fen==0){
					holder.soundTimeText.setText(sst +"''");
				}else{
					int miao = Integer.parseInt(sst)%60;
					holder.soundTimeText.setText(fen+"'"+miao+"''");
				}
				
			} else {
				holder.soundTimeText.setVisibility(View.GONE);
			}

			

			// The author avatar, gift, share, comment, delete and try controls each send a
			// distinct code (106, 101, 102, 103, 104 and 105) with the item and position.
			// clickCallback must be non-null once any of them is clicked.
			holder.avatarImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					clickCallback.onEvent(106, item, position, 0);
				}
			});

			holder.sendGiftLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					clickCallback.onEvent(101, item, position, 0);
					
				}
			});

			holder.shareLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					clickCallback.onEvent(102, item, position, 0);

				}
			});

			holder.commentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					clickCallback.onEvent(103, item, position, 0);

				}
			});
            //删除
			holder.deleteText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					clickCallback.onEvent(104, item, position, 0);

				}
			});
		
			
			// 成员

			holder.vipImage1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds a minimal UserBaseInfo from the first member's id and avatar, with an
					// empty nickname, and opens that profile. The second and third slots do the
					// same with indexes 1 and 2.
					String userId = item.getMember_list().get(0).getUserid();
					String userAvatar = item.getMember_list().get(0).getAvatar();
					UserBaseInfo user = new UserBaseInfo();
					user.setUserid(userId);
					user.setAvatar(userAvatar);
					user.setNickname("");
					ActivityNavigator.openUserProfile(context, userId, user);
				}
			});

			holder.vipImage2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String userId = item.getMember_list().get(1).getUserid();
					String userAvatar = item.getMember_list().get(1).getAvatar();
					UserBaseInfo user = new UserBaseInfo();
					user.setUserid(userId);
					user.setAvatar(userAvatar);
					user.setNickname("");
					ActivityNavigator.openUserProfile(context, userId, user);
				}
			});

			holder.vipImage3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String userId = item.getMember_list().get(2).getUserid();
					String userAvatar = item.getMember_list().get(2).getAvatar();
					UserBaseInfo user = new UserBaseInfo();
					user.setUserid(userId);
					user.setAvatar(userAvatar);
					user.setNickname("");
					ActivityNavigator.openUserProfile(context, userId, user);
				}
			});

			
			holder.blogTryText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					clickCallback.onEvent(105, item, position, 0);

				}
			});
		}
		
		// A null item skips all binding, so the row keeps whatever a recycled row last showed
		// apart from the images cleared above.
		return convertView;
	}
	
}
