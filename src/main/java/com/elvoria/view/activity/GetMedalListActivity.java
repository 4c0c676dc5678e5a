/*
 * Shows a user's medals as a grid of images. The user id comes from the "userid" extra, or from
 * the logged-in user when that extra is missing. MedalListTask runs with this activity as its
 * callback. onResult swaps the results into the medals list that the inner adapter reads, and the
 * grid's empty view shows while that list is empty.
 */
package com.elvoria.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elvoria.more.task.MedalListTask;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.MedalIconEntity;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 勋章列表: extra userid (缺省为自己), 经 MedalListTask 取回后以格子显示
 */
public class GetMedalListActivity extends BaseActivity implements TaskCallback {
	/**
	 * Shared between onResult and the adapter. It is only changed on the callback and then
	 * followed by notifyDataSetChanged.
	 */
	private final List<MedalIconEntity> medals = new ArrayList<MedalIconEntity>();
	private MedalAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medal_list);
		SetActivityBackBound(null);
		GridView gridView = (GridView) findViewById(R.id.medal_grid);
		gridView.setEmptyView(findViewById(R.id.medal_empty_text));
		adapter = new MedalAdapter();
		gridView.setAdapter(adapter);
		String userid = getIntent().getStringExtra("userid");
		if (userid == null) {
			userid = ApplicationBase.loginInfo.getUserid();
		}
		// The task is started once per onCreate, so a recreated screen fetches again.
		new MedalListTask(this, 3).execute(new String[] { userid });
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(int flag, Map<String, Object> dataMap) {
		List<MedalIconEntity> list = (List<MedalIconEntity>) dataMap.get("list");
		// Replaces the list instead of appending. A missing "list" entry leaves the grid empty and
		// shows the empty text.
		medals.clear();
		if (list != null) {
			medals.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	private final class MedalAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return medals.size();
		}

		@Override
		public Object getItem(int position) {
			return medals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell when there is one. Only new cells get a size.
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(GetMedalListActivity.this);
				// 64 dp converted to pixels, for example 64 × 2.0 density = 128 px square.
				int size = (int) (64 * getResources().getDisplayMetrics().density);
				view.setLayoutParams(new GridView.LayoutParams(size, size));
			}
			ImageLoader.getInstance().displayImage(medals.get(position).getMedal_img(), view);
			return view;
		}
	}
}
