/*
 * Binds ChatMessage objects to recycled rows, choosing text, media, avatars and status button from
 * each message's commType, send type and state. Row actions are not handled here: each tap builds
 * a small map and calls ActionListener.onAction with a code, while voice taps go to
 * ChatAudioPlayListener and record the playing row in public fields that updateRecordLevel and
 * resetPlayState later use. getView also changes messages: it stores the date flag and moves
 * received flowers and videos to new states so their one-time action runs once, starting
 * UploadTask to fetch a received video.
 */
package com.elvoria.chat.adapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.chat.dao.GiftParser;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.Gift;
import com.elvoria.chat.list.ChatPaddingItem;
import com.elvoria.chat.view.RoundProgressBar;
import com.elvoria.common.constants.UserConstants;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.model.entity.QuestionMessageEntity;
import com.elvoria.model.net.ApkDownloader;
import com.elvoria.model.net.RequestFactory;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.user.model.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

/**
 * 聊天消息列表。行内的操作通过 ActionListener.onAction 交给聊天界面：
 * 1 点击行 {linearlayout,item}，2 通话中送花 {sendFlowerCallMsgId,flowerNumber}，6 重发 {chatMessage}，
 * 7 收到的花 {num}，8 长按 {position}，9 查看私照 {item}，12 回答真心话 {item,answer}。
 */
public class ChatMessageAdapter extends BaseAdapter {
	/**
	 * The adapter passes itself so the listener can drive updateRecordLevel and resetPlayState on
	 * it.
	 */
	public interface ChatAudioPlayListener {
		void onVoiceClick(ChatMessage cm, int position, ChatMessageAdapter adapter);
	}

	/**
	 * Cached on each row with setTag so recycled rows skip the findViewById lookups.
	 */
	public static class ChatViewHolder {
		TextView dateView;
		LinearLayout row;
		ImageView leftAvatar;
		ImageView rightAvatar;
		TextView textView;
		ImageView imageView;
		ImageView thumbImageView;
		ImageView flagImageView;
		RoundProgressBar progressBar;
		TextView statusView;
		LinearLayout answersView;
	}

	/** 下载消息文件（视频等）到本地 */
	public static class UploadTask extends AsyncTask<ChatMessage, Integer, Void> {
		private final ChatMessageAdapter adapter;

		UploadTask(ChatMessageAdapter adapter) {
			this.adapter = adapter;
		}

		/**
		 * publishProgress is protected, so this static helper lets progress listeners outside the
		 * task report through it.
		 */
		static void publishUploadProgress(UploadTask task, int progress) {
			task.publishProgress(progress);
		}

		@Override
		protected Void doInBackground(ChatMessage... params) {
			ChatMessage m = params[0];
			// The download URL is built from the message body, and progress goes through an
			// UploadProgressListener for this message.
			ApkDownloader downloader = new ApkDownloader(RequestFactory.buildMessageUrl(m.getBody()),
					new UploadProgressListener(this, m), false);
			downloader.setSavePath(new File(ApplicationBase.instance.getCacheDir(), m.getMsgID() + ".mp4").getAbsolutePath());
			downloader.download();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread once the download call returns, so rows rebind with the new
			// file state.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Five minutes, 300000 ms: a larger gap from the previous message starts a new date header.
	 */
	private static final long DATE_GAP = 5 * 60 * 1000L;

	private final Context context;
	private final ActionListener listener;
	private final ListView listView;
	/**
	 * SimpleDateFormat is not thread-safe; here it is used only from getView on the UI thread.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * setMessages stores the caller's list itself, so later edits to it need notifyDataSetChanged
	 * to show.
	 */
	private List<ChatMessage> messages = new LinkedList<ChatMessage>();
	private ChatAudioPlayListener voicePlayListener;
	private ChatPaddingItem paddingItem;
	private String msgStyle;

	/**
	 * -1 means no voice is playing; updateRecordLevel ignores any value outside the list.
	 */
	public int playingPosition = -1;
	public Set<String> playedIds = new HashSet<String>();
	/**
	 * Row and progress bar of the voice message last tapped, set in onRowClick; resetPlayState
	 * clears only the row.
	 */
	public View playingView;
	public View progressBar;
	public View waverView;

	ImageSize imageSize = new ImageSize(120, 120);
	/**
	 * Avatar bitmaps by URL, read in loadAvatar and emptied by release.
	 */
	Map<String, Bitmap> avatarCache = new HashMap<String, Bitmap>();
	UserInfo peerUser;
	Bitmap defaultBitmap;
	Bitmap defaultFlagBitmap;

	public ChatMessageAdapter(Context context, ActionListener listener, ListView listView) {
		this.context = context;
		this.listener = listener;
		this.listView = listView;
		// Placeholders decoded once per adapter and reused by scaleBitmap for every row.
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_image_default);
		defaultFlagBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_private_image);
	}

