/*
 * Shows a ViewMiddle job picker, preselected from the incoming "job" extra, and returns the chosen
 * text with result code 4 when it differs from that extra. A value containing "-" is split, and
 * its first two parts are passed as the selection. "学生" and "无" select themselves, and any other
 * value, or an empty one, selects ("0", "0").
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.entity.JobCategory1;
import com.elvoria.more.view.layout.ViewMiddle;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.activity.UserBaseInfoActivity;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;

public class SetJobActivity extends BaseActivity  implements View.OnClickListener {
	private ViewMiddle jobView;

	private List<JobCategory1> jobCategories = new ArrayList<JobCategory1>();
	private String job;
	private ArrayList<String> jobNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_job_layout1);
		job = getIntent().getStringExtra("job");
		((TextView) findViewById(R.id.titleTextView)).setText("职业设置");
		jobView = (ViewMiddle) findViewById(R.id.view_middle);
		if (!StringUtil.isEmpty(job)) {
			if (job.contains("-")) {
				// For example, "A-B" selects ("A", "B").
				String[] arr = job.split("-");
				AppLogs.logWarning("devlog", "选择项为" + arr[0] + "," + arr[1]);
				if (arr.length > 0) {
					jobView.setSelection(arr[0], arr[1]);
				} else {
					jobView.setSelection("0", "0");
				}
			} else {
				if (job.equals("学生")) {
					jobView.setSelection("学生", "学生");
				} else if (job.equals("无")) {
					jobView.setSelection("无", "无");
				} else {
					jobView.setSelection("0", "0");
				}
			}
		} else {
			jobView.setSelection("0", "0");
		}

		jobView.setJobSelectListener(new ViewMiddle.JobSelectListener() {

			@Override
			public void onSelect(String showText) {
				// An empty selection is ignored and the screen stays open. A selection equal to
				// the incoming job closes the screen without setting a result.
				if (!StringUtil.isEmpty(showText)) {
					if (showText.equals(job)) {
						finish();
					} else {
						Intent intent = new Intent(SetJobActivity.this,
								UserBaseInfoActivity.class);
						intent.putExtra("job", showText);
						setResult(4, intent);
						finish();
					}
				}

			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
		case R.id.rl_leftButton:
			finish();
			break;
		default:
			break;

		}
	}
}
