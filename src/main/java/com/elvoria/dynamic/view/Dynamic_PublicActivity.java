/*
 * Lets the user compose a picture post with optional text, a recorded voice clip and share-target
 * toggles, then queues it as local upload tasks. onCreate builds the picture list from the album
 * passed in the launching intent, wires the views, and registers a receiver that adds or removes
 * pictures as they are chosen elsewhere. Recorder callbacks become messages on one Handler, which
 * keeps the record and play flags and drives updateAudioUi. publish checks the pictures and the
 * text length. saveBlog then either waits for a pending recording through pendingSave, or writes
 * the blog and its tasks to the per-user databases, broadcasts the new id and opens the blog list.
 */
package com.elvoria.dynamic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.chat.view.RoundProgressBar;
import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.common.audio.AudioFocusHelper;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.control.util.TimeFormat;
import com.elvoria.dynamic.circle.MultiImageView;
import com.elvoria.dynamic.db.BlogTaskDb;
import com.elvoria.dynamic.db.TaskUploadDb;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.dynamic.entity.BlogImageEntity;
import com.elvoria.dynamic.entity.Pic_Size;
import com.elvoria.dynamic.entity.TaskEntity;
import com.elvoria.model.album.PhotoNavigator;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.user.model.UserPhotos;
import com.elvoria.view.BaseActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sjb.audio.AudioPlayer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.model.broadcast.AppBroadcasts;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片发布动态页面
 *
 */
public class Dynamic_PublicActivity extends BaseActivity implements OnClickListener {
    /** 语音 开启外音 **/
    private boolean speakerEnabled = true;
    /**
     * Holds the last VoiceRecord passed to onRecordFinished; its file path is forwarded to the
     * handler in message 1.
     */
    private AudioPlayer.VoiceRecord recordResult = null;
    /**
     * Created in onCreate and set to null in onDestroy; each later use checks for null, so clicks
     * or messages that arrive after destroy touch no player.
     */
    private AudioPlayer recorder = null;
    /**
     * Turns recorder callbacks into handler messages so that view changes run on the handler's
     * thread; it also writes isPlaying, isRecording and recordTime directly.
     */
    AudioPlayer.RecordListener recordListener = new AudioPlayer.RecordListener() {
        @Override
        public final void onPlayStateChanged(int state) {
            // States -1 and 2 both end playback. Message 3 with false restores the stopped play
            // UI, and because isPlaying was just cleared it also drops audio focus and the wake
            // lock.
            if (state == -1 || state == 2) {
                isPlaying = false;
                Message msg = new Message();
                msg.what = 3;
                msg.obj = false;
                handler.sendMessage(msg);
            } else if(state == 1) {
                isPlaying = true;
            }
        }

        @Override
        public final void onRecordProgress(long recordTime, float volume) {
            // recordTime holds milliseconds while recording; for example 65400 ms gives 65 whole
            // seconds for the label.
            Dynamic_PublicActivity.this.recordTime = recordTime;
            long newRecordSecond = Dynamic_PublicActivity.this.recordTime / 1000;
            handler.sendMessage(handler.obtainMessage(0, TimeFormat.formatTime(newRecordSecond)));
            // At the first second, message 2 with true is inverted to updateAudioUi(1, false), the
            // recording UI. Several callbacks within that second repeat this, which only resets
            // the same views.
            if(newRecordSecond == 1){
                handler.sendMessage(handler.obtainMessage(2, true));
            }else if(newRecordSecond >= maxRecordSeconds){
                handler.sendMessage(handler.obtainMessage(12, false));
            }
        }

        @Override
        public final void onPlayProgress(long playProgress, float playProgress_percent) {
            // Playback position in milliseconds; case 9 turns it into a percentage of recordTime.
            handler.sendMessage(handler.obtainMessage(9, playProgress));
        }

        @Override
        public final void onRecordFinished(AudioPlayer.VoiceRecord recordResult, boolean success) {
            Dynamic_PublicActivity.this.recordResult = recordResult;
            if(success){
                // recordTime is still the last millisecond value from onRecordProgress, so a clip
                // must run past one second. A 900 ms clip takes the too-short path through message
                // 10, which resets the UI and never sets voicePath.
                long sountTime = recordTime;
                if(sountTime > 1000){
                    Object[] dataObj = new Object[]{Dynamic_PublicActivity.this.recordResult.getFilePath(), sountTime};
                    handler.sendMessage(handler.obtainMessage(1, dataObj));
                }else{
                    isRecording = false;
                    Message msg = new Message();
    				msg.what = 10;
    				msg.obj = ResourceUtil.getString(R.string.record_time_too_short);
    				handler.sendMessage(msg);
                }
            }else{
                // A failed recording clears isRecording before message 6, so a waiting saveBlog
                // can then go ahead without a voice clip.
                isRecording = false;
                Message	msg = new Message();
    		    msg.what = 6;
    		    msg.obj = ResourceUtil.getString(R.string.chating_recording_text2);
    			handler.sendMessage(msg);
            }
        }
    };
	/**
	 * Both flags are read and written by the handler and by the recorder listener; saveBlog treats
	 * isRecording together with an empty voicePath as "wait for the clip".
	 */
	private boolean isPlaying = false;
	private boolean isRecording = false;
	private ImageView recordButton = null;
	private ImageView playButton = null;
	private ImageView leftWaveView = null;
    private ImageView rightWaveView = null;
    private AnimationDrawable leftWaveAnim = null;
    private AnimationDrawable rightWaveAnim = null;
	private RoundProgressBar progressBar = null;
	private LinearLayout reaudioLayout = null;
	private LinearLayout publishLayout = null;
	private RelativeLayout playLayout = null;
	/**
	 * Set only by message 1 and cleared by message 14. A non-empty value enables the audio publish
	 * control and makes saveBlog add a voice upload task.
	 */
	private String voicePath 		= "";
	private TextView audioTimeView;
	/**
	 * Recording cap in seconds, compared against whole seconds in onRecordProgress.
	 */
	private long maxRecordSeconds 	= 180;
	private EditText contentEdit;
	private Button cancelButton;
	private RelativeLayout leftButtonLayout;
	private Button publishButton;
	/**
	 * Shared by the play and record buttons, so a click on either within 500 ms of a click on the
	 * other is also ignored.
	 */
	private long lastClickTime 		= 0;
	/** 录音中为毫秒，录音保存后为秒 **/
	private long recordTime			= 0;
	/**
	 * Characters left before the limit. It stays 0 within the limit and goes negative beyond it,
	 * and publish refuses while it is below zero.
	 */
	int remainingChars = 0;
	private TextView textCountView;

