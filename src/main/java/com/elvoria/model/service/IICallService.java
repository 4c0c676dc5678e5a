/*
 * Runs as a sticky background service that reacts to app-wide broadcasts and drives several
 * background jobs: queued blog posts, location reports, login and user-data refreshes, settings
 * and recommendation fetches. A queued post is a blog row plus one task row per attachment.
 * publishBlogs or findPendingBlog picks one blog and fills pendingTasks. uploadNextTask then
 * uploads one attachment at a time, posting message 4 to taskHandler after each success; once no
 * task is left in state 0 it calls publishBlog, whose success posts message 3 to look for the next
 * blog. The canPublish flag gates this chain, and EventBus listeners hand their results to
 * mainHandler.
 */
package com.elvoria.model.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.common.activity.DailyLoginRewardActivity;
import com.elvoria.common.activity.UserUpgradeActivity;
import com.elvoria.common.activity.VersionUpgradeActivity;
import com.elvoria.common.dialog.EmptyDialog;
import com.elvoria.common.receiver.SipMessageReceiver;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.common.util.NotificationHelper;
import com.elvoria.control.event.EventBus;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.config.AppState;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.reciver.ReceiverBase;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.FileUtils;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.toast.ConfirmDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.control.util.ImageSize2;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.db.BlogTaskDb;
import com.elvoria.dynamic.db.TaskUploadDb;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.dynamic.entity.BlogImageEntity;
import com.elvoria.dynamic.entity.TaskEntity;
import com.elvoria.match.activity.BoySearchingActivity;
import com.elvoria.model.album.AppConstants;
import com.elvoria.model.dao.UserSetDao;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.entity.RecommendList;
import com.elvoria.model.entity.UserSet;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.model.net.entry.UserNetApi;
import com.elvoria.model.net.entry.UserSettingApi;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.more.entity.ShareEntity;
import com.elvoria.more.helper.RedDotStore;
import com.elvoria.more.helper.ShareHelper;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.user.account.UserAccount;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.dao.RelationDao;
import com.elvoria.user.model.UserInfo;
import com.elvoria.user.model.UserLoginInfo;
import com.elvoria.view.ScreenInfo;
import com.elvoria.view.activity.NewRecommendations;
import com.telrivio.ApplicationBase;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import com.calmevik.sip.SipManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IICallService extends Service {
	
	public static boolean isRunning = false;
	/**
	 * Set to 1 by the foreground broadcast and 0 by the background broadcast, and passed to
	 * toggleDorrerelSoft in both cases.
	 */
	public static int foregroundState = 0;// 判断程序在前台或后台
	/**
	 * Kept in a field because the install prompt's OK listener runs later than the message that
	 * carried the path.
	 */
	private String apkPath;
	AppServerReceiver appServerReceiver=null;
	public EmptyDialog dialog=null;
	TaskUploadDb taskDao=null;
	BlogTaskDb blogDao=null;
	/**
	 * Time of the last publish attempt made on network return, used to allow at most one such
	 * attempt per 60 seconds.
	 */
	private long lastNetChangeTime=0;
	/**
	 * Gate for the whole upload chain: cleared on network loss and on failed uploads, set again by
	 * network-return, republish and tag-9 broadcasts.
	 */
	boolean canPublish=true;
	/**
	 * Attachment tasks of currentBlog. uploadNextTask changes each entry's upState in place, so
	 * this list is the progress record between HTTP callbacks; it is null until a blog is first
	 * chosen.
	 */
	private ArrayList<TaskEntity> pendingTasks=null;
	/**
	 * Blog whose attachments are being uploaded; publishBlog is only reached with a non-null value
	 * here.
	 */
	BlogEntity currentBlog=null;
	ConfirmDialog progressDialog=null;
	
	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs the
	 * service, the main thread. The publish chain steps therefore run one after another on that
	 * thread.
	 */
	Handler taskHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){					
			// Publishes only when every stored task for the local id in obj has upState 2. An
			// empty list counts as all uploaded, and publishBlog still returns early if
			// currentBlog is null.
			case 2:
				String localid=(String) msg.obj;
				List<TaskEntity> task=taskDao.loadTasks(localid);
				boolean isUpload=true;
				for(int i=0;i<task.size();i++){
					if(task.get(i).getUpState()!=2){
						isUpload=false;
						break;
					}					
				}
				if(isUpload){
					publishBlog(currentBlog,task);
				}				
				break;
			// Sent after a successful publish: forgets the finished blog, then publishBlogs with a
			// null intent falls through to findPendingBlog to pick the next one.
			case 3:
				AppLogs.logErrorTelrivio("=======开始下一个动态的递归======");
				currentBlog=null;
				if(pendingTasks!=null){
					pendingTasks.clear();
				}
				publishBlogs(null,1);
				break;
			// Sent after each successful attachment upload, so the next task starts from this
			// handler's queue rather than inside the HTTP callback.
			case 4:
				uploadNextTask();								
				break;
			// arg1 carries the download percentage; for example arg1 of 45 shows "已下载 45%...".
			// progressDialog must already have been created and shown.
			case 2022:
				progressDialog.setMessage("已下载 " + msg.arg1 + "%...");
				break;
			// Download finished: swaps the progress dialog for an install prompt. The system-alert
			// window type is what lets a Service, which has no activity window, show a dialog.
			case 2023:
				progressDialog.dismiss();
				apkPath = (String)msg.obj;
				progressDialog = new ConfirmDialog(IICallService.this);
				progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				progressDialog.setTitle("安装聊吧");
				progressDialog.setMessage("确定要安装最新版本的聊吧?");
				progressDialog.setButtons(CustomzieHelp.DialogType.ok_cancel, new ConfirmDialog.ConfirmListener() {
					
					@Override
					public void onPick(CustomzieHelp.DialogPick pickType) {
						if(pickType.equals(CustomzieHelp.DialogPick.ok)){
							// NEW_TASK is required when starting an activity from a Service
							// context; the package-archive MIME type makes the system installer
							// handle the file.
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(android.content.Intent.ACTION_VIEW);
							 File apk = new File(apkPath);
							 intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							 startActivity(intent);
						}
							
					}
				});
				progressDialog.show();
				break;
			// Download failed: closes the progress dialog and tells the user to check the network.
			case 2024:
				progressDialog.dismiss();
				MessageUtil.getInstance();
				MessageUtil.showToast("升级文件下载失败,请确保网络连接正常");
				break;
		}
	  }
	};

	public IICallService() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 接收app 的通知
		appServerReceiver=new AppServerReceiver();
		IntentFilter intfilter = new IntentFilter();
		intfilter.addAction("com.telrivio.start.backgroud.on.action");
		intfilter.addAction("com.telrivio.start.backgroud.off.action");
		intfilter.addAction("com.telrivio.check.uploadlocation.action");
		intfilter.addAction("com.telrivio.make.call.action");
		intfilter.addAction("com.telrivio.login.web.success.action");
		intfilter.addAction("com.telrivio.login.web.action");
		intfilter.addAction("com.telrivio.net.change.action");
		intfilter.addAction("com.telrivio.IICallService.nofince");
		intfilter.addAction("com.telrivio.get.newcommend.action");
		this.registerReceiver(appServerReceiver, intfilter, AppBroadcasts.PERMISSION, null);
		AppBroadcasts.sendGetNewCommend();
		// 启动位置更新的监听
		locationClient = new LocationClient(this);
		locationClient.b(locationListener);
		startLocation();
		
		//登录状态
		String userId=SharePreferenceHelp.getInstance(IICallService.this).getStringValue("userid");
		if(!userId.equals("")){
			UserAccount account=new UserAccount();
			ApplicationBase.loginInfo= account.getSavedLoginInfo();
			// Uses the saved login's user id when it is present, otherwise the id kept in
			// preferences.
			if(ApplicationBase.loginInfo!=null && StringUtil.isNotEmpty(ApplicationBase.loginInfo.getUserid())){
				UserManager userManager=new UserManager();
				ApplicationBase.userInfo=userManager.getUserInfo(ApplicationBase.loginInfo.getUserid());
			}else{
				UserManager userManager=new UserManager();
				ApplicationBase.userInfo=userManager.getUserInfo(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
			}
			refreshMoreInfo();			
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregisters, then starts the service again, so it keeps running after being destroyed.
		unregisterAppReceiver();
		//关闭服务了再次启动
		Intent localIntent = new Intent();
		localIntent.setClass(this, IICallService.class); // 销毁时重新启动Service
		this.startService(localIntent);
		super.onDestroy();
	}



	@Override
	public boolean stopService(Intent name) {
		// The receiver may be unregistered again in onDestroy; unregisterAppReceiver's catch
		// absorbs the exception the platform throws for a receiver that is not registered.
		unregisterAppReceiver();
		return super.stopService(name);
	}

	/**
	 * Wraps unregisterReceiver in a try, logging failures instead of letting them escape from
	 * onDestroy or stopService.
	 */
	private void unregisterAppReceiver() {
		try {
		   if (appServerReceiver !=null ) {
			   this.unregisterReceiver(appServerReceiver);
			}

		} catch (Exception e) {
			AppLogs.logError(e);
		}
	}
	public void refreshMoreInfo(){
		/* 更新share数据 */
		new Thread(new Runnable() {
			@Override
			public void run() {
				ShareHelper.fetchShareConfig();
			}
		}).start();
	}

	/**每日登陆奖励**/
	public void checkDailyReward(){
		// A stored reward message is handled only when non-empty; handleDailyReward then clears
		// it.
		String daily=ApplicationBase.prefs.getString("daily", "");
		if(!StringUtil.isEmpty(daily)){
			handleDailyReward(daily);
		}		
	}
	@SuppressLint("SimpleDateFormat")
	public void handleDailyReward(String sipMessage){
		ApplicationBase.prefs.edit().putString("daily", "").commit();
		try {
			JSONObject jsonObj =new JSONObject(sipMessage);
			if (jsonObj.has("errno")&& jsonObj.getInt("errno") == 0) {
				if (jsonObj.has("data")) {
					JSONObject jsonData = jsonObj.getJSONObject("data");
					if(jsonData.has("daily")){
						String daily =jsonData.getString("daily");
						String date =jsonData.getString("date");
						// The reward screen opens only when "date" equals today's date in yyyyMMdd
						// form, so a message kept from an earlier day is dropped.
						SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
						if(date.equals(format.format(new Date()))){
							Intent intent=new Intent(IICallService.this,DailyLoginRewardActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("daily", daily);
							startActivity(intent);
						}
						
					}					
			    }
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Checks the gate and network on a worker thread and broadcasts failure for the given
	 * blogTaskId if either fails. Otherwise it posts to taskHandler, where findPendingBlog runs
	 * only when no tasks are pending, so an upload already under way is not restarted; the 100 is
	 * only logged.
	 */
	public void uploadBlogs(final Intent intent){
		Thread thread=new Thread(){
			@Override
			public void run() {
				ensureDaos();
				String blogTaskId=intent.getStringExtra("blogTaskId");
				if(!canPublish||!NetworkUtil.hasNetwork()){
					AppBroadcasts.sendBlogFail(blogTaskId);
					return;
				}				
				if(StringUtil.isNotEmpty(blogTaskId)){
					taskHandler.post(new Runnable() {
						@Override
						public void run() {
							if(pendingTasks==null||pendingTasks.size()==0){
								findPendingBlog(100);
							}
						}
					});
				}
			}
		};
		// Priority 8 is above the default of 5.
		thread.setPriority(8);
		thread.start();
		
	}

	/**
	 * Walks pendingTasks in order and starts at most one upload. If no task could be started and
	 * the list was non-empty, the blog is published. Upload results are recorded on the task
	 * objects, and success re-enters this method through message 4.
	 */
	private void uploadNextTask(){
		if(pendingTasks==null){
			return ;
		}
		boolean shouldUpload=false;
		int size=pendingTasks.size();
		if(size>0){
			for(int m=0;m<size;m++){
				final TaskEntity task=pendingTasks.get(m);
				if(task!=null){
					// A task at the retry limit ends this blog: the blog is updated by the local
					// id held in getTaskType, and publishBlogs(null, 2) chooses a blog afresh.
					if(task.getTaskUploadCount()>=AppConstants.pageLimit){
						ensureDaos();
						if(blogDao!=null){
							blogDao.updateBlogByLocalId(task.getTaskType(),String.valueOf(System.currentTimeMillis()),AppConstants.pageLimit);// 上传次数不能大于AppConstants.pageLimit
						}
						shouldUpload=true;
						publishBlogs(null, 2);
						break;
					}
					// State 0 means not started. The task is set to 1 before uploading, so a later
					// pass skips it even if this attempt stops early, and it becomes 2 only on
					// success.
					if(task.getUpState()==0){
						shouldUpload=true;
						task.setUpState(1);
						if(task!=null){
							String path=task.getLocalPath();
							String fielpath="";
							// Images are first copied as a screen-sized thumbnail into the dynamic
							// images directory, unless they already live at that path or a copy
							// exists there.
							if(task.getFiletype()==0){//图片
								if(StringUtil.isNotEmpty(path)){
									String filename=MediaManager.toFile(path);
									fielpath=AppDirectories.dynamicImagesDir+"/"+filename;
									if(path!=null&&!path.equals(fielpath)){									
										boolean fileExist=FileUtils.isFileExist(fielpath);
										boolean save=false;
										if(!fileExist){
											save=MediaManager.saveThumbnail(path, fielpath, new ImageSize2(ScreenInfo.screenWidth, ScreenInfo.screenHeight));
										}
										// If the copy is missing and saving failed, the task, now
										// at state 1, is skipped and the scan moves on to the next
										// state-0 task.
										if(!fileExist&&!save){
											uploadNextTask();
											return;
										}
									}
								}						
							}else{//音频
								fielpath=path;
							}
							// Empty paths, including an image with no local path, are skipped the
							// same way.
							if(StringUtil.isEmpty(fielpath)){
								uploadNextTask();
								return;
							}
							String url="http://blog.chatapp.example/upload.php";
							// Common request parameters are applied before the multipart
							// attachment body is added.
							RequestParams params = new RequestParams(url);
							HttpHelper.applyRequestParams(params);
							params.setMultipart(true);
							params.addBodyParameter("attachment", new File(fielpath));
							x.http().post(params, new Callback.CommonCallback<String>() {							

								@Override
								public void onSuccess(String result) {															
									if(StringUtil.isNotEmpty(result)){
										JSONObject json=JsonUtil.parse(result);
										if(json!=null){
											if(json.has("errno")){
												if(json.optInt("errno")==0){//成功
													String backUrl=json.optString("url");
													// Stores the returned URL in the database and on the
													// in-memory task, which publishBlog later reads
													// from.
													taskDao.updateNetPath(task.getTaskId(), backUrl);
													task.setNetPath(backUrl);
													task.setUpState(2);
													Message msg=new Message();
													msg.what=4;
													msg.obj=task.getTaskType();
													taskHandler.sendMessage(msg);
												}else{
													taskDao.updateUploadCount(task.getTaskId(), AppConstants.pageLimit);// 上传次数不能大于AppConstants.pageLimit
													AppBroadcasts.sendBlogFail(task.getTaskType());
												}
											}else{
												// A reply without errno closes the gate, stopping
												// further publishing until it is reopened.
												canPublish=false;
											}
										}else{
											// Unparseable reply: the task is pushed to the limit
											// and the current blog's retry count goes up by one.
											taskDao.updateUploadCount(task.getTaskId(), AppConstants.pageLimit);// 上传次数不能大于AppConstants.pageLimit
											if(currentBlog!=null){
												blogDao.updateBlogById(currentBlog.getTaskId(), String.valueOf(System.currentTimeMillis()),currentBlog.getRetrytime()+1);
											}
										}
									}else{
										taskDao.updateUploadCount(task.getTaskId(), AppConstants.pageLimit);// 上传次数不能大于AppConstants.pageLimit
									}
								}
								@Override
								public void onFinished() {
								}
								@Override
								public void onError(Throwable ex, boolean isOnCallback) {
									int code = HttpHelper.resolveErrorCode(ex);
									AppLogs.logErrorTelrivio("====upPicFile===code====" + code);
									// Only codes outside 200–399 stop publishing and mark the task
									// as exhausted; for example 500 does, while 302 leaves the
									// task at state 1 with nothing further sent.
									if(code < 200 || code >= 400){
										canPublish=false;
										//请求失败的处理
										taskDao.updateUploadCount(task.getTaskId(), AppConstants.pageLimit);
										AppBroadcasts.sendBlogFail(task.getTaskType());
									}
								}
								
								@Override
								public void onCancelled(Callback.CancelledException cex) {
								}
							});
						}
						break;
					}
				}
			}
			// Reached when every task is already at state 1 or 2, so the whole list goes to
			// publishBlog.
			if(!shouldUpload&&currentBlog!=null&&pendingTasks!=null){
				publishBlog(currentBlog, pendingTasks);
			}
		}
	}
	/**
	 * DAO instances are per user, fetched for the stored user id; both are refetched if either is
	 * missing.
	 */
	private void ensureDaos() {
		if(taskDao==null||blogDao==null){
			taskDao=TaskUploadDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
			blogDao=BlogTaskDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
		}
	}
	/**
	 * With a blogTaskId extra, that blog's tasks are uploaded; without one, findPendingBlog picks
	 * the next eligible blog. index is only logged.
	 */
	public void publishBlogs(Intent intent,int index){
		AppLogs.logErrorTelrivio("=========开始后台发布动态=======isCanPublich="+canPublish+"  index=="+index);
		if(!canPublish){
			return;
		}
		String blogTaskId=null;
		if(intent!=null){
			blogTaskId=intent.getStringExtra("blogTaskId");
		}
		ensureDaos();
		if(StringUtil.isNotEmpty(blogTaskId)){
			if(pendingTasks!=null){
				pendingTasks.clear();
			}else{
				pendingTasks=new ArrayList<TaskEntity>();
			}
			// currentBlog is looked up among the blogs loadTaskBlogs(0) returns and stays null if
			// the id is not among them.
			ArrayList<TaskEntity> taskEntity= taskDao.loadTasks(blogTaskId);
			if(taskEntity!=null&&taskEntity.size()>0){
				if(canPublish){
					currentBlog=findBlogByLocalId(blogTaskId);
					pendingTasks.addAll(taskEntity);
					uploadNextTask();
				}				
			}
		}else{
			findPendingBlog(index);
		}
	}
	/**
	 * Linear search returning the first blog with a matching local id, or null if none matches or
	 * the list is null.
	 */
	private BlogEntity findBlogByLocalId(String localId) {
		ArrayList<BlogEntity> blogs=blogDao.loadTaskBlogs(0);
		if(blogs!=null){
			for(BlogEntity blog:blogs){
				if(blog!=null&&localId.equals(blog.getLocalid())){
					return blog;
				}
			}
		}
		return null;
	}
	/**
	 * Picks the first blog with a non-zero isUploadSuccess and a retry count below
	 * AppConstants.pageLimit. For example, with blogs A(0), B(1, at limit) and C(1, 0 retries), C
	 * is chosen.
	 */
	private void findPendingBlog(int index) {
		ensureDaos();
		// Reset first, so a blog from an earlier pass is not reused when nothing qualifies.
		currentBlog =null;
		if(blogDao==null||taskDao==null){
			return;
		}
		ArrayList<BlogEntity> blogEntity=blogDao.loadTaskBlogs(0);	
		if(blogEntity!=null){
			int size=blogEntity.size();
			AppLogs.logErrorTelrivio("=====库存总数===size="+size+"  index=="+index);
			if(size>0){
				for(int i=0;i<size;i++){
					BlogEntity blog=blogEntity.get(i);
					if(blog!=null){
						if(blog.getIsUploadSuccess()!=0){//可以上传
							int retrytime=blog.getRetrytime();							
							if(retrytime<AppConstants.pageLimit){//可以上传调出														
								currentBlog=blog;
								break;
							}							
						}
					}
				}
				AppLogs.logErrorTelrivio("==LoopBlog===m_blog===="+(currentBlog!=null?"不为空":"为空"));
				if(currentBlog!=null){
					if(pendingTasks!=null){
						pendingTasks.clear();
					}else{
						pendingTasks=new ArrayList<TaskEntity>();
					}
					ArrayList<TaskEntity> taskEntity= taskDao.loadTasks(currentBlog.getLocalid());
					if(taskEntity!=null&&taskEntity.size()>0){
						if(canPublish){
							pendingTasks.addAll(taskEntity);
							uploadNextTask();
							return;							
						}
					}				
				}
			}
		}
	}
	/**
	 * Sends the blog with the server paths of its uploaded files. The image flagged as first is
	 * always the first pic[] value; for example, tasks [image a, image b flagged first, sound s]
	 * send pic[] b then a, plus sound s.
	 */
	private void publishBlog(final BlogEntity blogEntity, final List<TaskEntity> tasks) {
		if(blogEntity==null||tasks==null){
			return;
		}
		final String blogurl="http://blog.chatapp.example/blog_publish.php";
		RequestParams params=new  RequestParams(blogurl);
		HttpHelper.applyRequestParams(params);
		
		String firstFilePic=null;
		LinkedList<String> pictureFile=new  LinkedList<String>();
		int size=tasks.size();
		for(int k=0;k<size;k++){
			TaskEntity task=tasks.get(k);
			if(task!=null){
				if(task.getFiletype()==0){//图片
					String imageNetPath=task.getNetPath();
					if(StringUtil.isNotEmpty(imageNetPath)){						
						if(task.getIsFirstBlog()==1){
							firstFilePic=imageNetPath;
						}else{
							pictureFile.add(imageNetPath);
						}
					}
				}else if(task.getFiletype()==1){//声音
					params.addBodyParameter("sound", task.getNetPath());
				}								
			}
		}		
		// Picture dimensions are sent only for a single-picture blog.
		if(blogEntity.getPic_nums()==1){
			//如果是图片,且只有一张
			params.addBodyParameter("width", blogEntity.getPicture_size().getWidth());
			params.addBodyParameter("height", blogEntity.getPicture_size().getHeight());
		}
		params.addBodyParameter("soundtime", blogEntity.getSoundtime());
		
		params.addBodyParameter("description", blogEntity.getDescription());
		
		
		if(firstFilePic!=null){
			params.addBodyParameter("pic[]", firstFilePic);
		}
		
		for(int i=0;i<pictureFile.size();i++){	
			params.addBodyParameter("pic[]", pictureFile.get(i));
		}
		pictureFile.clear();		
		
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {		
				if(StringUtil.isNotEmpty(result)){
					JSONObject json=JsonUtil.parse(result);
					if(json!=null){
						// On success the local task and blog rows are deleted, keyed by the first
						// task's type, which holds the blog's local id. A deletion error is logged
						// and does not stop the success broadcast.
						if(json.optInt("errno")==0){
							AppLogs.logErrorTelrivio("=删除前时间====time1="+System.currentTimeMillis());
							String blog_id=json.optString("blog_id");
							String blogidString=tasks.get(0).getTaskType();
							
							try {								
								taskDao.deleteByType(blogidString);
								blogDao.deleteBlogByLocalId(blogidString);
							} catch (Exception e) {
								AppLogs.logErrorTelrivio("=====删除本地===e=="+e.getMessage());
							}
							
							
							BlogEntity blogtemp=fillBlogAfterPublish(blogEntity, tasks,blog_id);//初始动态实体			
							if(blogtemp!=null){//动态发布成功
								ShareEntity shareentity=null;
								JSONObject bj=JsonUtil.getJSONObject(json, "share");
								if(bj!=null){
									shareentity=new ShareEntity();
									shareentity.setBody(bj.optString("body"));
									shareentity.setImgurl(bj.optString("imgurl"));
									shareentity.setTitle(bj.optString("title"));
									shareentity.setAppid(bj.optString("appid"));
									shareentity.setUrl(bj.optString("url"));
								}
								if(shareentity!=null){
									shareentity.setBlog_id(blog_id);
								}															
								AppLogs.logErrorTelrivio("==发布后的分享体===ShareEntity====="+shareentity);
								if(shareentity!=null){
									blogtemp.setShare(shareentity);	
								}
								//动态刷新界面
								Intent intent=new Intent("com.telrivio.sendblog.success.action");
								intent.putExtra("blogEntity", blogtemp);
								intent.putExtra("taskId", blogidString);
								intent.putExtra("o_index", 0);
								ApplicationBase.instance.sendBroadcast(intent);
							}										
						    // Message 3 is sent even when no display entity was built, so the
						    // chain always moves on to the next blog.
						    Message msg=new Message();
							msg.what=3;
							taskHandler.sendMessage(msg);
							
						}else{//发布失败
							AppLogs.logErrorTelrivio("=======广播失败2=="+"id=="+blogEntity.getTaskId());
							blogDao.updateBlogById(blogEntity.getTaskId(), "",blogEntity.getRetrytime()+1);	
							AppBroadcasts.sendBlogFail(blogEntity.getLocalid());
						}
					}
				}
			}
			
			@Override
			public void onFinished() {
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				HttpHelper.resolveErrorCode(ex);
				AppLogs.logErrorTelrivio("=======广播失败1=="+"id=="+blogEntity.getLocalid());
				AppBroadcasts.sendBlogFail(blogEntity.getLocalid());
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});
	}
	//上传后返回的实体
	private static BlogEntity fillBlogAfterPublish(BlogEntity blogEntity,List<TaskEntity> task,String blog_id){	
		if(blogEntity==null){
			return null;
		}
		try{
			if(task!=null&&task.size()>0){
				for(int j=0;j<task.size();j++){
					TaskEntity bad=task.get(j);
					if(bad.getFiletype()==1){//声音
						blogEntity.setSound(bad.getNetPath());
					}else{
						if(bad.getIsFirstBlog()==1){//第一张图片放在最前面
							blogEntity.getPictures().add(0, new BlogImageEntity((bad.getNetPath()+".thumb.jpg"), bad.getNetPath(), bad.getLocalPath()));
						}else{//不是第一张图片
							blogEntity.getPictures().add(new BlogImageEntity((bad.getNetPath()+".thumb.jpg"), bad.getNetPath(), bad.getLocalPath()));
						}
					}
				}
				blogEntity.setSoundtime(blogEntity.getSoundtime());
				blogEntity.setId(blog_id);
				blogEntity.setIsUploadSuccess(0);
				blogEntity.setUserid(ApplicationBase.userInfo.getUserid());//当前用户UserId
				blogEntity.setAge(ApplicationBase.userInfo.getAge());//年龄		
				blogEntity.setAvatar(ApplicationBase.userInfo.getAvatar());	
				blogEntity.setNickname(ApplicationBase.userInfo.getNickname());
				blogEntity.setAvatar_verify(ApplicationBase.userInfo.getAvatar_verify());
				blogEntity.setVip_level(ApplicationBase.userInfo.getVip_level());
				blogEntity.setGender(ApplicationBase.userInfo.getGender());//性别
				// The picture count is recomputed from the list just built, replacing the count
				// given when the blog was queued.
				blogEntity.setPic_nums(blogEntity.getPictures().size());
				blogEntity.setGifts("0");
				blogEntity.setComments("0");
				blogEntity.setDateline("刚刚");
				blogEntity.setHot("0");
				blogEntity.setMember_list(null);
				blogEntity.setPublictime(System.currentTimeMillis());
				blogEntity.setSharetotal(blogEntity.getSharetotal());
				return blogEntity;
			}
		}catch(Exception e){
			AppLogs.logErrorTelrivio("===change===e=="+e.getMessage());
		}
		return blogEntity;
	}
	/**
	 * Dispatches on the broadcast action; the nofince action carries an event_tag sub-command with
	 * a JSON sipMessage.
	 */
	protected class AppServerReceiver extends ReceiverBase{

		public AppServerReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.telrivio.IICallService.nofince".equals(intent.getAction())){
				// A missing tag gives -1, which matches no case.
				int tag = intent.getIntExtra("event_tag", -1);
				switch (tag) {
				// Tags 2, 4 and 5 share JSON parsing; tag 5 forwards a count and returns, while 2
				// and 4 store a status.
				case 2: // 更改头像审核通知
				case 4: // 发布汽车审核通知
				case 5: // 新的运营动态朋友圈角标
					try {
						String sipMessage=intent.getStringExtra("sipMessage");
						if(sipMessage==null){// 没有消息的通知 (如启动页发出的)
							break;
						}
						JSONObject jsonObj =new JSONObject(sipMessage);
						if (jsonObj.has("errno")&& jsonObj.getInt("errno") == 0) {
							if (jsonObj.has("data")) {
								JSONObject jsonData = jsonObj.getJSONObject("data");
								if(tag==5){
									if(jsonData.has("count")){
										String count =jsonData.getString("count");
										AppLogs.logErrorTelrivio("====count====="+count);
										if(StringUtil.isNotEmpty(count)){
											Intent in =new Intent("com.telrivio.dynamic.newopreate.action");
											in.putExtra("event_tag", 5);
											in.putExtra("new_Opereat", count);
											ApplicationBase.instance.sendBroadcast(in);
										}
									}
									return;
								}
								if(jsonData.has("status")){
									 String status =jsonData.getString("status");
									 // Tag 4 sets the car verification status and tag 2 the avatar
									 // one; both then send the same refresh broadcast.
									 if(tag==4){
										 ApplicationBase.userInfo.setCar_verify(status);
									 }else if(tag==2){									 
										 ApplicationBase.userInfo.setAvatar_verify(status);									 									
									 }
									 ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.auth_photo.action"));
								}
							}								
						}						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				// Tag 8 opens the version upgrade screen.
				case 8://升级app
					Intent versionIntent=new Intent(IICallService.this,VersionUpgradeActivity.class);
					versionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(versionIntent);					
					break;
				// Tag 20 opens the user upgrade screen with the new level.
				case 20://升级vip
					try {
						String sipMessage=intent.getStringExtra("sipMessage");
						JSONObject jsonObj =new JSONObject(sipMessage);
						if (jsonObj.has("errno")&& jsonObj.getInt("errno") == 0) {
							if (jsonObj.has("data")) {
								JSONObject jsonData = jsonObj.getJSONObject("data");
								if(jsonData.has("level")){
									String level =jsonData.getString("level");
									Intent intent2=new Intent(IICallService.this,UserUpgradeActivity.class);
									intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent2.putExtra("level", level);
									ApplicationBase.instance.startActivity(intent2);
								}
							}								
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				// Tag 19 shows the daily reward straight from the message.
				case 19:{//每日登陆奖励
					String sipMessage=intent.getStringExtra("sipMessage");
					AppLogs.logErrorTelrivio("====登录奖励19==sipMessage="+sipMessage);
					if(!StringUtil.isEmpty(sipMessage)){
						handleDailyReward(sipMessage);
					}					
					break;
				}
				// Tag 10 resets the retry count of every pending blog, not only the named one, and
				// zeroes its tasks' upload counts so all become eligible again; then the gate
				// reopens and the named blog is published.
				case 10://是否重新发布
					String blogTaskId=null;
					if(intent!=null){
						blogTaskId=intent.getStringExtra("blogTaskId");
					}
					if(StringUtil.isNotEmpty(blogTaskId)){
						ensureDaos();
						List<BlogEntity> blogEntity=blogDao.loadTaskBlogs(0);
						if(blogEntity!=null){
							int size=blogEntity.size();
							if(size>0){
								for(int i=0;i<size;i++){
									BlogEntity blog=blogEntity.get(i);
									if(blog!=null){
										if(blog.getIsUploadSuccess()!=0){
											blog.setPublictime(System.currentTimeMillis());//更改发布时间
											blogDao.updateBlogByLocalId(blog.getLocalid(), String.valueOf(System.currentTimeMillis()), 0);
											ArrayList<TaskEntity> bks=taskDao.loadTasks(blog.getLocalid());
											for(int mk=0;mk<bks.size();mk++){
												TaskEntity bt= bks.get(mk);
												if(bt!=null){
													if(bt.getTaskUploadCount()>0){
														taskDao.updateUploadCount(bt.getTaskId(),0);// 循环更改该动态下所有图片的次数
													}							
												}
											}
										}
									}
								}
							}
						}
					}
					canPublish=true;
					publishBlogs(intent, 3);//3  重新发布
					break;
				// Tag 9 reopens the gate and uploads only when the cached network type is above 0.
				case 9:
				 if(NetworkUtil.getCachedNetworkType()>0){
					 canPublish=true;
					 uploadBlogs(intent);
				 }					
					break;					
				}	
			}else if ("com.telrivio.start.backgroud.on.action".equals(intent.getAction())) {
				ApplicationBase.prefs.edit().putBoolean("gotoBackGroud", false).commit();
				AppLogs.logWarningTelrivio("进入前台");
				foregroundState = 1;
				toggleDorrerelSoft(foregroundState);// 进入home 的时候,打开威华的半软模式
				checkDailyReward();//判断是否要提示每日奖励
				checkLocationUpload();//判断是否要上传位置信息
				clearNotifications();
				
				Intent in =new Intent("com.telrivio.view.main.action_main_tab_show_ad.action");
				in.putExtra("receiver_uuid", AppState.app.hashCode());
				context.sendBroadcast(in);
				
			}  else if ("com.telrivio.start.backgroud.off.action".equals(intent.getAction())) {
				AppLogs.logWarningTelrivio("进入后台");
				foregroundState = 0;
				ApplicationBase.prefs.edit().putBoolean("gotoBackGroud", true).commit();
				stopLocation();// 进入后台的时候关闭GPS
				toggleDorrerelSoft(foregroundState);// 进入后台的时候,关闭威华的半软模式
				showNetworkTip();
				AppLogs.logWarningTelrivio("xinMatch:"+BoySearchingActivity.matchStarted);
				// The searching notice is shown only while a match is running and no call is
				// active.
				if(BoySearchingActivity.matchStarted && !SipManager.isCalling){
					NotificationHelper.showSearchingNotification("后台速配中,请耐心等待...");
				}
			}else if ("com.telrivio.check.uploadlocation.action".equals(intent.getAction())) {
				checkLocationUpload();
			} else if ("com.telrivio.make.call.action".equals(intent.getAction())) {
				// 拨打电话的广播不做处理
			}else if ("com.telrivio.login.web.action".equals(intent.getAction())) {//自动登录
				autoLogin();
			}else if ("com.telrivio.get.newcommend.action".equals(intent.getAction())) {//获取新的推荐人
				requestRecommend();
			}else if("com.telrivio.login.web.success.action".equals(intent.getAction())){// 登陆请求成功刷新分享
				refreshMoreInfo();
				requestUserInfo();
				checkVip();
				//获取全局设置
				requestSettings();
				ApplicationBase.prefs.edit().putBoolean("isFirst", true).commit();			
			}else if(intent.getAction().equals("com.telrivio.net.change.action")){
				if(NetworkUtil.hasNetwork()){
					AppLogs.logWarningWithTag("devuser", "无网到有网");
					if(NetworkUtil.isWifi()){
						AppBroadcasts.sendOpenMusic(true);
					}else{
						AppBroadcasts.sendOpenMusic(false);
					}
					canPublish=true;
					if(System.currentTimeMillis()-lastNetChangeTime>60*1000){
						lastNetChangeTime=System.currentTimeMillis();
						publishBlogs(intent, 0);
					}						
				}else{
					// Network loss closes the gate, so no new upload or publish starts until it is
					// reopened.
					canPublish=false;
				}					
			}
		}
	
	}
	
	public LocationClient locationClient = null;
	public BDLocationListener locationListener = new LocationCallback();
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String coordType = "bd09ll"; // 百度坐标系
	/**
	 * Preferences used by the location code for the last upload time.
	 */
	SharePreferenceHelp prefs = SharePreferenceHelp.getInstance(this);

	
	/**
	 * Handles each fix: reports it only while in the foreground, then stops the client, so each
	 * start yields one fix, and stores the coordinates for the app.
	 */
	public final class LocationCallback implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			AppLogs.logWarningTelrivio("上传坐标：" + "维度:" + String.valueOf(latitude) + "经度:" + longitude);
			Double.valueOf(latitude);
			Double.valueOf(longitude);
			if (IICallService.isForeground())
				uploadLocation("" + latitude, "" + longitude);
			stopLocation();//获取成功后立即关闭位置监听
			ApplicationBase.setLocation(latitude, longitude);
			
		}
	};
	/**
	 * Applies the location mode and coordinate type to a fresh option set before starting the
	 * client.
	 */
	private void startLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(locationMode); // 定位模式
		option.a(coordType); // 设置百度坐标系
		option.a();
		option.c();
		locationClient.setLocOption(option);
		locationClient.b();
	}
	public void stopLocation() {
		locationClient.c();
	}
	/**
	 * Sends the coordinates with a GET on a new thread and records the time afterwards without
	 * checking the response.
	 */
	public void uploadLocation(final String latitude, final String longitude){
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				String uploadUrl = "http://location.chatapp.example/set_location.php?longitude="+longitude+"&latitude="+latitude;
				new HttpHelper().get(uploadUrl);
				prefs.setLongValue("lastUpLoadTime", System.currentTimeMillis());
				
			}
		});
		t.start();
	}
	/**
	 * 十分钟确定一次位置
	 */
	public void checkLocationUpload(){
		// Starts location only when more than 600000 ms have passed since the last upload, a login
		// exists and "isNotShowLocation" is true.
		long lastTime=prefs.getLongValue("lastUpLoadTime");
		if(System.currentTimeMillis() - lastTime > (10 *60*1000) && ApplicationBase.loginInfo!=null && SharedPrefs.getBoolean("isNotShowLocation", false)){
			AppLogs.logWarningTelrivio("满足条件执行定位");
			startLocation();
		}
	}
	/**
	 * A missing "gotoBackGroud" value counts as background.
	 */
	public static boolean isForeground(){
		return ApplicationBase.loginInfo != null && !ApplicationBase.prefs.getBoolean("gotoBackGroud", true);
	}
	/**
	 * 1 opens soft mode with the current network type; any other value closes it.
	 */
	public static void toggleDorrerelSoft(int foregroundState){
		int net_Typpe = NetworkUtil.getNetworkType();
		if(foregroundState==1){
			DorrerelInterface.openSoft(net_Typpe);
		}else{
			DorrerelInterface.closeSoft();
		}
	}
	/**
	 * Notifies only when the "online" preference is set; with network, the match notice is skipped
	 * while a chat screen instance exists.
	 */
	public void showNetworkTip(){
		if(SharePreferenceHelp.getInstance(IICallService.this).getBooleanValue("online")){	
			//后台上广播 有网或者无网状态
			if(NetworkUtil.hasNetwork()){
				if(NewChatActivity.instance == null)
				NotificationHelper.showMatchNotification("后台速配中，请注意接听来电..");
			}else{
				NotificationHelper.showMatchNotification("网络故障，请检查网络");
			}
		}	
	}
	/**
	 * Cancels two notification ids explicitly, then everything this app has posted.
	 */
	public void clearNotifications(){	
		NotificationHelper.cancelNotification(20150528);
		NotificationHelper.cancelNotification(261);
		NotificationHelper.getNotificationManager(IICallService.this).cancelAll();
	}
	/**
	 * Each request method posts an EventObject whose status code (1 to 4) selects the branch in
	 * userEventListener.
	 */
	public void requestUserInfo(){
		EventBus delegateAgent =new EventBus();
		delegateAgent.post(new EventObject(Integer.valueOf(1)));
		delegateAgent.setListener(userEventListener);
		delegateAgent.execute();
	}
	public void checkVip(){
		EventBus delegateAgent =new EventBus();
		delegateAgent.post(new EventObject(Integer.valueOf(2)));
		delegateAgent.setListener(userEventListener);
		delegateAgent.execute();
	}
	public void autoLogin(){
		EventBus delegateAgent =new EventBus();
		delegateAgent.post(new EventObject(Integer.valueOf(3)));
		delegateAgent.setListener(userEventListener);
		delegateAgent.execute();
	}
	/**
	 * Recommendations are requested only once "isFirst" is true, which the login-success broadcast
	 * sets.
	 */
	public void requestRecommend(){
		if(ApplicationBase.prefs.getBoolean("isFirst", false)){
			EventBus delegateAgent =new EventBus();
			delegateAgent.post(new EventObject(Integer.valueOf(4)));
			delegateAgent.setListener(userEventListener);
			delegateAgent.execute();
		}		
	}
	EventListener userEventListener = new EventListener() {
		@Override
		public void onEvent(EventObject event) {
			// Status 1: refreshes user info and flags the profile red dot when signature or city
			// is empty.
			if(((Integer) event.getStatus()).intValue() == 1){//读取用户信息
				//更新userInfo
				EventObject eventObject=UserNetApi.getUserInfo(ApplicationBase.getLoginUserId());	
				if((Boolean)eventObject.getStatus()){
					UserInfo userinfo = (UserInfo)eventObject.getData();
					ApplicationBase.userInfo = userinfo;
					if(StringUtil.isEmpty(userinfo.getSigntext()) || StringUtil.isEmpty(userinfo.getCity())){
						new RedDotStore().setUserInfoNew(true);
					}else{
						new RedDotStore().setUserInfoNew(false);
					}
					new UserManager().saveUserInfo(userinfo);
				}								
			}else if(((Integer) event.getStatus()).intValue() == 2){//获取8000的用户信息,同时添加好友关系
				UserNetApi.getUserInfo("8000");
				new UserManager();
				if (!RelationDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).hasRelation("8000")) {
					RelationDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).insertRelation("8000", "1", "2020-01-01 00:00:00", "2020-01-01 00:00:00");
			    }					
			}else if(((Integer) event.getStatus()).intValue() == 3){//自动登录
				// Status 3: logs in again with the saved credentials.
				UserAccount userAccount = new UserAccount();
				UserLoginInfo saveLoginInfo = userAccount.getSavedLoginInfo();
				userAccount.loginAccount(saveLoginInfo.getUserCountry(), saveLoginInfo.getLoginUserName(), saveLoginInfo.getUserPassword(), false);
			}else if(((Integer) event.getStatus()).intValue() == 4){//推荐页面数据
				RecommendList recommendList = null;
				HttpHelper.HttpResult result=new  HttpHelper().get("http://friend.chatapp.example/recommend.php");
				if(result.statusCode ==200 && !StringUtil.isEmpty(result.body)){	
					String body=result.body;
					if (!StringUtil.isEmpty(body)) {							
						recommendList = new NearbyParser().parseRecommendList(body);
					}								
					if(recommendList!=null && recommendList.getRecommendEntities().size()>0){
						Message msg=Message.obtain();
						msg.what=2;
						msg.obj=recommendList;
						mainHandler.sendMessage(msg);
					}
				}								
			}
		}
	};
	public void requestSettings(){
		EventBus delegateAgent =new EventBus();
		delegateAgent.setListener(settingListener);
		delegateAgent.post(new EventObject());
		delegateAgent.execute();
	}
		EventListener settingListener=new EventListener() {
			
			@Override
			public void onEvent(EventObject event) {	
				// The fetch runs only for an incoming event whose success is false.
				if(event.success){
					return;
				}
				// The result's status stays false unless the reply parses with errno 0; only then
				// is a UserSet for the stored user id sent on as message 1.
				EventObject Object=new EventObject(false);
				HttpHelper.HttpResult result=new  HttpHelper().post("http://setting.chatapp.example/getconfig.php", new HttpHelper.PostParams());
				if(result.success && result.statusCode ==200){	
					HttpHelper.BaseResponse response =HttpHelper.BaseResponse.parse(result.body);	
					Object.setData(response.content);
					if(response.errno == 0) {
						UserSet userSet = UserSettingApi.parseUserSet(response.content);
						userSet.m_UserId=SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
						Object.setData(userSet);
						Object.setSuccess(true);
					}else{
						Object.setData(response.content);
					}
				}else{
					Object.setData(result.body);
				}
				if((Boolean)Object.getStatus()){
					UserSet eSet= (UserSet)Object.getData();
					if(eSet!=null){						
						Message msg=Message.obtain();
						msg.what=1;
						msg.obj=eSet;
						mainHandler.sendMessage(msg);
					}
				}
			}
		};
		  
	/**
	 * Message 1 saves the fetched settings and hands them to the SIP message receiver; message 2
	 * opens the recommendations screen as a new task.
	 */
	private Handler mainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1://设置
				UserSet userSet=(UserSet)msg.obj;
				if(userSet!=null){
					UserSetDao.save(userSet);
					SipMessageReceiver.getInstance().setUserSet(userSet);
				}
				break;
			case 2://发送请求 生成recommendList对象
				RecommendList recommendList=(RecommendList) msg.obj;
				startActivity(new Intent(IICallService.this, NewRecommendations.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("recommend", recommendList));
				break;
			
			}
		}
	};
}
