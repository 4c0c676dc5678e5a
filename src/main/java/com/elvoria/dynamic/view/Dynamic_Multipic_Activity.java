/*
 * Lets the user pick several jpg, jpeg or png photos from the device's MediaStore in a grid and
 * passes the choice to the next screen. onCreate reads the pick mode, preselect count, max count
 * and visibility flag from the Intent, then a worker thread lists every image path newest first
 * and posts to the handler, which builds the PhotoPickerAdapter. The adapter reports taps to
 * pickListener, which keeps selectedMap from an original path to the path of a screen-sized copy
 * made on another thread; submitSelection reads that map to start the upload or publish screen. In
 * mode 0 a receiver also takes select, deselect and submit events broadcast by a mode 2 instance.
 */
package com.elvoria.dynamic.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.control.event.PickEventListener;
import com.elvoria.control.tools.FileUtils;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.ImageSize2;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.control.util.multiphotopicker.PhotoPickerAdapter;
import com.elvoria.model.album.PhotoNavigator;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.more.view.VipActivity;
import com.elvoria.user.model.UserPhotos;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.ScreenInfo;
import com.elvoria.view.photo.View_UserAlbumUpload;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.elvoria.model.broadcast.AppBroadcasts;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class Dynamic_Multipic_Activity extends BaseActivity {
	
    
    private GridView gridView;
    private Button totalCountButton;
    private TextView totalDoneText;

    /**
     * Holds every scanned image path in query order, not only chosen ones; it backs both the grid
     * and the large-image list.
     */
    LinkedList<String> selectedPaths;
    private PhotoPickerAdapter pickerAdapter;
    /**
     * Key is a chosen original path; value is "" until the scaled copy exists, then that copy's
     * path. Its size drives the counter text, and it is written from worker threads as well as the
     * main thread.
     */
    HashMap<String, String> selectedMap = new HashMap();
    

    private File tempFile = null;
    /**
     * Total image files in the distinct folders holding scanned images; the handler only tests it
     * for zero.
     */
    int imageCount = 0;
    private int pickMode=0;     //选择模式,0表示默认,1：标示从头像选择跳转到个人相册，2：表示从动态发表页面选择照片，执行照片操作（即当前位置）
    private int tempCount=0;     //头像预选剩余框
    
    private int maxPics = 0;   		//最多上传张数
    
    private boolean onlyForMe = false;		//仅自己可见

    private Button leftButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_multiphotopicker_activity_main);

        TextView title = (TextView)findViewById(R.id.titleTextView);
        title.setText(R.string.album_photo);
		
		Intent it = getIntent();
		//判断当前模式，0表示默认，1：标示从头像选择跳转到个人相册
		//2：表示从动态发表页面选择照片，执行照片操作（即当前位置）
		pickMode=it.getIntExtra("tempindex", 0);
		tempCount=it.getIntExtra("tempcount", 0);
		maxPics=it.getIntExtra("maxpics", 0);
		onlyForMe=it.getBooleanExtra("onleForMe", false);
		
		gridView = (GridView) findViewById(R.id.id_gridView);
		totalCountButton = (Button) findViewById(R.id.id_total_count);
		totalDoneText = (TextView) findViewById(R.id.id_total_done);
		
		selectedPaths = new LinkedList<String>();
		
		leftButton = (Button)findViewById(R.id.leftButton);
		leftButton.setText(ResourceUtil.getString(R.string.dialog_cancel));
		leftButton.setCompoundDrawables(null,null,null,null);
		
		// Stays in state 0 until the handler switches it to 1 once the scan has posted its
		// message.
		setLoadingState(0);
		
		Thread asyncThread = new Thread(new Runnable() {

			@Override
			public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = Dynamic_Multipic_Activity.this.getContentResolver();
                // Sorting by DATE_MODIFIED desc puts the most recently changed image first in the
                // grid.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[] { "image/jpg", "image/jpeg", "image/png" },
                        MediaStore.Images.Media.DATE_MODIFIED+" desc");

                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    // A path with no parent is skipped before it is added, so it never reaches the
                    // grid.
                    if(parentFile == null)continue;
                    String dirPath = parentFile.getAbsolutePath();
                    // The path is added before the folder check, so images in an already counted
                    // folder still appear.
                    if(selectedPaths != null){
                    	selectedPaths.add(path);
                    }

                    //利用一个HashSet防止多次扫描同一个文件夹
                    if (scannedDirs != null && scannedDirs.contains(dirPath)) { continue; } else { scannedDirs.add(dirPath); }

                    // listFiles returns null for an unreadable folder, which then adds nothing to
                    // the count.
                    File[] newfile = parentFile.listFiles(imageFilter);
                    if(newfile != null)
                    	imageCount += newfile.length;
                }

                mCursor.close();

                //扫描完成，辅助的HashSet也就可以释放内存了
                scannedDirs = null;

                // The handler does not test the message value; any message ends the loading state.
                handler.sendEmptyMessage(0x110);
			}
		});
		
		asyncThread.start();

		// Only the default mode listens for the pick broadcast, which mode 2 instances send.
		if(pickMode == 0){
            picChooseReceiver = new PicChooseReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.telrivio.dynamic.pic.choose.action");
            // From Android 13 the receiver is registered as not exported; before that, senders
            // must hold AppBroadcasts.PERMISSION.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(picChooseReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(picChooseReceiver, intentFilter, AppBroadcasts.PERMISSION, null);
            }
        }
	}

	HashSet<String> scannedDirs = new HashSet<String>();

	/**
	 * Matches by lowercased extension, so "IMG_1.JPG" is accepted and "a.gif" is not.
	 */
	FileFilter imageFilter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            String tmp = file.getName().toLowerCase();
            if (tmp.endsWith(".png") || tmp.endsWith(".jpg") || tmp.endsWith(".jpeg")) { return true; }
            return false;
        }
    };

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setLoadingState(1);
			// With no images found, the adapter is never built and pickerAdapter stays null.
			if(imageCount == 0 ){
				Toast.makeText(getApplicationContext(), "一张图片都没有~", Toast.LENGTH_SHORT).show();
			}else{

				pickerAdapter = new PhotoPickerAdapter(Dynamic_Multipic_Activity.this, selectedPaths, pickListener,pickMode,tempCount,maxPics);

				gridView.setAdapter(pickerAdapter);
				totalDoneText.setText(ResourceUtil.getString(R.string.dynampic_next, selectedMap.size()));
			}
		}
	};
	
	/**
	 * ob is a path for events 1 to 3 and an Integer count for event 4; a null ob ignores the
	 * event.
	 */
	PickEventListener pickListener = new PickEventListener()
	{

		@Override
		public void onEvent(int eventModel, Object ob) {
			if( ob == null)
				return;
			// Event 1 opens the large view only in modes 0 and 2; in mode 1 it does nothing here.
			if((eventModel == 1)&&(pickMode == 0 || pickMode == 2)){		
				//点击查看大图
				String pathImage = (String)ob;
				if(StringUtil.isEmpty(pathImage))
					return;
				int size = selectedPaths.size();
				int pos = 0;
				UserPhotos up = new UserPhotos();
				ArrayList<DragUserAlbumInfo> userAlbumInfos = new ArrayList<DragUserAlbumInfo>();
				// Each grid path becomes an entry flagged 1 if selected, else 0; pos is the tapped
				// path's index in selectedPaths, e.g. the third path gives pos 2.
				if(size>0){
					for(int i=0;i<size;i++){
						String info = selectedPaths.get(i);
						if(StringUtil.isEmpty(info))
							continue;
						
						DragUserAlbumInfo uAlbumInfo = new DragUserAlbumInfo();
						uAlbumInfo.m_saveName = info;
						if(selectedMap != null && selectedMap.containsKey(info)){
							uAlbumInfo.flag = 1;
						}else{
							uAlbumInfo.flag = 0;
						}
						userAlbumInfos.add(uAlbumInfo);
						up.setAlbumInfos(userAlbumInfos);
						
						if(pathImage.equals(info)){
							pos=i;
						}
					}
				}
				// Passes the current selection count, then closes this picker.
				PhotoNavigator.openBigImage(up, pos, 0, selectedMap.size());
				
				finish();
				
			} else if (eventModel == 2) {
				// 选中图片

				String pathImage = (String)ob;

				if(StringUtil.isEmpty(pathImage))
					return;

				//点击图片添加到选中记录后,复制到动态相册目录
				if (!selectedMap.containsKey(pathImage)) {
						selectedMap.put(pathImage,"");
						if(StringUtil.isNotEmpty(pathImage)){
							final String filePath = pathImage;
							new Thread(){
								@Override
								public void run() {
									// The copy is named by MediaManager.toFile inside
									// dynamicImagesDir; an existing file is reused, otherwise a
									// copy scaled to the screen size is saved.
									String imagePath = MediaManager.toFile(filePath);
									String upfilepath = AppDirectories.dynamicImagesDir + "/"+imagePath;

									boolean copyResult = FileUtils.isFileExist(upfilepath);
									if(!copyResult)
										copyResult = MediaManager.saveThumbnail(filePath, upfilepath ,new ImageSize2(ScreenInfo.screenWidth,ScreenInfo.screenHeight));
									if(copyResult){
										// The value is only replaced while the key is still
										// present, so a path deselected during the copy is not
										// added back.
										if(selectedMap != null && selectedMap.size()>0){
											Iterator it = selectedMap.entrySet().iterator();
											while(it.hasNext()){
												Map.Entry entry = (Map.Entry)it.next();
												if(filePath.equals(entry.getKey())){
													selectedMap.put(filePath,upfilepath);
												}
											}
								
										}
											
									}
								}
							}.start();
						}
						

						totalDoneText.setText(ResourceUtil.getString(R.string.dynampic_next, selectedMap.size()));

						// In mode 2 the default-mode picker learns of the choice through a
						// broadcast with event_tag 1; deselecting sends tag 2.
						if(pickMode == 2){
							ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.dynamic.pic.choose.action").putExtra("pic_path", pathImage).putExtra("event_tag", 1));
						}

				}
			} else if (eventModel == 3) {
				// 取消选中图片

				String pathImage = (String)ob;
				
				if(StringUtil.isEmpty(pathImage))
					return;
				
				// Only the map entry is removed; the scaled copy file is not deleted here.
				if (selectedMap.containsKey(pathImage)) {
					selectedMap.remove(pathImage);
					totalDoneText.setText(ResourceUtil.getString(R.string.dynampic_next, selectedMap.size()));
					if(pickMode == 2){
						ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.dynamic.pic.choose.action").putExtra("pic_path", pathImage).putExtra("event_tag", 2));
					}
				}
			}else if(eventModel == 4){	
				// 超出可选张数
				if(pickMode !=1){					
					toast(true).cancel();
					toast(true).setText(ResourceUtil.getString(R.string.dynampic_pic_max)).show(3);
				}else{
						
					final int count = (Integer)ob;//可上传总共张数
					
					int leftCount = count-tempCount;//可上传剩余张数
					if(leftCount > 0){
						CustomizeDialog dialog = new CustomizeDialog(Dynamic_Multipic_Activity.this);
						dialog.setTitle("温馨提示");
						dialog.showLeftMessage(ResourceUtil.getString(R.string.dynampic_pic_max_photo,tempCount,leftCount));
						dialog.setCancelable(false);
						dialog.setButtonTexts("开通VIP", "取消", null);
						dialog.setButtons(CustomzieHelp.DialogType.ok_cancel,new CustomizeDialog.DialogButtonListener() {

							@Override
							public void onButtonClick(CustomzieHelp.DialogPick pickType, CustomizeDialog dialog, Object Tag1, Object Tag2) {
								// Only the ok choice opens VipActivity.
								if(CustomzieHelp.DialogPick.ok.equals(pickType))
								{
									Intent intent = new Intent(Dynamic_Multipic_Activity.this, VipActivity.class);
									openActivity(intent);
								}
							
								return;
							}
						});
						dialog.show();						
						
						
					}
				}
			}
		}
	  };

	/**
	 * Cancel ids close the picker; the count and done ids submit the selection.
	 */
	public void onClick(View v) {
		int id = v.getId();
        switch (id) {
            case R.id.leftButton:
            case R.id.rl_leftButton:
                finish();
                break;
            case R.id.layout_total_count:
            case R.id.id_total_count:
            case R.id.id_total_done:

            	submitSelection();
            	
        }
	}
	
	/**
	 * Turns selectedMap into the album list for the next screen, finishing the picker only when
	 * something is chosen.
	 */
	private void submitSelection() {
        if (selectedMap.size() > 0) {

        	UserPhotos up = new UserPhotos();
			ArrayList<DragUserAlbumInfo> userAlbumInfos = new ArrayList<DragUserAlbumInfo>();
			Iterator it = selectedMap.entrySet().iterator();

			while(it.hasNext()){
				Map.Entry entry = (Map.Entry)it.next();
				String path = (String)entry.getKey();
				String newpath = (String)entry.getValue();
				
				String upfilepath = null;
				// A ready copy path is used as is, e.g. ("a.jpg", "/dir/x") gives "/dir/x"; an
				// entry still holding "" is copied now on the calling thread.
				if(!StringUtil.isNotEmpty(path)||!StringUtil.isEmpty(newpath)){
					upfilepath = newpath;
				}else{								
					String imagePath = MediaManager.toFile(path);
					upfilepath = AppDirectories.dynamicImagesDir + "/"+imagePath;
					
					// Skips the copy when the source already is the target path, so a file is not
					// written onto itself.
					if(path != null && !path.equals(upfilepath)){
						boolean copyResult = FileUtils.isFileExist(upfilepath);
						if(!copyResult)
							copyResult = MediaManager.saveThumbnail(path, upfilepath ,new ImageSize2(ScreenInfo.screenWidth,ScreenInfo.screenHeight));
						
						// If the copy fails, the entry is dropped from the list rather than sent
						// with a bad path.
						if(!copyResult)
							upfilepath = null;
						
					}
				}

				if(!StringUtil.isEmpty(upfilepath)){
					DragUserAlbumInfo uAlbumInfo = new DragUserAlbumInfo();
					// Mode 1 sets the flag to 0 explicitly; other modes keep the default from
					// DragUserAlbumInfo.
					if(pickMode == 1)
						uAlbumInfo.flag = 0;
					uAlbumInfo.m_saveName = upfilepath;
					userAlbumInfos.add(uAlbumInfo);
				}

			}
			
			up.setAlbumInfos(userAlbumInfos);

        	// Mode 2 starts no screen; it only closes, since its choices went out by broadcast.
        	if(pickMode != 2){
				
				if(pickMode == 1){	
				
						Intent intent = new Intent(Dynamic_Multipic_Activity.this,
								View_UserAlbumUpload.class);
						// 转去上传页面，上传动态相册
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// Mode 1 passes the bare list, while mode 0 passes it wrapped in
						// UserPhotos.
						intent.putExtra("selectPhotos", userAlbumInfos);
						intent.putExtra("onleForMe", onlyForMe);
						this.startActivity(intent);
					
				}else {

					Intent intent = new Intent(Dynamic_Multipic_Activity.this,
							Dynamic_PublicActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("userPhotos", up);
					Dynamic_Multipic_Activity.this.startActivity(intent);

				}
			
        	}

        	finish();

        } else {
        	// With nothing selected, an error toast is shown and the picker stays open.
        	toast(true).cancel();
			toast(true).setText(ResourceUtil.getString(R.string.multipic_error)).show(3);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only in mode 0, so this check skips unregistering when it was never
		// registered.
		if (picChooseReceiver != null) {
			unregisterReceiver(picChooseReceiver);
		}

		picChooseReceiver = null;

	}

	private PicChooseReceiver picChooseReceiver;


	// 动态选择照片的广播
	private final class PicChooseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.telrivio.dynamic.pic.choose.action".equals(intent.getAction())) {

				// A missing event_tag reads as -1 and falls through to the default case, which
				// does nothing.
				switch (intent.getIntExtra("event_tag", -1)) {

					case 1: {

						final String path = intent.getStringExtra("pic_path");

						if(StringUtil.isNotEmpty(path) && selectedMap != null){
							
				            // Tag 1 toggles: an absent path is added with a placeholder and a
				            // background copy, a present one is removed, then the adapter is told
				            // to mark it.
				            if (!selectedMap.containsKey(path)) {
				            	
				            	selectedMap.put(path,"");

								if(StringUtil.isNotEmpty(path)){
									new Thread(){
										@Override
										public void run() {
											String imagePath = MediaManager.toFile(path);
											String upfilepath = AppDirectories.dynamicImagesDir + "/"+imagePath;
											
											boolean copyResult = FileUtils.isFileExist(upfilepath);
											if(!copyResult)
												copyResult = MediaManager.saveThumbnail(path, upfilepath ,new ImageSize2(ScreenInfo.screenWidth,ScreenInfo.screenHeight));
											
											if(copyResult){
												if(selectedMap != null && selectedMap.size()>0){
													Iterator it = selectedMap.entrySet().iterator();
													while(it.hasNext()){
														Map.Entry entry = (Map.Entry)it.next();
														if(path.equals(entry.getKey())){
															selectedMap.put(path,upfilepath);
														}
													}
										
												}
													
											}
										}
									}.start();
								}
							
				                
				            } else if (selectedMap.containsKey(path)) {
				                selectedMap.remove(path);
				            }
				            
				            totalDoneText.setText(ResourceUtil.getString(R.string.dynampic_next, selectedMap.size()));
				            pickerAdapter.select(path);

						}


						break;
					}

					case 2: {
						String path_temp = intent.getStringExtra("pic_path");
						if(selectedMap == null){
							selectedMap = new HashMap();
						}
						// When nothing is selected, the broadcast path is added so submitSelection
						// has an entry; submitting then finishes this picker as well.
						if(selectedMap.size()==0){
							selectedMap.put(path_temp,"");
						}

						submitSelection();

						break;
					}

					default:
						break;

				}

			}
		}
	}
}
