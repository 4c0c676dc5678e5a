/*
 * Records video with a MovieRecorderView and plays the recorded file back in a separate
 * SurfaceView through one MediaPlayer, which is created in onCreate and released in onDestroy.
 * Each press of play resets and re-prepares the player from the recorder's file, and the pause
 * button toggles between pausing and starting. If the activity pauses mid-playback, onPause keeps
 * the position and stops the player, and the next surfaceCreated replays the file and seeks back
 * to that position.
 */
package com.elvoria.chat.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elvoria.chat.view.MovieRecorderView;
import com.elvoria.view.BaseActivity;
import com.telrivio.R;

public class RecordVideoActivity extends BaseActivity{
	
	// 录制视频控件
	MovieRecorderView recorderView;
	
	// 开始录制
	private Button startButton;
	// 停止录制
	private Button stopButton;
	// 播放录制的视频
	private Button playButton;
	// 暂停播放录制的视频
	private Button pauseButton;
	
	// 播放视频的容器
	SurfaceView playSurfaceView;
	
	// 播放控件
	MediaPlayer mediaPlayer;
	
	// 暂停时保存的播放位置
	int savedPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.moive_recorder_view);
		
		recorderView = (MovieRecorderView) this.findViewById(R.id.moive_rv);
		
		startButton = (Button) findViewById(R.id.start_btn);
		stopButton = (Button) findViewById(R.id.stop_btn);
		playButton = (Button) findViewById(R.id.play_btn);
		pauseButton = (Button) findViewById(R.id.pause_btn);
		
		startButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 正式录制
				recorderView.startRecord(new MovieRecorderView.RecordCallback() {
				});
			}
		});
		
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recorderView.stopRecord();
			}
		});
		
		// 播放
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Log.d("play:", "");
					// reset returns the player to idle from any state, so setDataSource works on
					// repeated presses; prepare runs synchronously before start.
					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					String videoPath = recorderView.getRecordFile().getAbsolutePath();
					mediaPlayer.setDataSource(videoPath);
					Log.d("play:", videoPath);
					mediaPlayer.setDisplay(playSurfaceView.getHolder());
			        mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (Exception e) {
					// Any failure, including a missing record file, is logged and shown as a toast
					// instead of ending the activity.
					Log.e("play:", "playback failed", e);
					Toast.makeText(RecordVideoActivity.this, "视频播放失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// 暂停／继续
		pauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				} else {
					mediaPlayer.start();
				}
			}
		});
		
		// Created after the listeners are set but before any click can arrive, since clicks are
		// only delivered after onCreate returns.
		mediaPlayer = new MediaPlayer();
		playSurfaceView = (SurfaceView) findViewById(R.id.play_surfaceV);
		// Push-buffer surface type, which older platform versions need for MediaPlayer video
		// output.
		playSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		playSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				
			}

			@Override
			public void surfaceCreated(SurfaceHolder arg0) {
				// Restores only after onPause saved a position. For example, if playback paused at
				// 4200 ms, the file is replayed and seeked to 4200. savedPosition then goes back
				// to 0, so a later surface creation starts nothing.
				if(savedPosition > 0) {
					try {
						try {
							Log.d("play:", "");
							mediaPlayer.reset();
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							String videoPath = recorderView.getRecordFile().getAbsolutePath();
							mediaPlayer.setDataSource(videoPath);
							Log.d("play:", videoPath);
							mediaPlayer.setDisplay(playSurfaceView.getHolder());
					        mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (Exception e) {
							Log.e("play:", "playback restore failed", e);
							return;
						}
						
						mediaPlayer.seekTo(savedPosition);
						savedPosition = 0;
					} catch (Exception e) {}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
				
			}
		});
	}
	
	@Override
	protected void onPause() {
		// stop leaves the player unusable until reset, and both the play handler and
		// surfaceCreated call reset first.
		if(mediaPlayer.isPlaying()) {
			savedPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
    	}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
	}
}
