/*
 * Filter screen for a nearby user list, offering sex, same-city and avatar choices plus a search
 * by user number. onCreate uses the "isNear" extra to pick which stored preferences seed the
 * selected buttons: the "_yinyuan" keys when it is "0" and the "_near" keys otherwise. A sex or
 * avatar tap returns the choice as an extra with RESULT_OK and this screen does not store it. A
 * city tap stores the choice in preferences and returns an empty result. Each of these taps then
 * finishes the screen. A search runs UserIdFetchTask with the typed text, and onResult either
 * shows a message or opens the found user's detail page.
 */
package com.elvoria.nearby.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.task.UserIdFetchTask;
import com.elvoria.view.BaseActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.Map;

public class NearbyFilterActivity extends BaseActivity implements TaskCallback {

	private TextView girlButton;
	private TextView boyButton;
	private TextView noLimitSexButton;
	private TextView cityButton;
	private TextView noLimitCityButton;
	private TextView photoButton;
	private TextView photoAllButton;
	private EditText searchEdit;
	private TextView searchButton;
	private Button cancelButton;
	private LinearLayout cityTitleLayout;
	private LinearLayout photoTitleLayout;
	private RelativeLayout cityButtonBox;
	private TextView cityTitleLine;
	/**
	 * Created on each search tap and dismissed in onResult once the lookup answers.
	 */
	private WaitDialog loadingDialog;
	/**
	 * Stored sex choice: 2 is girl, 1 is boy, 0 is decided by the user's own gender, and any other
	 * value means no limit.
	 */
	private int sexFilter = 0;
	private int avatarFilter = 0;// 0:全部 1:有头像
	/**
	 * Replaced by the "isNear" extra in onCreate, where it may become null; only the exact value
	 * "0" selects the "_yinyuan" preference keys.
	 */
	private String nearMode = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_filter);
		nearMode = getIntent().getStringExtra("isNear");
		cityTitleLayout = (LinearLayout) findViewById(R.id.city_title);
		photoTitleLayout = (LinearLayout) findViewById(R.id.photo_title);
		cityButtonBox = (RelativeLayout) findViewById(R.id.city_button_box);
		cityTitleLine = (TextView) findViewById(R.id.city_title_below_line);
		photoButton = (TextView) findViewById(R.id.photo_button);
		photoAllButton = (TextView) findViewById(R.id.photo_button_all);
		// Every button routes through filterClickListener, which dispatches on the view id.
		photoButton.setOnClickListener(filterClickListener);
		photoAllButton.setOnClickListener(filterClickListener);
		girlButton = (TextView) findViewById(R.id.sex_button_girl);
		girlButton.setOnClickListener(filterClickListener);
		boyButton = (TextView) findViewById(R.id.sex_button_boy);
		boyButton.setOnClickListener(filterClickListener);
		noLimitSexButton = (TextView) findViewById(R.id.sex_button_nolimit);
		noLimitSexButton.setOnClickListener(filterClickListener);
		
		TextView title = (TextView) findViewById(R.id.titleTextView);
		title.setText("筛选");
		cancelButton = (Button) findViewById(R.id.leftButton);
		cancelButton.setText("取消");
		// Clears the left button's drawables so it shows only the cancel text.
		cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		cancelButton.setOnClickListener(filterClickListener);
		searchButton = (TextView) findViewById(R.id.search_button);
		searchButton.setOnClickListener(filterClickListener);
		cityButton = (TextView) findViewById(R.id.city_button);
		cityButton.setOnClickListener(filterClickListener);
		noLimitCityButton = (TextView) findViewById(R.id.city_button_nolimit);
		noLimitCityButton.setOnClickListener(filterClickListener);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// Search is enabled only for 1 to 9 characters; typing a tenth character or
				// clearing the field disables it and swaps the background. Until the first edit,
				// the button keeps whatever state the layout gives it.
				if (searchEdit.getText().toString().length() > 0
						&& searchEdit.getText().toString().length() <= 9) {
					searchButton.setBackgroundResource(R.drawable.nearby_button_bg2);
					searchButton.setEnabled(true);
				} else {
					searchButton.setBackgroundResource(R.drawable.nearby_button_bg4);
					searchButton.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}
		});
		
		// A null extra reads the "_near" key, and a missing key falls back to 0.
		if(StringUtil.isNotEmpty(nearMode) && nearMode.equals("0")){
			sexFilter = SharePreferenceHelp.getInstance(this)
					.getIntValue("selectSex_yinyuan", 0);
		}else{
			sexFilter = SharePreferenceHelp.getInstance(this)
					.getIntValue("selectSex_near", 0);
		}
		if (sexFilter == 2) {
			girlButton.setSelected(true);
		} else if (sexFilter == 1) {
			boyButton.setSelected(true);
		} else if (sexFilter == 0) {
			// With a stored 0, the girl button is preselected when the current user's gender is
			// "1", and the boy button otherwise, including when no user info is loaded.
			if (ApplicationBase.userInfo != null
					&& "1".equals(ApplicationBase.userInfo.getGender())) {
				girlButton.setSelected(true);
			} else {
				boyButton.setSelected(true);
			}
		} else {
			noLimitSexButton.setSelected(true);

		}
		// The stored city flag defaults to the integer form of "nearlist_search", which itself
		// defaults to "0"; only a flag of 1 preselects the same-city button.
		String onecity = SharedPrefs.getString("nearlist_search", "0");
		if (SharePreferenceHelp.getInstance(this).getIntValue("onecity_yinyuan_0602",
				(StringUtil.toInt(onecity))) == 1) {
			cityButton.setSelected(true);
		} else {
			noLimitCityButton.setSelected(true);
		}
		
		if(nearMode != null && nearMode.equals("0")){
			avatarFilter = SharePreferenceHelp.getInstance(this).getIntValue(
					"avatarstatus_yinyuan", 0);
		}else{
			avatarFilter = SharePreferenceHelp.getInstance(this).getIntValue(
					"avatarstatus_near", 0);
		}
		
		// A stored 0 preselects the all-photos button; any other value preselects the with-avatar
		// button.
		if (avatarFilter == 0) {
			photoAllButton.setSelected(true);
		} else {
			photoButton.setSelected(true);
		}
		// The city and photo sections are shown in both modes.
		cityTitleLayout.setVisibility(View.VISIBLE);
		photoTitleLayout.setVisibility(View.VISIBLE);
		cityTitleLine.setVisibility(View.VISIBLE);
		cityButtonBox.setVisibility(View.VISIBLE);
		
	}

	private View.OnClickListener filterClickListener = new View.OnClickListener() {
		@Override
			public final void onClick(View arg0) {
				// Sex taps return "sex" as 2, 1 or 3 for girl, boy and no limit. No tap returns 0,
				// which onCreate treats as the gender-based default.
				if (arg0.getId() == R.id.sex_button_girl) {
					girlButton.setSelected(true);
					boyButton.setSelected(false);
					noLimitSexButton.setSelected(false);
					Intent result = new Intent();
					result.putExtra("sex", 2);
					setResult(RESULT_OK, result);
					finish();
				} else if (arg0.getId() == R.id.sex_button_boy) {
					boyButton.setSelected(true);
					girlButton.setSelected(false);
					noLimitSexButton.setSelected(false);
					Intent result = new Intent();
					result.putExtra("sex", 1);
					setResult(RESULT_OK, result);
					finish();
				} else if (arg0.getId() == R.id.sex_button_nolimit) {
					noLimitSexButton.setSelected(true);
					boyButton.setSelected(false);
					girlButton.setSelected(false);
					Intent result = new Intent();
					result.putExtra("sex", 3);
					setResult(RESULT_OK, result);
					finish();
				} else if (arg0.getId() == R.id.leftButton) {
					finish();
				} else if (arg0.getId() == R.id.search_button) {
					// Without a network, a notice dialog is shown and no task starts. With one,
					// the wait dialog stays up until onResult dismisses it.
					if (NetworkUtil.hasNetwork()) {
						loadingDialog = new WaitDialog(NearbyFilterActivity.this);
						loadingDialog.setSmallSize();
						loadingDialog.display();
						UserIdFetchTask task = new UserIdFetchTask(
								NearbyFilterActivity.this);
						// The task receives the raw field text as a one-element array.
						task.execute(new String[] { searchEdit.getText()
								.toString() });
					} else {
						CustomizeDialog c = new CustomizeDialog(
								NearbyFilterActivity.this);
						c.setTitle("温馨提示");
						c.showCenterMessage("网络异常，请检查网络");
						c.setButtons(CustomzieHelp.DialogType.ok);
						c.setButtonTexts("知道了", "", "");
						c.show();
					}

				} else if (arg0.getId() == R.id.city_button) {
					// City taps store the choice under the key onCreate reads and return an Intent
					// with no extras, so the new choice exists only in preferences.
					EventReporter.trackEvent(73);
					SharePreferenceHelp.getInstance(NearbyFilterActivity.this).setIntValue("onecity_yinyuan_0602", 1);
					cityButton.setSelected(true);
					noLimitCityButton.setSelected(false);
					Intent result = new Intent();
					setResult(RESULT_OK, result);
					finish();
				} else if (arg0.getId() == R.id.city_button_nolimit) {
					SharePreferenceHelp.getInstance(NearbyFilterActivity.this).setIntValue("onecity_yinyuan_0602", 0);
					noLimitCityButton.setSelected(true);
					cityButton.setSelected(false);
					Intent result = new Intent();
					setResult(RESULT_OK, result);
					finish();
				} else if (arg0.getId() == R.id.photo_button_all) {
					photoAllButton.setSelected(true);
					photoButton.setSelected(false);
					Intent result = new Intent();
					// Avatar taps return "avatarstatus" as 0 for all or 1 for with-avatar, the
					// same values onCreate reads back.
					result.putExtra("avatarstatus", 0);
					setResult(RESULT_OK, result);
					finish();
				} else if (arg0.getId() == R.id.photo_button) {
					photoButton.setSelected(true);
					photoAllButton.setSelected(false);
					Intent result = new Intent();
					result.putExtra("avatarstatus", 1);
					setResult(RESULT_OK, result);
					finish();
				}
			}
		};

	/**
	 * Finishes only for the rl_leftButton id and ignores any other id; the buttons wired in
	 * onCreate use filterClickListener instead.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_leftButton:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Only task id 1 is handled. result[0] holds the found user id, or null or "0" on failure. On
	 * failure, a result[1] of "404" shows the message in result[2], and any other code shows a
	 * fixed not-found message. On success, UserInfoDetailActivity opens with that id as "userid".
	 * Each branch dismisses the wait dialog first.
	 */
	@Override
	public final void onResult(int taskID, Map<String, Object> data) {
		switch (taskID) {
		case 1:
			// The data map must hold a String array under "result", with index 1 present whenever
			// index 0 is null or "0", and index 2 present when index 1 is "404".
			String[] result = (String[]) data.get("result");
			if (result[0] == null || result[0].equals("0")) {
				if (result[1] != null && result[1].equals("404")) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					CustomizeDialog c = new CustomizeDialog(NearbyFilterActivity.this);
					c.setTitle("温馨提示");
					c.showCenterMessage(result[2]);
					c.setButtons(CustomzieHelp.DialogType.ok);
					c.setButtonTexts("知道了", "", "");
					c.show();
				} else {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					CustomizeDialog c = new CustomizeDialog(NearbyFilterActivity.this);
					c.setTitle("温馨提示");
					c.showCenterMessage("品恋号不存在");
					c.setButtons(CustomzieHelp.DialogType.ok);
					c.setButtonTexts("知道了", "", "");
					c.show();
				}
			} else {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Intent intent = new Intent(NearbyFilterActivity.this,
						UserInfoDetailActivity.class);
				intent.putExtra("userid", result[0]);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
