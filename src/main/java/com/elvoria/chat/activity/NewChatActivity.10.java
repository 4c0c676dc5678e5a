package com.elvoria.chat.activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.elvoria.chat.activity.callback.ChatAdapterListener;
import com.elvoria.chat.activity.callback.ChatFooterListener;
import com.elvoria.chat.activity.callback.ChatListActionListener;
import com.elvoria.chat.adapter.ChatMessageAdapter;
import com.elvoria.chat.asynctask.AnswerFetchTask;
import com.elvoria.chat.dao.CallRecordDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.dao.GiftParser;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.Gift;
import com.elvoria.chat.view.ChatInputView;
import com.elvoria.common.activity.AlertDialogActivity;
import com.elvoria.common.constants.UserConstants;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.control.config.ActivityNavigator;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.entity.QuestionMessageEntity;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.model.net.RequestFactory;
import com.elvoria.more.view.PhotosActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.UserReceivePrivateImage;
import com.elvoria.nearby.entity.UserReceiveVideo;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.user.model.UserInfo;
import com.elvoria.user.model.UserPhotos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sjb.audio.AudioPlayer;
import com.dorrerel.tools.SharePreferenceHelp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewChatActivity extends ChatBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		CompoundButton.OnCheckedChangeListener,
		ChatAdapterListener.ChatInputCallback,
		ChatListActionListener.ChatActionCallback,
		ChatFooterListener.ChatFooterItemListener,
		ChatInputView.ChatViewCallback, ActionListener, TaskCallback {
	public static int screenWidth = 0;
	public ChatMessageAdapter chatAdapter;
	public String targetUserId = "";
	private String pendingText = "";
	public boolean isLoading2 = false;
	private UserInfo userInfo = null;
	private AudioPlayer audioPlayer = new AudioPlayer();
	ChatMessageDao messageDao;
	public static String callingUserId = "";
	boolean contentShown = false;
	public static int callTimeoutCount = 0;
	private int allowCall = 0;

	private CallRecordDao callRightDao;

	/**
	 * Used for the private-image load. The default header shows while loading and on failure.
	 */
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header) // 设置图片在下载期间显示的图片
			.showImageOnFail(R.drawable.ms_common_def_header) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.imageScaleType(ImageScaleType.EXACTLY).build();
	public static String flowerAnimMsgId = "";
	public static boolean flowerAnimating = false;

	/**
	 * Deletes a viewed private message after a countdown. It uses only ApplicationBase.instance,
	 * never the activity, so it keeps working after the screen closes. With countdown 10 it sends
	 * ten list-refresh broadcasts about one second apart, then marks the message state 6 and
	 * broadcasts the fire action.
	 */
	public final class FireMessageThread extends Thread {
		private String msgId = "";
		public int countdown = 10;

		public FireMessageThread(String msgId) {
			this.msgId = msgId;
		}

		@Override
		public final void run() {
			try {
				while (countdown > 0) {
					Thread.sleep(1000);
					--countdown;
					ApplicationBase.instance.sendBroadcast(new Intent(
							"com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
				}
			} catch (InterruptedException e) {
				// an interrupted countdown fires the message right away
			}

			ChatMessageDao
					.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance)
							.getStringValue("userid"))
					.updateState(msgId, 6);
			Intent intent = new Intent("com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
			intent.putExtra("msgId", msgId);
			ApplicationBase.instance.sendBroadcast(intent);

			// Dropping the entry lets a later load of the same msgId start a new countdown,
			// because the check before starting one looks for a missing entry.
			pendingFireThreads.remove(msgId);
		}
	}

	public static Object stateLock = new Object();
	public static String currentMsgId = "";

	@Override
	public final void handleAction(int actionID, Map data) {
		// 方法回调
		if (actionID == 1) {
			LinearLayout LL1 = (LinearLayout) data.get("linearlayout");
			final ChatMessage item = (ChatMessage) data.get("item");
			// Only rows other than image, video and text are scrolled.
			if (item.getCommType() != 1
					&& item.getCommType() != 10
					&& item.getCommType() != 7) {
				int top = callTimeoutCount;
				// Bottom is the row's vertical midpoint. For a row spanning 100 to 300 it is 200.
				// The list is scrolled by Bottom minus callTimeoutCount over 300 ms, 30 ms after
				// the tap. Nothing moves when callTimeoutCount already equals the midpoint.
				int Bottom = LL1.getTop() + (LL1.getBottom() - LL1.getTop())
						/ 2;
				int Height = LL1.getBottom() - LL1.getHeight() / 2;
				if (top != Height) {
					chatListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							chatListView.smoothScrollBy(Bottom - top, 300);
						}
					}, 30);

				}

			}
			if (item.getCommType() == 1) {
				if (StringUtil.isEmpty(item.getBody())
						&& StringUtil.isEmpty(item.getLocalFileName())) {
					return;
				}
				String body = "";
				UserPhotos userPhotos = new UserPhotos();
				ArrayList<DragUserAlbumInfo> AlbumInfoList = new ArrayList<DragUserAlbumInfo>();
				DragUserAlbumInfo userAlbumInfo = null;
				int j = 0;
				int curretPage = -1;
				// Builds the gallery from every image message (comm type 1). j counts images only,
				// so curretPage is an index into the gallery, while m_ord keeps the chat-list
				// index. For [text, image, text, image(tapped)], curretPage is 1 and m_ord is 3.
				// curretPage stays -1 when either msgID is null.
				for (int i = 0; i < chatAdapter.getMessages().size(); i++) {
					if (chatAdapter.getMessages().get(i).getCommType() == 1) {
						if (item.getMsgID() != null
								&& chatAdapter.getMessages().get(i).getMsgID() != null) {
							if (item.getMsgID().equals(
									chatAdapter.getMessages().get(i).getMsgID())) {
								curretPage = j;
							}
						}
						userAlbumInfo = new DragUserAlbumInfo();
						if (StringUtil.isEmpty(chatAdapter.getMessages().get(i)
								.getLocalFileName())) {
							body = RequestFactory
									.buildMessageUrl(chatAdapter.getMessages().get(i)
											.getBody());
						} else {
							// A local file wins over the server copy. The path is appended to the
							// "file:/" prefix.
							body = "file:/"
									+ chatAdapter.getMessages().get(i)
											.getLocalFileName();
						}
						userAlbumInfo.m_icoNetWorkUrl = body;
						userAlbumInfo.m_id = 0;
						userAlbumInfo.m_imageNetWorkUrl = body;
						userAlbumInfo.m_myPraiseCount = 0;
						userAlbumInfo.m_myTreadCount = 0;
						userAlbumInfo.m_ord = i;
						userAlbumInfo.m_praiseCount = 0;
						userAlbumInfo.status = "1";
						AlbumInfoList.add(userAlbumInfo);
						j++;
					}
				}
				userPhotos.setAlbumInfos(AlbumInfoList);
				Intent intent = new Intent(NewChatActivity.this,
						PhotosActivity.class);
				intent.putExtra("userPhotos", userPhotos);
				intent.putExtra("userid", targetUserId);
				intent.putExtra("userNickname", userInfo.getNickname());
				intent.putExtra("curretPage", curretPage);
				intent.putExtra("isFromHead", false);
				intent.putExtra("isFromPhotos", false);
				intent.putExtra("fromMessageList", true);
				startActivity(intent);

			} else if (item.getCommType() == 10) {

				UserReceiveVideo userReceiveVideo = null;
				if (userInfo == null) {
					userReceiveVideo = null;
				} else {
					userReceiveVideo = userInfo.getReceive_video();
				}

				// Only received videos are gated. A null userInfo or status "0" goes straight to
				// playback. "502" opens the dialog; any other status shows the hint.
				if (item.getMsgSendType().equals("receiver")
						&& userReceiveVideo != null
						&& !userReceiveVideo.getStatus().equals("0")) {

					if (userReceiveVideo.getStatus().equals("502")) {
						Intent intent2 = new Intent(NewChatActivity.this,
								AlertDialogActivity.class);
						intent2.putExtra("from", "newChat_buyvip");
						intent2.putExtra("title", "温馨提示");
						intent2.putExtra("content", userReceiveVideo
								.getContent());
						intent2.putExtra("ok_text", "知道了");
						intent2.putExtra("cancel_text", "取消");
						startActivity(intent2);
					} else {
						// contentShown keeps the hint from repeating on quick taps. resetTipShown
						// is scheduled 1500 ms later.
						if (contentShown == false) {
							showHint(userReceiveVideo.getContent());
							contentShown = true;
							chatListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									NewChatActivity.resetTipShown(NewChatActivity.this);
								}
							}, 1500);
						}
					}

				} else {
					String url = "";
					// Videos from the peer play from the server URL; own videos play from the
					// local file name.
					if (item.getFromUserid().equals(targetUserId)) {
						url = RequestFactory
								.buildMessageUrl(item.getBody());
						ActivityNavigator.openVideo(NewChatActivity.this,
								url, item.getMsgID());
					} else {
						url = item.getLocalFileName();
						ActivityNavigator.openVideo(NewChatActivity.this,
								url, item.getMsgID());
					}
				}
			} else if (item.getCommType() == 5) {
				// 重播花动画
				if (!flowerAnimating) {
					AppLogs.logWarning("chatdev", "开始重播送花动画!");
					if (item.isShowDate()) {
						AppLogs.logWarning("chatdevx", "item.isShowDate()");
						// The replay is anchored at the horizontal screen centre and at
						// callTimeoutCount. It is shifted down by half of 15 dp in pixels when the
						// row shows a date header.
						layoutOrbitIcons(Float.valueOf(screenWidth / 2.0f),
								Float.valueOf(callTimeoutCount
										+ DeviceUtils.dpToPx(this, 15.0f) / 2));
					} else {
						layoutOrbitIcons(Float.valueOf(screenWidth / 2.0f),
								Float.valueOf(callTimeoutCount));
					}
					// While flowerAnimating is true, further replay taps are ignored.
					flowerAnimMsgId = item.getMsgID();
					flowerAnimating = true;
					chatAdapter.notifyDataSetChanged();
				}
			} else if (item.getCommType() == 3) {
				// A call starts only when callingUserId is empty. The hint views are cleared first
				// so their animations do not stay over the call.
				if (StringUtil.isEmpty(callingUserId)) {
					hintText.clearAnimation();
					hintText.setVisibility(View.GONE);
					callPanelHint.clearAnimation();
					callPanelHint.setVisibility(View.GONE);
					startOutgoingCall();
					// The stored call right drops to 0 unless allowCall is 1 or the chat came from
					// a match.
					if (allowCall != 1 && !fromMatch) {
						callRightDao.updateCallRight(targetUserId, 0);
					}
				} else {
					Toast.makeText(this, "正在通话中", Toast.LENGTH_SHORT).show();
				}
			} else if (item.getCommType() == 6) {
				if (item.getFromUserid().equals(targetUserId)) {
					Gift g = GiftParser.parse(item.getBody());
					Intent intent = new Intent(NewChatActivity.this,
							GiftDetailActivity.class);
					intent.putExtra("gift", g);
					intent.putExtra("type", 3);
					intent.putExtra("receiver_id", targetUserId);
					// For a received gift, the file-length field carries the gift total, narrowed
					// to int. Type 3 marks a received gift and type 2 a sent one.
					intent.putExtra("gift_total", (int) item.getFileLength());
					startActivity(intent);
				} else {
					Gift g = GiftParser.parse(item.getBody());
					Intent intent = new Intent(NewChatActivity.this,
							GiftDetailActivity.class);
					intent.putExtra("gift", g);
					intent.putExtra("type", 2);
					intent.putExtra("receiver_id", targetUserId);
					startActivity(intent);
				}

			}
		} else if (actionID == 2) {
			synchronized (stateLock) {
				String sendFlowerCallMsgId = (String) data
						.get("sendFlowerCallMsgId");
				// A repeat callback for the same message id is ignored. currentMsgId and stateLock
				// are static, so the check spans all instances.
				if (currentMsgId.equals(sendFlowerCallMsgId)) {
					return;
				}
				currentMsgId = sendFlowerCallMsgId;
				// data must carry "flowerNumber" as an Integer, because the cast unboxes it.
				int flowerNumber = (Integer) data.get("flowerNumber");
				sendCallCommand(39);
				chatAdapter.findByMsgId(sendFlowerCallMsgId).setFlowerNumber(
						flowerNumber);
				messageDao.updateFlowerNumber(sendFlowerCallMsgId, flowerNumber);
				chatAdapter.notifyDataSetChanged();
				sendFileMessage(String.valueOf(flowerNumber), 5, "", 0);
			}
		} else if (actionID == 3) {
			sendCallCommand(38);
		} else if (actionID == 6) {

			ChatMessage cm = (ChatMessage) data.get("chatMessage");
			if (NetworkUtil.hasNetwork()) {
				// Resend resets state to 0 and redraws before dispatching. Without a network the
				// message is left unchanged.
				cm.setState(0);
				if (chatAdapter != null) {
					chatAdapter.notifyDataSetChanged();
				}
				dispatchMessage(cm, true);
			} else {
				Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
			}
		} else if (actionID == 8) {
			int position = (Integer) data.get("position");
			// position indexes the adapter's message list.
			final ChatMessage cm = chatAdapter.getMessages().get(position);

			if (cm != null) {
				ArrayList<MenuItem> items;
				items = new ArrayList<MenuItem>(4);
				// Copy is offered only for comm type 7.
				if (cm.getCommType() == 7) {
					items.add(new MenuItem(2, "复制"));
				}
				items.add(new MenuItem(0, "删除该消息"));
				MenuDialog menuDialog = new MenuDialog(NewChatActivity.this);
				menuDialog.setTitle("请选择");
				menuDialog.setCanceledOnTouchOutside(true);
				menuDialog.setItems(items);
				menuDialog.setCanceledOnTouchOutside(true);
				menuDialog.setOnActionListener(new ActionListener() {
					@Override
					public void handleAction(int actionID, Map data) {
						switch (actionID) {
						case 2:
							ClipboardManager cmb = (ClipboardManager) ApplicationBase.instance
									.getSystemService(CLIPBOARD_SERVICE);
							cmb.setText(cm.getBody());
							break;
						case 0:
							// The row leaves the list only when the DAO reports a deleted row.
							if (messageDao.deleteMessage(cm) != 0) {
								chatAdapter.getMessages().remove(cm);
								chatAdapter.notifyDataSetChanged();
							}
							break;
						default:
							break;
						}
					}
				});

				menuDialog.show();
			}
		} else if (actionID == 9) {
			UserReceivePrivateImage userReceivePrivateImage = null;
			if (userInfo == null) {
				userReceivePrivateImage = null;
			} else {
				userReceivePrivateImage = userInfo
						.getReceive_private_image();
			}
			// Private images use the same gate as received videos: "502" opens the VIP dialog,
			// other non-"0" statuses show the hint once, and the image is not shown.
			if (userReceivePrivateImage != null
					&& !userReceivePrivateImage.getStatus().equals("0")) {
				if (userReceivePrivateImage.getStatus().equals("502")) {
					Intent intent2 = new Intent(NewChatActivity.this,
							AlertDialogActivity.class);
					intent2.putExtra("from", "newChat_buyvip");
					intent2.putExtra("title", "温馨提示");
					intent2.putExtra("content",
							userReceivePrivateImage.getContent());
					intent2.putExtra("ok_text", "知道了");
					intent2.putExtra("cancel_text", "取消");
					startActivity(intent2);
				} else {
					if (contentShown == false) {
						showHint(userReceivePrivateImage.getContent());
						contentShown = true;
						chatListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								NewChatActivity.resetTipShown(NewChatActivity.this);
							}
						}, 1500);
					}
				}
				return;
			}
			/* 用于销毁消息状态的变更 */
			final ChatMessage item = (ChatMessage) data.get("item");
			// The ack is set and stored only once, on the first view.
			if (item.getAck() == 0) {
				item.setAck(1);
				ChatMessageDao
						.getInstance(SharePreferenceHelp.getInstance(
								ApplicationBase.instance).getStringValue(
								"userid")).markAcked(
								item.getMsgID());
				chatAdapter.notifyDataSetChanged();
			}

			final String url = RequestFactory.buildMessageUrl(item
					.getBody());
			// The overlay is shown and callActive is set before loading starts.
			// dismissPrivateImage clears them.
			albumButtonIcon.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			callActive = true;
			ImageLoader.getInstance().loadImage(url, avatarOptions,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							cancelImage.setVisibility(View.VISIBLE);
							Animation mHyperspaceJumpAnimation = AnimationUtils
									.loadAnimation(NewChatActivity.this,
											R.anim.wait_animation);
							cancelImage.startAnimation(mHyperspaceJumpAnimation);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							cancelImage.setVisibility(View.GONE);
							cancelImage.clearAnimation();
							albumButtonIcon
									.setImageResource(R.drawable.ms_common_def_header);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							cancelImage.setVisibility(View.GONE);
							cancelImage.clearAnimation();
							albumButtonIcon.setImageBitmap(arg2);
							// Only one countdown per message id. Reopening the image while its
							// thread is running does not restart the timer.
							if (pendingFireThreads.get(item.getMsgID()) == null) {
								FireMessageThread privateMessageDestroyThread = new FireMessageThread(
										item.getMsgID());
								privateMessageDestroyThread.start();
								pendingFireThreads.put(item.getMsgID(),
										privateMessageDestroyThread);
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							cancelImage.setVisibility(View.GONE);
							cancelImage.clearAnimation();
							albumButtonIcon
									.setImageResource(R.drawable.ms_common_def_header);
						}
					});
		} else if (actionID == 12) {
			ChatMessage item = (ChatMessage) data.get("item");
			int answer = (Integer) data.get("answer");
			NearbyParser parser = new NearbyParser();
			QuestionMessageEntity questionMessageEntity = parser.parseQuestion(item
					.getBody());
			// The question text is replaced by a 问/答 pair joined by a backslash and n, not a real
			// line break. Every "answer" substring then becomes "null". answer must be a valid
			// index into the answer list.
			String body = item.getBody().replace(
					questionMessageEntity.getQuestion().getQcontent(),
					"问：" + questionMessageEntity.getQuestion().getQcontent()
							+ "\\n" + "答："
							+ questionMessageEntity.getAnswer().get(answer).getAcontent())
					.replace("answer", "null");
			String qaid = questionMessageEntity.getQaid();
			String aid = questionMessageEntity.getAnswer().get(answer).getAid();
			new AnswerFetchTask(this).execute(qaid, aid);
			UserConstants.questionAsAnswer.put(questionMessageEntity.getQaid(),
					true);
			sendFileMessage(body, 11, "", 0);
			// The whole answered-question map is saved as JSON after each answer.
			SharedPrefs.setString("questionAnswer",
					new Gson().toJson(UserConstants.questionAsAnswer));
		} else if (actionID == 7) {
			synchronized (fallFlowerLock) {
				// 防止重复动画
				if (System.currentTimeMillis() - lastFlowerTime > 1500) {
					int num = (Integer) data.get("num");
					AppLogs.logWarning("chatdev", "doFallFlower()");
					// num below 3 (including 0) gives orange, 3 or 4 gives red, and 5 or more
					// gives gold.
					if (num < 3) {
						avatarImage
								.setImageResource(R.drawable.ms_lt_rose_orange);
					} else if (num == 3 || num == 4) {
						avatarImage
								.setImageResource(R.drawable.ms_lt_rose_red);
					} else {
						avatarImage
								.setImageResource(R.drawable.ms_lt_rose_gold);
					}
					final Animation animation1 = AnimationUtils.loadAnimation(
							this, R.anim.fall_follows0);
					avatarImage.postDelayed(new Runnable() {
						@Override
						public void run() {
							avatarImage.startAnimation(animation1);
						}
					}, 400);
					// The listener is attached before the delayed start runs 400 ms later, so the
					// end callback still hides the image.
					animation1.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							avatarImage.setVisibility(View.INVISIBLE);
						}
					});
					lastFlowerTime = System.currentTimeMillis();
				} else {
					AppLogs.logWarning("chatdev", "阻止重复送花动画一次");
				}
			}
		}
	}

	/** 隐藏阅后即焚图片 */
	static void dismissPrivateImage(final NewChatActivity activity) {
		activity.bottomBar.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.alpha_scale_rotate_privateimage);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				activity.albumButtonIcon.setVisibility(View.GONE);
				callActive = false;
			}
		});
		activity.albumButtonIcon.setAnimation(animation);
	}

	private boolean fromMatch = false;

	/**
	 * Static and shared across instances, keyed by message id. Threads finish and remove
	 * themselves on their own.
	 */
	public static Map<String, Thread> pendingFireThreads = new HashMap<String, Thread>();

	ListView chatListView;
	ImageView cancelImage;
	TextView callPanelHint;
	private TextView hintText;
	ImageView avatarImage;
	ImageView albumButtonIcon;
	LinearLayout bottomBar;

	public static boolean callActive = false;

	// 锁对象
	public static Object fallFlowerLock = new Object();
	public static long lastFlowerTime = 0;
}
