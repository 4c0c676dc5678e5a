/*
 * Shows a user's blog posts in a pull-to-refresh list. Pending local uploads, read from BlogTaskDb
 * and TaskUploadDb, are placed ahead of pages that BlogListTask fetches; onResult applies each
 * task result by task id. Row actions from BlogListAdapter arrive in blogEventListener as integer
 * model codes and either start xUtils requests or open other screens. DynamicActionReceiver
 * applies broadcasts for comments, upload progress, share follow-ups and notification counters.
 * The praise, comment and @ counters are strings kept in fields, persisted per userId by
 * saveNotifyCounts and drawn by uiHandler messages 1 to 4. Audio goes through loadBlogSound, then
 * uiHandler message 2023, then AudioPlayer, and recordListener reports back as messages 25 and 26.
 */
package com.elvoria.dynamic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.GsonHolder;
import com.elvoria.common.audio.AudioFocusHelper;
import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshListView;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.blog.BlogListAdapter;
import com.elvoria.dynamic.circle.CommentInputHelper;
import com.elvoria.dynamic.db.BlogTaskDb;
import com.elvoria.dynamic.db.TaskUploadDb;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.dynamic.entity.BlogImageEntity;
import com.elvoria.dynamic.entity.CommentsInfo;
import com.elvoria.dynamic.entity.TaskEntity;
import com.elvoria.dynamic.json.BlogJsonParser;
import com.elvoria.dynamic.task.BlogListTask;
import com.elvoria.dynamic.task.DeleteBlogTask;
import com.elvoria.model.album.AppConstants;
import com.elvoria.model.album.PhotoNavigator;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.more.entity.ShareEntity;
import com.elvoria.more.helper.RedDotStore;
import com.elvoria.more.helper.ShareHelper;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.more.util.WeiboTokenStore;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.task.FetchVisitorCountTask;
import com.elvoria.user.model.UserInfo;
import com.elvoria.user.model.UserPhotos;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.activity.SetHelpActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.a_2;
import com.sina.weibo.sdk.api.share.h;
import com.sina.weibo.sdk.api.share.l;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sjb.audio.AudioPlayer;
import com.dorrerel.tools.SharePreferenceHelp;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * ================================================
 * 描    述：我的动态
 * ================================================
 */
public class MyBlogActivity extends BaseActivity  implements TaskCallback, com.sina.weibo.sdk.api.share.e.a_2
{
	/**
	 * Captured from the comment bar's height whenever the layout listener sees the root height
	 * change, and exposed through getEditHeight.
	 */
	int dynamicEditHeight;
	RelativeLayout commentTotalLayout;
	LinearLayout dynamicEditLayout;
	EditText dynamicEditText;

	private LinearLayout loadingLayout;// 加载动画
	private ImageView loadingIcon;// 加载图标

	private Button rightButton;//顶部发布按钮
	private TextView titleView;// 顶部我的动态
	/**
	 * Built in onCreate in mode 1 when the list belongs to the logged-in user and mode 2
	 * otherwise, always over the blogs list.
	 */
	BlogListAdapter blogAdapter = null;//图文数据

	/**
	 * The adapter is built over this exact list, so it is mutated in place and each change is
	 * followed by notifyDataSetChanged. Row positions reported by the adapter index straight into
	 * it.
	 */
	List<BlogEntity> blogs = new ArrayList<BlogEntity>();//图文列表
	/**
	 * Replaced wholesale by loadLocalBlogs, then re-inserted at the head of blogs on every
	 * first-page refresh, so unsent posts stay above server posts until the upload-success
	 * broadcast removes them.
	 */
	List<BlogEntity> localBlogs = new ArrayList<BlogEntity>();//本地图文

	private PullToRefreshListView blogRefreshList;// 下拉刷新继承listView
	private ListView blogListView;// 图文列表

	private LinearLayout topShowLayout;//头部显示
	private RelativeLayout praiseEntryLayout;//赞入口
	private RelativeLayout commentEntryLayout;//评论入口
	private RelativeLayout atMeEntryLayout;

	private TextView praiseCountView;//总赞
	private TextView commentCountView;//总评论
	private TextView atMeCountView;//总@

	private TextView praiseRedDot;//新增小红点
	private TextView commentRedDot;
	private TextView atMeRedDot;
	/**
	 * Set when the delete dialog opens, and read again in onResult under task id 1 once
	 * DeleteBlogTask finishes.
	 */
	BlogEntity pendingDeleteBlog = null;//待删除的动态

	private DynamicActionReceiver dynamicReceiver;

	/**
	 * Never reassigned here, so every BlogListTask request sends "0".
	 */
	private String sinceId = "0";

	private String userId = "";//用户id
	private String loginUserId = "";// 登录用户id
	private String userName = "";//用户名
	private String blogId = "";//blog动态id

	/**
	 * Both filters stay empty and are passed to BlogListTask as they are.
	 */
	private String blogTypeFilter = "";
	private String blogKeywordFilter = "";

	/**
	 * onResult tells results apart by id: 0 is the blog list, 1 is the delete task and
	 * visitorTaskId (2) is the counter fetch.
	 */
	private int blogListTaskId = 0;//动态列表任务id
	private AudioPlayer audioRecorder = null;

	private String shareType = null;//分享类型
	ShareEntity shareEntity;

	/**
	 * The new-item counters hold decimal strings. Empty or "0" hides the red dot, and any other
	 * value must parse as an int when uiHandler draws it.
	 */
	private String praiseNew = "0";// 赞消息新增
	private String commentNew = "0";// 评论新增
	private String atMeNew = "0";//@

	private String commentCount = "0";// 评论总数
	private String atMeCount = "0";//@总数
	private String praiseCount = "0";// 赞总数

	/**
	 * Read from the "m_index" extra. The value 1 makes an avatar tap on another user's list finish
	 * this screen instead of opening a profile.
	 */
	private int entryIndex = 0;//入口类型

	//微博分享
	com.sina.weibo.sdk.api.share.f weiboShareApi;
	private com.sina.weibo.sdk.a.a.a_2 weiboSsoHandler;
	private com.sina.weibo.sdk.a.a_2 weiboAuthInfo;
	private com.sina.weibo.sdk.a.b weiboAccessToken;

	BlogTaskDb blogDao = null;//blog数据库
	TaskUploadDb uploadTaskDao = null;//发布任务数据库
	private int visitorTaskId = 2;//访客任务id

	/**
	 * Set together with selectedBlog on a praise tap, so that the gift broadcast can refetch that
	 * row; -1 means no row has been picked yet.
	 */
	private int currentCommentPos = -1;//当前游标
	private BlogEntity selectedBlog;//选中的blog
	/**
	 * Kept so onDestroy can cancel an unfinished detail refetch.
	 */
	private Callback.Cancelable blogDetailRequest = null;//显示详情

	/**
	 * Holds the root height minus the status bar and navigationBarHeight from the latest layout
	 * pass in which that value changed.
	 */
	public int keyboardHeight;
	int screenHeight;
	public int navigationBarHeight;

	private Button sendButton;
	CommentInputHelper commentHelper;
	/**
	 * Kept so onDestroy can cancel a comment submission that is still in flight.
	 */
	private Callback.Cancelable commentRequest;

