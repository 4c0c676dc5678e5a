/*
 * Binds a list of BlogEntity posts into recycled list rows, filling each row's avatar, text,
 * badges, pictures, sound and counters, and sending every tap to one BlogEventListener with a
 * numeric event code. The constructor reads the VIP badge and medal URL maps once and builds the
 * image loader options, and getView reuses them for every row. A ViewHolder stored as the row's
 * tag spares repeated view lookups. Because rows are recycled, most branches in getView set both
 * the shown and the hidden state of a view. getView reads the public playingPosition and
 * soundPlaying fields on every call, so the sound indicator follows them on the next redraw.
 */
package com.elvoria.dynamic.blog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.circle.MultiImageView;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.dynamic.entity.BlogImageEntity;
import com.elvoria.more.entity.VipImage;
import com.elvoria.nearby.parser.NearbyParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each row is built from layout_myblog_item, and all user actions go out through listener.onEvent.
 */
public final class BlogListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's list by reference, so later
	 * changes to that list show up at the next getCount or getView.
	 */
	private List<BlogEntity> blogEntities = new ArrayList();// 数据源
	private Context context;

	private BlogEventListener listener;// 用户事件监听
	/**
	 * Keyed by the item's VIP level string and read once in the constructor; a null map or a
	 * missing key hides the badge.
	 */
	private Map<String, VipImage> vipImages = null;// vip徽章
	/**
	 * Keyed by medal id; only the first medal id of an item is looked up.
	 */
	private Map<String, String> medalUrls = null;// 勋章资源
	private DisplayImageOptions squareImageOptions = null;// 显示正方形图片配置
	private DisplayImageOptions cacheOnlyImageOptions = null;// 只会缓存图片配置
	private DisplayImageOptions roundedHeaderOptions = null;// 圆角矩形显示头像配置
	/**
	 * Mode 1 shows the delete button, but only on posts owned by the logged-in user.
	 */
	private int mode = 0;// 正常模式为0，显示删除为1

	/**
	 * -1 means no row is playing; any other value is compared with the row position in getView.
	 */
	public int playingPosition = -1;// 正在播放的位置
	public int highlightPosition = -1;
	/**
	 * Only looked at for the row whose position equals playingPosition.
	 */
	public Boolean soundPlaying = false;// 是否正在播放

	public BlogListAdapter(Context context, List<BlogEntity> blogEntities,
			BlogEventListener listener, int mode) {
		this.blogEntities = blogEntities;
		this.context = context;
		this.listener = listener;
		this.mode = mode;

		soundPlaying = false;

		NearbyParser parser = new NearbyParser();

		// The VIP map comes from a static call, while the medal map comes from the parser instance
		// created just above.
		vipImages = NearbyParser.getVipImages();
		medalUrls = parser.getMedalUrls();

		// Square options show the same placeholder while loading and on failure; the VIP badge and
		// the medal use them.
		squareImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.lp_common_def_square_rightangle)
				.showImageOnFail(R.drawable.lp_common_def_square_rightangle)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// Caches in memory and on disk but sets no placeholder drawables.
		cacheOnlyImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// Avatars get a loading and failure placeholder and corners rounded by 5 dp, converted to
		// pixels for the current screen density.
		roundedHeaderOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.lp_common_def_header_square)
				.showImageOnFail(R.drawable.lp_common_def_header_square)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new ImageDisplayer())
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 5.0f))).build();
	}

	@Override
	public int getCount() {
		return blogEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return blogEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the post, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row inflates the layout and looks up every child view once, then keeps the holder
		// in the row's tag for later reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_myblog_item, null);// 找到布局控件
			viewHolder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			viewHolder.pictureView = (MultiImageView) convertView
					.findViewById(R.id.dynamic_multiImagView);// 找到图形控件
			viewHolder.avatarImage = (ImageView) convertView
					.findViewById(R.id.iv_icon_image);
			viewHolder.nickname = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.tv_dynamic_des);
			viewHolder.selfPhotoPoint = (ImageView) convertView
					.findViewById(R.id.yourself_photo_point);
			viewHolder.vipBadge = (ImageView) convertView
					.findViewById(R.id.user_vip);
			viewHolder.carBadge = (ImageView) convertView
					.findViewById(R.id.user_car);
			viewHolder.medalIcon = (ImageView) convertView
					.findViewById(R.id.user_medal);
			viewHolder.sexLayout = (RelativeLayout) convertView
					.findViewById(R.id.ll_user_sex);
			viewHolder.age = (TextView) convertView
					.findViewById(R.id.tv_user_age);
			viewHolder.publishTime = (TextView) convertView
					.findViewById(R.id.tv_publictime);
			viewHolder.soundLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_user_signsound);
			viewHolder.soundAnimIcon = (ImageView) convertView
					.findViewById(R.id.iv_user_signsound_anim);
			viewHolder.soundIcon = (ImageView) convertView
					.findViewById(R.id.iv_user_signsound);
			viewHolder.soundDuration = (TextView) convertView
					.findViewById(R.id.tv_soundTime);
			viewHolder.commentCount = (TextView) convertView
					.findViewById(R.id.tv_comments);
			viewHolder.deleteButton = (TextView) convertView
					.findViewById(R.id.tv_delete);
			viewHolder.retryButton = (TextView) convertView
					.findViewById(R.id.img_blog_try);
			viewHolder.praiseCount = (TextView) convertView
					.findViewById(R.id.tv_blog_gift);
			viewHolder.likeIcon = (ImageView) convertView
					.findViewById(R.id.tv_blog_love);
			viewHolder.shareCount = (TextView) convertView
					.findViewById(R.id.tv_shares);
			viewHolder.sendGiftLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_blog_send_gift);
			viewHolder.shareLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_blog_share);
			viewHolder.commentLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_blog_comment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Clears the bitmap so a recycled row does not show the previous post's avatar while the
		// new one loads.
		viewHolder.avatarImage.setImageBitmap(null);// 清除数据

		final BlogEntity item = (BlogEntity) getItem(position);

		// A null item leaves whatever the recycled row showed before.
		if (item != null) {
			List<BlogImageEntity> photos = item.getPictures();// 获得图片列表
			if (photos != null && photos.size() > 0) {
				viewHolder.pictureView.setDisplayType(0);

				viewHolder.pictureView.setVisibility(View.VISIBLE);

				// 设置发布时间
				viewHolder.pictureView.setLoadStartTime(item.getPublictime());

				// Only a lone picture is given the stored picture size; two or more pictures get
				// null instead.
				if (photos.size() == 1) {// 一张图片的时候显示策略（比例）
					viewHolder.pictureView.setPicSize(item.getPicture_size());
				} else {
					viewHolder.pictureView.setPicSize(null);
				}

				viewHolder.pictureView.setImages(photos);// 将图片填入

				viewHolder.pictureView
						.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
							@Override
							public void onItemClick(View view, int index) {
								// Picture taps send code 108 with the tapped index, and only when
								// the upload state is 0; posts still publishing or failed ignore
								// them.
								if (listener != null
										&& item.getIsUploadSuccess() == 0) {
									listener.onEvent(108, item, index, 0);
								}
							}
						});
			} else {
				viewHolder.pictureView.setVisibility(View.GONE);
			}

			// The delete button needs mode 1 and an owner id equal to the logged-in user id;
			// getUserid is called on the item, so it must not be null.
			if (mode == 1
					&& item.getUserid().equals(ApplicationBase.loginInfo.getUserid())) {
				viewHolder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deleteButton.setVisibility(View.GONE);
			}

			if (!StringUtil.isEmpty(item.getDescription())) {// 设置文本
				viewHolder.description.setText(item.getDescription());
				viewHolder.description.setVisibility(View.VISIBLE);
			} else {
				viewHolder.description.setVisibility(View.GONE);
			}

			// 设置头像
			if (!StringUtil.isEmpty(item.getAvatar())) {
				ImageLoader.getInstance().displayImage(item.getAvatar(),
						viewHolder.avatarImage, roundedHeaderOptions);// 设置头像
			} else {
				// Cancels any load still pending for this recycled ImageView, so a late image from
				// an earlier row does not land over the default header.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.avatarImage);
				viewHolder.avatarImage
						.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}

			// 声音播放状态设置
			if (playingPosition != -1) {
				if (playingPosition == position) {
					if (soundPlaying) {
						viewHolder.soundIcon.setVisibility(View.GONE);

						viewHolder.soundAnimIcon.setVisibility(View.VISIBLE);
						// A fresh AnimationDrawable is fetched on each bind, set to loop, attached
						// as the background and started.
						AnimationDrawable anim = (AnimationDrawable) ApplicationBase.instance
								.getResources().getDrawable(
										R.drawable.list_dynamic_sound_play2);
						anim.setOneShot(false);
						viewHolder.soundAnimIcon.setBackgroundDrawable(anim);
						anim.start();
					} else {
						viewHolder.soundIcon.setVisibility(View.VISIBLE);
						viewHolder.soundAnimIcon.setBackgroundDrawable(null);
						viewHolder.soundAnimIcon.setVisibility(View.GONE);
					}
				} else {
					viewHolder.soundIcon.setVisibility(View.VISIBLE);
					viewHolder.soundAnimIcon.setBackgroundDrawable(null);
					viewHolder.soundAnimIcon.setVisibility(View.GONE);
				}
			} else {
				viewHolder.soundIcon.setVisibility(View.VISIBLE);
				viewHolder.soundAnimIcon.setBackgroundDrawable(null);
				viewHolder.soundAnimIcon.setVisibility(View.GONE);
			}

			// 设置昵称
			if (!StringUtil.isEmpty(item.getNickname())) {
				viewHolder.nickname.setText(item.getNickname());
			} else {
				viewHolder.nickname.setText("");
			}

			// 更新点评数
			if (!StringUtil.isEmpty(item.getComments()) && !item.getComments().equals("0")) {
				viewHolder.commentCount.setText(item.getComments());
			} else {
				viewHolder.commentCount.setText("评论");
			}

			// 更新点赞数
			if (!StringUtil.isEmpty(item.getPraises()) && !item.getPraises().equals("0")) {
				viewHolder.praiseCount.setText(item.getPraises());
			} else {
				viewHolder.praiseCount.setText("赞");
			}

			// 更新转发数
			if (!StringUtil.isEmpty(item.getShares()) && !item.getShares().equals("0")) {
				viewHolder.shareCount.setText(item.getShares());
			} else {
				viewHolder.shareCount.setText("转发");
			}

			// 更新点赞图标
			if (item.getIs_praise().equals("1")) {
				viewHolder.likeIcon
						.setBackgroundResource(R.drawable.lp_dynamic_like_icon__pressed);
			} else {
				viewHolder.likeIcon
						.setBackgroundResource(R.drawable.lp_dynamic_like_icon_n);
			}

			// 设置头像认证图片
			if (item.getAvatar_verify().equals("1")) {
				viewHolder.selfPhotoPoint.setVisibility(View.VISIBLE);
				viewHolder.selfPhotoPoint
						.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
			} else {
				viewHolder.selfPhotoPoint.setVisibility(View.GONE);
			}

			// 根据模式设置昵称颜色
			if (mode == 0) {
				viewHolder.nickname.setTextColor(ResourceUtil
						.getColor(R.color.name_main_list_selector));
			} else {
				viewHolder.nickname.setTextColor(ResourceUtil
						.getColor(R.color.list_nickname_color));
			}

			// 设置VIP徽章
			if (StringUtil.isEmpty(item.getVip_level())
					|| item.getVip_level().equals("0") || vipImages == null
					|| vipImages.get(item.getVip_level()) == null
					|| StringUtil.isEmpty(vipImages.get(item.getVip_level())
							.getImg_list())) {//没有图片
				viewHolder.vipBadge.setImageBitmap(null);// 清除图片用于重用
				viewHolder.vipBadge.setVisibility(View.GONE);// 徽章设置不可见

				viewHolder.nickname.setTextColor(ResourceUtil
						.getColor(R.color.comment_special_color));// 没有等级
			} else {
				viewHolder.vipBadge.setVisibility(View.VISIBLE);

				ImageLoader
						.getInstance()
						.displayImage(
								vipImages.get(item.getVip_level()).getImg_list(),
								viewHolder.vipBadge, squareImageOptions);
				viewHolder.nickname.setTextColor(ResourceUtil
						.getColor(R.color.default_textcolor));
			}

			// 设置勋章
			if (medalUrls != null && medalUrls.size() > 0
					&& item.getMedal_id() != null
					&& item.getMedal_id().size() > 0) {// 显示第一个勋章
				String url = medalUrls.get(item.getMedal_id().get(0));

				viewHolder.medalIcon.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(url, viewHolder.medalIcon,
						squareImageOptions);
			} else {
				viewHolder.medalIcon.setVisibility(View.GONE);
				viewHolder.medalIcon.setImageBitmap(null);
			}

			// 设置车认证
			if (!StringUtil.isEmpty(item.getCar_verify())
					&& "1".equals(item.getCar_verify())) {
				viewHolder.carBadge.setVisibility(View.VISIBLE);
			} else {
				viewHolder.carBadge.setVisibility(View.GONE);
			}

			// 设置性别
			if (StringUtil.isEmpty(item.getGender())
					|| item.getGender().equals("3")) {
				viewHolder.sexLayout.setBackgroundDrawable(null);
			} else if (item.getGender().equals("1")) {// 男
				viewHolder.sexLayout
						.setBackgroundResource(R.drawable.ms_male_icon_small);
			} else if (item.getGender().equals("2")) {// 女
				viewHolder.sexLayout
						.setBackgroundResource(R.drawable.ms_female_icon_small);
			}

			// 设置年龄
			if (!StringUtil.isEmpty(item.getAge())) {
				viewHolder.age.setText(item.getAge());
			} else {
				viewHolder.age.setText("");
			}

			// 设置日期
			if (!StringUtil.isEmpty(item.getDateline())) {
				viewHolder.publishTime.setText(item.getDateline());
				viewHolder.publishTime.setVisibility(View.VISIBLE);
			} else {
				viewHolder.publishTime.setVisibility(View.GONE);
			}

			// 设置声音时长
			if (!StringUtil.isEmpty(item.getSoundtime())) {
				viewHolder.soundDuration.setVisibility(View.VISIBLE);
				String sst = item.getSoundtime();
				int fen = Integer.parseInt(sst) / 60;
				if (fen == 0) {// 肯定没到一分钟
					viewHolder.soundDuration.setText(sst + "''");
				} else {
					int miao = Integer.parseInt(sst) % 60;
					viewHolder.soundDuration.setText(fen + "'" + miao + "''");
				}
			} else {
				viewHolder.soundDuration.setVisibility(View.GONE);
			}

			// 设置声音播放(有网络链接时播放远程的，有本地文件时播放本地的)
			if (StringUtil.isNotEmpty(item.getSound())) {// 网络上的声音
				viewHolder.soundLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onEvent(106, item, position, 0);
						}
					}
				});
				viewHolder.soundLayout.setVisibility(View.VISIBLE);
			} else {
				if (item.getIsUploadSuccess() != 0//未发布成功
						&& StringUtil.isNotEmpty(item.getSoundPath())) {// 本地上传的声音
					viewHolder.soundLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (listener != null) {
										listener.onEvent(106, item, position, 0);
									}
								}
							});
					viewHolder.soundLayout.setVisibility(View.VISIBLE);
				} else {
					viewHolder.soundLayout.setVisibility(View.GONE);
				}
			}

			// 点击整个Item
			viewHolder.itemLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onEvent(99, item, position, 0);
						}
					});

			// 点击昵称与头像
			viewHolder.nickname.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onEvent(100, item, position, 0);
				}
			});
			viewHolder.avatarImage
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onEvent(100, item, position, 0);
						}
					});

			// 点赞点击事件
			final ViewHolder holder = viewHolder;
			viewHolder.sendGiftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onEvent(101, item, position, holder.likeIcon);
				}
			});
			viewHolder.likeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onEvent(101, item, position, holder.likeIcon);
				}
			});
			viewHolder.praiseCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onEvent(101, item, position, holder.likeIcon);
				}
			});

			// 分享点击事件
			viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 触发分享事件
					listener.onEvent(102, item, position, 0);
				}
			});

			// 评论点击事件
			viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onEvent(103, item, position, 0);
				}
			});

			// 删除点击事件
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onEvent(104, item, position, 0);
				}
			});

			// 发布动态的重发点击事件
			if (item.getIsUploadSuccess() == 0) {// 发布成功后隐藏
				viewHolder.retryButton.setVisibility(View.GONE);
			} else if (item.getIsUploadSuccess() == 1) {// 发布中
				viewHolder.retryButton.setText("发布中");
				viewHolder.retryButton.setClickable(false);
				viewHolder.retryButton.setVisibility(View.VISIBLE);
			} else {// 发布失败
				viewHolder.retryButton.setVisibility(View.VISIBLE);
				viewHolder.retryButton.setText("重发");
				viewHolder.retryButton.setClickable(true);
				viewHolder.retryButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onEvent(105, item, position, 0);
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Holds the child views of one inflated row, stored in that row's tag so a recycled row skips
	 * findViewById.
	 */
	public final class ViewHolder {
		public RelativeLayout sendGiftLayout;
		public RelativeLayout shareLayout;
		public MultiImageView pictureView;
		public LinearLayout itemLayout;
		public ImageView avatarImage;
		public TextView nickname;
		public TextView description;
		public ImageView selfPhotoPoint;
		public ImageView vipBadge;
		public ImageView carBadge;
		public ImageView medalIcon;
		public RelativeLayout sexLayout;
		public TextView age;
		public TextView publishTime;
		public ImageView soundIcon;
		public TextView soundDuration;
		public ImageView soundAnimIcon;
		public TextView commentCount;
		public TextView deleteButton;
		public TextView retryButton;
		public TextView praiseCount;
		public TextView shareCount;
		public ImageView likeIcon;
		public RelativeLayout commentLayout;
		/**
		 * Shown or hidden by the sound rules in getView, and its click listener is replaced each
		 * time a row with a sound is bound.
		 */
		private RelativeLayout soundLayout;
	}
}
