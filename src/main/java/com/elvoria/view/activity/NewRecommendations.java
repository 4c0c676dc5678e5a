/*
 * Shows recommended users from a "recommend" extra in a grid with a description. Tapping a user
 * opens their profile and closes this screen, and the close button only finishes. The users list
 * is fixed in onCreate before the adapter reads it.
 */
package com.elvoria.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoria.model.entity.RecommendEntity;
import com.elvoria.model.entity.RecommendList;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrivio.R;

import java.util.ArrayList;

/**
 * 新用户推荐弹窗: extra recommend (RecommendList); 点头像看资料
 */
public class NewRecommendations extends Activity {
	/**
	 * Starts empty so the grid still works when the extra or its list is missing.
	 */
	private ArrayList<RecommendEntity> users = new ArrayList<RecommendEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_recommendations);
		RecommendList list = (RecommendList) getIntent().getSerializableExtra("recommend");
		TextView descText = (TextView) findViewById(R.id.recommend_desc);
		// Without the extra, the description keeps its layout text and the grid is empty.
		if (list != null) {
			descText.setText(list.getDescription());
			if (list.getRecommendEntities() != null) {
				// The list from the extra is used directly as the adapter's data.
				users = list.getRecommendEntities();
			}
		}
		GridView gridView = (GridView) findViewById(R.id.recommend_grid);
		gridView.setAdapter(new RecommendAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewRecommendations.this, UserInfoDetailActivity.class);
				// The position indexes the same list the adapter shows, so the tapped cell and the
				// opened profile match.
				intent.putExtra("userid", users.get(position).getUserid());
				startActivity(intent);
				// Finishing after opening the profile keeps this screen from showing again on
				// back.
				finish();
			}
		});
		findViewById(R.id.recommend_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private final class RecommendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated against the parent with attach false, so the grid's layout params apply
				// but the grid adds the view itself.
				convertView = LayoutInflater.from(NewRecommendations.this).inflate(R.layout.item_new_recommendation, parent, false);
			}
			// Each bind sets both name and avatar, so a recycled cell never keeps another user's
			// data.
			RecommendEntity user = users.get(position);
			((TextView) convertView.findViewById(R.id.recommend_item_name)).setText(user.getNickname());
			ImageLoader.getInstance().displayImage(user.getAvatar(),
					(ImageView) convertView.findViewById(R.id.recommend_item_avatar));
			return convertView;
		}
	}
}
