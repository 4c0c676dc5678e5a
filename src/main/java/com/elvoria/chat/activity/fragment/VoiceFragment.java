/*
 * Toggles one MovieRecorderView between recording and stopped with a single button, and passes the
 * recorded file's absolute path to the host's ChatFooterItemListener when the recorder reports
 * completion.
 */
package com.elvoria.chat.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elvoria.chat.view.MovieRecorderView;
import com.telrivio.R;

/**
 * 小视频录制面板：按“录制”开始，再按一次结束并把文件交给聊天界面。
 */
public class VoiceFragment extends Fragment {
	public interface ChatFooterItemListener {
		void onRecordFinished(String path);
	}

	/**
	 * Decides what the next tap does; it lives on the fragment, so it is not reset when the view
	 * is rebuilt.
	 */
	private boolean recording;

	public static Fragment newInstance() {
		return new VoiceFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.chat_video_panel, container, false);
		final MovieRecorderView recorder = (MovieRecorderView) root.findViewById(R.id.video_recorder);
		final Button button = (Button) root.findViewById(R.id.video_record_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!recording) {
					recording = true;
					button.setText(R.string.chat_video_stop);
					recorder.startRecord(new MovieRecorderView.RecordCallback() {
						@Override
						public void onRecordFinish() {
							// Nothing is delivered when the recorder has no file or the host
							// activity does not implement the listener.
							if (recorder.getRecordFile() != null && getActivity() instanceof ChatFooterItemListener) {
								((ChatFooterItemListener) getActivity())
										.onRecordFinished(recorder.getRecordFile().getAbsolutePath());
							}
						}
					});
				} else {
					recording = false;
					button.setText(R.string.chat_video_record);
					recorder.stopRecord();
				}
			}
		});
		return root;
	}
}
