/*
 * Lets the user toggle VIP privacy switches and saves only the changed ones when the screen is
 * destroyed. onCreate reads the stored UserSet for the current user, records each switch's
 * starting state in initialValues, and fills SettingsAdapter with one SettingsItemEntity per
 * title. Checkbox toggles flow through ItemSwitchListener back into those entities. onDestroy
 * compares each entity with its initial value and, if any differ, passes a key-to-"1"/"0" map to
 * SaveSettingsTask, which posts it and writes it to UserSetDao when the response has errno 0. A
 * footer button opens the VIP screen, labelled for recharge or for opening VIP depending on the
 * current level.
 */
package com.elvoria.more.view;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elvoria.common.asynctask.BaseAsyncTask;
import com.elvoria.common.view.BaseListAdapter;
import com.elvoria.common.view.SettingsListView;
import com.elvoria.control.config.ActivityNavigator;
import com.elvoria.model.dao.UserSetDao;
import com.elvoria.model.entity.UserSet;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.more.entity.SettingsItemEntity;
import com.elvoria.view.BaseActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipRightsSettingsActivity extends BaseActivity {
	

	/**
	 * Its SettingsItemEntity list is the live state of the switches; onDestroy reads the checked
	 * values back from it.
	 */
	private SettingsAdapter settingsAdapter;
	/**
	 * 原始设置项的值, 下标位置与settingKeys相同.
	 * @see #settingKeys
	 */
	private boolean[] initialValues;
	
	/**
	 * Evaluated when the activity object is constructed, before onCreate. Any level other than "0"
	 * counts as VIP, and this only changes the footer button label.
	 */
	private boolean isVip = (!ApplicationBase.userInfo.getVip_level().equals("0"));
	
	/**
	 * Maps a row position to its storage key: 0 is hidden_position and 1 is invisible. The same
	 * order is used by initialValues, so the order of the title array decides which row edits
	 * which key.
	 */
	static final SparseArray<String> settingKeys = new SparseArray<String>();
	static {
		settingKeys.append(0, "hidden_position");
		settingKeys.append(1, "invisible");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_rights_settings);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.vip_rights_settings);
		SettingsListView listView = (SettingsListView) findViewById(R.id.listView);
		// Inflated with the list as parent but not attached, so addFooterView attaches it using
		// the list's layout params.
		View openVIPButton = LayoutInflater.from(this).inflate(R.layout.open_vip_button, listView, false);
		((Button)openVIPButton.findViewById(R.id.openVipButton)).setText(isVip ? R.string.vip_recharge : R.string.open_vip);
		listView.addFooterView(openVIPButton);
		settingsAdapter = new SettingsAdapter(this);
		listView.setAdapter(settingsAdapter);
		
		// A toggle only updates the in-memory entity; nothing is saved until onDestroy.
		settingsAdapter.setItemSwitchListener(new ItemSwitchListener() {

			@Override
			public final void onItemSwitchChanged(int position, boolean isChecked) {
				((SettingsItemEntity) settingsAdapter.getItems().get(position)).setChecked(isChecked);
			}
			
		});
		String[] vipRightsSettingsTitles = getResources().getStringArray(R.array.vip_rights_settings_titles);
		String[] vipRightsSettingsDescs = getResources().getStringArray(R.array.vip_rights_settings_descs);
		final UserSet userSet = UserSetDao.getUserSet(ApplicationBase.userInfo.getUserid());
		// With no saved UserSet, both switches start off. The && short-circuit keeps a null
		// userSet from being dereferenced.
		final boolean isProfileSaved = (userSet != null);
		initialValues = new boolean[] {
				isProfileSaved && "1".equals(userSet.hidden_position),
				isProfileSaved && "1".equals(userSet.invisible)
				};
		List<SettingsItemEntity> settingsItemEntities = new ArrayList<SettingsItemEntity>();
		for(int index = 0; index < vipRightsSettingsTitles.length ; index ++) {
			// Every row is a switch (the true argument), and row i starts from initialValues[i],
			// so titles, descriptions and keys are paired by position.
			settingsItemEntities.add(new SettingsItemEntity(vipRightsSettingsTitles[index], vipRightsSettingsDescs[index], true, initialValues[index]));
		}
		settingsAdapter.setItems(settingsItemEntities);
		settingsAdapter.notifyDataSetChanged();
	}

	/**
	 * openVipButton opens the VIP screen; the back buttons close this one.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.openVipButton:
			ActivityNavigator.openVip(this);
			break;
			
		case R.id.leftButton:
		case R.id.rl_leftButton:
			finish();
			break;
		}
	}
	
	/**
	 * Static, so it holds no reference to the activity that is being destroyed when it runs.
	 */
	static final class SaveSettingsTask extends BaseAsyncTask {

		@SuppressWarnings("unchecked")
		@Override
		protected final Object doInBackground(Object... params) {
			// params[0] is the map of changed keys to "1" or "0"; each entry becomes one POST
			// parameter.
			final Map<String, String> settings = (Map<String, String>) params[0];
			HttpHelper httpHelper = new HttpHelper();
			HttpHelper.PostParams postParams = new HttpHelper.PostParams();
			for(Map.Entry<String, String> entry : settings.entrySet()) {
				postParams.addParam(entry.getKey(), entry.getValue());
			}
			HttpHelper.HttpResult httpResult = httpHelper.post("http://setting.service.example/setconfig.php", postParams);
			// Local storage is updated only when the request succeeded, returned status 200 and
			// the body parsed to errno 0; otherwise nothing is stored and nothing is retried here.
			if(httpResult.success && httpResult.statusCode == 200) {
				if(HttpHelper.BaseResponse.parse(httpResult.body).errno == 0) {
					// Only changed keys are in the map. msg_style and anonymous are always absent,
					// as is any switch left unchanged, so those arguments arrive here as null.
					UserSetDao.updateSettings(settings.get("hidden_position"), settings.get("invisible"), settings.get("msg_style"), settings.get("anonymous"));
				}
			}
			return null;
		}
		
	}

	/**
	 * Binds each row's title, description, checkbox and divider by view id; the id array lists the
	 * views that bindView is called for.
	 */
	static final class SettingsAdapter extends BaseListAdapter {

		public SettingsAdapter(Context context) {
			super(context, R.layout.settings_switch_item, new int[]{
				R.id.titleTextView, R.id.descTextView, R.id.checkBox, R.id.line
			});
		}
		@Override
		protected final void bindView(final int i, View view, Object item) {
			SettingsItemEntity settingItem = (SettingsItemEntity) item;
			switch(view.getId()) {
			case R.id.titleTextView:
				setText((TextView)view, settingItem.getTitle());
				break;
				
			case R.id.descTextView:
				setText((TextView)view, settingItem.getDesc());
				break;
				
			case R.id.checkBox:
				final CheckBox checkBox = (CheckBox)view;
				checkBox.setVisibility(settingItem.isSwitch() ? View.VISIBLE : View.GONE);
				checkBox.setChecked(settingItem.isChecked());
				// The listener captures the row position i, so a toggle is reported against this
				// row's entity.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(itemSwitchListener != null) {
							itemSwitchListener.onItemSwitchChanged(i, isChecked);
						}
					}
					
				});
				break;
				
			case R.id.line:
				// The last row's line uses the stroke colour; every other row's line uses the
				// divider drawable.
				view.setBackgroundResource(i == getCount() - 1? R.color.common_rectangle_bar_stroke_color : R.drawable.settings_item_divider);
				break;
			}
		}
		/**
		 * Set once in onCreate; the null check in the checkbox callback lets rows bind before it
		 * is set.
		 */
		ItemSwitchListener itemSwitchListener;
		
		public final void setItemSwitchListener(ItemSwitchListener itemSwitchCheckedChangeListener) {
			this.itemSwitchListener = itemSwitchCheckedChangeListener;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 将用户的选中配置保存
		final Map<String, String> settingsValueMap = new HashMap<String, String>();
		// Runs once per key, twice here. Example: hidden_position started checked and is now
		// unchecked, while invisible is unchanged, which gives the map {hidden_position: "0"}.
		for(int index = 0; index < initialValues.length ; index ++) {
			final boolean isChecked = ((SettingsItemEntity) settingsAdapter.getItems().get(index)).isChecked();
			if(initialValues[index] != isChecked) {
				String value = isChecked ? "1" : "0";
				settingsValueMap.put(settingKeys.get(index), value);
			}
		}
		// When nothing changed, no request is made.
		if(!settingsValueMap.isEmpty()) {
			new SaveSettingsTask().execute(new Map[]{settingsValueMap});
		}
	}
	/**
	 * Reports a switch change by row position so the activity can update the matching entity.
	 */
	public interface ItemSwitchListener {
		void onItemSwitchChanged(int position, boolean isChecked);
	}
}