	/**
	 * Each flag maps to one digit in the saved share string: 1, 2 and 3 in that order.
	 */
	boolean shareToPyq = false,shareToQq = false,shareToWeibo = false;
	private TextView pyqShareView,qqShareView,weiboShareView;
	private TextView audioPublishView;
    private PicChooseReceiver picReceiver;
	/**
	 * Set when saveBlog had to wait for the recording; handler cases 1, 6 and 10 then call
	 * saveBlog again.
	 */
	private boolean pendingSave = false;

	/**
	 * Message codes: 0 time label, 1 recording saved, 2 recording UI, 3 play state, 6 record
	 * error, 7 and 8 explicit start or stop, 9 play progress, 10 record stopped with a message, 11
	 * stop playback, 12 toggle recording, 13 toggle playback, 14 re-record.
	 */
	Handler handler					= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 修改显示时间
				if(null != msg.obj){
					String audioTime = (String) msg.obj;
	                if(audioTimeView != null)
	                	audioTimeView.setText(audioTime);
				}
				break;
			case 1://保存声音
				if(msg.obj != null){
					Object[] dataObj = (Object[]) msg.obj;
					voicePath = dataObj[0].toString();
					// Converts milliseconds to whole seconds before storing; for example 12345
					// becomes 12, the value later written as the voice file length and sound time.
					recordTime = (int) (((Long)dataObj[1]) / 1000);
					// Redraws the finished-recording UI now that voicePath is known, which is what
					// makes the publish control clickable.
					updateAudioUi(1, true);
					// Resumes a waiting publish only when a path really arrived; saveBlog then
					// sees a non-blank path and writes the blog.
					if(pendingSave && StringUtil.isNotEmpty(voicePath)){
						saveBlog();
					}
				}
				break;
			case 2://修改状态
				if(msg.obj != null){
					boolean m_recording = (Boolean)msg.obj;
					updateAudioUi(1, !m_recording);
				}
				break;
			case 3://修改播放状态
				if(msg.obj != null){
					boolean m_playing = (Boolean)msg.obj;
					updateAudioUi(2, !m_playing);
					// Both the message and the field must say stopped, so focus and the wake lock
					// are released only if playback was not restarted in the meantime.
					if(!m_playing && !isPlaying){
						AudioFocusHelper.getInstance().stop();
						releaseWakeLock();
					}
				}
				break;
			case 7://开始或停止录制
				if(msg.obj != null){
					boolean m_recording = (Boolean)msg.obj;
					if (m_recording) {
						// Any playback is stopped before recording starts, so the one player
						// object is not asked to do both.
						if (isPlaying) {
							stopVoice();
						}
						if (recorder != null)
							recorder.startRecord();
					} else {
						if (recorder != null)
							recorder.stop();
					}
				}
				break;
			case 8:// 停止播放或播放
				if(msg.obj != null){
					boolean m_playing = (Boolean)msg.obj;
					if (!m_playing) {
						stopVoice();
					} else {
						if (!StringUtil.isEmpty(voicePath)) {
				    		playVoice(voicePath);
						} else {
							isPlaying = false;
							toast(true).cancel();
							toast(true).setText("录音播放失败").show(3);
						}
					}
				}
				break;
			case 6:// 录音时异常
				String errorText = (String) msg.obj;
				if(errorText != null){
					toast(true).cancel();
					toast(true).setText(errorText).show(3);
				}
				updateAudioUi(0, false);
				// A recording error still lets a waiting publish continue, now without a voice
				// clip, since isRecording is already false.
				if(pendingSave) saveBlog();
				break;
			case 9://录音播放中的时间、图标显示改变
				if(msg.obj == null) break;
				long cut_time = (Long)msg.obj;
				if(progressBar!=null && cut_time > 0 && recordTime>0){
					// Integer arithmetic in seconds: cut_time 4500 ms with recordTime 9 s gives
					// 4500/1000 = 4, then 4*100/9 = 44 percent; positions under one second give 0.
					int progress = (int) (cut_time / 1000 * 100 / recordTime);
					progressBar.setProgress(progress);
	                try {
	                	// While playing, the label shows elapsed seconds; otherwise it shows the
	                	// full clip length.
	                	audioTimeView.setText(TimeFormat.formatTime(isPlaying?(cut_time / 1000):recordTime));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 13://播放或停止播放
				// The flag flips before the player is touched, so stopVoice and the listener
				// already see the new state.
				if(isPlaying){
					isPlaying = false ;
					if(recorder != null) recorder.stop();
					stopVoice();
					updateAudioUi(2, true);
				}else{
					isPlaying = true ;
					if(!StringUtil.isEmpty(voicePath)){
						playVoice(voicePath);
						updateAudioUi(2, false);
					}else{
						// Without a saved path, playback is refused, the flag is reset and a
						// failure toast is shown.
						isPlaying = false;
						updateAudioUi(2, false);
						toast(true).cancel();
						toast(true).setText("录音播放失败").show(3);
					}
				}
				break;
			case 11://播放完成后的界面显示
				stopVoice();
				break;
			case 12://录音或停止录音
				// Clicks send no object and can start or stop; the cap message from
				// onRecordProgress carries false and can only stop.
				if(isRecording){
					isRecording = false;
					if(recorder != null) recorder.stop();
					// After a stop, voicePath keeps its old value until message 1 arrives, so
					// publishing stays disabled until then.
					updateAudioUi(1, true);
				}else if(msg.obj == null){
					isRecording = true;
					if(recorder != null) recorder.startRecord();
					updateAudioUi(1, false);
				}
				break;
			case 14:// 重新录制
				// Clearing the path first makes sure a later saveBlog does not upload the
				// discarded clip.
				voicePath = "";
				if(recorder != null) recorder.stop();
				stopVoice();
				updateAudioUi(4, false);
				break;
			case 10://录音停止
				// Resets to the initial UI; a waiting publish then continues without voice.
				isRecording = false;
				updateAudioUi(0, false);
				if(recorder != null) recorder.stop();
				String err_info = (String) msg.obj;
				if(err_info != null){
					toast(true).cancel();
					toast(true).setText(err_info).show(3);
				}
				if(pendingSave) saveBlog();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 修改UI显示<br>
	 * @param type 	0、不录音不播放<br>
	 * 				1、录音状态<br>
	 * 				2、播放状态中<br>
	 * 				3、点击发布<br>
	 * 				4、重新录制
	 * @param param true / false 
	 * @return void
	 */
	public final void updateAudioUi(int type , boolean param){
		// Types 0 and 4 share the initial layout: only the record button and its prompt are
		// visible, and the publish control is neither selected nor clickable.
		switch (type) {
		case 0://初始状态UI
		case 4://重新录制
			audioTimeView.setText("点击开始录音");
			recordButton.setBackgroundResource(R.drawable.btn_dynamic_record_bg);
			recordButton.setVisibility(android.view.View.VISIBLE);
			
			playLayout.setVisibility(android.view.View.GONE);
			playButton.setVisibility(android.view.View.GONE);
			playButton.setBackgroundResource(R.drawable.lp_dynamic_play_n);
			audioPublishView.setSelected(false);
			audioPublishView.setClickable(false);
			audioPublishView.setVisibility(android.view.View.GONE);
			publishLayout.setVisibility(android.view.View.INVISIBLE);
			reaudioView.setVisibility(android.view.View.GONE);
	    	reaudioLayout.setVisibility(android.view.View.INVISIBLE);
	    	leftWaveView.setVisibility(android.view.View.GONE);
	    	rightWaveView.setVisibility(android.view.View.GONE);
			break;
		case 1://录音状态
			recordButton.setBackgroundResource(param? R.drawable.btn_dynamic_record_bg : R.drawable.btn_dynamic_recording_bg);
			{
				// param true means the recording has ended, so the play, re-record and publish
				// controls replace the record button.
				if(param){//结束录音
					recordButton.setVisibility(android.view.View.GONE);
					
					playButton.setBackgroundResource(R.drawable.btn_dynamic_play_bg);
					playLayout.setVisibility(android.view.View.VISIBLE);
					playButton.setVisibility(android.view.View.VISIBLE);
					
					reaudioLayout.setVisibility(android.view.View.VISIBLE);
					reaudioView.setVisibility(android.view.View.VISIBLE);
					publishLayout.setVisibility(android.view.View.VISIBLE);
					audioPublishView.setVisibility(android.view.View.VISIBLE);
			    	// The wave animations are stopped and given a static frame so they do not keep
			    	// running once recording ends.
			    	leftWaveAnim.stop();
			    	rightWaveAnim.stop();
			    	leftWaveView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.lp_dynamic_tapes_1));
			    	rightWaveView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.lp_dynamic_tapes_1));
			    	// The publish control is enabled only once voicePath exists; a stop made
			    	// before message 1 arrives leaves it disabled.
			    	if(StringUtil.isNotEmpty(voicePath)){
			    		playButton.setClickable(true);
				    	audioPublishView.setSelected(true);
				    	audioPublishView.setClickable(true);
			    	}else{
				    	audioPublishView.setSelected(false);
				    	audioPublishView.setClickable(false);
			    	}
				}else{//开始录音
					playButton.setBackgroundResource(R.drawable.lp_dynamic_play_n);
					playButton.setClickable(false);
					audioPublishView.setVisibility(android.view.View.GONE);
					publishLayout.setVisibility(android.view.View.INVISIBLE);
					reaudioView.setVisibility(android.view.View.GONE);
			    	reaudioLayout.setVisibility(android.view.View.INVISIBLE);
			    	leftWaveView.setImageDrawable(leftWaveAnim);
			    	rightWaveView.setImageDrawable(rightWaveAnim);
			    	leftWaveView.setVisibility(android.view.View.VISIBLE);
			    	rightWaveView.setVisibility(android.view.View.VISIBLE);
			    	leftWaveAnim.start();
			    	rightWaveAnim.start();
				}
				
			}
			break;
		case 2://播放UI状态改变
			playButton.setBackgroundResource(param?R.drawable.btn_dynamic_play_bg:R.drawable.btn_dynamic_playpause_bg);
			recordButton.setBackgroundResource(R.drawable.btn_dynamic_record_bg);
			recordButton.setVisibility(android.view.View.GONE);
			playButton.setVisibility(android.view.View.VISIBLE);
			{
				// param true means playback stopped: the publish and re-record controls return and
				// the progress ring is hidden.
				if(param){//停止播放
					audioPublishView.setVisibility(android.view.View.VISIBLE);
					publishLayout.setVisibility(android.view.View.VISIBLE);
					reaudioView.setVisibility(android.view.View.VISIBLE);
			    	reaudioLayout.setVisibility(android.view.View.VISIBLE);
					
					progressBar.setVisibility(android.view.View.INVISIBLE);
				}else{//开始播放
					audioPublishView.setVisibility(android.view.View.GONE);
					publishLayout.setVisibility(android.view.View.INVISIBLE);
					reaudioView.setVisibility(android.view.View.GONE);
			    	reaudioLayout.setVisibility(android.view.View.INVISIBLE);
			    	// The ring restarts at 0 so that case 9 fills it from the beginning.
			    	progressBar.setProgress(0);
			    	
					progressBar.setVisibility(android.view.View.VISIBLE);
				}
				
			}
			break;
		case 3://点击发布
			// Type 3 sends the audio publish control down the same publish path as the title
			// button.
			publish();
			break;

