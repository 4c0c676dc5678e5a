/*
 * Shows the chat menu as a grid of maps with name and new keys, where new drives a badge and comes
 * from a preference flag per position. Taps go to the host's ChatActionCallback with the position
 * and its map, and the host calls updateItem to clear that badge.
 */
package com.elvoria.chat.activity.fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elvoria.control.config.SharedPrefs;
import com.telrivio.R;

/**
 * “更多”面板：0 礼物, 1 通话, 2 图片, 3 私照, 4 小视频, 5 真心话, 6 私密真心话, 7 大表情。
 */
public class MoreFragment extends Fragment {
	public interface ChatActionCallback {
		void onMenuItemSelected(int position, Map<String, Object> item);
	}

	/**
	 * Indexed by grid position; only positions 4, 5 and 6 have a badge key, and the string array
	 * may hold at most eight entries or the lookup below goes out of bounds.
	 */
	private static final String[] NEW_FLAGS = { null, null, null, null, "small_video_new_show",
			"small_truth_new_show", "small_private_truth_new_show", null };

	private final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private BaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.chat_more_panel, container, false);
		String[] names = getResources().getStringArray(R.array.chat_more_items);
		// Cleared because onCreateView can run again on the same fragment, which would otherwise
		// append a second copy of every item.
		items.clear();
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("name", names[i]);
			// A missing preference counts as true, so an item shows its badge until its key is
			// stored as false; for example position 4 reads small_video_new_show.
			item.put("new", NEW_FLAGS[i] != null && SharedPrefs.getBoolean(NEW_FLAGS[i], true));
			items.add(item);
		}
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_more_item, parent, false);
				}
				Map<String, Object> item = items.get(position);
				((TextView) convertView.findViewById(R.id.more_item_name)).setText((String) item.get("name"));
				convertView.findViewById(R.id.more_item_new).setVisibility(
						Boolean.TRUE.equals(item.get("new")) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		GridView grid = (GridView) root.findViewById(R.id.more_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() instanceof ChatActionCallback) {
					((ChatActionCallback) getActivity()).onMenuItemSelected(position, items.get(position));
				}
			}
		});
		return root;
	}

	/** 用过一次后去掉该项的“新”标记 */
	public void updateItem(int position, Map<String, Object> item) {
		// Only the in-memory map changes; unless the item's preference is set to false, the badge
		// returns the next time the view is built.
		item.put("new", false);
		items.set(position, item);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
