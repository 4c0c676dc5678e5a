/*
 * Builds a two-column picker from a fixed table: the left list shows each row's first entry as a
 * category, and the right list shows that category's jobs. Tapping a category rebuilds the right
 * list, and tapping a job reports "category-job", or just the name when the job is the category
 * itself. Every selection goes through showCategory, which keeps categoryIndex, the checked left
 * row and the right adapter in step.
 */
package com.elvoria.more.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvoria.more.entity.JobCategory1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 两级职业选择：左边分类，右边职业。选中职业后回调 "分类-职业"；
 * "学生"、"无" 没有下级，直接回调自身。
 */
public class ViewMiddle extends LinearLayout {

	public interface JobSelectListener {
		void onSelect(String showText);
	}

	/**
	 * Each row starts with its category name; a single-entry row has no jobs, so its name serves
	 * as its only job.
	 */
	private static final String[][] JOBS = {
			{ "学生" }, { "无" },
			{ "IT互联网", "程序员", "产品经理", "设计师", "运营" },
			{ "金融", "银行职员", "投资顾问", "会计" },
			{ "教育", "教师", "培训师" },
			{ "医疗", "医生", "护士", "药剂师" },
			{ "服务业", "销售", "厨师", "司机" },
			{ "其他", "自由职业", "公务员", "军人" } };

	private final List<JobCategory1> categories = new ArrayList<JobCategory1>();
	private final ListView categoryList;
	private final ListView jobList;
	private JobSelectListener jobSelectListener;
	private int categoryIndex = 0;

	public ViewMiddle(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < JOBS.length; i++) {
			// Skips the category name when the row has jobs and takes the whole row otherwise;
			// {"金融","银行职员","投资顾问","会计"} gives three jobs, while {"学生"} gives [学生].
			List<String> jobs = new ArrayList<String>(Arrays.asList(JOBS[i]).subList(JOBS[i].length > 1 ? 1 : 0,
					JOBS[i].length));
			categories.add(new JobCategory1(JOBS[i][0], jobs));
			names.add(JOBS[i][0]);
		}
		categoryList = new ListView(context);
		categoryList.setBackgroundColor(Color.rgb(0xF0, 0xF0, 0xF0));
		categoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		categoryList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_activated_1,
				names));
		addView(categoryList, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		jobList = new ListView(context);
		jobList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		addView(jobList, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showCategory(position, -1);
			}
		});
		jobList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// categoryIndex decides which category a tapped position belongs to, so it has to
				// match the adapter shown on the right.
				JobCategory1 category = categories.get(categoryIndex);
				String job = category.getJobs().get(position);
				if (jobSelectListener != null) {
					// For example, 金融 then 会计 reports "金融-会计", while 学生 reports just "学生".
					jobSelectListener.onSelect(job.equals(category.getName()) ? job : category.getName() + "-" + job);
				}
			}
		});
		// The picker starts on the first category with no job checked.
		showCategory(0, -1);
	}

	private void showCategory(int index, int jobIndex) {
		categoryIndex = index;
		// Keeps the left highlight in step when the selection comes from setSelection rather than
		// from a tap.
		categoryList.setItemChecked(index, true);
		jobList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_activated_1,
				categories.get(index).getJobs()));
		// A value of -1, from a tap or from indexOf finding no match, leaves no job checked.
		if (jobIndex >= 0) {
			jobList.setItemChecked(jobIndex, true);
		}
	}

	/** 按名称选中；"0" 或找不到时选中第一项。 */
	public void setSelection(String category, String job) {
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).getName().equals(category)) {
				// A known category with an unknown job shows that category with no job checked.
				showCategory(i, categories.get(i).getJobs().indexOf(job));
				return;
			}
		}
		showCategory(0, -1);
	}

	public void setJobSelectListener(JobSelectListener listener) {
		this.jobSelectListener = listener;
	}
}