	public List<ChatMessage> getMessages() {
		return messages;
	}

	public void setMessages(LinkedList<ChatMessage> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	/**
	 * Linear search from the top; a null id gives null and, with duplicate ids, the first match
	 * wins.
	 */
	public ChatMessage findMessageById(String msgId) {
		if (msgId == null) {
			return null;
		}
		for (ChatMessage m : messages) {
			if (msgId.equals(m.getMsgID())) {
				return m;
			}
		}
		return null;
	}

	public void setPaddingItem(ChatPaddingItem item) {
		paddingItem = item;
	}

	public void setMsgStyle(String style) {
		msgStyle = style;
		notifyDataSetChanged();
	}

	public void setUserInfo(UserInfo user) {
		peerUser = user;
		notifyDataSetChanged();
	}

	public void setVoicePlayListener(ChatAudioPlayListener l) {
		voicePlayListener = l;
	}

	/** 播放中的语音进度（毫秒）与音量 */
	public void updateRecordLevel(long time, float volume) {
		if (progressBar instanceof RoundProgressBar && playingPosition >= 0 && playingPosition < messages.size()) {
			// File length is in seconds, hence the factor 1000: a 3 s clip at time 1500 gives
			// 1500*100/3000 = 50 percent, and the floor of 1 avoids dividing by zero for an empty
			// clip.
			long length = Math.max(1, messages.get(playingPosition).getFileLength() * 1000);
			((RoundProgressBar) progressBar).setProgress((int) (time * 100 / length));
		}
	}

	public void resetPlayState() {
		if (progressBar instanceof RoundProgressBar) {
			((RoundProgressBar) progressBar).setProgress(0);
		}
		playingView = null;
	}

	public void release() {
		avatarCache.clear();
	}

	/** 缩放图片；type 1 为消息图片，2 为私照标记。round 时缩到一半大小 */
	Bitmap scaleBitmap(Bitmap bitmap, int type, boolean round) {
		if (bitmap == null) {
			return null;
		}
		// Longest side allowed: density times 120 for message images, 60 otherwise, halved when
		// round; with density 2 and round set this is 60 px, and a 200x100 bitmap scales by 0.3 to
		// 60x30.
		int max = (int) (context.getResources().getDisplayMetrics().density * (type == 1 ? 120 : 60));
		if (round) {
			max /= 2;
		}
		float scale = Math.min(1f, (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Never enlarges: a bitmap that already fits is returned as the same object.
		if (scale >= 1f) {
			return bitmap;
		}
		// The floor of 1 keeps a very thin image from scaling to a zero side, which
		// createScaledBitmap rejects.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatViewHolder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_message_item, parent, false);
			h = new ChatViewHolder();
			h.dateView = (TextView) convertView.findViewById(R.id.chat_item_date);
			h.row = (LinearLayout) convertView.findViewById(R.id.chat_item_row);
			h.leftAvatar = (ImageView) convertView.findViewById(R.id.chat_item_left_avatar);
			h.rightAvatar = (ImageView) convertView.findViewById(R.id.chat_item_right_avatar);
			h.textView = (TextView) convertView.findViewById(R.id.chat_item_text);
			h.imageView = (ImageView) convertView.findViewById(R.id.chat_item_image);
			h.thumbImageView = (ImageView) convertView.findViewById(R.id.chat_item_thumb);
			h.flagImageView = (ImageView) convertView.findViewById(R.id.chat_item_flag);
			h.progressBar = (RoundProgressBar) convertView.findViewById(R.id.chat_item_progress);
			h.statusView = (TextView) convertView.findViewById(R.id.chat_item_status);
			h.answersView = (LinearLayout) convertView.findViewById(R.id.chat_item_answers);
			convertView.setTag(h);
		} else {
			h = (ChatViewHolder) convertView.getTag();
		}
		final ChatMessage m = messages.get(position);
		boolean sent = "send".equals(m.getMsgSendType());
		// Type 8 rows are tips with no avatar on either side.
		boolean tip = m.getCommType() == 8;

		long prev = position > 0 ? messages.get(position - 1).getCreateTime() : 0;
		// The flag is stored on the message itself; previous at 10:00:00 and this at 10:06:00
		// differ by 360000 ms, more than the gap, so the date shows, while exactly five minutes
		// does not.
		m.setShowDate(position == 0 || m.getCreateTime() - prev > DATE_GAP);
		h.dateView.setVisibility(m.isShowDate() ? View.VISIBLE : View.GONE);
		h.dateView.setText(dateFormat.format(new Date(m.getCreateTime())));

		h.leftAvatar.setVisibility(sent || tip ? View.INVISIBLE : View.VISIBLE);
		h.rightAvatar.setVisibility(sent && !tip ? View.VISIBLE : View.INVISIBLE);
		if (sent) {
			// The own avatar comes from the logged-in user; the peer's is loaded only after
			// setUserInfo.
			loadAvatar(h.rightAvatar, ApplicationBase.userInfo.getAvatar(), new AvatarLoadListener(this, h.rightAvatar));
		} else if (peerUser != null) {
			loadAvatar(h.leftAvatar, peerUser.getAvatar(), new PeerAvatarLoadListener(this, h.leftAvatar));
		}

		// Every optional view is reset first because rows are recycled and would otherwise keep
		// the previous message's media.
		h.textView.setVisibility(View.VISIBLE);
		h.imageView.setVisibility(View.GONE);
		h.thumbImageView.setVisibility(View.GONE);
		h.flagImageView.setVisibility(View.GONE);
		h.progressBar.setVisibility(View.GONE);
		// Set before bindMedia, which may hide the text or replace it with a countdown.
		h.textView.setText(describe(m));
		bindMedia(h, m, sent);
		h.answersView.removeAllViews();
		h.answersView.setVisibility(View.GONE);
		if (!sent && m.getCommType() == 11) {
			bindAnswers(h, m);
		}

		// State 4 on a sent message shows a resend button that hands the message back with code 6.
		if (sent && m.getState() == 4) {
			h.statusView.setVisibility(View.VISIBLE);
			h.statusView.setText(R.string.chat_resend);
			h.statusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("chatMessage", m);
					listener.onAction(6, data);
				}
			});
		} else if (m.getCommType() == 3 && m.getState() == 14) { // 通话行：主叫被叫都记为 receiver，接通时为 14
			h.statusView.setVisibility(View.VISIBLE);
			h.statusView.setText(R.string.chat_send_flower);
			h.statusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("sendFlowerCallMsgId", m.getMsgID());
					// Asks for one more than the current count, so 2 flowers so far sends 3.
					data.put("flowerNumber", Integer.valueOf(m.getFlowerNumber() + 1));
					listener.onAction(2, data);
				}
			});
		} else {
			h.statusView.setVisibility(View.GONE);
			// Cleared so a recycled row cannot fire the previous message's action.
			h.statusView.setOnClickListener(null);
		}

		// Rebound on every call so the closures capture this row's message and position.
		h.row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRowClick(h, m, position);
			}
		});
		h.row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("position", Integer.valueOf(position));
				listener.onAction(8, data);
				return true;
			}
		});

		// 收到的花只落一次
		if (!sent && m.getCommType() == 5 && m.getState() == 5) {
			// Moving state 5 to 6 before notifying means later rebinds of the row skip this block;
			// a body that is not a number counts as 0 flowers.
			m.setState(6);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("num", Integer.valueOf(toInt(m.getBody())));
			listener.onAction(7, data);
		}
		return convertView;
	}

	private void onRowClick(ChatViewHolder h, ChatMessage m, int position) {
		if (m.getCommType() == 2) {
			// Set before calling the voice listener so it can find the row and bar through the
			// public fields.
			playingView = h.row;
			progressBar = h.progressBar;
			m.setCurRoundProgressBar(h.progressBar);
			playedIds.add(m.getMsgID());
			if (voicePlayListener != null) {
				voicePlayListener.onVoiceClick(m, position, this);
			}
			return;
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("item", m);
		// A received private image opens through code 9 without the row view; everything else goes
		// through code 1 with both keys.
		if (m.getCommType() == 9 && !"send".equals(m.getMsgSendType())) {
			listener.onAction(9, data);
			return;
		}
		data.put("linearlayout", h.row);
		listener.onAction(1, data);
	}

	private void bindMedia(ChatViewHolder h, ChatMessage m, boolean sent) {
		switch (m.getCommType()) {
		case 1:
		case 9:
			// A received private image shows only the flag and, while a FireMessageThread is
			// pending for it, its countdown in place of the text; the break skips loading the
			// picture.
			if (!sent && m.getCommType() == 9) {
				h.flagImageView.setVisibility(View.VISIBLE);
				h.flagImageView.setImageBitmap(scaleBitmap(defaultFlagBitmap, 2, true));
				Thread fire = NewChatActivity.pendingFireThreads.get(m.getMsgID());
				if (fire instanceof NewChatActivity.FireMessageThread) {
					h.textView.setText(String.valueOf(((NewChatActivity.FireMessageThread) fire).countdown));
				}
				break;
			}
			h.textView.setVisibility(View.GONE);
			h.imageView.setVisibility(View.VISIBLE);
			// A sent image uses its local file when that still exists, otherwise the server URL
			// built from the body.
			String uri = sent && m.getLocalFileName() != null && new File(m.getLocalFileName()).exists()
					? "file://" + m.getLocalFileName() : RequestFactory.buildMessageUrl(m.getBody());
			ImageLoader.getInstance().loadImage(uri, imageSize, new MainImageLoadListener(this, h));
			break;
		case 10:
			h.thumbImageView.setVisibility(View.VISIBLE);
			// A sent video's thumbnail is the local file path plus .bmp.
			String thumb = sent && m.getLocalFileName() != null ? "file://" + m.getLocalFileName() + ".bmp" : null;
			if (thumb != null) {
				ImageLoader.getInstance().loadImage(thumb, imageSize, new SubImageLoadListener(this, h));
			} else {
				h.thumbImageView.setImageBitmap(scaleBitmap(defaultBitmap, 1, false));
				// A received video in state 5 moves to 11 before the download starts, so later
				// rebinds do not start it again.
				if (m.getState() == 5 && m.getLocalFileName() == null) {
					m.setState(11);
					new UploadTask(this).execute(m);
				}
			}
			break;
		case 2:
			h.progressBar.setVisibility(View.VISIBLE);
			m.setCurRoundProgressBar(h.progressBar);
			// The waveform row is attached only the first time, while the progress bar is replaced
			// on every bind.
			if (m.getDrawWaverView() == null) {
				m.setDrawWaverView(h.row);
			}
			break;
		default:
			break;
		}
	}

	/** 收到的真心话：未回答时列出选项，点选项即回答 (12) */
	private void bindAnswers(ChatViewHolder h, final ChatMessage m) {
		QuestionMessageEntity q = new NearbyParser().parseQuestion(m.getBody());
		if (UserConstants.questionAsAnswer.containsKey(q.getQaid())) {
			return;
		}
		for (int i = 0; i < q.getAnswer().size(); i++) {
			// Copied to a final local so each choice reports its own index.
			final int answer = i;
			TextView choice = new TextView(context);
			choice.setPadding(16, 8, 16, 8);
			choice.setText(q.getAnswer().get(i).getAcontent());
			choice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("item", m);
					data.put("answer", Integer.valueOf(answer));
					listener.onAction(12, data);
				}
			});
			h.answersView.addView(choice);
		}
		h.answersView.setVisibility(View.VISIBLE);
	}

	/** 行文字 */
	private String describe(ChatMessage m) {
		switch (m.getCommType()) {
		case 2:
			return m.getFileLength() + "″";
		case 3:
			return callText(m);
		case 5:
			return context.getString(R.string.chat_flower_text, m.getBody());
		case 6:
			Gift gift = GiftParser.parse(m.getBody());
			return context.getString(R.string.chat_gift_text, gift == null ? "" : gift.getName(), m.getFileLength());
		case 9:
			return context.getString(R.string.chat_private_image_text);
		case 10:
			return context.getString(R.string.chat_video_text);
		case 11:
			return new NearbyParser().parseQuestion(m.getBody()).getQuestion().getQcontent();
		default:
			// Anything between angle brackets is removed, so only the plain text of the body
			// remains.
			return m.getBody() == null ? "" : m.getBody().replaceAll("<[^>]*>", "");
		}
	}

	private String callText(ChatMessage m) {
		// States 12 and 15 to 19 map to fixed call outcomes, 16 adding the formatted duration; any
		// other state shows the body, or a generic call text when the body is empty.
		switch (m.getState()) {
		case 12:
			return context.getString(R.string.chat_call_missed);
		case 15:
			return context.getString(R.string.chat_call_refused);
		case 16:
			return context.getString(R.string.chat_call_duration, NewChatActivity.formatDuration(m.getFileLength()));
		case 17:
			return context.getString(R.string.chat_call_no_answer);
		case 18:
			return context.getString(R.string.chat_call_busy);
		case 19:
			return context.getString(R.string.chat_call_offline);
		default:
			return m.getBody() == null || m.getBody().length() == 0 ? context.getString(R.string.chat_call_text) : m.getBody();
		}
	}

	private void loadAvatar(ImageView view, String url, ImageLoadingListener l) {
		// A cached bitmap is shown at once; otherwise a load starts unless the view's tag already
		// equals the URL, and a null URL does nothing.
		Bitmap cached = url == null ? null : avatarCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
		} else if (url != null && !url.equals(view.getTag())) {
			ImageLoader.getInstance().loadImage(url, imageSize, l);
		}
	}

	private static int toInt(String s) {
		try {
			// Any parse failure, including a null string, gives 0.
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
