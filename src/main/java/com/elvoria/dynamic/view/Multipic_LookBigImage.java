/*
 * Full-screen pager over the album photos passed in the "userPhotos" extra. formIndex picks the
 * behavior: 0 lets the user mark the shown photo as chosen, 1 shows a "page/total" counter in a
 * restyled title bar, and other values show that counter on the right button. Choice state is each
 * DragUserAlbumInfo.flag plus the running chooseSize, and every toggle is broadcast through
 * AppBroadcasts. The pager adapter reports taps through pageCallback to close the screen or flip
 * the bars, and onPageSelected keeps currentAlbum and the counters in step with the visible page.
 */
package com.elvoria.dynamic.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.blog.PhotoPagerAdapter;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.more.view.photo.MyViewPager;
import com.elvoria.user.model.UserPhotos;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.ArrayList;

/**
 * 图片查看的界面
 */
public class Multipic_LookBigImage extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private TextView titleView;
	private LinearLayout rightLayout;
	private Button rightButton;
	private FrameLayout frameLayout;
	private PhotoPagerAdapter adapter;
	private MyViewPager viewPager;
	/**
	 * Index of the visible photo, set from the intent and afterwards only by onPageSelected.
	 */
	private int currentPage;
	private int albumCount;
	private UserPhotos userPhotos = null;
	private RelativeLayout titleLayout;
	private RelativeLayout bottomLayout;
	private Button totalCountButton;
	private TextView doneCountView;
	private boolean titleShown;
	/**
	 * Display mode read from the intent: 0 is selection, 1 is the title counter and anything else
	 * is the right-button counter; onClick also tests for 2.
	 */
	private int formIndex = 0;
	/**
	 * Count of chosen photos, seeded from the intent and adjusted by the selection toggle.
	 */
	int chooseSize = 0;
	/**
	 * Fixed at creation: true only when the caller passed no chooseSize or 0, and later toggles do
	 * not change it.
	 */
	private boolean isSingleMode = false;
	/**
	 * Album entry at currentPage; flag 1 marks it chosen, and the toggle mutates this object in
	 * place.
	 */
	DragUserAlbumInfo currentAlbum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPage = 0;
		albumCount = 0;
		// Both window calls must come before setContentView, because Android rejects a window
		// feature request once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_lookbigphoto);
		Intent intent = getIntent();
		// The key is spelled "curretPage"; callers must use that exact spelling or the pager opens
		// on page 0.
		currentPage = intent.getIntExtra("curretPage", 0);
		formIndex = intent.getIntExtra("formIndex", 0);
		chooseSize = intent.getIntExtra("chooseSize", 0);
		isSingleMode = chooseSize == 0;
		userPhotos = (UserPhotos) intent.getSerializableExtra("userPhotos");
		if (userPhotos != null) {
			albumCount = userPhotos.getAlbumInfos().size();
			if (userPhotos != null && albumCount > 0) {
				// Assumes the starting index lies inside the album list.
				currentAlbum = (DragUserAlbumInfo) userPhotos.getAlbumInfos().get(currentPage);
			}
		}

		frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
		// Tapping the frame around the photo closes the screen.
		frameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.titleTextView);
		rightLayout = (LinearLayout) findViewById(R.id.layout_rightButton);
		rightLayout.setVisibility(View.VISIBLE);
		rightButton = (Button) findViewById(R.id.rightButton);
		titleView.setText("照片查看");
		viewPager = (MyViewPager) findViewById(R.id.pager);
		titleLayout = (RelativeLayout) findViewById(R.id.layout_title_multi_lookbigphoto);
		bottomLayout = (RelativeLayout) findViewById(R.id.layout_id_bottom);
		totalCountButton = (Button) findViewById(R.id.id_total_count);
		doneCountView = (TextView) findViewById(R.id.id_total_done);

		if (formIndex == 1) {
			titleLayout.setBackground(ResourceUtil.getDrawable(R.drawable.lp_picture_bj));
			findViewById(R.id.leftButton).setVisibility(View.GONE);
			rightLayout.setVisibility(View.GONE);
			// Addition runs before concatenation, so page index 0 of 5 photos shows "1/5".
			titleView.setText(currentPage + 1 + "/" + albumCount);
			titleView.setTextColor(ResourceUtil.getColor(R.color.white));
		} else if (formIndex == 0) {
			setTitleVisible(true);
			refreshSelection();
			// Toggle for the visible photo. A chosen photo is unmarked, the count drops and code 2
			// is broadcast with its save name. Otherwise it is marked, counted and broadcast with
			// code 1, unless nine are already chosen; in that case a toast is shown and nothing is
			// refreshed.
			View.OnClickListener o = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (currentAlbum != null) {
						if (currentAlbum.flag == 1) {
							currentAlbum.flag = 0;
							chooseSize--;
							AppBroadcasts.sendDynamicPicChoose(currentAlbum.m_saveName, 2);

						} else {
							if (chooseSize < 9) {
								currentAlbum.flag = 1;
								chooseSize++;  
								AppBroadcasts.sendDynamicPicChoose(currentAlbum.m_saveName, 1);
							} else {
								ToastHelper.showToast(Multipic_LookBigImage.this, ResourceUtil.getString(R.string.dynampic_pic_max), Toast.LENGTH_LONG);
								return;
							}
						}
						refreshSelection();
					}
				}
			};
			// The same listener goes on the layout and the button, so a tap on either toggles
			// once.
			rightLayout.setOnClickListener(o);
			rightButton.setOnClickListener(o);
		} else {
			rightButton.setText(currentPage + 1 + "/" + albumCount);
		}

		// Without photos no adapter is set, so the pager stays empty and onPageSelected never
		// fires.
		if (userPhotos != null && albumCount > 0) {
			if (formIndex == 2) {
				adapter = new PhotoPagerAdapter(this, userPhotos.getAlbumInfos(), 0, 1, pageCallback);
			} else if (formIndex == 1) {
				adapter = new PhotoPagerAdapter(this, userPhotos.getAlbumInfos(), 2, 3, pageCallback);
			} else {
				adapter = new PhotoPagerAdapter(this,userPhotos.getAlbumInfos(),pageCallback);
			}
			viewPager.setAdapter(adapter);
			// The page is positioned before the listener is attached, so this first jump does not
			// call onPageSelected; the title and button state for it was set above.
			viewPager.setCurrentItem(currentPage);
			viewPager.setOnPageChangeListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 动态发布相关的 页面更新
	final void refreshSelection() {
		// Redraws the choice indicator for currentAlbum and writes chooseSize into the count
		// button and the done label; a negative count leaves both texts unchanged.
		if (rightButton != null) {
			rightButton
					.setBackgroundDrawable(currentAlbum != null
							&& currentAlbum.flag == 1 ? ResourceUtil
							.getDrawable(R.drawable.ms_dynamic_photo_choice)
							: ResourceUtil
									.getDrawable(R.drawable.ms_dynamic_photo_choice_n));
		}

		if (totalCountButton != null && chooseSize >= 0) {
			totalCountButton
					.setText(String.valueOf(chooseSize));
		}

		if (doneCountView != null && chooseSize >= 0) {
			doneCountView
					.setText(ResourceUtil.getString(R.string.dynampic_done,
							chooseSize));
		}

	}

	/**
	 * Shows or hides the title and bottom bars together and records the state in titleShown, which
	 * the adapter's event 4 flips.
	 */
	private void setTitleVisible(boolean isShowTitle) {
		if (!isShowTitle) {
			titleShown = false;
			if (titleLayout != null) {
				titleLayout.setVisibility(View.GONE);
			}
			if (bottomLayout != null) {
				bottomLayout.setVisibility(View.GONE);
			}
		} else {
			titleShown = true;
			if (titleLayout != null) {
				titleLayout.setVisibility(View.VISIBLE);
			}
			if (bottomLayout != null) {
				bottomLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Events from PhotoPagerAdapter: only the two-argument form acts, with 3 closing the screen
	 * and 4 flipping the bars.
	 */
	private BlogEventListener pageCallback = new BlogEventListener() {

		@Override
		public void onEvent(int eventShowModel, Object ob, Object ob2, Object ob3) {

		}

		@Override
		public void onEvent(int eventShowModel, Object ob) {
			if (eventShowModel == 3) {// 退出
				finish();
			} else if (eventShowModel == 4) {// 切换标题栏显示
				setTitleVisible(!titleShown);
			}
		}

	};

	/**
	 * Back buttons close the screen. For the count and done views in modes 0 and 2, single mode
	 * first hands off: the current photo is copied as a fresh entry flagged 1 and becomes the only
	 * item of userPhotos, which is sent to Dynamic_PublicActivity. If that photo's save name is
	 * empty, the list is passed on as received. Every path through these cases ends with finish().
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
		case R.id.rl_leftButton:
			finish();
			break;
		case R.id.layout_total_count:
		case R.id.id_total_done:
			if (formIndex == 0|| formIndex==2 ) {
				if (isSingleMode) {
					if (userPhotos == null) {
						userPhotos = new UserPhotos();
					}
					ArrayList<DragUserAlbumInfo> albumInfos = new ArrayList<DragUserAlbumInfo>();
					if (currentAlbum != null && !StringUtil.isEmpty(currentAlbum.m_saveName)) {
						DragUserAlbumInfo userAlbum = new DragUserAlbumInfo();
						userAlbum.m_saveName = currentAlbum.m_saveName;
						userAlbum.flag = 1;
						albumInfos.add(userAlbum);
						userPhotos.setAlbumInfos(albumInfos);
					}	
					Intent intent = new Intent(this,
							Dynamic_PublicActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("userPhotos", userPhotos);
					startActivity(intent);
				}
			 // This check runs whether or not single mode started the publish screen.
			 if(formIndex==2){
				 if (currentAlbum != null&&currentAlbum.flag==1) {
					 Intent intent = new Intent("com.telrivio.dynamic.pic.choose.action");
					 intent.putExtra("pic_path", currentAlbum.m_saveName);
					 intent.putExtra("event_tag", 1);
					 ApplicationBase.instance.sendBroadcast(intent);
				}
			 }
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Reloads currentAlbum for the new page. Mode 0 redraws only the choice indicator because
	 * paging does not change the counts; mode 1 updates the title counter and other modes the
	 * right-button counter.
	 */
	@Override
	public void onPageSelected(int arg0) {
		currentPage = arg0;
		currentAlbum = (DragUserAlbumInfo) userPhotos.getAlbumInfos().get(currentPage);
		if (formIndex == 0) {
			rightButton
					.setBackgroundDrawable(currentAlbum != null
							&& currentAlbum.flag == 1 ? ResourceUtil
							.getDrawable(R.drawable.ms_dynamic_photo_choice)
							: ResourceUtil
									.getDrawable(R.drawable.ms_dynamic_photo_choice_n));
		} else if (formIndex == 1) {
			titleView.setText(currentPage + 1 + "/" + albumCount);
		} else {
			rightButton.setText(currentPage + 1 + "/" + albumCount);
		}
	}

}
