/*
 * Feeds a ViewPager with one zoomable photo page per album entry, inflating a layout for each
 * position and loading its picture asynchronously. The constructor's indexFrom value picks both
 * the image library and the scale mode: 2 and 3 configure the shared Universal Image Loader, and
 * any other value builds xUtils ImageOptions. instantiateItem later branches on that same stored
 * value, so it calls the library that was prepared. The index value picks which URL or file of
 * each entry is loaded, and taps on a page reach the listener as event 3 with the page position.
 */
package com.elvoria.dynamic.blog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.more.view.photo.PhotoView;
import com.elvoria.more.view.photo.listener.OnPhotoClickListener;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telrivio.R;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 图片查看适配器
 */
public final class PhotoPagerAdapter extends PagerAdapter {

	private ArrayList<DragUserAlbumInfo> images; // 数据源
	private LayoutInflater inflater; // 设置此对象填充 "ViewPager"
	private ImageOptions imageOptions = null; // 图片加载参数
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	Activity activity = null;
	private BlogEventListener callback;
	private int imageSource = 0; // 2是网络大图， 1是网络小图， 其他是本地文件
	private int scaleMode = 0;
	
	/**
	 * Example: indexFrom 1 builds xUtils options with FIT_CENTER, while its pages later set
	 * CENTER_CROP on the PhotoView; indexFrom 3 sets up the image loader, and its pages use
	 * FIT_CENTER.
	 */
	public PhotoPagerAdapter(Activity activity, ArrayList<DragUserAlbumInfo> images, int index, int indexFrom, BlogEventListener back) {
		this.activity = activity;
		this.images = images;
		inflater = activity.getLayoutInflater();
		
		if (indexFrom == 2 || indexFrom==3) {
			imageLoader = ImageLoader.getInstance();
			displayOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(100))
            .build();
			
			// Caps cached bitmaps at 336 by 336 pixels in memory and on disk, and runs three
			// loader threads; init is applied to the process-wide instance returned by
			// getInstance.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
		       .threadPriority(3)
		       .threadPoolSize(3)
		       .memoryCacheExtraOptions(336, 336)
		       .diskCacheExtraOptions(336, 336, null)
		       .memoryCache(new UsingFreqLimitedMemoryCache(6*1024*1024))
		       .memoryCacheSize(16*1024*1024)
		       .build();
			imageLoader.init(config);
		}
		else {
			ImageOptions.Builder builder = new ImageOptions.Builder();
	    	if(indexFrom==1){
	    		builder.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
	    		
	    	}else{
	    		builder.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    		
	    	}
	    	imageOptions = builder
	    			.setUseMemCache(true)
	    			.build();	
		}
		// Both loading branches in instantiateItem test scaleMode, so it has to hold indexFrom for
		// the library they call to have been configured above.
		scaleMode = indexFrom;
		imageSource = index;
		this.callback = back;
	}

	/**
	 * Defaults to index 0 and indexFrom 0: local files loaded through xUtils with CENTER_INSIDE
	 * options, and FIT_CENTER on each page.
	 */
	public PhotoPagerAdapter(Activity activity, ArrayList<DragUserAlbumInfo> images, BlogEventListener back) {
		this(activity, images, 0, 0, back);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page layout that instantiateItem added and returned as the key.
		container.removeView((View) object);
	}

	@Override
	public final void finishUpdate(View container) {
	}

	@Override
	public final int getCount() {
		// The list passed to the constructor is kept by reference, so changes to it show after
		// notifyDataSetChanged.
		return images.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup view, int position) {
		DragUserAlbumInfo dragUserAlbumInfo = images.get(position);
		View imageLayout = inflater.inflate(R.layout.layout_dynamic_pic_look, view, false);
		FrameLayout image_layout = (FrameLayout)imageLayout.findViewById(R.id.image_layout);
		final PhotoView photoView = (PhotoView)imageLayout.findViewById(R.id.image);
		final ImageView loading = (ImageView)imageLayout.findViewById(R.id.loading);
		String path = "";
		if (imageSource == 2) {
			path = dragUserAlbumInfo.m_imageNetWorkUrl;
		}
		else if (imageSource == 1) {
			path = dragUserAlbumInfo.m_icoNetWorkUrl;
		}
		else {//本地文件路径
			path = "file:///" + dragUserAlbumInfo.m_saveName;
		}
		
		// The frame and the photo both report event 3, so a tap on either behaves the same.
		image_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (callback != null) {
					callback.onEvent(3, position);
				}
			}
		});
		
		photoView.setOnPhotoClickListener(new OnPhotoClickListener() {
			
			@Override
			public void onPhotoClick() {
				if (callback != null) {
					callback.onEvent(3, position);
				}
			}
		});
		
		// Modes 0 and 3 fit the whole image in the page; modes 1 and 2 crop it to fill the page.
		if (scaleMode == 0 || scaleMode==3) {
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}else{
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		if (!StringUtil.isEmpty(path)) {
			if (scaleMode == 2 || scaleMode == 3) {
				// loadImage only fetches and decodes the bitmap; nothing is shown until
				// onLoadingComplete sets it on the PhotoView, so the spinner and the display are
				// both driven from this listener.
				imageLoader.loadImage(path, displayOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                    	loading.setVisibility(View.VISIBLE);
                    	if (loading != null && activity != null){
                    		// Starting the spinner animation is posted to the UI thread.
                    		activity.runOnUiThread(new Runnable() {
                        		@Override
                        		public void run() {
                        			Animation ani = AnimationUtils.loadAnimation(activity, R.anim.wait_animation);
                        			loading.startAnimation(ani);
                        		}
                        	});
                    	}
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    	loading.setVisibility(View.GONE);
                    	loading.clearAnimation();
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                    	loading.setVisibility(View.GONE);
                    	loading.clearAnimation();
                    	try {
                    		// Null or recycled bitmaps are skipped, and an exception while setting
                    		// the image is logged rather than thrown, which leaves the page blank.
                    		if (bitmap != null) {
                    			if (!bitmap.isRecycled()) {
                        			photoView.setImageBitmap(bitmap);
                        		}
                    		}
						} catch (Exception e) {
							AppLogs.logErrorTelrivio("===LoadingComplete===e=="+e.getMessage());
						}
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                    	loading.setVisibility(View.GONE);
                    	loading.clearAnimation();
                    }

                });
			}
			else {
				// xUtils binds the image straight into photoView, and LoadingCallback only toggles
				// the spinner.
				x.image().bind(photoView, path, imageOptions, new LoadingCallback(loading));
			}
			
		}
		
		((ViewPager) view).addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so a plain equality check
		// matches them.
		return view.equals(object);
	}

	@Override
	public final int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager destroy and rebuild every page on notifyDataSetChanged, so
		// pages always reflect the current list.
		return POSITION_NONE;
	}
	
	@Override
	public final void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public final Parcelable saveState() {
		// No adapter state is saved, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public final void startUpdate(View container) {
	}
	
	/**
	 * Drives the loading indicator for xUtils loads: it is visible while waiting, starting or
	 * downloading, and hidden with its animation cleared on success, error, cancel or finish.
	 */
	public final class LoadingCallback implements Callback.ProgressCallback<Drawable> {
		private ImageView loadingView;
		public LoadingCallback(ImageView loadingView) {
			this.loadingView = loadingView;
		}
		@Override
		public void onWaiting() {
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStarted() {
			loadingView.setVisibility(View.VISIBLE);
		}
		

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(Drawable result) {
			loadingView.setVisibility(View.GONE);
			loadingView.clearAnimation();
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			loadingView.setVisibility(View.GONE);
			loadingView.clearAnimation();
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
			loadingView.setVisibility(View.GONE);
			loadingView.clearAnimation();
		}

		@Override
		public void onFinished() {
			// Hides the spinner once more whatever the outcome, so it ends up gone after any of
			// the end callbacks.
			loadingView.setVisibility(View.GONE);
			loadingView.clearAnimation();
		}
		
	}

}
