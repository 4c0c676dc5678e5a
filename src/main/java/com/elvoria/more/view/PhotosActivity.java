/*
 * Shows one user's album photos, passed in the intent, in a full-screen pager that opens at a
 * given index, under a bottom bar whose contents depend on whether the album belongs to the
 * logged-in user. Each page loads the full image or only a thumbnail according to the photo's
 * status string, and a locked page of someone else's album offers an unlock button. Praise, report
 * and unlock each run through an EventBus whose listener calls PhotoApi. Praise and unlock
 * outcomes become Message codes for messageHandler, which updates counts, shows toasts, rebuilds
 * the pager or opens the coin dialog. currentPage and albumInfo are shared state that
 * onPageSelected keeps in step and that the click handlers read.
 */
package com.elvoria.more.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.control.util.BitmapUtil;
import com.elvoria.control.event.EventBus;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.entity.UserAlbumInfo;
import com.elvoria.model.net.entry.PhotoApi;
import com.elvoria.model.net.entry.UserNetApi;
import com.elvoria.more.view.photo.MyViewPager;
import com.elvoria.more.view.photo.PhotoView;
import com.elvoria.more.view.photo.gesture.OnTapListener;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.user.model.UserPhotos;
import com.elvoria.view.ActivityLauncher;
import com.elvoria.view.PhotoParamsBuilder;
import com.elvoria.view.ViewEventTag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.Map;

