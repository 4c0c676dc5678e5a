/*
 * Builds a grid from the emoji string array plus one trailing DEL cell and reports every tap,
 * including DEL, to the host activity through ChatInputCallback.
 */
package com.elvoria.chat.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elvoria.chat.view.face.FaceUtil;
import com.elvoria.chat.view.gif.FaceInfo;
import com.telrivio.R;

/**
 * 表情面板：点表情插入输入框，最后一格（DEL）删除一个表情。
 */
public class ExpressionFragment extends Fragment {
	public interface ChatInputCallback {
		void onExpressionSelected(int type, FaceInfo info);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.chat_expression_panel, container, false);
		String[] faces = getResources().getStringArray(R.array.internal_emoji_strings);
		// One extra slot for DEL: with 20 faces names has 21 entries and position 20 is the delete
		// cell.
		final String[] names = new String[faces.length + 1];
		System.arraycopy(faces, 0, names, 0, faces.length);
		names[faces.length] = "DEL";
		GridView grid = (GridView) root.findViewById(R.id.expression_grid);
		// Resource id 0 is never inflated because getView below builds every cell itself.
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), 0, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused only if they are already ImageViews.
				ImageView v = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
				v.setImageResource(position == names.length - 1 ? R.drawable.chat_face_delete
						: FaceUtil.getFaceResource(getItem(position), FaceUtil.FaceType.WXFace));
				return v;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are dropped when the host activity does not implement ChatInputCallback;
				// the DEL cell arrives as a FaceInfo named DEL, always with type 1.
				if (getActivity() instanceof ChatInputCallback) {
					((ChatInputCallback) getActivity()).onExpressionSelected(1, new FaceInfo(names[position]));
				}
			}
		});
		return root;
	}
}