		default:
			break;
		}
	}

	/**
	 * Applies the current speaker setting before each play, then takes audio focus and a wake
	 * lock; stopVoice undoes both.
	 */
	public final void playVoice(String voicePath) {
		if (recorder != null) {
			recorder.setSpeakerOn(speakerEnabled);
			recorder.play(voicePath);
			AudioFocusHelper.getInstance().requestFocus();
			acquireWakeLock();
		}
	}

	private TextView reaudioView;

	/**
	 * Clears isPlaying even when the recorder is already gone; with a recorder it stops it, turns
	 * the speaker back on and releases focus and the wake lock.
	 */
	public final void stopVoice() {
		isPlaying = false;
		if (recorder != null) {
			recorder.stop();
			recorder.setSpeakerOn(true);
			AudioFocusHelper.getInstance().stop();
			releaseWakeLock();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamicpublic);
		// The album from the launching screen decides what saveBlog uploads; imageEntities only
		// feeds the grid.
		userPhotos = (UserPhotos) getIntent().getSerializableExtra("userPhotos");
		if(userPhotos != null) {
			// With no album or an empty one, imageEntities stays null, so publish reports that no
			// picture is chosen and the pick receiver ignores broadcasts.
			if(userPhotos.getAlbumInfos() != null && userPhotos.getAlbumInfos().size() > 0) {
				ArrayList<DragUserAlbumInfo> albumInfos = userPhotos.getAlbumInfos();
				if(albumInfos != null) {
					int infoSize = albumInfos.size();
					if(infoSize > 0) {
						if(imageEntities == null)
							imageEntities = new ArrayList<BlogImageEntity>();
						for(int i = 0; i< infoSize ;i++){
							DragUserAlbumInfo info = albumInfos.get(i);
							if(info != null && StringUtil.isNotEmpty(info.m_saveName)) {
								BlogImageEntity entity = new BlogImageEntity("", info.m_saveName, info.m_saveName);
								imageEntities.add(entity);
							}
						}
					}
					// 未满9张时追加一个添加图片的占位项
					if(infoSize < 9) {
						BlogImageEntity entity = new BlogImageEntity("", "", "");
						imageEntities.add(entity);
					}
				}
				
			}
		}
		findViewById(R.id.titleTextView).setVisibility(android.view.View.GONE);
		audioTimeView = (TextView) findViewById(R.id.tv_audio_time);
		reaudioLayout = (LinearLayout) findViewById(R.id.layout_reaudio);
		publishLayout = (LinearLayout) findViewById(R.id.layout_public);
		playLayout = (RelativeLayout) findViewById(R.id.layout_audio_play);
		recordButton = (ImageView) findViewById(R.id.tv_audio_start);
		playButton = (ImageView) findViewById(R.id.tv_audio_play);
        leftWaveView = (ImageView) findViewById(R.id.iv_audioing_left);
        rightWaveView = (ImageView) findViewById(R.id.iv_audioing_right);
        leftWaveAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.dynamic_audioing_list);
        rightWaveAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.dynamic_audioing_list);
        
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        contentEdit = (EditText) findViewById(R.id.dynamic_publish_edit);
        textCountView = (TextView) findViewById(R.id.tv_text_nums);
      //监听EditText数据变化
        contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// For example 150 characters give remainingChars -10, shown as "-10"; at 140 or
				// fewer the counter is hidden and the value is 0.
				if(arg0 != null && arg0.length() > 0){
					if(arg0.length() > MAX_WORD_COUNT){
						textCountView.setVisibility(android.view.View.VISIBLE);
						remainingChars = MAX_WORD_COUNT - arg0.length();
						textCountView.setText(new StringBuilder(String.valueOf(remainingChars)).toString());
					}else{
						remainingChars = 0 ;
						textCountView.setVisibility(android.view.View.INVISIBLE);
					}
				}else{
					remainingChars = 0 ;
					textCountView.setVisibility(android.view.View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}
			
			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		cancelButton = (Button) findViewById(R.id.leftButton);
        leftButtonLayout = (RelativeLayout) findViewById(R.id.rl_leftButton);
		publishButton = (Button) findViewById(R.id.rightButton);
		cancelButton.setText(ResourceUtil.getString(R.string.dialog_cancel));
		cancelButton.setCompoundDrawables(null, null, null, null);
		publishButton.setText(ResourceUtil.getString(R.string.dynampic_public));
		publishButton.setTextColor(ResourceUtil.getColor(R.color.text_top));
		audioPublishView = (TextView) findViewById(R.id.tv_audio_public);
		reaudioView = (TextView) findViewById(R.id.tv_reaudio);
		publishButton.setVisibility(android.view.View.VISIBLE);
		publishButton.setOnClickListener(this);
		reaudioLayout.setOnClickListener(this);
		// Starts in the initial audio state before the grid and share views are set up.
		updateAudioUi(0, false);
		imageGrid = (MultiImageView) findViewById(R.id.dynamic_multi_public);
		imageGrid.setDisplayType(1);
		imageGrid.setImages(imageEntities);
		imageGrid.setLoadStartTime(System.currentTimeMillis());
		imageGrid.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// This listener treats position 100 as the add tile. tempcount leaves out the
				// placeholder, and maxpics caps the picker at 9.
				if (position == 100) {
					Intent intent = new Intent(Dynamic_PublicActivity.this, Dynamic_Multipic_Activity.class);
					intent.putExtra("tempindex", 2);
					intent.putExtra("tempcount", imageEntities.size()-1);
					intent.putExtra("maxpics", 9);
					startActivity(intent);
				}else{
					// Other positions open the viewer over userPhotos at the same index.
					PhotoNavigator.openBigImage(userPhotos, position, 2, 0);
				}
			}
		});
		pyqShareView = (TextView) findViewById(R.id.public_share1);
		qqShareView = (TextView) findViewById(R.id.public_share2);
		weiboShareView = (TextView) findViewById(R.id.public_share3);
		//默认选择朋友圈
		String oldSelected = SharedPrefs.getString("dynamic_share_total", "0");
		if(StringUtil.isNotEmpty(oldSelected)){
			shareToPyq = "0".equals(oldSelected) ? true :(oldSelected.indexOf("1") >= 0);
			shareToQq = oldSelected.indexOf("2") >= 0;
			shareToWeibo = oldSelected.indexOf("3") >= 0;
		}
		updateShareView(1);
		updateShareView(2);
		updateShareView(3);
		pyqShareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shareToPyq = !shareToPyq;
				updateShareView(1);
			}
		});
		qqShareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shareToQq = !shareToQq;
				updateShareView(2);
			}
		});
		weiboShareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shareToWeibo = !shareToWeibo;
				updateShareView(3);
			}
		});
		recorder = new AudioPlayer();
	    recorder.setSpeakerOn(speakerEnabled);
	    recorder.listener = recordListener;
	    // Registered with the app's broadcast permission and unregistered in onDestroy.
	    picReceiver = new PicChooseReceiver();
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.telrivio.dynamic.pic.choose.action");
	    registerReceiver(picReceiver, intentFilter, AppBroadcasts.PERMISSION, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 修改发布至好友按钮的显示
	 * @param type 1-朋友圈  2-QQ空间 3-新浪微博
	 */
	private void updateShareView(int type){
		// Each branch swaps the text color and a 30 dp left icon with 4 dp padding between the
		// pressed and normal images. The bounds must be set because setCompoundDrawables draws
		// using the drawable's own bounds.
		if(type == 1){//朋友圈
			if(shareToPyq){
				pyqShareView.setTextColor(ResourceUtil.getColor(R.color.black));
				Drawable drawable_pyq= getResources().getDrawable(R.drawable.lp_dynamic_release_share_pyq_pressed);
				drawable_pyq.setBounds(0, 0, DeviceUtils.dipToPx(this, 30f), DeviceUtils.dipToPx(this, 30f));
				pyqShareView.setCompoundDrawables(drawable_pyq, null, null, null);
				pyqShareView.setCompoundDrawablePadding(DeviceUtils.dipToPx(this, 4f));
			}else{
				pyqShareView.setTextColor(ResourceUtil.getColor(R.color.defaultcolor));
				Drawable drawable_pyq= getResources().getDrawable(R.drawable.lp_dynamic_release_share_pyq_n);
				drawable_pyq.setBounds(0, 0, DeviceUtils.dipToPx(this, 30f), DeviceUtils.dipToPx(this, 30f));
				pyqShareView.setCompoundDrawables(drawable_pyq, null, null, null);
				pyqShareView.setCompoundDrawablePadding(DeviceUtils.dipToPx(this, 4f));
			}
		}else if(type == 2){//QQ空间
			if(shareToQq){
				qqShareView.setTextColor(ResourceUtil.getColor(R.color.black));
				Drawable drawable_qkj= getResources().getDrawable(R.drawable.lp_dynamic_release_share_qqkj_pressed);
				drawable_qkj.setBounds(0, 0, DeviceUtils.dipToPx(this, 30f), DeviceUtils.dipToPx(this, 30f));
				qqShareView.setCompoundDrawables(drawable_qkj, null, null, null);
				qqShareView.setCompoundDrawablePadding(DeviceUtils.dipToPx(this, 4f));
			}else{
				qqShareView.setTextColor(ResourceUtil.getColor(R.color.defaultcolor));
				Drawable drawable_qkj= getResources().getDrawable(R.drawable.lp_dynamic_release_share_qqkj_n);
				drawable_qkj.setBounds(0, 0, DeviceUtils.dipToPx(this, 30f), DeviceUtils.dipToPx(this, 30f));
				qqShareView.setCompoundDrawables(drawable_qkj, null, null, null);
				qqShareView.setCompoundDrawablePadding(DeviceUtils.dipToPx(this, 4f));
			}
		}else if(type == 3){//新浪微博
			if(shareToWeibo){
				weiboShareView.setTextColor(ResourceUtil.getColor(R.color.black));
				Drawable drawable_weibo= getResources().getDrawable(R.drawable.lp_dynamic_release_share_weibo_pressed);
				drawable_weibo.setBounds(0, 0, DeviceUtils.dipToPx(this, 30f), DeviceUtils.dipToPx(this, 30f));
				weiboShareView.setCompoundDrawables(drawable_weibo, null, null, null);
				weiboShareView.setCompoundDrawablePadding(DeviceUtils.dipToPx(this, 4f));
			}else{
				weiboShareView.setTextColor(ResourceUtil.getColor(R.color.defaultcolor));
				Drawable drawable_weibo= getResources().getDrawable(R.drawable.lp_dynamic_release_share_weibo_n);
				drawable_weibo.setBounds(0, 0,DeviceUtils.dipToPx(this,  30f), DeviceUtils.dipToPx(this, 30f));
				weiboShareView.setCompoundDrawables(drawable_weibo, null, null, null);
				weiboShareView.setCompoundDrawablePadding(DeviceUtils.dipToPx(this,  4f));
			}
		}
	}
	
	/**
	 * Keeps imageEntities and userPhotos in step as pictures are picked or removed elsewhere.
	 * event_tag 1 adds and 2 removes, and paths are matched by exact string.
	 */
	private final class PicChooseReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.telrivio.dynamic.pic.choose.action".equals(intent.getAction())){
				int model = intent.getIntExtra("event_tag",-1);
				String path = intent.getStringExtra("pic_path");
				if(StringUtil.isNotEmpty(path)){
					if(imageEntities != null){
						if(model == 1){
							BlogImageEntity entity = new BlogImageEntity("", path, path);
							// At 9 entries the last one is the add tile after 8 pictures, so the
							// new picture replaces it. Otherwise the picture goes just before the
							// tile, so 3 pictures plus the tile become 4 plus the tile.
							if(imageEntities.size() == 9){
								imageEntities.remove(8);
								imageEntities.add(entity);
							}else{
								imageEntities.add(imageEntities.size() - 1, entity);
							}
							imageGrid.setImages(imageEntities);
							if(userPhotos!=null){
								DragUserAlbumInfo albumInfo = new DragUserAlbumInfo();
								albumInfo.m_saveName = path;
								// The same path is added to the album so that saveBlog uploads it.
								userPhotos.getAlbumInfos().add(albumInfo);
							}
							
						}else if(model == 2){
							int size = imageEntities.size();
							if(size > 0){
								for(int i = 0; i< size; i++){
									BlogImageEntity entity = imageEntities.get(i);
									if(entity!=null){
										// Only the first entry whose large path matches is
										// removed, and the loop stops at once so the indices stay
										// valid after removal.
										if(entity.getLarge().equals(path)){
											imageEntities.remove(i);
											imageGrid.setImages(imageEntities);
											break;
										}
									}
								}
							}
							if(userPhotos!=null && userPhotos.getAlbumInfos().size()>0){
								ArrayList<DragUserAlbumInfo> temp = userPhotos.getAlbumInfos();
								if(temp!=null){
									int temSize = temp.size();
									if(temSize > 0) {
										// Likewise, only the first matching album entry is
										// removed.
										for(int i =0; i< temSize; i++){
											DragUserAlbumInfo info = temp.get(i);
											if(info!=null && StringUtil.isNotEmpty(info.m_saveName) && info.m_saveName.equals(path)){
												temp.remove(i);
												break;
											}
										}
									}
								}
							}
							
						}
					}
					
				}
				
			}
		}
	    
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// A first back press finishes the screen directly, which also stops recording and playback
		// through finish; repeats and other keys go to the default handling.
		if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			flag = false;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	/**
	 * 负责发布
	 */
	private void publish(){
		// Counts real pictures only, since the add tile has an empty large path.
		int len = 0;
		if(imageEntities != null){
			for(BlogImageEntity e : imageEntities){
				if(e != null && StringUtil.isNotEmpty(e.getLarge())) len++;
			}
		}
		if(len > 0){
			// remainingChars is negative only when the text exceeds 140 characters.
			if(remainingChars >= 0){
				// Stopping first ends any running recording; if its path has not arrived yet,
				// saveBlog waits for it.
				if(recorder!=null) recorder.stop();
				stopVoice();
				
				saveBlog();
			}else{
				// The dialog only informs the user; its OK callback takes no action.
				CustomizeDialog dialog = new CustomizeDialog(this);
				dialog.showLeftMessage("你输入的文字超过了规定的字数,请重新编辑");
				dialog.setCancelable(true);
				dialog.setButtonTexts(getString(R.string.dialog_ok), null, null);
				dialog.setButtons(CustomzieHelp.DialogType.ok, new CustomizeDialog.DialogButtonListener() {
					@Override
					public void onButtonClick(CustomzieHelp.DialogPick buttonType, CustomizeDialog cd, Object param1, Object param2) {
						if(CustomzieHelp.DialogPick.ok.equals(buttonType)){
							
						}
					}
				});
				dialog.show();
			}
		}else{
			toast(true).cancel();
			toast(true).setText("请先选择图片").show(3);
		}
	}
	
		/**
		 * Shown while saveBlog waits for the recording and dismissed on the next saveBlog call.
		 */
		private WaitDialog progressDialog;
		public MultiImageView imageGrid;
	private void saveBlog(){
		// 录音尚未保存完成时先等待，保存完成后再发布
		if(isRecording && StringUtil.isBlank(voicePath)){
			progressDialog = new WaitDialog(this);
			progressDialog.setTitle("正在保存录音...");
			progressDialog.setSmallSize();
			progressDialog.display();
			pendingSave = true;
		}else{
			if (progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Both databases are selected by the stored user id.
			TaskUploadDb taskDb = TaskUploadDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
			BlogTaskDb blogDb = BlogTaskDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
			// blogId, the current time in ms, is the blog's local id and the task type of every
			// upload task, which links them. It is also broadcast and passed to the next screen.
			blogId = System.currentTimeMillis();
			
			if (userPhotos!=null) {
				// Nothing is written when the album is missing or empty, but the broadcast and
				// navigation below still run.
				int len = userPhotos.getAlbumInfos().size();
				if(len > 0) {
					BlogEntity entity = new BlogEntity();
					entity.setLocalid(String.valueOf(blogId));
					entity.setPic_nums(len);
					// For example, choosing the first and third targets gives "13"; this is saved
					// so the next visit preselects the same targets.
					StringBuilder builder = new StringBuilder();
					if(shareToPyq) builder.append("1");
					if(shareToQq) builder.append("2");
					if(shareToWeibo) builder.append("3");
					SharedPrefs.setString("dynamic_share_total", builder.toString());
					entity.setSharetotal(builder.toString());
					AppLogs.logErrorTelrivio("===Pic_nums===="+len+"  =写声音文件数据voicePath====" + voicePath );
					// The voice task has file type 1, and its length is recordTime in whole
					// seconds.
					if(StringUtil.isNotEmpty(voicePath)){
						TaskEntity voiceEntity = new TaskEntity();
						voiceEntity.setTaskType(String.valueOf(blogId));
						voiceEntity.setLocalPath(voicePath);
						voiceEntity.setFilelengh(String.valueOf(recordTime));
						voiceEntity.setFiletype(1);
						if(taskDb != null)taskDb.insertTask(voiceEntity);
						entity.setSoundtime(String.valueOf(recordTime));
						entity.setSoundPath(voicePath);
					}
					
					DragUserAlbumInfo tempinfo = null;
					// Picture tasks have file type 0; entries with an empty name are skipped.
					for(int i = 0; i < len; i ++){
						DragUserAlbumInfo info = userPhotos.getAlbumInfos().get(i);
						if(info != null && StringUtil.isNotEmpty(info.m_saveName)) {
							TaskEntity taskEntity = new TaskEntity();
							taskEntity.setTaskType(String.valueOf(blogId));
							taskEntity.setLocalPath(info.m_saveName);
							taskEntity.setFiletype(0);
							if(len == 1) tempinfo = info;
							// Without firstPicPath the picture at index 0 is marked first;
							// otherwise the picture whose name equals firstPicPath is.
							if(!StringUtil.isNotEmpty(firstPicPath)){
								if(i == 0){
									taskEntity.setIsFirstBlog(1);
								}else{
									taskEntity.setIsFirstBlog(0);
								}
							}else{
								if(firstPicPath.equals(info.m_saveName)){
									taskEntity.setIsFirstBlog(1);
								}else{
									taskEntity.setIsFirstBlog(0);
								}
							}
							if(taskDb != null)taskDb.insertTask(taskEntity);
						}
					}
					
					// Picture size is recorded only for a post with a single picture.
					if(tempinfo != null)
					{
						String path = tempinfo.m_saveName;
						long time2 = System.currentTimeMillis();
						Pic_Size size = new Pic_Size();
						if(StringUtil.isNotEmpty(path)){
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Bounds-only decoding reads the width and height without loading the
							// pixels.
							options.inJustDecodeBounds = true;
	    					BitmapFactory.decodeFile(path,options);
	    					size.setWidth( String.valueOf(options.outWidth));
	    					size.setHeight( String.valueOf(options.outHeight));
						}
				        entity.setPicture_size(size);
					}
					// The text is stored only when it is not empty.
					String content = contentEdit.getText().toString();
					if(StringUtil.isNotEmpty(content))
						entity.setDescription(content);
					blogDb.insertBlog(entity);
				}
			}
			// Announces the new blog id as a string, with event tag 9.
			Intent intent = new Intent("com.telrivio.IICallService.nofince");
            intent.putExtra("event_tag", 9);
            intent.putExtra("blogTaskId", ""+blogId);
            ApplicationBase.instance.sendBroadcast(intent);
			// Opens the current user's blog list at the new blog id, then closes this screen,
			// which also stops the audio.
			Intent intent2 = new Intent(this, MyBlogActivity.class);
			intent2.putExtra("userid", ApplicationBase.userInfo.getUserid());
			intent2.putExtra("userName", ApplicationBase.userInfo.getNickname());
			intent2.putExtra("blogid", blogId);
			startActivity(intent2);
			finish();
		}
	}
	/**
	 * Album passed by the launching intent; it holds the paths that saveBlog turns into upload
	 * tasks.
	 */
	private UserPhotos userPhotos = null;
	/**
	 * Grid data: the picked pictures, plus an empty add tile while there are fewer than 9.
	 */
	private List<BlogImageEntity> imageEntities = null;
	private long blogId = 0;
	/**
	 * When set, names the picture flagged as first; while null, the first album entry is used.
	 */
	private String firstPicPath = null;
	/**
	 * Character limit used by the text watcher and, through remainingChars, by publish.
	 */
	private static final int MAX_WORD_COUNT = 140;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
		case R.id.rl_leftButton:
			finish();
			break;
		case R.id.rightButton:
			publish();
			break;
		case R.id.layout_reaudio:
		case R.id.tv_reaudio:
			handler.sendMessage(handler.obtainMessage(14));
			break;
		case R.id.layout_audio_play:
		case R.id.tv_audio_play:
			// A second click within 500 ms is dropped; for example clicks at 1000 and 1300 ms send
			// only one toggle.
			if(lastClickTime != 0 && System.currentTimeMillis() - lastClickTime <= 500){ break; }
			lastClickTime = System.currentTimeMillis();
			handler.sendMessage(handler.obtainMessage(13));
			break;
		case R.id.tv_audio_start:
			if(lastClickTime != 0 && System.currentTimeMillis() - lastClickTime <= 500){ break; }
			lastClickTime = System.currentTimeMillis();
			handler.sendMessage(handler.obtainMessage(12));
			break;
		case R.id.layout_public:
		case R.id.tv_audio_public:
			AppLogs.logErrorTelrivio("========点击发布了=========");
			// Type 3 of updateAudioUi calls publish.
			updateAudioUi(3, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Audio is stopped after super.finish, so exits through this method (back, cancel, after
		// saving) also stop recording and playback.
		super.finish();
		if(recorder!=null) recorder.stop();
		stopVoice();
	}

	@Override
	protected void onDestroy() {
		// Clears the audio focus listener, detaches the listener from the recorder so late
		// callbacks do not reach this activity, and unregisters the receiver added in onCreate.
		super.onDestroy();
		stopVoice();
        AudioFocusHelper.getInstance().stop();
        AudioFocusHelper.getInstance().setListener(null);
        if(recorder!=null) recorder.listener = null;
        recorder = null;
        userPhotos = null;
        if(imageEntities != null) {
        	imageEntities.clear();
        	imageEntities = null;
        }
        if(picReceiver != null) {
        	unregisterReceiver(picReceiver);
        	picReceiver = null;
        }
        System.gc();
	}
}
