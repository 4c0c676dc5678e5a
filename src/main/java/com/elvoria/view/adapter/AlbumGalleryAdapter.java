/*
 * Shows a grid of user album images. Each row's item layout is inflated once, and its two
 * ImageViews are cached in a ViewHolder stored as the view's tag. Every getView call binds the
 * entry at that position. Entries with a network URL load through Universal Image Loader, using
 * options cloned from the shared base options plus a post-processor that blurs the bitmap unless
 * the status is "1". Entries without a URL show a placeholder background instead. A lock icon
 * appears only for statuses "3", "4" and "5".
 */
package com.elvoria.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvoria.control.util.BitmapUtil;
import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.entity.UserAlbumInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.telrivio.R;

import java.util.ArrayList;

/**
 * 相册浏览适配器
 *
 */
public final class AlbumGalleryAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private ArrayList<UserAlbumInfo> albumList;
	/**
	 * Base options: memory and disk caching, one square placeholder for both loading and failure,
	 * and exact scaling. Each row clones them instead of changing them.
	 */
	private DisplayImageOptions optionsForImage = null;
	private Context context;

	public AlbumGalleryAdapter(Context context, ArrayList<UserAlbumInfo> albums)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.albumList = albums;
		//显示的图片选项
		optionsForImage = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnLoading(R.drawable.lp_common_def_header_square) //连接错误时也用该图
		.showImageOnFail(R.drawable.lp_common_def_header_square)
		.displayer(new ImageDisplayer())
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}
	
	@Override
	public int getCount()
	{
		// Requires the list from the constructor to be non-null, because size() is called without
		// a check.
		return albumList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Positions at or past the end give null, and getView then returns the recycled view
		// untouched. For example, position 3 of a 3-entry list gives null.
		return (albumList != null && albumList.size() > 0 && position < albumList.size()) ? albumList.get(position):null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// A fresh view is inflated only when there is none to recycle. Recycled views get their
		// holder back from the tag, which is set just below.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_index_gallery_item, parent, false);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.id_index_gallery_item_image);
			viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.user_photot_gridviet_item_statue);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final UserAlbumInfo info = (UserAlbumInfo) getItem(position);
		if (info != null) 
		{
			if(!StringUtil.isEmpty(info.m_icoNetWorkUrl)){
				// Options are rebuilt for each row so the anonymous post-processor can capture
				// this row's info. The shared optionsForImage stays unchanged.
				ImageLoader.getInstance().displayImage(info.m_icoNetWorkUrl, viewHolder.image, 
						new DisplayImageOptions.Builder().cloneFrom(optionsForImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new ImageDisplayer())
				.imageScaleType(ImageScaleType.EXACTLY)
				.postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						//状态不为1的图片做处理后显示
						return bitmap == null ? null : ("1".equals(info.status)?bitmap:BitmapUtil.blur(bitmap, 5));
					}
				})
				.build());
			}else {
				// Cancels any load still pending for the entry this recycled view showed before,
				// so it cannot later overwrite the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.image);
				viewHolder.image.setImageDrawable(null);
				viewHolder.image.setBackground(ResourceUtil.getDrawable(R.drawable.add_picture_bg));
			}
			// Visibility is set on every path because views are recycled. info.status must be
			// non-null here, since equals is called on it directly.
			viewHolder.statusIcon.setVisibility(View.VISIBLE);
			if(!info.status.equals("1")){
				if(info.status.equals("3") || info.status.equals("4") || info.status.equals("5")) {
					viewHolder.statusIcon.setBackgroundResource(R.drawable.ms_album_lock_small);
				}else {
					viewHolder.statusIcon.setVisibility(View.GONE);
				}
			}else{
				viewHolder.statusIcon.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the looked-up child views so recycled rows skip findViewById.
	 */
	private final class ViewHolder
	{
		ImageView image;
		ImageView statusIcon;
	}
}
