/*
 * Shows photos queued for upload in a draggable grid built on DragBaseAdapter, which receives the
 * photo list in its constructor. Each entry is read through the inherited getAlbumInfo. Its local
 * image loads via MultipicImageLoader in LIFO order, topped by a status layer chosen by its flag.
 * A failed entry, flag 3, reports action 0 and itself to the AlbumActionCallback when tapped. The
 * caller updates flags on the entries and calls refresh to redraw.
 */
package com.elvoria.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvoria.control.callback.AlbumActionCallback;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.control.util.multiphotopicker.MultipicImageLoader;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.telrivio.R;

import java.util.ArrayList;

/**
 * 上传相片中图片列表显示适配器
 */
public final class PhotoUploadAdapter extends DragBaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<DragUserAlbumInfo> uploadPhotos;
	private AlbumActionCallback callback;
	/**
	 * A single Animation instance is shared by every row showing progress.
	 */
	private Animation loadingAnimation = null;
	
	/**
	 * 构造方法
	 * @param context	上下文 
	 * @param photos	数据列表
	 * @param callBack	回调
	 */
	public PhotoUploadAdapter (Context context, ArrayList<DragUserAlbumInfo> photos, AlbumActionCallback callBack) {
		super(context, photos, false);
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one here, but the base class still receives the original
		// argument.
		if (photos != null) {
			this.uploadPhotos = photos;
		} else {
			this.uploadPhotos = new ArrayList<DragUserAlbumInfo>();
		}
		//初始动画
		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.wait_animation);
		this.callback = callBack;
	}
	
	/**
	 * 刷新
	 */
	public void refresh() {
		// Redraws all rows so flag changes made on the entries become visible.
		notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		final DragUserAlbumInfo info = getAlbumInfo(position);
		// When getAlbumInfo returns null for the position, nothing is inflated or bound and null
		// is returned.
		if (info != null) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.view_user_photo_upload_item, null, false);
				holder.image = (ImageView) convertView.findViewById(R.id.user_photot_gridview_item_image);
				holder.statusLayout = (RelativeLayout) convertView.findViewById(R.id.user_photot_gridview_statue_layout);
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.user_photot_gridview_statue_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// m_saveName is passed to the loader as the image source. When it is empty, the image
			// is cleared and a placeholder background is shown.
			if (StringUtil.isNotEmpty(info.m_saveName)) {
				MultipicImageLoader.getInstance(MultipicImageLoader.Type.LIFO).loadImage(info.m_saveName, holder.image);
			}else {
				holder.image.setImageDrawable(null);
				holder.image.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}
			
			//状态显示 0:无状态图标  1:加载中动画  2:成功图标  3:失败图标  4:加载中动画
			holder.statusLayout.setOnClickListener(null);
			holder.statusLayout.setClickable(false);
			// Flag 0 hides the icon but keeps the shaded loading background.
			if (info.flag == 0) {
				holder.statusIcon.setVisibility(View.GONE);
				holder.statusLayout.setBackgroundColor(ResourceUtil.getColor(R.color.photo_view_loading_bg_color));
			} else if (info.flag == 1) {
				holder.statusIcon.setBackgroundResource(R.drawable.public_toast_progress_icon);
				// Flag 1 starts the shared animation without resetting it first.
				holder.statusIcon.startAnimation(loadingAnimation);
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusLayout.setBackgroundColor(ResourceUtil.getColor(R.color.photo_view_loading_bg_color));
			} else if (info.flag == 2) {
				holder.statusIcon.setBackgroundResource(R.drawable.ms_upload_photos_ok);
				// Stops any spin left over from a recycled row before showing the success icon on
				// a transparent layer.
				holder.statusIcon.clearAnimation();
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusLayout.setBackgroundColor(ResourceUtil.getColor(R.color.fulltransparent));
			} else if (info.flag == 3) {
				holder.statusIcon.setBackgroundResource(R.drawable.ms_upload_photos_fail);
				holder.statusIcon.clearAnimation();
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusLayout.setBackgroundColor(ResourceUtil.getColor(R.color.fulltransparent));
				holder.statusLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (callback != null) {
							// Action code 0 carries the failed entry back to the callback.
							callback.onAction(0, info);
						}
					}
				});
			} else if (info.flag == 4) {
				holder.statusIcon.setBackgroundResource(R.drawable.public_toast_progress_icon);
				if (loadingAnimation != null) {
					// Flag 4 resets the shared animation first, so it restarts from its beginning.
					loadingAnimation.reset();
					holder.statusIcon.startAnimation(loadingAnimation);
				}
				
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusLayout.setBackgroundColor(ResourceUtil.getColor(R.color.photo_view_loading_bg_color));
				holder.statusLayout.setAlpha(80f);
			} else {
				// Any flag outside 0 to 4 hides the whole status layer. No other branch here sets
				// its visibility.
				holder.statusLayout.setVisibility(View.GONE);
			}

			view = convertView;
		}
		return view;
	}

	/**
	 * Caches the image, the status layer and the status icon for reuse across recycled views.
	 */
	private final class ViewHolder {
		private ImageView image;
		private RelativeLayout statusLayout;
		private ImageView statusIcon;
	}
}
