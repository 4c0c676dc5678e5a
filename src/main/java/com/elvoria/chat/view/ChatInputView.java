/*
 * Shows the big-face grid in a focusable PopupWindow at the bottom of the window and passes the
 * tapped face to a ChatViewCallback. The grid's names come from a string array resource, and
 * FaceUtil maps each to a GIF face image. The callback is read only when a face is tapped, so it
 * can be set or replaced at any time.
 */
package com.elvoria.chat.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elvoria.chat.view.face.FaceUtil;
import com.elvoria.chat.view.gif.FaceInfo;
import com.telrivio.R;

/**
 * 大表情面板（弹出窗口），点一个表情交给回调发送。
 */
public class ChatInputView {
	public interface ChatViewCallback {
		void onFaceClicked(FaceInfo info);
	}

	private final PopupWindow popup;
	private ChatViewCallback callback;

	public ChatInputView(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.chat_big_face_panel, null);
		final String[] names = context.getResources().getStringArray(R.array.big_face_names);
		GridView grid = (GridView) root.findViewById(R.id.big_face_grid);
		// Resource id 0 is never used, because getView builds the ImageView itself and reuses
		// convertView when it is one.
		grid.setAdapter(new ArrayAdapter<String>(context, 0, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView v = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
				v.setImageResource(FaceUtil.getFaceResource(getItem(position), FaceUtil.FaceType.DefaultGifFace));
				return v;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no callback set, a tap only closes the panel.
				if (callback != null) {
					callback.onFaceClicked(new FaceInfo(names[position]));
				}
				dismissPanel();
			}
		});
		popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable, here transparent, together with outside touch lets a tap outside
		// the popup close it.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
	}

	public void setViewCallback(ChatViewCallback callback) {
		this.callback = callback;
	}

	public void setPanelDismissListener(PopupWindow.OnDismissListener listener) {
		popup.setOnDismissListener(listener);
	}

	public void show(View anchor) {
		// Gravity.BOTTOM places the popup at the bottom of the window that holds anchor, not next
		// to the anchor itself.
		popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public void dismissPanel() {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}
}
