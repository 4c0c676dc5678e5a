/*
 * Shows one user's photos in a grid. onCreate reads the userid extra and starts
 * FetchUserPhotosTask for the first page. It then builds the grid with an adapter that has no list
 * yet. The task reports back through onResult with task id 1, which stores the list and its size
 * and refreshes the grid. The left button closes the screen.
 */
package com.elvoria.nearby.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elvoria.nearby.adapter.UserPhotoAdapter;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.UserPhoto;
import com.elvoria.nearby.task.FetchUserPhotosTask;
import com.elvoria.view.BaseActivity;
import com.telrivio.R;

import java.util.List;
import java.util.Map;

public class UserPhotoActivity extends BaseActivity implements View.OnClickListener, 
	TaskCallback{
	
	private int userId;
	private TextView titleText;
	private Button leftButton;
	private GridView photoGrid;
	private UserPhotoAdapter photoAdapter;
	private List<UserPhoto> photos;
	
	private int photoCount;
	/**
	 * offset and pageSize are sent as the fourth and third task arguments; nothing shown changes
	 * them, so only the first 18 photos are requested.
	 */
	private int offset = 0;
	private int pageSize = 18;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_photos);
		// A missing extra gives user id 0, which is still sent to the task.
		userId = getIntent().getIntExtra("userid",0);
		// onResult uses photoAdapter and photoGrid, which are assigned further down, so the result
		// must not be delivered before onCreate returns.
		new FetchUserPhotosTask(this).execute(new String[]{String.valueOf(userId),String.valueOf(0),String.valueOf(pageSize),String.valueOf(offset)});
		
		leftButton = (Button)findViewById(R.id.leftButton);
		titleText = (TextView)findViewById(R.id.titleTextView);
		photoGrid = (GridView)findViewById(R.id.gv_user_photos);
		// photos is still null here; the adapter gets the real list through setPhotos in onResult.
		photoAdapter = new UserPhotoAdapter(this, photos);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(new PhotoItemClickListener(this));
	}

	@Override
	public void onResult(int taskId, Map<String, Object> values) {
		if(taskId == 1){
			// Expects a List<UserPhoto> under resultPhotos; the cast is unchecked.
			photos = (List<UserPhoto>)values.get("resultPhotos");
			photoCount = photos.size();
			photoAdapter.setPhotos(photos);
			photoGrid.setAdapter(photoAdapter);
			photoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leftButton:
			this.finish();
			break;
		}
	}

}
