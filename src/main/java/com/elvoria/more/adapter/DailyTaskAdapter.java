/*
 * Binds a list of Task records to rows that each show a name, a gold-coin button and a finish
 * icon. getView reuses a row's views through a ViewHolder kept in the row's tag, then sets the
 * button text and state from the task's numeric status string. A tap on the button passes event
 * 101 and the task to the listener given at construction. setTasks swaps the list but does not
 * refresh the widget itself.
 */
package com.elvoria.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.entity.Task;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日任务列表适配器
 */
public final class DailyTaskAdapter extends BaseAdapter {
	
	//点击监听事件
	BlogEventListener listener;
	
	/**
	 * The constructor replaces this empty list with the caller's list, so passing null makes
	 * getCount throw NullPointerException.
	 */
	private List<Task> tasks = new ArrayList<Task>();
	private Context context;

	public DailyTaskAdapter(Context context, List<Task> tasks, BlogEventListener listener) {
		this.context = context;
		this.tasks = tasks;
		this.listener = listener;
	}
	
	public void setTasks(List<Task> tasks) {
		this.tasks = tasks;
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return getTaskAt(position);
	}

	private Task getTaskAt(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_daily_task_item, null);
			holder.rootLayout = (RelativeLayout)convertView.findViewById(R.id.rl_daily_task);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
			holder.goldButton = (Button)convertView.findViewById(R.id.btn_goldcoin);
			holder.finishIcon = (ImageView)convertView.findViewById(R.id.iv_finish_get);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// If the entry is null, none of the rebinding below runs, so a recycled row keeps its
		// previous text and button state.
		final Task item = getTaskAt(position);
		
		if(item != null){
			if(!StringUtil.isEmpty(item.getName())){
				holder.nameText.setText(item.getName());
			} else {
				holder.nameText.setText("");
			}
			if (!StringUtil.isEmpty(item.getGoldcoin())) {
				holder.goldButton.setText(item.getGoldcoin());
			} else {
				holder.goldButton.setText("0金币");
			}
			// Status 1 enables the button at full opacity, 2 disables it on a grey background, and
			// 3 disables it and shows the finish icon. Any other number, including "0", leaves the
			// state the recycled row already had. A non-numeric string makes parseInt throw
			// NumberFormatException.
			if (!StringUtil.isEmpty(item.getStatus())) {
				if (Integer.parseInt(item.getStatus()) == 1) {
					holder.finishIcon.setVisibility(View.GONE);
					holder.goldButton.setEnabled(true);
					holder.goldButton.setBackgroundResource(R.drawable.finish_task_bg);
					holder.goldButton.getBackground().setAlpha(255); 
				}else if (Integer.parseInt(item.getStatus()) == 2) {
					holder.finishIcon.setVisibility(View.GONE);
					holder.goldButton.setEnabled(false);
					holder.goldButton.setBackgroundResource(R.drawable.ms_prices_button_grey);
				}else if (Integer.parseInt(item.getStatus()) == 3) {
					holder.finishIcon.setVisibility(View.VISIBLE);
					holder.goldButton.setEnabled(false);
					holder.goldButton.setBackgroundResource(R.drawable.ms_gold_coins_button_get);
				}
			}
			
		}
		// A new listener is set on every bind so that the closure captures this row's holder and
		// task; reusing the row replaces it.
		holder.goldButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_goldcoin:
					// Only an enabled button with status "0" changes: its background is cleared
					// and the task object itself is set to "1", so the change holds on the next
					// bind. Event 101 is sent whatever the status is.
					if (holder.goldButton.isEnabled() && "0".equals(item.getStatus())) {
						holder.goldButton.setBackgroundResource(0);
						item.setStatus("1");
					}
					listener.onEvent(101, item);
					break;
				default:
					break;
				}
				
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		
		public RelativeLayout rootLayout;
		public ImageView finishIcon;
		public TextView nameText;
		public Button goldButton;
		
	}

}