	//数据改变监听
	BlogEventListener blogEventListener = new BlogEventListener()
	{
		/**
		 * 得到改变的数据源
		 *
		 * @param model
		 * @param first
		 * @param second
		 * @param third
		 */
		@Override
		public final void onEvent(int model, Object first, Object second, Object third)
		{
			// Model 100 is an avatar tap, and first carries the row's BlogEntity.
			if(model == 100)//点击头像跳转到用户信息
			{
				BlogEntity entity = (BlogEntity) first;
				if(entity != null && StringUtil.isNotEmpty(entity.getUserid()))
				{
					// If the screen was entered with m_index 1 while showing someone else's posts,
					// it finishes instead of opening MyInfoActivity.
					if(entryIndex == 1 && userId != null && !userId.equals(loginUserId)) finish();//直接finish原界面
					else
					{
						Intent intent = new Intent(MyBlogActivity.this, MyInfoActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("userid", entity.getUserid());
						startActivity(intent);
					}
				}
			}
			else if(model == 101)//赞
			{
				// For a praise, second is the row position and first is the blog. Both go into
				// fields because the gift broadcast later reuses them.
				currentCommentPos = (Integer) second;
				selectedBlog = (BlogEntity) first;
				//已赞直接过滤
				if(selectedBlog != null && !"1".equals(selectedBlog.getIs_praise()))
				{
					ImageView praiseIcon = (ImageView) third;

					// The values are copied into finals because the callback runs later, when a
					// newer tap may already have replaced the fields.
					final BlogEntity entity = selectedBlog;
					final int pos = currentCommentPos;
					RequestParams params = new RequestParams("http://blog.example/blog_praises.php");
					HttpHelper.applyRequestParams(params);
					params.addBodyParameter("blog_id", entity.getId());
					x.http().post(params, new Callback.CommonCallback<String>(){
						@Override
						public final void onSuccess(String result)
						{
							if(StringUtil.isNotEmpty(result))
							{
								JSONObject docs = JsonUtil.parse(result);
								if(docs != null)
								{
									if(docs.optInt("errno") == 0)//点赞成功
									{
										if(entity != null)//取出更新改变ui
										{
											// The server reply carries no count, so the count is
											// bumped locally; for example, praises "12" become
											// "13" and is_praise becomes "1".
											int praise = StringUtil.toInt(entity.getPraises()) + 1;
											entity.setIs_praise("1");
											entity.setPraises(String.valueOf(praise));
											if(blogs != null && blogs.indexOf(entity) >= 0) blogs.set(blogs.indexOf(entity), entity);
											if(blogAdapter != null) blogAdapter.notifyDataSetChanged();
										}
										if(praiseIcon != null && praiseIcon != null)
										{
											try
											{
												// Runs a scale-in animation on the tapped praise
												// icon, and only logs any exception it throws.
												Animation mAnimation = DeviceUtils.loadAnimation(MyBlogActivity.this, praiseIcon, R.anim.gift_dialog_show);
												if(mAnimation != null)
												{
													mAnimation.start();
												}
											}
											catch(Exception e)
											{
												AppLogs.logError(e);
											}
										}
									}
									else//错误描述
									{
										// uiHandler case 2 shows msg.obj as a toast and also
										// redraws the praise counters.
										Message msg = new Message();
										msg.what = 2;
										msg.obj = docs.optString("msg");
										uiHandler.sendMessage(msg);
									}
								}
							}
						}

						@Override
						public final void onError(Throwable ex, boolean isOnCallback)
						{
							HttpHelper.resolveErrorCode(ex);
						}

						@Override
						public final void onCancelled(Callback.CancelledException cex){}

						@Override
						public final void onFinished(){}
					});
				}
			}
			else if(model == 102)//分享
			{
				// The share payload is stamped with the post id before BlogShareView receives it.
				BlogEntity entity = (BlogEntity) first;
				if(entity != null && entity.getShare() != null)
				{
					ShareEntity shareEntity = entity.getShare();
					if(shareEntity != null)//分享blog_id
					{
						shareEntity.setBlog_id(entity.getId());
					}
					Intent intent = new Intent(MyBlogActivity.this, BlogShareView.class);
					intent.putExtra("blogEntity", shareEntity);
					startActivity(intent);
				}
			}
			else if(model == 99 || model == 103)//详情跳转
			{
				// Models 99 and 103 open the details screen only for posts whose upload state is
				// 0. Rows marked 1 (uploading) or 2 (failed) ignore the tap.
				BlogEntity entity = (BlogEntity) first;
				if(entity != null && entity.getIsUploadSuccess() == 0)
				{
					int position = (Integer) second;
					Intent intent = new Intent(MyBlogActivity.this, Dynamic_Details_Activity.class);
					intent.putExtra("entity", entity);
					intent.putExtra("position", position);
					intent.putExtra("indexOfShow", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("entity", entity);
					startActivity(intent);
				}
			}
			else if(model == 107)//评论提交
			{
				// For a comment, second is int[]{row position, reply type} and third is
				// UserInfo[]{author, replied-to user}. A reply type of 1 means a reply.
				if(blogAdapter != null)
				{
					BlogEntity blogEntity = (BlogEntity) first;
					int[] positions = (int[]) second;
					UserInfo[] users = (UserInfo[]) third;
					int commitPosition = positions[0];
					int replayType = positions[1];
					UserInfo userInfo = users[0];
					UserInfo replyUserInfo = users[1];
					String content = null;
					// The text is read here and read again in addComment after the server answers,
					// so the input must not be cleared before the response arrives.
					if(commentHelper != null) content = commentHelper.getInputText();
					if(StringUtil.isNotEmpty(content))
					{
						//封装评论
						RequestParams params = new RequestParams("http://blog.example/comment_publish.php");
						HttpHelper.applyRequestParams(params);
						params.addBodyParameter("blog_id", blogEntity.getId());
						params.addBodyParameter("content", content);
						//评论回复
						String replytouserid = "";
						// Plain comments send an empty replyto_userid. Only replies that have a
						// target user fill it.
						if(replayType == 1 && replyUserInfo != null) replytouserid = replyUserInfo.getUserid();
						params.addBodyParameter("replyto_userid", replytouserid);
						commentRequest = x.http().post(params, new Callback.CommonCallback<String>(){
							/**
							 * 发送成功，更新评论数并展示评论
							 * @param result
							 */
							@Override
							public final void onSuccess(String result)
							{
								if(StringUtil.isNotEmpty(result))
								{
									JSONObject docsss = JsonUtil.parse(result);
									// A missing errno defaults to -1 and counts as failure, and
									// the "content" field then carries the server's error text for
									// the toast.
									int errno = JsonUtil.getInt(docsss, "errno", -1);
									String msg = JsonUtil.getString(docsss, "content");
									if(errno == 0)
									{
										String commentID = JsonUtil.getString(docsss, "comment_id");
										String dateline = JsonUtil.getString(docsss, "dateline");
										// The comment count is bumped first, then the new comment
										// is inserted at commitPosition using the id and dateline
										// the server returned.
										updateCommentCount(blogEntity, true);//刷新数据改变总评论数
										addComment(commitPosition, replayType, userInfo, replyUserInfo, commentID, dateline);//数据添加展示
									}
									else
									{
										if(StringUtil.isNotEmpty(msg))
										{
											toast(true).cancel();
											toast(true).setText("发送失败:(" + msg + ")").show(3);
										}
										else
										{
											toast(true).cancel();
											toast(true).setText("发送失败(2)").show(3);
										}
									}
								}
							}

							//请求异常
							@Override
							public final void onError(Throwable ex, boolean isOnCallback)
							{
								HttpHelper.resolveErrorCode(ex);
								toast(true).cancel();
								toast(true).setText("发送失败(1)").show(3);
							}

							//请求完毕
							@Override
							public final void onFinished(){}

							//取消
							@Override
							public final void onCancelled(Callback.CancelledException cex){}
						});
					}
				}
			}
			else if(model == 106)//播放声音
			{
				BlogEntity entity = (BlogEntity) first;
				if(entity != null)
				{
					// The tapped row becomes playingPosition, and case 2023 compares it with
					// highlightPosition to decide between stopping and switching tracks.
					blogAdapter.playingPosition = ((Integer) second).intValue();
					loadBlogSound(entity, uiHandler);
				}
			}
			else if(model == 108)//显示动态图片
			{
				BlogEntity entity = (BlogEntity) first;
				if(entity != null)
				{
					// The index is passed to openBigImage as the image to open on.
					int index = ((Integer) second).intValue();
					List<BlogImageEntity> picture = entity.getPictures();
					if(picture != null)
					{
						int num = picture.size();
						if(num > 0)
						{
							UserPhotos userPhotos = new UserPhotos();
							ArrayList<DragUserAlbumInfo> userList = new ArrayList<DragUserAlbumInfo>();
							DragUserAlbumInfo dragInfo = null;
							//取出图片的url数据
							for(int i = 0; i < num; i++)
							{
								String pic_Big = picture.get(i).getLarge();
								String pic_Small = picture.get(i).getThumb();
								if(StringUtil.isNotEmpty(pic_Big))
								{
									dragInfo = new DragUserAlbumInfo();
									dragInfo.m_imageNetWorkUrl = pic_Big;
									dragInfo.m_icoNetWorkUrl = pic_Small;
									userList.add(dragInfo);
								}
							}
							userPhotos.setAlbumInfos(userList);
							PhotoNavigator.openBigImage(userPhotos, index, 1, 0);
						}
					}
				}
			}
			else if(model == 104)//删除动态
			{
				// Stored in the field, because onResult for task id 1 removes this same object
				// once the server delete completes.
				pendingDeleteBlog = (BlogEntity) first;
				final BlogEntity entity = pendingDeleteBlog;
				if(entity != null)
				{
					final CustomizeDialog d = new CustomizeDialog(MyBlogActivity.this);
					d.setTitle("温馨提示");
					d.showLeftMessage("确定删除吗？");
					d.setCancelable(true);
					d.setButtonTexts("确定", "取消", null);
					d.setButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog.DialogButtonListener(){
						@Override
						public final void onButtonClick(CustomzieHelp.DialogPick dialogButtonType, CustomizeDialog dialog, Object tag1, Object tag2)
						{
							if(CustomzieHelp.DialogPick.ok.equals(dialogButtonType))//确定删除
							{
								// Uploaded posts are deleted on the server and leave the list in
								// onResult. Unsent posts are removed right away from both
								// databases and both lists, using their local id.
								if(entity != null && entity.getIsUploadSuccess() == 0)
								{
									new DeleteBlogTask(MyBlogActivity.this).execute(new String[]{entity.getId()});
								}
								else
								{
									String blogID = entity.getLocalid();
									AppLogs.logWarning("===deleteBlog====blogID=====" + blogID);
									if(!StringUtil.isBlank(blogID))
									{
										if(blogDao != null) AppLogs.logWarning("===deleteBlog====del1=====" + blogDao.deleteBlogByLocalId(blogID));
										if(uploadTaskDao != null) AppLogs.logWarning("===deleteBlog====del2=====" + uploadTaskDao.deleteByType(blogID));
										if(blogs != null) AppLogs.logWarning("===deleteBlog====del3=====" + blogs.remove(pendingDeleteBlog));
										if(localBlogs != null) AppLogs.logWarning("===deleteBlog====del3=====" + localBlogs.remove(pendingDeleteBlog));
										if(blogAdapter != null) blogAdapter.notifyDataSetChanged();
									}
								}
							}
						}
					});
					d.show();
				}
				else
				{
					ToastHelper.showToast(MyBlogActivity.this, "删除失败", 1);
				}
			}
			else if(model == 105)//重新上传
			{
				// Asks the upload service to retry this post's local task through event_tag 10,
				// then marks the row as uploading (state 1).
				BlogEntity entity = (BlogEntity) first;
				int position = (Integer) second;
				Intent intent = new Intent("com.telrivio.IICallService.nofince");
				intent.putExtra("event_tag", 10);
				intent.putExtra("blogTaskId", entity.getLocalid());
				ApplicationBase.instance.sendBroadcast(intent);
				blogs.get(position).setIsUploadSuccess(1);
				blogAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * 点击后得到数据
		 *
		 * @param what
		 * @param arg1
		 */
		@Override
		public final void onEvent(int what, Object arg1){}
	};

	/**
	 * 播放声音及消息数展示的handler
	 */
	Handler uiHandler = new Handler(){
		@Override
		public final void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Case 1 redraws all three counters, 2 redraws praise, 3 redraws comment and 4 redraws
			// @. Case 2 also toasts a String in msg.obj.
			switch(msg.what)
			{
				case 1:
				case 2:
				case 3:
				case 4:
					if(msg.what == 1 || msg.what == 2)
					{
						if(!StringUtil.isEmpty(praiseNew) && !"0".equals(praiseNew))//有点赞
						{
							// showRedDot caps the badge, so a stored value of "150" shows as
							// "99+".
							showRedDot(praiseRedDot, Integer.parseInt(praiseNew));
						}
						else
						{
							praiseRedDot.setVisibility(View.GONE);
						}
						if(!StringUtil.isEmpty(praiseCount) && !"0".equals(praiseCount))
						{
							praiseCountView.setText(praiseCount);
						}
						else
						{
							praiseCountView.setText("0");
						}
					}
					if(msg.what == 1 || msg.what == 3)
					{
						if(!StringUtil.isEmpty(commentNew) && !"0".equals(commentNew))
						{
							showRedDot(commentRedDot, Integer.parseInt(commentNew));
						}
						else
						{
							commentRedDot.setVisibility(View.GONE);
						}
						if(!StringUtil.isEmpty(commentCount) && !"0".equals(commentCount))
						{
							commentCountView.setText(commentCount);
						}
						else
						{
							commentCountView.setText("0");
						}
					}
					if(msg.what == 1 || msg.what == 4)
					{
						if(!StringUtil.isEmpty(atMeNew) && !"0".equals(atMeNew))
						{
							showRedDot(atMeRedDot, Integer.parseInt(atMeNew));
						}
						else
						{
							atMeRedDot.setVisibility(View.GONE);
						}
						if(!StringUtil.isEmpty(atMeCount) && !"0".equals(atMeCount))
						{
							atMeCountView.setText(atMeCount);
						}
						else
						{
							atMeCountView.setText("0");
						}
					}
					if(msg.what == 2 && msg.obj instanceof String && StringUtil.isNotEmpty((String) msg.obj))
					{
						toast(true).cancel();
						toast(true).setText((String) msg.obj).show(3);
					}
					// Counter updates return here and skip the notifyDataSetChanged at the end,
					// since the counters sit outside the list.
					return;
				// Sent by recordListener when playback ends; clears the playing flag on the rows
				// and releases audio resources.
				case 25://停止声音
				{
					blogAdapter.soundPlaying = false;
					blogAdapter.notifyDataSetChanged();
					stopAudio();
					return;
				}
				// Sent when playback starts. It breaks to the notifyDataSetChanged below so rows
				// can show the playing state.
				case 26://播放声音动画
				{
					blogAdapter.soundPlaying = true;
					break;
				}
				// If a clip is playing and the tapped row is the one highlighted, playback stops.
				// Otherwise the current clip stops and the new one plays. For example, with row 3
				// playing, tapping row 3 stops it, while tapping row 5 stops 3, plays 5 and
				// highlights 5.
				case 2023://播放声音
				{
					String playPath = (String) msg.obj;
					if(!StringUtil.isEmpty(playPath) && blogAdapter != null)
					{
						if(blogAdapter.soundPlaying && blogAdapter.highlightPosition == blogAdapter.playingPosition)//音频正在播放
						{
							if(blogAdapter.highlightPosition == blogAdapter.playingPosition)
							{
								blogAdapter.soundPlaying = false;
								stopAudio();
							}
						}
						else//播放音频文件
						{
							stopAudio();
							playRecordedAudio(playPath);
							blogAdapter.soundPlaying = true;
							blogAdapter.highlightPosition = blogAdapter.playingPosition;
						}
						break;
					}
					else
					{
						return;
					}
				}
				default:
					return;
			}
			// Reached only from case 26 and from case 2023 with a non-empty path.
			blogAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 录音监听
	 */
	private AudioPlayer.RecordListener recordListener = new AudioPlayer.RecordListener(){
		@Override
		public final void onRecordFinished(AudioPlayer.VoiceRecord voiceRecord, boolean recordSuccess){}

		@Override
		public final void onPlayProgress(long timer, float volume){}

		/**
		 * 状态监听
		 *
		 * @param state
		 */
		@Override
		public final void onPlayStateChanged(int state)
		{
			// States -1 and 2 both end playback: they release audio focus and the wake lock and
			// post 25 with the state in arg1. State 1 posts 26.
			switch(state)
			{
				case -1:
				case 2:
					AudioFocusHelper.getInstance().stop();
					releaseWakeLock();
					Message msg = new Message();
					msg.what = 25;
					msg.arg1 = state;
					// 发送通知
					if(uiHandler != null) uiHandler.sendMessage(msg);
					break;
				case 1:
					Message msgs = new Message();
					msgs.what = 26;
					uiHandler.sendMessage(msgs);
					break;
			}
		}

		@Override
		public final void onRecordProgress(long timer, float volume){}
	};

	//listView刷新
	PullToRefreshBase.a_2 onRefreshListener = new PullToRefreshBase.a_2(){
		@Override
		public final void a()
		{
		}
	};

	//下拉刷新与上拉加载监听
	PullToRefreshBase.c<ListView> pullRefreshListener = new PullToRefreshBase.c<ListView>(){
		@Override
		public final void a()
		{
			// Resetting the offset to 0 makes onResult treat the reply as a first page and rebuild
			// the list.
			pageOffset = 0;//下拉开始加载
			if(blogRefreshList != null) blogRefreshList.a(PullToRefreshBase.Mode.PULL_FROM_START);
			loadBlogs();
		}

		@Override
		public final void b()
		{
			//滚到底部开始加载更多
			if(blogRefreshList != null) blogRefreshList.a(PullToRefreshBase.Mode.PULL_FROM_END);
			// Leaves pageOffset as it is, so the request asks for the page after the rows already
			// shown.
			loadBlogs();
		}
	};

	/**
	 * Sent as the page start and advanced by pageSize only when a page returns rows. It steps by
	 * 20 even when a page holds fewer rows.
	 */
	private int pageOffset = 0;
	private int pageSize = 20;

	//按钮监听
	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0)
		{
			Intent intent;
			// The three counter entries open Dynamic_CommentsList with type 1 for praise, 0 for
			// comments and 2 for @. Each clears its new count, persists it and redraws, then
			// broadcasts index 22, 23 or 24.
			switch(arg0.getId())
			{
				case R.id.rl_leftButton://返回
				{
					finish();
					break;
				}
				case R.id.more_praise://赞消息
				{
					EventReporter.trackEvent(40);
					openActivity(new Intent(MyBlogActivity.this, Dynamic_CommentsList.class).putExtra("type", 1));
					praiseNew = "0";
					saveNotifyCounts();
					uiHandler.sendEmptyMessage(2);
					// This receiver also hears the action. Index 22 matches none of its 2, 3 or 4
					// branches, so only the red-dot store reset and the show-more-point broadcast
					// run.
					Intent mIntent = new Intent("com.telrivio.dynamic.newopreate.action");
					mIntent.putExtra("index", 22);
					ApplicationBase.instance.sendBroadcast(mIntent);
					break;
				}
				case R.id.rl_more_comment://  评论消息
				{
					openActivity(new Intent(MyBlogActivity.this, Dynamic_CommentsList.class).putExtra("type", 0));
					commentNew = "0";
					saveNotifyCounts();
					uiHandler.sendEmptyMessage(3);
					Intent mIntent = new Intent("com.telrivio.dynamic.newopreate.action");
					mIntent.putExtra("index", 23);
					ApplicationBase.instance.sendBroadcast(mIntent);
					break;
				}
				case R.id.rl_more_at_me://@消息
				{
					openActivity(new Intent(MyBlogActivity.this, Dynamic_CommentsList.class).putExtra("type", 2));
					atMeNew = "0";
					saveNotifyCounts();
					uiHandler.sendEmptyMessage(4);
					Intent mIntent = new Intent("com.telrivio.dynamic.newopreate.action");
					mIntent.putExtra("index", 24);
					ApplicationBase.instance.sendBroadcast(mIntent);
					break;
				}
				case R.id.rightButton://发布
				{
					// Opens multi-image publishing and finishes this screen, so the list is
					// rebuilt the next time it opens.
					intent = new Intent(MyBlogActivity.this, Dynamic_Multipic_Activity.class);
					intent.putExtra("tempindex", 0);//多图发布
					startActivity(intent);
					finish();
					break;
				}
			}
		}
	};

	/**
	 * Formats the time of the last refresh shown in the pull-to-refresh label.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myblog_layout);
		Intent intent = this.getIntent();
		// The "userid" extra must be present, because the owner check below calls equals on it.
		userId = intent.getStringExtra("userid");
		userName = intent.getStringExtra("userName");
		blogId = intent.getStringExtra("blogid");
		entryIndex = intent.getIntExtra("m_index", 0);
		// The post and upload-task databases are opened per logged-in user, not per viewed user.
		loginUserId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");// 获取登陆后userid
		blogDao = BlogTaskDb.getInstance(loginUserId);//动态数据库
		uploadTaskDao = TaskUploadDb.getInstance(loginUserId);//上传任务数据库
		rightButton = (Button) findViewById(R.id.rightButton);//顶部右边发布按钮
		rightButton.setOnClickListener(clickListener);
		findViewById(R.id.rl_leftButton).setOnClickListener(clickListener);
		titleView = (TextView) findViewById(R.id.titleTextView);
		blogRefreshList = (PullToRefreshListView) findViewById(R.id.plv_blog_list);//列表继承
		blogListView = (ListView) blogRefreshList.k();//获取展示列表
		blogRefreshList.a();
		blogRefreshList.a(pullRefreshListener);//添加刷新监听
		blogRefreshList.a(PullToRefreshBase.Mode.BOTH);
		//判断是否是登陆用户过来,处理界面的展示情况
		if(userId.equals(ApplicationBase.loginInfo.getUserid()))//登陆用户
		{
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText("发布");
			titleView.setText("我的动态");
			blogAdapter = new BlogListAdapter(this, blogs, blogEventListener, 1);
			topShowLayout = (LinearLayout) findViewById(R.id.layout_topshow);
			topShowLayout.setVisibility(View.VISIBLE);
		}
		else//非登录用户
		{
			titleView.setText(userName + "的动态");
			rightButton.setVisibility(View.GONE);
			blogAdapter = new BlogListAdapter(this, blogs, blogEventListener, 2);
		}
		blogListView.setAdapter(blogAdapter);
		//给ListView添加点击监听
		blogListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				BlogEntity entity = (BlogEntity) parent.getItemAtPosition(position);
				// Unsent or failed rows ignore item clicks, as they have no server post to show.
				if(entity != null && entity.getIsUploadSuccess() == 0)//是否上传成功
				{
					Intent intent = new Intent(MyBlogActivity.this, Dynamic_Details_Activity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("entity", entity);
					startActivity(intent);
				}
			}
		});

		//动态列表滑动隐藏键盘
		blogListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any scroll-state change closes an open comment bar and hides the keyboard.
				if(dynamicEditLayout != null && dynamicEditLayout.getVisibility() == View.VISIBLE)
				{
					dynamicEditLayout.setVisibility(View.GONE);
					DeviceUtils.hideKeyboardDelayed(MyBlogActivity.this, dynamicEditText);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){}
		});
		blogListView.setCacheColorHint(0);
		blogListView.setDivider(null);

		commentTotalLayout = (RelativeLayout) findViewById(R.id.layout_comment_total);
		dynamicEditLayout = (LinearLayout) findViewById(R.id.layout_dynamic_edit);
		dynamicEditText = (EditText) findViewById(R.id.edit_dynamic);
		sendButton = (Button) findViewById(R.id.tv_dynamic);//评论的发布
		commentHelper = new CommentInputHelper(this, dynamicEditLayout, dynamicEditText, sendButton);
		commentHelper.setListView(blogListView);
		// Runs on every layout pass of the list, and acts only when the computed height differs
		// from the stored one.
		blogRefreshList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			//回调监听
			@Override
			public void onGlobalLayout()
			{
				int sBarHeight = getStatusBarHeight();//状态栏高度
				// keyboardHeight here is the root view height minus the status bar and
				// navigationBarHeight, e.g. 1920 - 60 - 0 = 1860. Layout passes that leave it
				// unchanged are ignored, so commentHelper.scrollToSelection runs only when the value
				// changes.
				int screenHeight = commentTotalLayout.getRootView().getHeight();//屏幕高度,关闭键盘为屏幕高度
				int keyboardHeight = screenHeight - sBarHeight - navigationBarHeight;//计算键盘高度
				if(keyboardHeight != MyBlogActivity.this.keyboardHeight)//键盘高度改变
				{
					MyBlogActivity.this.keyboardHeight = keyboardHeight;
					MyBlogActivity.this.screenHeight = screenHeight;
					// Captured at the same moment as the heights above, so getScreenHeight and
					// getEditHeight return values from one layout pass.
					dynamicEditHeight = dynamicEditLayout.getHeight();
					if(commentHelper != null) commentHelper.scrollToSelection();
				}
			}
		});
		// Pending posts are shown before the first network page arrives.
		loadLocalBlogs();//获取本地图文
		if(audioRecorder == null) audioRecorder = new AudioPlayer();
		// The listener is attached here and again before each play, so playback state always
		// reaches uiHandler.
		audioRecorder.listener = recordListener;
		dynamicReceiver = new DynamicActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telrivio.dynamic.details.action");
		filter.addAction("com.telrivio.seng.blog.gift.action");
		filter.addAction("com.telrivio.update.blog.info.action");
		filter.addAction("com.telrivio.dynamic.shareshow.action");
		filter.addAction("com.telrivio.sendblog.action");
		filter.addAction("com.telrivio.sendblog.success.action");
		filter.addAction("com.telrivio.sendblog.fail.action");
		filter.addAction("com.telrivio.dynamic.newopreate.action");
		// On API 33 and later a runtime receiver must declare whether it is exported; NOT_EXPORTED
		// accepts only this app's broadcasts. Older versions restrict senders with
		// AppBroadcasts.PERMISSION.
		if(Build.VERSION.SDK_INT >= 33)
		{
			registerReceiver(dynamicReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(dynamicReceiver, filter, AppBroadcasts.PERMISSION, null);
		}
		// The spinner stays until the first blog-list result reaches onResult.
		showLoading(0);
		loadBlogs();//加载动态
		if(savedInstanceState != null && weiboShareApi != null) weiboShareApi.a(this.getIntent(), this);
		//微博分享初始化
		if(weiboShareApi == null) weiboShareApi = l.a(this, "YOUR_WEIBO_APP_KEY");
		// The stored Weibo token is loaded here. The auth info is built for shareToWeibo's sign-in
		// path, used when no usable token exists.
		if(weiboAccessToken == null) weiboAccessToken = WeiboTokenStore.loadToken(MyBlogActivity.this);
		if(weiboAuthInfo == null)
			weiboAuthInfo = new com.sina.weibo.sdk.a.a_2(this, "YOUR_WEIBO_APP_KEY", "http://share.example/redirect.php",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		//微博
		if(weiboShareApi != null)
		{
			weiboShareApi.b();
			AppLogs.logWarning("==动态列表=isreg=====true");
		}
		praiseEntryLayout = (RelativeLayout) findViewById(R.id.more_praise);
		praiseRedDot = (TextView) findViewById(R.id.tv_praise_red);
		praiseCountView = (TextView) findViewById(R.id.tv_praise_count);
		commentEntryLayout = (RelativeLayout) findViewById(R.id.rl_more_comment);
		commentRedDot = (TextView) findViewById(R.id.tv_comment_red);
		commentCountView = (TextView) findViewById(R.id.tv_comment_count);

		atMeEntryLayout = (RelativeLayout) findViewById(R.id.rl_more_at_me);
		atMeRedDot = (TextView) findViewById(R.id.tv_at_me_red);
		atMeCountView = (TextView) findViewById(R.id.tv_at_me_count);

		praiseEntryLayout.setOnClickListener(clickListener);
		commentEntryLayout.setOnClickListener(clickListener);
		atMeEntryLayout.setOnClickListener(clickListener);

		// Counters are restored from the keys that saveNotifyCounts writes, suffixed with the
		// viewed userId, with "0" as the default.
		atMeNew = SharedPrefs.getString("myuserinfo_atmenew" + userId, atMeNew);
		atMeCount = SharedPrefs.getString("myuserinfo_atmecount" + userId, atMeCount);
		commentNew = SharedPrefs.getString("myuserinfo_commentnew" + userId, commentNew);
		commentCount = SharedPrefs.getString("myuserinfo_commentcount" + userId, commentCount);
		praiseNew = SharedPrefs.getString("myuserinfo_priasesnew" + userId, praiseNew);
		praiseCount = SharedPrefs.getString("myuserinfo_priasescount" + userId, praiseCount);

		uiHandler.sendEmptyMessage(1);
		uiHandler.sendEmptyMessage(1);
		// The visitor task fetches fresh counters, which onResult merges under visitorTaskId.
		new FetchVisitorCountTask(this, visitorTaskId).execute(new String[]{""});//访客
	}

	/**
	 * 加载动画
	 *
	 * @param index 0显示，其他隐藏
	 */
	private void showLoading(int index)
	{
		// 0 shows the overlay and starts the wait animation, and any other value hides it. Views
		// are looked up lazily, so hiding before the first show does nothing.
		if(index == 0)
		{
			if(loadingLayout == null)
			{
				loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
			}
			loadingLayout.setVisibility(View.VISIBLE);
			if(loadingIcon == null)
			{
				loadingIcon = (ImageView) findViewById(R.id.control_progress_dialog_icon);
			}
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.wait_animation);
			loadingIcon.startAnimation(animation);
		}
		else if(loadingLayout != null)
		{
			loadingLayout.setVisibility(View.GONE);
			if(loadingIcon != null) loadingIcon.clearAnimation();
		}
	}

	/**
	 * 获取状态栏高度
	 */
	public final int getStatusBarHeight()
	{
		// Reads the platform's status_bar_height dimension and returns 0 when that resource is
		// missing.
		int result = 0;
		//获取状态栏高度的资源id
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(resourceId > 0)
		{
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public final int getScreenHeight()
	{
		return this.screenHeight;
	}

	public final int getEditHeight()
	{
		return this.dynamicEditHeight;
	}

	/**
	 * 获取本地图文
	 */
	private void loadLocalBlogs()
	{
		// Each pending post gets its image list rebuilt from its upload tasks, looked up by local
		// id.
		localBlogs = blogDao.loadTaskBlogs(1);
		if(localBlogs != null && localBlogs.size() > 0)
		{
			for(int i = 0; i < localBlogs.size(); i++)
			{
				BlogEntity entity = localBlogs.get(i);
				List<TaskEntity> localImags = uploadTaskDao.loadTasks(entity.getLocalid());
				if(localImags != null && localImags.size() > 0)
				{
					for(int j = 0; j < localImags.size(); j++)
					{
						TaskEntity task = localImags.get(j);
						// Only tasks with filetype 0 become pictures, and the local file path
						// fills both image paths.
						if(task != null && task.getFiletype() == 0)
						{
							// The task flagged as first goes to the head of the list; for example,
							// tasks [b, a(first), c] give pictures [a, b, c].
							if(task.getIsFirstBlog() == 1)
							{
								BlogImageEntity mBlogImageEntity = new BlogImageEntity("", task.getLocalPath(), task.getLocalPath());
								entity.getPictures().add(0, mBlogImageEntity);
							}
							else
							{
								BlogImageEntity mBlogImageEntity = new BlogImageEntity("", task.getLocalPath(), task.getLocalPath());
								entity.getPictures().add(mBlogImageEntity);
							}
						}
					}
				}
			}
			// The pending posts go in at index 0, so they sit above anything already in blogs.
			blogs.addAll(0, localBlogs);
		}
	}

	private void loadBlogs()
	{
		// The parameter order is userId, type filter, sinceId, offset, page size, keyword. The
		// reply arrives in onResult under blogListTaskId.
		new BlogListTask(this).execute(new String[]{userId, blogTypeFilter, sinceId, String.valueOf(pageOffset), String.valueOf(pageSize), blogKeywordFilter});
	}

	/**
	 * 暂停播放声音
	 */
	public final void stopAudio()
	{
		// Stops this player and every other AudioPlayer, and drops audio focus and the wake lock.
		// After onDestroy nulls the player it does nothing.
		if(audioRecorder != null)
		{
			audioRecorder.stop();
			AudioPlayer.stopAll(true);
			AudioFocusHelper.getInstance().stop();
			releaseWakeLock();
		}
	}

	/**
	 * 开始播放声音
	 *
	 * @param entity
	 * @param m_handler
	 */
	public final void loadBlogSound(BlogEntity entity, Handler m_handler)
	{
		// The path comes from a cached download saved in prefs under the post id. Posts not yet
		// uploaded (state other than 0) use their local recording path instead.
		String playPath = SharedPrefs.getDynamicAudioPath(entity.getId());
		if(entity.getIsUploadSuccess() != 0)
		{
			playPath = entity.getSoundPath();
		}
		AppLogs.logWarning("===Down=======playPath==" + playPath);
		if(!StringUtil.isEmpty(playPath))
		{
			Message msg = Message.obtain();
			msg.what = 2023;
			msg.obj = playPath;
			m_handler.sendMessage(msg);
		}
		else
		{
			if(!StringUtil.isEmpty(entity.getSound()))
			{
				// With no path available, the clip is downloaded into audioDir under its base file
				// name and the saved path is cached, so the next tap plays from disk.
				RequestParams requestParams = new RequestParams(entity.getSound());
				HttpHelper.applyRequestParams(requestParams);
				String fileName = MediaManager.getFileBaseName(entity.getSound());
				requestParams.setSaveFilePath(AppDirectories.audioDir + "/" + fileName);
				x.http().get(requestParams, new Callback.CommonCallback<File>(){

					@Override
					public void onCancelled(Callback.CancelledException arg0){}

					@Override
					public void onError(Throwable arg0, boolean arg1)
					{
						HttpHelper.resolveErrorCode(arg0);
					}

					@Override
					public void onFinished(){}

					@Override
					public void onSuccess(File arg0)
					{
						if(arg0 != null)
						{
							String path = arg0.getPath();
							if(StringUtil.isNotEmpty(path))
							{
								SharedPrefs.setDynamicAudioPath(entity.getId(), path);
								Message msg = Message.obtain();
								msg.what = 2023;
								msg.obj = path;
								// The downloaded path goes to uiHandler rather than m_handler; the
								// only shown caller passes uiHandler anyway.
								uiHandler.sendMessage(msg);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * 播放音频文件
	 *
	 * @param fileName 文件名
	 */
	public final void playRecordedAudio(String fileName)
	{
		// Order matters: other players stop, the listener is attached and playback starts, then
		// the focus listener is set, the speaker is switched off, focus is requested and the wake
		// lock is taken. stopAudio undoes the last steps.
		if(audioRecorder != null)
		{
			// 停止其他播放
			AudioPlayer.stopAll(true);
			audioRecorder.listener = recordListener;
			audioRecorder.play(fileName);
			AudioFocusHelper.getInstance().setListener(new AudioFocusHelper.AudioFocusListener(){
				@Override
				public final void onFocusLost()
				{
					MyBlogActivity.setSpeakerOn(false);
				}

				@Override
				public final void onFocusGained()
				{
					if(!NetworkState.getInstance().isConnected())
					{
						MyBlogActivity.setSpeakerOn(true);
					}
					else
					{
						MyBlogActivity.setSpeakerOn(false);
					}
				}
			});
			setSpeakerOn(false);
			AudioFocusHelper.getInstance().requestFocus();// 播放语音
			acquireWakeLock();

		}
	}

	/**
	 * @param tv
	 * @param newCount
	 */
	private static void showRedDot(TextView tv, int newCount)
	{
		// The badge shows the exact count up to 99; for example, 7 shows "7" and 150 shows "99+".
		if(tv != null)
		{
			tv.setVisibility(View.VISIBLE);
			tv.setBackground(ResourceUtil.getDrawable(R.drawable.ms_red_bg1));
			String countText = newCount > 99 ? "99+" : "" + newCount;
			tv.setText(countText);
		}
	}

	/**
	 * 数据改变
	 *
	 * @param item
	 * @param add
	 */
	public static void updateCommentCount(BlogEntity item, boolean add)
	{
		// The count is kept as a string: "4" with add true becomes "5", and with add false becomes
		// "3".
		if(item != null)
		{
			int comments = StringUtil.toInt(item.getComments());
			if(add) comments++;
			else comments--;
			item.setComments(String.valueOf(comments));
		}
	}

	/**
	 * 微博分享
	 *
	 * @param index
	 */
	public final void shareToWeibo(final int index)//微博
	{
		// The index is only logged. Without a usable token the SSO flow starts, and
		// WeiboAuthListener calls this method again after saving a token.
		AppLogs.logWarning("=_weibo=index===" + index + "  mWeiboShareAPI==" + weiboShareApi);
		// 检查微博客户端环境是否正常，如果未安装微博，跳转到帮助页面
		if(weiboShareApi != null)
		{
			if(weiboShareApi.a())
			{
				if(weiboAccessToken == null)
				{
					weiboAccessToken = WeiboTokenStore.loadToken(this);
				}
				AppLogs.logWarning("=_weibo=index===" + index + "  mAccessToken==" + (weiboAccessToken != null));
				if(weiboAccessToken != null && weiboAccessToken.a())
				{
					AppLogs.logWarning("=我的动态=Weibo==m_sharebody==" + shareEntity + "  mWeiboShareAPI==" + weiboShareApi);
					if(shareEntity != null && weiboShareApi != null)
					{
						try
						{
							// Runs on a worker thread, because buildWeiboImage opens a network
							// stream and Android rejects network I/O on the main thread.
							new Thread(){
								@Override
								public final void run()
								{
									// The default promo text is used only when the share payload
									// has no body. Otherwise the text is body + url + the type
									// prefix + "sina_weibo", which tags the link's source.
									String body = "[花心][花心]快快快~从未见过的即时语音社交APP-声遇，点击传送门，感受不一样的超快感[阴险]>>";
									if(!StringUtil.isEmpty(shareEntity.getBody()))
									{
										body = shareEntity.getBody() + shareEntity.getUrl() + BlogShareView.typeQueryPrefix + "sina_weibo";
									}
									a_2 weiboMessage = new a_2();
									weiboMessage.a = BlogShareView.createTextObject(body);
									shareEntity.getImgurl();
									weiboMessage.b = buildWeiboImage();
									// 用transaction唯一标识一个请求
									h request = new h();
									request.a = String.valueOf(System.currentTimeMillis());
									request.b = weiboMessage;
									boolean isQe = weiboShareApi.a(MyBlogActivity.this, request);
									AppLogs.logWarning("=我的动态==isQe=====" + isQe);
								}
							}.start();
						}
						catch(Exception e)
						{

						}
					}
				}
				else
				{
					weiboSsoHandler = new com.sina.weibo.sdk.a.a.a_2(this, weiboAuthInfo);
					weiboSsoHandler.a(new WeiboAuthListener());
				}
			}
			else
			{
				Intent intent = new Intent(this, SetHelpActivity.class);
				intent.putExtra("helpName", "weibo");
				startActivity(intent);
			}
		}
	}

	/**
	 * @return
	 */
	public final ImageObject buildWeiboImage()
	{
		// Blocking: the image is downloaded from the share image URL, and any failure falls back
		// to the bundled logo, as does an empty URL. The image object is returned even if decoding
		// gave no bitmap.
		ImageObject imageObject = new ImageObject();
		try
		{
			Bitmap mbit = null;
			if(StringUtil.isNotEmpty(shareEntity.getImgurl()))
			{
				try
				{
					URL mURL = new URL(shareEntity.getImgurl());
					InputStream mInputStream = mURL.openStream();
					try
					{
						mbit = BitmapFactory.decodeStream(mInputStream);
					}
					finally
					{
						mInputStream.close();
					}
				}
				catch(Exception e)
				{
					mbit = BitmapFactory.decodeResource(ApplicationBase.instance.getResources(), R.drawable.lp_about_logo_icon);
				}
				if(mbit != null) imageObject.setImageObject(mbit);
			}
			else
			{
				mbit = BitmapFactory.decodeResource(ApplicationBase.instance.getResources(), R.drawable.lp_about_logo_icon);
				if(mbit != null) imageObject.setImageObject(mbit);
			}
		}
		catch(Exception e)
		{

		}
		return imageObject;
	}

	/**
	 * @param circlePosition 父条目游标
	 * @param replayType     是否是回复
	 * @param user           评论的用户
	 * @param replyUser      被回复的用户
	 * @param idString
	 * @param time
	 */
	public final void addComment(int circlePosition, int replayType, UserInfo user, UserInfo replyUser, String idString, String time)
	{
		// The comment text is read before clearInput runs at the end, since the input still holds
		// what was submitted.
		CommentsInfo item = null;
		String m_content = "";
		if(commentHelper != null) m_content = commentHelper.getInputText();
		// Type 0 is a plain comment. Type 1 also records the replied-to user's id and nickname.
		if(replayType == 0)//评论
		{
			item = new CommentsInfo();
			item.setContent(m_content);
			item.setUserid(user.getUserid());
			item.setNickname(user.getNickname());
			item.setDateline(time);
			item.setId(idString);
		}
		else if(replayType == 1)//回复
		{
			item = new CommentsInfo();
			item.setContent(m_content);
			item.setUserid(user.getUserid());
			item.setReplyto_userid(replyUser.getUserid());
			item.setNickname(user.getNickname());
			item.setReplyto_nickname(replyUser.getNickname());
			item.setDateline(time);
			item.setId(idString);
		}
		if(blogs.get(circlePosition) != null && blogs.get(circlePosition).getComment_list() != null)
		{
			// New comments go to the head, so the newest shows first.
			blogs.get(circlePosition).getComment_list().add(0, item);
		}//评论－列表数据修改
		if(blogAdapter != null)
		{
			blogAdapter.notifyDataSetChanged();
		}
		if(commentHelper != null) commentHelper.clearInput();
	}

	/**
	 * 删除评论
	 *
	 * @param blogId
	 * @param cId
	 */
	public final void removeComment(String blogId, String cId)
	{
		// Only the first post with a matching id is touched. Its count drops by one even when the
		// comment id is not found in its loaded comment list.
		for(int i = 0; i < blogs.size(); i++)
		{
			BlogEntity entity = blogs.get(i);
			if(entity != null)
			{
				if(entity.getId() != null && entity.getId().equals(blogId))
				{
					List<CommentsInfo> comments = entity.getComment_list();
					if(comments != null && comments.size() > 0)
					{
						for(int j = 0; j < comments.size(); j++)
						{
							if(cId.equals(comments.get(j).id))
							{
								blogs.get(i).getComment_list().remove(j);
								break;
							}
						}
					}
					updateCommentCount(entity, false);
					if(blogAdapter != null) blogAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/**
	 * 更新数据评论
	 *
	 * @param item
	 */
	public final void addCommentToBlog(CommentsInfo item)
	{
		// The comment goes to the head of the first post whose id matches the comment's blog_id,
		// and that post's count rises by one.
		for(int i = 0; i < blogs.size(); i++)
		{
			BlogEntity entity = blogs.get(i);
			if(entity != null)
			{
				if(entity.getId() != null && entity.getId().equals(item.getBlog_id()))
				{
					blogs.get(i).getComment_list().add(0, item);
					updateCommentCount(entity, true);
					if(blogAdapter != null) blogAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	public void onClick(View arg0)
	{
		switch(arg0.getId())
		{
			case R.id.leftButton:
				finish();
				break;
		}
	}

	@Override
	public final void onResult(int taskId, Map<String, Object> result)
	{
		if(taskId == blogListTaskId)//动态列表
		{
			String listStr = (String) result.get("resultStr");
			// The spinner is hidden for every list result, empty or not.
			showLoading(1);
			if(!StringUtil.isEmpty(listStr))
			{
				List<BlogEntity> tempList = new BlogJsonParser().parseBlogs(listStr);
				// An empty first page leaves the rows already shown, though the raw JSON is still
				// cached under "blogList". A non-empty one rebuilds the list as pending posts
				// followed by server posts.
				if(pageOffset == 0)//第一页
				{
					if(tempList != null)
					{
						if(tempList.size() > 0)
						{
							blogs.clear();
							blogs.addAll(localBlogs);
							blogs.addAll(tempList);
							blogRefreshList.a(PullToRefreshBase.Mode.BOTH);
							// For example, 20 rows on page one set the offset to 20, and a later
							// page of 15 rows moves it to 40.
							pageOffset += pageSize;
						}
						SharedPrefs.setString("blogList", listStr);
					}
				}
				else
				{
					if(tempList != null && tempList.size() > 0)
					{
						blogs.addAll(tempList);
						pageOffset += pageSize;
					}
				}
				blogAdapter.notifyDataSetChanged();
				PullToRefreshListView.b = 2;
			}
			else
			{
				PullToRefreshListView.b = 1;
			}
			if(blogRefreshList.j() == PullToRefreshBase.Mode.PULL_FROM_END)//上拉刷新
			{
				blogRefreshList.q();
			}
			else
			{
				blogRefreshList.postDelayed(new Runnable(){

					@Override
					public final void run()
					{
						blogRefreshList.q();
					}
				}, 1200);
			}
			long updateTime = System.currentTimeMillis();
			String label = updateTime == 0 ? "" : dateFormat.format(new Date(updateTime));//下拉刷新后的label更新成新的时间
			blogRefreshList.i().a(label);
			if(blogRefreshList != null) blogRefreshList.a(PullToRefreshBase.Mode.BOTH);
		}
		else if(taskId == 1)//删除任务
		{
			try
			{
				blogs.remove(pendingDeleteBlog);
				blogAdapter.notifyDataSetChanged();
				AppBroadcasts.sendFansFocusOperate(3, 2, pendingDeleteBlog.getId());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(taskId == visitorTaskId)//访客任务
		{
			String visitorStr = (String) result.get("visitorNum");
			if(!StringUtil.isEmpty(visitorStr))
			{
				JSONObject mJsonObject = JsonUtil.parse(visitorStr);
				int errno = JsonUtil.getInt(mJsonObject, "errno", -1);
				// Expects errno plus a data string whose "priases", "comment" and "my" objects
				// each hold a "count" and a "new" value.
				String visitorData = JsonUtil.getString(mJsonObject, "data");
				if(errno == 0)//成功
				{
					//数据
					JSONObject dataJsonObject = JsonUtil.parse(visitorData);
					JSONObject mPrasiesrDetic = JsonUtil.parse(JsonUtil.getString(dataJsonObject, "priases"));//赞
					String praiseNewStr = null;
					if(mPrasiesrDetic != null)
					{
						// Totals replace the stored values outright, while the new counts below
						// are added to them.
						praiseCount = mPrasiesrDetic.optString("count");//赞
						praiseNewStr = mPrasiesrDetic.optString("new");
					}
					JSONObject mCommentDetic = JsonUtil.parse(JsonUtil.getString(dataJsonObject, "comment"));//评论总数
					String commentNewStr = null;
					if(mCommentDetic != null)
					{
						commentCount = mCommentDetic.optString("count");
						commentNewStr = mCommentDetic.optString("new");
					}

					JSONObject mMyCountDetic = JsonUtil.parse(JsonUtil.getString(dataJsonObject, "my")); //总@
					String atMyNewStr = null;
					if(mMyCountDetic != null)
					{
						atMeCount = mMyCountDetic.optString("count");
						atMyNewStr = mMyCountDetic.optString("new");
					}
					if(StringUtil.isNotEmpty(praiseNewStr))
					{
						// The server's new count is added to the persisted one; for example,
						// stored "3" plus server "2" gives "5".
						int oldPriaseNum = StringUtil.toInt(SharedPrefs.getString("myuserinfo_priasesnew" + userId, praiseNew));
						int result1 = StringUtil.toInt(praiseNewStr) + oldPriaseNum;
						this.praiseNew = String.valueOf(result1);
					}
					if(StringUtil.isNotEmpty(commentNewStr))
					{
						int oldCommentNum = StringUtil.toInt(SharedPrefs.getString("myuserinfo_commentnew" + userId, commentNew));//累加
						commentNew = String.valueOf(oldCommentNum + StringUtil.toInt(commentNewStr));
					}
					if(StringUtil.isNotEmpty(atMyNewStr))//总@
					{
						int oldatMyCount = StringUtil.toInt(SharedPrefs.getString("myuserinfo_atmenew" + userId, this.atMeNew));//累加
						this.atMeNew = String.valueOf(oldatMyCount + StringUtil.toInt(atMyNewStr));
					}
					uiHandler.sendEmptyMessage(1);
					// Carries no event_tag, so this activity's own receiver reads -1 and matches
					// no case.
					Intent intent = new Intent("com.telrivio.dynamic.details.action");
					sendBroadcast(intent);
					saveNotifyCounts();
				}
			}
		}
	}

	/**
	 * 保存主页新增数
	 */
	private void saveNotifyCounts()
	{
		// The keys must match the ones read in onCreate, including the "priases" spelling, or the
		// counters reset to "0" on the next open.
		SharedPrefs.setString("myuserinfo_atmenew" + userId, atMeNew);
		SharedPrefs.setString("myuserinfo_atmecount" + userId, atMeCount);
		SharedPrefs.setString("myuserinfo_commentnew" + userId, commentNew);
		SharedPrefs.setString("myuserinfo_commentcount" + userId, commentCount);
		SharedPrefs.setString("myuserinfo_priasesnew" + userId, praiseNew);
		SharedPrefs.setString("myuserinfo_priasescount" + userId, praiseCount);
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver, cancels in-flight requests, clears the pending share id, then
		// stops audio and releases audio focus and the wake lock.
		super.onDestroy();
		if(dynamicReceiver != null) unregisterReceiver(dynamicReceiver);
		dynamicReceiver = null;
		if(commentRequest != null){commentRequest.cancel();commentRequest = null;}
		if(blogDetailRequest != null){blogDetailRequest.cancel();blogDetailRequest = null;}
		SharedPrefs.setString("share_blogid", "");
		stopAudio();//暂停播放
		if(audioRecorder != null)audioRecorder = null;
		AudioFocusHelper.getInstance().stop();
		AudioFocusHelper.getInstance().setListener(null);
		releaseWakeLock();
	}

	//分享回调
	@Override
	public final void a(com.sina.weibo.sdk.api.share.c baseResp)
	{
		AppLogs.logWarning("===我的动态列表==分享之后=baseResp.errCode=======" + baseResp.b);
		switch(baseResp.b)
		{
			// On a response value of 0 the share is reported and the screen closes. Other values
			// are only logged.
			case 0:
				ShareHelper.reportShare("sina_weibo");
				finish();
				break;
			default:
				break;
		}
	}

	final class WeiboAuthListener implements com.sina.weibo.sdk.a.c
	{
		@Override
		public final void a(Bundle values)
		{
			// The token is built from the returned bundle. If its check passes, it is saved and
			// the share is retried with index 1; otherwise nothing more happens.
			weiboAccessToken = com.sina.weibo.sdk.a.b.a(values);
			AppLogs.logWarning("=AuthListener=index===" + String.valueOf(weiboAccessToken != null));
			if(weiboAccessToken.a())
			{
				WeiboTokenStore.saveToken(MyBlogActivity.this, weiboAccessToken);
				shareToWeibo(1);
			}
		}

		@Override
		public final void a(){}

		@Override
		public final void a(WeiboException arg0){}
	}

	private final class DynamicActionReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			int eventTag = intent.getIntExtra("event_tag", -1);
			if("com.telrivio.dynamic.details.action".equals(action))
			{
				// Event tag 2 adds a comment to its post and 3 removes one by post id and comment
				// id. Tag 1 reads its extra but changes nothing.
				switch(eventTag)
				{
					case 1:
						String dyncounts = intent.getStringExtra("dynamic_nums");
						if(StringUtil.isNotEmpty(dyncounts))
						{

						}
						break;
					case 2://增加评论
						CommentsInfo item = (CommentsInfo) intent.getSerializableExtra("blog_info");
						if(item != null) addCommentToBlog(item);
						break;
					case 3://删除评论
						CommentsInfo commentInfo = (CommentsInfo) intent.getSerializableExtra("blog_info");
						if(commentInfo != null)
						{
							removeComment(commentInfo.getBlog_id(), commentInfo.getId());
						}
						break;
				}
			}
			else if(intent.getAction().equals("com.telrivio.seng.blog.gift.action"))//更新动态送礼
			{
				// Refetches the row last praised, bypassing the cache, and replaces it at the
				// stored position with the whole reply parsed as a BlogEntity.
				if(currentCommentPos != -1 && selectedBlog != null)
				{
					final int index = currentCommentPos;
					RequestParams giftParams = new RequestParams("http://blog.example/blog_detail.php");
					HttpHelper.applyRequestParams(giftParams);
					giftParams.addBodyParameter("blog_id", selectedBlog.getId());
					giftParams.setCacheMaxAge(0L);
					blogDetailRequest = x.http().get(giftParams, new Callback.CommonCallback<String>(){
						@Override
						public final void onSuccess(String result)
						{
							if(StringUtil.isNotEmpty(result))
							{
								JSONObject jobject = JsonUtil.parse(result);
								if(jobject != null && jobject.optInt("errno") == 0)
								{
									if(result != null)
									{
										Type mType = new com.google.gson.reflect.TypeToken<BlogEntity>(){}.getType();
										BlogEntity entity1 = (BlogEntity) GsonHolder.gson.fromJson(result, mType);
										if(entity1 != null)
										{
											blogs.set(index, entity1);
											blogAdapter.notifyDataSetChanged();
										}
									}
								}
							}
						}

						@Override
						public final void onError(Throwable ex, boolean isOnCallback)
						{
							HttpHelper.resolveErrorCode(ex);
						}

						@Override
						public final void onCancelled(Callback.CancelledException cex){}

						@Override
						public final void onFinished(){}
					});
				}
			}
			else if(intent.getAction().equals("com.telrivio.sendblog.action"))//发送动态
			{
				// Builds a placeholder row from the new post's upload tasks, with the task id as
				// both id and local id and the state set to 1 (uploading). It is not added to
				// localBlogs.
				String taskId = intent.getStringExtra("blogid");
				AppLogs.logWarning("=====新发布taskId=====" + taskId);
				if(StringUtil.isNotEmpty(taskId))
				{
					List<TaskEntity> listImgs = uploadTaskDao.loadTasks(taskId);
					if(listImgs != null && listImgs.size() > 0)
					{
						BlogEntity blogEntity = new BlogEntity();
						for(int i = 0; i < listImgs.size(); i++)
						{
							TaskEntity task = listImgs.get(i);
							// Unlike loadLocalBlogs, every task becomes a picture here whatever
							// its filetype, with the first-flagged one placed at the head.
							if(task.getIsFirstBlog() == 1)
							{
								BlogImageEntity mBlogImageEntity = new BlogImageEntity("", task.getLocalPath(), task.getLocalPath());
								blogEntity.getPictures().add(0, mBlogImageEntity);
							}
							else
							{
								BlogImageEntity mBlogImageEntity = new BlogImageEntity("", task.getLocalPath(), task.getLocalPath());
								blogEntity.getPictures().add(mBlogImageEntity);
							}
						}
						blogEntity.setId(taskId);//赋值等于本地id
						blogEntity.setLocalid(taskId);
						blogEntity.setIsUploadSuccess(1);//是否传成功
						// Author fields come from the current user and the counters start at "0",
						// so the row can be drawn before the server answers.
						blogEntity.setUserid(ApplicationBase.userInfo.getUserid());
						blogEntity.setAge(ApplicationBase.userInfo.getAge());
						blogEntity.setAvatar(ApplicationBase.userInfo.getAvatar());
						blogEntity.setNickname(ApplicationBase.userInfo.getNickname());
						blogEntity.setAvatar_verify(ApplicationBase.userInfo.getAvatar_verify());
						blogEntity.setVip_level(ApplicationBase.userInfo.getVip_level());
						blogEntity.setGender(ApplicationBase.userInfo.getGender());
						blogEntity.setGifts("0");
						blogEntity.setComments("0");
						blogEntity.setHot("0");
						blogEntity.setMember_list(null);
						if(blogs != null) blogs.add(0, blogEntity);
					}
					if(blogAdapter != null)
					{
						blogAdapter.notifyDataSetChanged();
					}
				}
			}
			else if(intent.getAction().equals("com.telrivio.sendblog.fail.action"))//上传跟新数据－上传失败
			{
				// The matching pending row gets state 2, which the row-tap handlers treat as not
				// openable.
				String taskId = intent.getStringExtra("blogid");
				AppLogs.logWarning("===我动态列表==失败taskId=====" + taskId);
				if(StringUtil.isNotEmpty(taskId) && blogs != null)
				{
					for(int i = 0; i < blogs.size(); i++)
					{
						BlogEntity entity = blogs.get(i);
						AppLogs.logWarning("===我动态列表==失败 entity.getLocalid()=====" + entity.getLocalid());
						if(entity != null && StringUtil.isNotEmpty(entity.getLocalid()) && entity.getLocalid().equals(taskId))
						{
							entity.setIsUploadSuccess(2);
							blogs.set(i, entity);
							if(blogAdapter != null) blogAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
			else if(intent.getAction().equals("com.telrivio.sendblog.success.action"))//上传跟新数据－上传成功
			{
				// This action uses the "taskId" extra, whereas send and fail use "blogid". The
				// server entity replaces the placeholder in blogs and leaves localBlogs, so later
				// first-page refreshes do not insert it again.
				String taskId = intent.getStringExtra("taskId");
				AppLogs.logWarning("====成功动态本地id====" + taskId);
				if(StringUtil.isNotEmpty(taskId))
				{
					BlogEntity item = (BlogEntity) intent.getSerializableExtra("blogEntity");
					if(item != null)
					{
						int size = blogs.size();
						for(int i = 0; i < size; i++)
						{
							BlogEntity entity = blogs.get(i);
							if(entity != null && taskId.equals(entity.getLocalid()))
							{
								blogs.set(i, item);
								break;
							}
						}
						for(int i = 0; i < localBlogs.size(); i++)
						{
							if(localBlogs.get(i).getLocalid().equals(taskId))
							{
								localBlogs.remove(localBlogs.get(i));
								break;
							}
						}
						if(blogAdapter != null) blogAdapter.notifyDataSetChanged();

						// sharetotal holds digits for the targets: 1 is WeChat timeline, 2 is
						// Qzone and 3 is Weibo. Each broadcast handles the first match in that
						// order and removes its digit; for example, "13" shares to WeChat and
						// leaves "3" for the next shareshow broadcast.
						shareType = item.getSharetotal();
						shareEntity = item.getShare();
						SharedPrefs.setString("share_blogid", StringUtil.isEmpty(item.getId()) ? "" : item.getId());
						AppLogs.logWarning("====m_share_type====" + shareType);
						if(StringUtil.isNotEmpty(shareType) && shareEntity != null)
						{
							if(shareEntity != null)
							{
								if(shareType.indexOf("1") >= 0)//微信朋友圈
								{
									shareType = shareType.replace("1", "");//过滤掉
									String shareURL = shareEntity.getUrl() + BlogShareView.typeQueryPrefix + "wx_pyq";
									String content = StringUtil.isEmpty(shareEntity.getBody()) ? "" : shareEntity.getBody();
									ShareHelper.shareImageUrlToWeChatTimeline(MyBlogActivity.this, shareEntity.getImgurl(), shareURL, content, content,
											StringUtil.isEmpty(shareEntity.getTitle()) ? "如此之快你敢试吗？" : shareEntity.getTitle(),
											StringUtil.isEmpty(shareEntity.getTitle()) ? "如此之快你敢试吗？" : shareEntity.getTitle(),
											StringUtil.isEmpty(shareEntity.getAppid()) ? AppConstants.wxAppId : shareEntity.getAppid());
								}
								else if(shareType.indexOf("2") >= 0)//qzone分享
								{
									shareType = shareType.replace("2", "");
									if(!StringUtil.isEmpty(shareEntity.getUrl()))
									{
										ShareHelper.shareToQzone2(MyBlogActivity.this, shareEntity.getUrl() + BlogShareView.typeQueryPrefix + "qzone",
												shareEntity.getImgurl(), shareEntity.getBody(), shareEntity.getTitle());
									}
								}
								else if(shareType.indexOf("3") >= 0)//微博分享
								{
									shareType = shareType.replace("3", "");
									ShareEntity entity = shareEntity;
									shareToWeibo(0);
								}
							}
						}
						else
						{
							// With nothing to share, the pending share id is cleared.
							SharedPrefs.setString("share_blogid", "");
						}
					}
				}
			}
			else if(intent.getAction().equals("com.telrivio.dynamic.shareshow.action"))//分享展示
			{
				AppLogs.logWarning("====m_share_type====" + shareType);
				if(StringUtil.isNotEmpty(shareType) && shareEntity != null)
				{
					if(shareEntity != null)
					{
						if(shareType.indexOf("1") >= 0)//微信朋友圈
						{
							shareType = shareType.replace("1", "");//过滤掉
							String shareURL = shareEntity.getUrl() + BlogShareView.typeQueryPrefix + "wx_pyq";
							String content = StringUtil.isEmpty(shareEntity.getBody()) ? "" : shareEntity.getBody();
							ShareHelper.shareImageUrlToWeChatTimeline(MyBlogActivity.this, shareEntity.getImgurl(), shareURL, content, content,
									StringUtil.isEmpty(shareEntity.getTitle()) ? "如此之快你敢试吗？" : shareEntity.getTitle(),
									StringUtil.isEmpty(shareEntity.getTitle()) ? "如此之快你敢试吗？" : shareEntity.getTitle(),
									StringUtil.isEmpty(shareEntity.getAppid()) ? AppConstants.wxAppId : shareEntity.getAppid());
						}
						else if(shareType.indexOf("2") >= 0)//qzone分享
						{
							shareType = shareType.replace("2", "");
							if(!StringUtil.isEmpty(shareEntity.getUrl()))
							{
								ShareHelper.shareToQzone2(MyBlogActivity.this, shareEntity.getUrl() + BlogShareView.typeQueryPrefix + "qzone",
										shareEntity.getImgurl(), shareEntity.getBody(), shareEntity.getTitle());
							}
						}
						else if(shareType.indexOf("3") >= 0)//微博分享
						{
							shareType = shareType.replace("3", "");
							ShareEntity entity = shareEntity;
							shareToWeibo(0);
						}
					}
				}
				else
				{
					SharedPrefs.setString("share_blogid", "");
				}
			}
			else if(intent.getAction().equals("com.telrivio.update.blog.info.action"))//动态更新
			{
				if(blogAdapter != null)
				{
					blogAdapter.notifyDataSetChanged();
				}
			}
			else if("com.telrivio.dynamic.newopreate.action".equals(intent.getAction()))
			{
				// Event tag 103 bumps the share count of the first post whose id matches
				// share_blog_id.
				if(eventTag == 103)
				{
					String blogid = intent.getStringExtra("share_blog_id");
					AppLogs.logWarning("==blogid===" + blogid);
					if(StringUtil.isNotEmpty(blogid) && blogs != null)
					{
						int size = blogs.size();
						if(size > 0)
						{
							for(int i = 0; i < size; i++)
							{
								BlogEntity entity = blogs.get(i);
								if(entity != null && entity.getId() != null && entity.getId().equals(blogid))
								{
									AppLogs.logWarning("==getShares===" + entity.getShares());
									entity.setShares(StringUtil.increment(entity.getShares()));
									if(blogAdapter != null) blogAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}
				else
				{
					// Index 2, 3 or 4 bumps both the new and the total counter for praise, comment
					// or @ and redraws it. Every other index skips that and still runs the two
					// lines after it.
					int index = intent.getIntExtra("index", 0);//赞、评论、@
					if(index == 2)//赞
					{
						praiseNew = StringUtil.increment(praiseNew);
						praiseCount = StringUtil.increment(praiseCount);
						uiHandler.sendEmptyMessage(2);
					}
					else if(index == 3)//评论
					{
						commentNew = StringUtil.increment(commentNew);
						commentCount = StringUtil.increment(commentCount);
						uiHandler.sendEmptyMessage(3);
					}
					else if(index == 4)//@
					{
						atMeNew = StringUtil.increment(atMeNew);
						atMeCount = StringUtil.increment(atMeCount);
						uiHandler.sendEmptyMessage(4);
					}
					new RedDotStore().setMoreSetMess(false);
					AppBroadcasts.sendShowMorePoint();
				}
			}
		}
	}

}