public class PhotosActivity extends Activity implements
		OnPageChangeListener, OnClickListener,TaskCallback {

	/**
	 * Replaced by the "userid" extra in onCreate, then compared with
	 * ApplicationBase.loginInfo.getUserid() throughout to choose between the own-album and
	 * other-album behaviour.
	 */
	private String userId = "";// 当前看的是谁的相册
	private String userNickname="";
	/**
	 * getAlbumInfos() is indexed by pager position; a status of "1" marks a photo as unlocked, and
	 * unlockResultListener writes that value into the list.
	 */
	private UserPhotos userPhotos = null;// 数据源
	/**
	 * Index into getAlbumInfos() for the visible page, read by the praise and report clicks, so it
	 * must stay within the list's size.
	 */
	private int currentPage = 0;// 当前页面
	/**
	 * When false, the set-to-head button opens the user photo view before closing this screen.
	 */
	private boolean isFromPhotos = false;
	private boolean isFromHead = false;
	/**
	 * When true, the head button and bottom bar are hidden after all other visibility setup in
	 * onCreate.
	 */
	private boolean isFromMessageList = false;
	private Button headButton;
	private RelativeLayout titleLayout;
	private RelativeLayout bottomLayout;
	private LinearLayout downLayout;
	private RelativeLayout reportLayout;// 举报
	private RelativeLayout praiseLayout;// 点赞
	private TextView titleText;
	private TextView praiseText;
	private TextView reportText;
	private ImageView praiseIcon;
	private ImageView reportIcon;
	private TextView splitLine;
	private OnClickListener pagerClickListener;
	private DisplayImageOptions displayOptions;
	private ImagePagerAdapter pagerAdapter;
	private MyViewPager viewPager;
	/**
	 * The item for the visible page; messageHandler compares it by reference so a late praise
	 * result redraws the bar only if that photo is still shown.
	 */
	private UserAlbumInfo albumInfo;
	
	/**
	 * Dispatches the top and bottom bar clicks by view id.
	 */
	private OnClickListener topButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.frame_layout:
				finish();
				break;
			// Both paths end in finish(); only the not-from-photos path first launches
			// View_UserPhoto with params built from userId, false and the nickname.
			case R.id.look_img_btn_settoheadimg:// 设为头像

				
				if(!isFromPhotos){
					String params = PhotoParamsBuilder.build(userId,false,userNickname);
					ActivityLauncher.launch(ViewEventTag.View_UserPhoto,PhotosActivity.this,params);
				}

				finish();

				break;
			case R.id.layout_imagelook_zan:// 赞
				
				// Photos in the login user's own album cannot be praised.
				if (!userId.equals(ApplicationBase.loginInfo
						.getUserid())) {
					//点击点赞
					EventReporter.trackEvent(22);
					// Only unlocked photos can be praised; on any other status the click only
					// records the tracking event.
					if (userPhotos.getAlbumInfos().get(currentPage).status.equals("1")) {//1已解锁
				        // praiseResultListener casts getStatus() to Long and getData() to
				        // UserAlbumInfo, so the photo id and albumInfo posted here must keep those
				        // types.
				        EventBus bus = new EventBus();
				        bus.post(new EventObject(userPhotos.getAlbumInfos().get(currentPage).m_id,albumInfo));
				        bus.setListeners(praiseResultListener,praiseResultListener);
				        bus.execute();
					}
				}


				break;
			case R.id.layout_imagelook_Report:// 点击举报按钮
					EventReporter.trackEvent(23);
				// The tracking event is sent on every report click, but the menu opens only for an
				// unlocked photo.
				if (userPhotos.getAlbumInfos().get(currentPage).status.equals("1")) {//1已解锁
					showReportDialog(PhotosActivity.this, userPhotos.getAlbumInfos().get(currentPage).m_id);
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_user_photos);
		Intent intent = getIntent();
		
	    // These keys, including "curretPage", must match exactly what the launching code puts in
	    // the intent.
	    userId = intent.getStringExtra("userid");
        currentPage = intent.getIntExtra("curretPage", 0);
        isFromHead = intent.getBooleanExtra("isFromHead", false);
        isFromPhotos=intent.getBooleanExtra("isFromPhotos", false);
        isFromMessageList=intent.getBooleanExtra("fromMessageList", false);
        userPhotos = (UserPhotos) intent.getSerializableExtra("userPhotos");
        userNickname = intent.getStringExtra("userNickname"); 
        // albumInfo is set only for a non-empty list, and get(currentPage) needs currentPage below
        // the list size.
        if(userPhotos!=null &&userPhotos.getAlbumInfos().size()>0){
        	albumInfo = userPhotos.getAlbumInfos().get(currentPage);
        }
	       	        
		// One option set shared by every page load: disk caching, exact scaling, RGB_565 at 2
		// bytes per pixel instead of 4 for ARGB_8888, and a 300 ms fade-in.
		displayOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		titleText = (TextView) findViewById(R.id.look_img_back_title);// 页面顶部标题
		headButton = (Button) findViewById(R.id.look_img_btn_settoheadimg);
		headButton.setVisibility(View.GONE);
		bottomLayout = (RelativeLayout) findViewById(R.id.layout_friend_buttom);
		titleLayout=(RelativeLayout) findViewById(R.id.show_title_layout);
		if(isFromHead){
			titleLayout.setVisibility(View.VISIBLE);
		}
		downLayout = (LinearLayout) findViewById(R.id.show_down_layout);
		reportLayout = (RelativeLayout) findViewById(R.id.layout_imagelook_Report);
		praiseLayout = (RelativeLayout) findViewById(R.id.layout_imagelook_zan);
		viewPager = (MyViewPager) findViewById(R.id.pager);
		
		praiseIcon=(ImageView) findViewById(R.id.imagelook_img_love);
		reportIcon=(ImageView) findViewById(R.id.imagelook_text_jubao_ico);
		praiseText=(TextView) findViewById(R.id.imagelook_text_zan);
		reportText=(TextView) findViewById(R.id.imagelook_text_jubao);
		splitLine=(TextView) findViewById(R.id.split_line);
		
		reportLayout.setOnClickListener(topButtonListener);
		headButton.setOnClickListener(topButtonListener);
		praiseLayout.setOnClickListener(topButtonListener);
		
		// The pager is built only when there is at least one photo to show.
		if(userPhotos!=null&& userPhotos.getAlbumInfos().size()>0){
			setupPager();			
		}		

		// Both branches read userPhotos and albumInfo for currentPage, so they rely on the
		// non-empty list checked above; with m_praiseCount 12 the label reads "点赞(12)" for another
		// user's album and "被赞(12)" for one's own.
		if (!userId.equals(ApplicationBase.loginInfo.getUserid())) {
			
			
			bottomLayout.setVisibility(View.VISIBLE);
			praiseLayout.setVisibility(View.VISIBLE);
			reportLayout.setVisibility(View.VISIBLE);
			
			praiseText.setText("点赞"+"("+userPhotos.getAlbumInfos().get(currentPage).m_praiseCount+")");
			if(albumInfo.is_praise.equals("1")){
				praiseIcon.setBackgroundResource(R.drawable.ms_data_praise_after);//已点赞
			}
		}else{//相册属于自己
			
			praiseText.setOnClickListener(null);
			praiseIcon.setOnClickListener(null);
			praiseText.setText("被赞"+"("+userPhotos.getAlbumInfos().get(currentPage).m_praiseCount+")");
			//未解锁
			if (!albumInfo.status.equals("1")) {
				reportLayout.setVisibility(View.VISIBLE);
				reportLayout.setOnClickListener(null);
				reportText.setText("解锁(" + (albumInfo.unlock_times.equals("") ? "0" : albumInfo.unlock_times) + ")");//为空时显示0，否则显示正常值
				praiseIcon.setBackgroundResource(R.drawable.ms_top_be_praised_icon);
				reportIcon.setBackgroundResource(R.drawable.ms_data_browsing_normal);
				splitLine.setVisibility(View.VISIBLE);
			}else{
				splitLine.setVisibility(View.GONE);
				reportLayout.setVisibility(View.GONE);
			}
		}
		// Runs after the branch above so that it overrides the bottom bar made visible there.
		if(isFromMessageList){
			headButton.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
		
		
		initEvent();
	}
	

	
	/**
	 * Sets up the click listener that closes the screen when the pager itself is clicked.
	 */
	private void initEvent(){
		
		//MyViewPager初始化click监听
		
        pagerClickListener=new OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pager:
				finish();
				break;
			default:
				break;
			}
		}
		};
		viewPager.setOnClickListener(pagerClickListener);
	}

	@Override  
    protected void onResume() {  
        super.onResume();  
    
    }
	/**
	 * A new adapter is built on each call, so calling this again after an unlock re-runs the
	 * status checks in instantiateItem for every page; with currentPage 2 of 10 photos the title
	 * reads "3/10".
	 */
	public void setupPager() {
		// 设置适配器
		pagerAdapter = new ImagePagerAdapter(userPhotos.getAlbumInfos());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPage);
		viewPager.setOnPageChangeListener(this);

		// 修改页码文本信息
		titleText.setText((currentPage + 1) + "/"
				+ userPhotos.getAlbumInfos().size());
	}

	@Override
	public void onResult(int taskID, Map<String, Object> data) {
	}

	/**
	 * Builds each page's view on demand from the album list and drops it in destroyItem, without
	 * reusing views.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<DragUserAlbumInfo> albumInfos;
        private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<DragUserAlbumInfo> images) {
			this.albumInfos = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the layout that instantiateItem returned as this page's key.
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return albumInfos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
            final DragUserAlbumInfo	dragUserAlbumInfo=albumInfos.get(position);
			 final View imageLayout = inflater.inflate(R.layout.pro_imageshow,view, false);
             PhotoView photoView=((PhotoView)imageLayout.findViewById(R.id.image));
             RelativeLayout layout_picture_lock=(RelativeLayout) imageLayout.findViewById(R.id.layout_picture_lock);
             Button btn_lock_picture=(Button) imageLayout.findViewById(R.id.btn_lock_picture);
             final ImageView loading = (ImageView) imageLayout.findViewById(R.id.loading);
             ImageLoader imageLoader = ImageLoader.getInstance();
             //自己的相册
    		 if(userId.equals(ApplicationBase.loginInfo.getUserid())){
    			 layout_picture_lock.setVisibility(View.GONE);
    			 imageLoader.loadImage(dragUserAlbumInfo.m_imageNetWorkUrl,displayOptions, new ImageLoadingListener() {
     				
     				@Override
     				public void onLoadingStarted(String arg0, View arg1) {
     					
     					loading.setVisibility(View.VISIBLE);
     					if(loading!=null){
     						// The animation start is posted with runOnUiThread so it runs on the
     						// main thread whichever thread calls the listener.
     						runOnUiThread(new Runnable() {
    							
    							@Override
    							public void run() {
    								Animation operatingAnim = AnimationUtils.loadAnimation(PhotosActivity.this, R.anim.wait_animation);
    								loading.startAnimation(operatingAnim);
    								
    							}
    						});
     					}
     					ImageLoader imageLoader = ImageLoader.getInstance();
     					
 					    // Puts the thumbnail into photoView while the full-size image is still
 					    // loading; onLoadingComplete then replaces it.
 					    imageLoader.displayImage(dragUserAlbumInfo.m_icoNetWorkUrl, photoView,displayOptions); 
     				}
     				
     				@Override
     				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
     					loading.setVisibility(View.GONE);
     					loading.clearAnimation();
     				}
     				
     				@Override
     				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
     					loading.setVisibility(View.GONE);
     					loading.clearAnimation();
     					
     					// Any exception while setting the bitmap is caught and ignored, so the
     					// placeholder stays.
     					try {
     						photoView.setImageBitmap(arg2);
						} catch (Exception e) {
						}
     				}
     				
     				@Override
     				public void onLoadingCancelled(String arg0, View arg1) {
     					loading.setVisibility(View.GONE);
     					loading.clearAnimation();
     				}
     			});
    			} else {
                    //不是自己的相册
					if (!dragUserAlbumInfo.status.equals("1")){
						//未解锁
						btn_lock_picture.setText("解锁私照（需"+ dragUserAlbumInfo.price+ "金币）");
						layout_picture_lock.setVisibility(View.VISIBLE);
						
	    				 // Only the thumbnail URL is requested on this path; the full-size image
	    				 // is fetched only after the pager is rebuilt as unlocked.
	    				 imageLoader.loadImage(dragUserAlbumInfo.m_icoNetWorkUrl, displayOptions,new ImageLoadingListener() {
	    					
	    					@Override
	    					public void onLoadingStarted(String arg0, View arg1) {
	    						loading.setVisibility(View.VISIBLE);
	    						
	    						if(loading!=null){
		     						runOnUiThread(new Runnable() {
		    							
		    							@Override
		    							public void run() {
		    								Animation operatingAnim = AnimationUtils.loadAnimation(PhotosActivity.this, R.anim.wait_animation);
		    								loading.startAnimation(operatingAnim);
		    								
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
	    					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
	    						loading.setVisibility(View.GONE);
	    						loading.clearAnimation();
	    						try {
	    							// The status is read again at completion because
	    							// unlockResultListener can set it to "1" while this load is
	    							// still running.
	    							if (dragUserAlbumInfo.status.equals("1")) {
	    								photoView.setImageBitmap(arg2);
	    							} else {
	    								// Statuses 3, 4 and 5 pass through BitmapUtil.blur
	    								// before display. Any other locked status shows the
	    								// thumbnail unchanged.
	    								if(dragUserAlbumInfo.status.equals("3")||dragUserAlbumInfo.status.equals("4")||dragUserAlbumInfo.status.equals("5")){
	    									Bitmap bm=BitmapUtil.blur(arg2,5);
	    									photoView.setImageBitmap(bm);
	    								}else{
	    								photoView.setImageBitmap(arg2);
	    								}
	    							}
								} catch (Exception e) {
								}
	    					}
	    					
	    					@Override
	    					public void onLoadingCancelled(String arg0, View arg1) {
	    						loading.setVisibility(View.GONE);
	    						loading.clearAnimation();
	    					}
	    				});

					} else {
						//已解锁
						layout_picture_lock.setVisibility(View.GONE);
						// Same loading sequence as the own-album path: thumbnail placeholder
						// first, full image when it arrives.
						imageLoader.loadImage(dragUserAlbumInfo.m_imageNetWorkUrl,displayOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

								loading.setVisibility(View.VISIBLE);

								if (loading != null) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Animation operatingAnim = AnimationUtils
													.loadAnimation(PhotosActivity.this,
															R.anim.wait_animation);
											loading.startAnimation(operatingAnim);

										}
									});
								}
								ImageLoader imageLoader = ImageLoader
										.getInstance();

								imageLoader.displayImage(
										dragUserAlbumInfo.m_icoNetWorkUrl,
										photoView, displayOptions);
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								loading.setVisibility(View.GONE);
								loading.clearAnimation();
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								loading.setVisibility(View.GONE);
								loading.clearAnimation();

								try {
									photoView.setImageBitmap(arg2);
								} catch (Exception e) {
								}
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								loading.setVisibility(View.GONE);
								loading.clearAnimation();
							}
						});
					}
    				
					// The page position goes with the photo id so that unlockResultListener can
					// mark the right list entry as unlocked.
					btn_lock_picture.setOnClickListener(new OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    				       unlockPicture(dragUserAlbumInfo.m_id,position);  				
    					}
    				});		
    			}
			
			// A tap on the photo closes the activity, just like a click on the pager.
			photoView.setOnTapListener(new OnTapListener() {					
				@Override
				public void onTap() {
					finish();
				}
			});
			
			 // The inflated layout itself is returned as the page key, which isViewFromObject
			 // compares against.
			 view.addView(imageLayout, 0);

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Equality here matches because instantiateItem returns the same view it adds to the
			// container.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returns null, so the adapter saves no page state.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * currentPage and albumInfo are updated first because every statement below, and the click
	 * handlers, read them.
	 */
	@Override
	public void onPageSelected(int arg0) {
		currentPage = arg0;
		albumInfo=userPhotos.getAlbumInfos().get(currentPage);
		//相册是自己的，进行数据重置
		if (userId.equals(ApplicationBase.loginInfo.getUserid())) {
			// Marks each visited photo of one's own album as praised, so the is_praise check
			// further down picks the after-praise icon for it.
			albumInfo.is_praise="1";
			//未解锁
			if (!albumInfo.status.equals("1")) {
				reportLayout.setVisibility(View.VISIBLE);
				reportLayout.setOnClickListener(null);
				reportText.setText("解锁(" + (albumInfo.unlock_times.equals("") ? "0" : albumInfo.unlock_times) + ")");//为空时显示0，否则显示正常值
				praiseIcon.setBackgroundResource(R.drawable.ms_top_be_praised_icon);
				reportIcon.setBackgroundResource(R.drawable.ms_data_browsing_normal);
				splitLine.setVisibility(View.VISIBLE);
			}else{
				splitLine.setVisibility(View.GONE);
				reportLayout.setVisibility(View.GONE);
			}
		
         }
		
		
		

		// 修改页码文本信息
		titleText.setText((currentPage + 1) + "/"
				+ userPhotos.getAlbumInfos().size());
		
		// arg0 and currentPage hold the same index here, so both branches read the same item's
		// count.
		if (userId.equals(ApplicationBase.loginInfo.getUserid())) {
			praiseText.setText("被赞" + "("
					+ userPhotos.getAlbumInfos().get(arg0).m_praiseCount + ")");
		}
        else{
        	praiseText.setText("点赞" + "("
					+ userPhotos.getAlbumInfos().get(currentPage).m_praiseCount + ")");
        }

		// This block runs last, so its icons and colours take effect over those set in the
		// own-album block above.
		if (!albumInfo.status.equals("1")) {
			praiseText.setTextColor(getResources().getColor(R.color.gray));
			reportText.setTextColor(getResources().getColor(R.color.gray));
			
			praiseIcon.setBackgroundResource(R.drawable.ms_data_praise_pressed);
			reportIcon.setBackgroundResource(R.drawable.ms_data_to_report_pressed);
			
			
		} else {
			praiseText.setTextColor(getResources().getColor(R.color.white));
			reportText.setTextColor(getResources().getColor(R.color.white));
			if (albumInfo.is_praise.equals("1")) {
				praiseIcon.setBackgroundResource(R.drawable.ms_data_praise_after);
			} else {
				praiseIcon.setBackgroundResource(R.drawable.show_photo_praise_select);

			}
			reportIcon.setBackgroundResource(R.drawable.show_photo_report_select);
		}
	}

	/**
	 * With success false, sends the status string to UserNetApi.saveBigHeader and posts the result
	 * back on the same bus before calling complete(); otherwise it reads the returned file name
	 * and builds its path through MediaManager.
	 */
	private EventListener payResultListener = new EventListener() {
		@Override
		public void onEvent(EventObject eventObject) {
			if (eventObject.success == false) {
				EventObject arges = UserNetApi
						.saveBigHeader(eventObject.getStatus().toString());
				eventObject.getEventBus().post(arges);
				eventObject.getEventBus().complete();
			} else {
				if (eventObject.getStatus().equals(true)) {
					String fileName = (String) eventObject.getData();
					String filePath = MediaManager.getBigUserHeadPath(fileName);
					StringUtil.isEmpty(filePath);
				} else {
					eventObject.getData();
				}
			}
		}
	};

	/**
	 * With success false, calls PhotoApi.praisePhoto with the photo id, the item's count plus one
	 * and the album owner's id, then reports the outcome to messageHandler; the local userId holds
	 * the photo id, which is why the owner is read from PhotosActivity.this.userId.
	 */
	private EventListener praiseResultListener=new EventListener() {


		@Override
		public void onEvent(EventObject eventObject) {
			
			if(eventObject.success==false){
				try {
						long userId = (Long) eventObject.getStatus();
						UserAlbumInfo item = (UserAlbumInfo) eventObject.getData();
						EventObject eventMsg = null;
						if (item != null) {
							long praiseCount = item.m_praiseCount;
							// With m_praiseCount 12, the value 13 is sent; the item's own counts
							// change only later, in messageHandler case 3.
							praiseCount = praiseCount + 1;
							eventMsg = PhotoApi.praisePhoto(userId, praiseCount, PhotosActivity.this.userId);
							Message msg = new Message();
							// A true status sends code 3 with the item; anything else sends code 2
							// with the API's error text.
							if ((Boolean) eventMsg.getStatus()) {
								msg.what = 3;
								msg.obj = item;
							} else {
								msg.obj = (String) eventMsg.getData();
								msg.what = 2;
								
							}
							messageHandler.sendMessage(msg);
						}
				} catch (Exception e) {
	                  // A failed cast or API call is only logged; no message is sent, so the bar
	                  // stays as it was.
	                  AppLogs.logError(e);
				}
			}
		}
	};
		
	
	/**
	 * Created as a field with the default constructor, so it is bound to the activity's main
	 * looper and its cases can change views directly. Codes 2 and 3 come from
	 * praiseResultListener; codes 5, 6 and 7 come from unlockResultListener.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UserAlbumInfo tempItem;
			String obj;
			switch (msg.what) {
			case 2:
				
				// Empty error text falls back to R.string.http_network_response, and no toast is
				// shown once the activity is finishing.
				obj = (String) msg.obj;
				if (StringUtil.isEmpty(obj)) {
					if (!PhotosActivity.this.isFinishing()) {
						ToastHelper.showToast(PhotosActivity.this,
								ResourceUtil.getString(R.string.http_network_response),
								1);
					}
				} else {
					if (!PhotosActivity.this.isFinishing()) {
						ToastHelper.showToast(PhotosActivity.this, obj,
								1);
					}
				}
				
			// The praise icon animation plays on failure as well as on success.
			if(praiseIcon!=null){
				try {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							Animation operatingAnim = AnimationUtils
									.loadAnimation(PhotosActivity.this,
											R.anim.gift_dialog_show);
							praiseIcon.startAnimation(operatingAnim);

						}
					});
				} catch (Exception e) {
					AppLogs.logError(e);
				}
				
			}
				break;

			case 3:
				// 点赞成功回调
				tempItem = (UserAlbumInfo) msg.obj;
				if (tempItem != null) {
					tempItem.m_praiseCount += 1;
					tempItem.m_myPraiseCount += 1;
					SharedPrefs.setPhotoPraiseTimes(userId, String.valueOf(tempItem.m_myPraiseCount));
					
					// Reference comparison: if the user has paged away, only the stored item
					// changes, and onPageSelected shows the new count on return.
					if (tempItem == albumInfo) {
						setPraiseText(tempItem.m_praiseCount);
					}
					
				}
				
				if (tempItem == albumInfo) {
					praiseIcon.setBackgroundResource(R.drawable.ms_data_praise_after);//已点赞
				}
				if (tempItem != null) {
					tempItem.is_praise="1";
				}
				
				if (praiseIcon!=null){
					try {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								Animation operatingAnim = AnimationUtils
										.loadAnimation(PhotosActivity.this,
												R.anim.gift_dialog_show);
								praiseIcon.startAnimation(operatingAnim);

							}
						});
					} catch (Exception e) {
						AppLogs.logError(e);
					}
					
					
				}
				break;

			// unlockResultListener has already set the item's status to "1", so rebuilding the
			// pager re-creates that page on the unlocked path.
			case 5:
				String result=(String) msg.obj;
			    MessageUtil.cancelToast();
			    MessageUtil.showToast(result);
				setupPager();

				break;
				
			// Code 6 is the one sent for unlock status 619; it opens the coin-balance dialog with
			// the server's message.
			case 6:
				result=(String) msg.obj;			
                showInsufficientCoinsDialog(result);
				break;
				
			case 7:
				result=(String) msg.obj;
				MessageUtil.cancelToast();
				MessageUtil.showToast(result);
				break;
			default:
				break;
			}
		}
	};


	
	/**
	 * Closes the screen for either of the two back-button ids.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_leftButton:
		case R.id.leftButton:// 返回
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * With success false, reads the menu id from getData() as Integer and the image id from
	 * getThird() as Long, sends a complaint with an empty third argument, then posts the result
	 * and completes; a later call with a Boolean status shows success or the returned text.
	 */
	private EventListener reportResultListener = new EventListener() {

		@Override
		public void onEvent(EventObject eventObject) {
			if (eventObject.success == false) {
				int reportType = (Integer) eventObject.getData();// 举报类型
				EventObject backArges = null;
				long	imgId = (Long) eventObject.getThird();
				backArges = PhotoApi.complainPhoto(imgId,
						String.valueOf(reportType),"",userId);
				eventObject.getEventBus().post(backArges);
				eventObject.getEventBus().complete();
			} else {
				boolean r = (Boolean) eventObject.getStatus();
				if (r) {
					MessageUtil.cancelToast();
					MessageUtil.showToast("举报成功");
				} else {
					MessageUtil.cancelToast();
					MessageUtil.showToast(eventObject.getData().toString());
				}
			}
		}
	};

	/**
	 * 创建举报消息对话框
	 * */
	public void showReportDialog(Context context,final long imgId) {
		// Each menu id becomes the report type string, so picking the third entry sends "3".
		ArrayList<MenuItem> longMenuList = new ArrayList<MenuItem>(4);
		longMenuList.add(new MenuItem(1, "色情图片"));
		longMenuList.add(new MenuItem(2, "暴力血腥图片"));
		longMenuList.add(new MenuItem(3, "政治图片"));
		longMenuList.add(new MenuItem(4, "盗用他人照片"));
		MenuDialog menuDialog = new MenuDialog(context);
		menuDialog.setCanceledOnTouchOutside(true);
		menuDialog.setItems(longMenuList);
		menuDialog.setCanceledOnTouchOutside(true);
		menuDialog.setActionListener(new MenuDialog.ActionDialogListener() {
			@Override
			public void onMenuItemClick(int MenuId, MenuDialog thisDiaLogs) {
				// reportResultListener reads the menu id with getData() and the image id with
				// getThird(), casting them to Integer and Long.
				EventBus delegateAgent = new EventBus();
				EventObject callBackAregs = new EventObject();
				callBackAregs.setData(MenuId);
				callBackAregs.setExtra(imgId);
				delegateAgent.post(callBackAregs);
				delegateAgent.setListeners(reportResultListener,reportResultListener);
				delegateAgent.execute();
			}
		});
		menuDialog.show();
	}

	
	/**
	 * 设置点赞信息
	 * 
	 * @param praiseCount
	 */
	private void setPraiseText(long praiseCount) {
		// Only messageHandler case 3 calls this, and only for praise, which is allowed only on
		// another user's album, hence the fixed "点赞" prefix.
		if (this.praiseText != null) {
			this.praiseText.setText("点赞(" + praiseCount + ")");
		}
	}
	
	   boolean loading=false;

	    WaitDialog confirmDialog=null;
	
	//解锁照片
	public void unlockPicture(long pictureId,Integer position) {
		// unlockResultListener reads these three values back with getStatus(), getData() and
		// getThird() as String, Long and Integer.
		EventBus delegateAgent = new EventBus();
		delegateAgent.setListener(unlockResultListener);
		delegateAgent.post(new EventObject(userId,pictureId,position));
		delegateAgent.execute();
	}
	
	
	/**
	 * Calls PhotoApi.unlockPhoto and takes an int code from getData() and message text from
	 * getThird(). Code 0 marks the item at the given position as unlocked and sends message 5, 619
	 * sends 6, and any other code sends 7; each message carries the text.
	 */
	EventListener unlockResultListener = new EventListener() {
		@Override
		public void onEvent(EventObject eventObject) {

			String userId = (String) eventObject.getStatus();
			long pictureId= (Long) eventObject.getData();
			Integer postion=(Integer) eventObject.getThird();
			EventObject eventArges = PhotoApi.unlockPhoto(userId,pictureId);
		    String	result = (String) eventArges.getThird();
		    int status=(Integer) eventArges.getData();		    
		    Message msg=new Message();
			if(status==0){
				
		    	// The list is changed here, before messageHandler rebuilds the pager in case 5, so
		    	// the new adapter sees the unlocked status.
		    	userPhotos.getAlbumInfos().get(postion).status="1";
		    	msg.obj=result;
		    	msg.what=5;
			}else if(status==619){
				msg.what=6;
				msg.obj=result;
			}else{
				msg.obj=result;
				msg.what=7;
			}
			messageHandler.sendMessage(msg);
			      
	    }
	    
	};
	
	
	//显示金额不够的弹窗
    public void showInsufficientCoinsDialog(String tips){
    	// The cancel choice dismisses the dialog; the ok choice opens MyWalletActivity.
    	final CustomizeDialog	dialoge=new CustomizeDialog(this);
	  	dialoge.setTitle("金币余额不足");
	  	dialoge.showLeftMessage(tips);
		dialoge.setCancelable(true);
		dialoge.setButtonTexts("去充值", "取消", null);
		dialoge.setButtons(CustomzieHelp.DialogType.ok_cancel,new CustomizeDialog.DialogButtonListener() {
			@Override
			public void onButtonClick(CustomzieHelp.DialogPick pickType,CustomizeDialog thisDialogs, Object Tag1, Object Tag2) {
				if(pickType.equals(CustomzieHelp.DialogPick.cancel)){
					dialoge.dismiss();
				}else if(pickType.equals(CustomzieHelp.DialogPick.ok)){
					Intent intent=new Intent(PhotosActivity.this,MyWalletActivity.class);
					startActivity(intent);
				}				
			}
		});
		dialoge.show();
    }
	
}
