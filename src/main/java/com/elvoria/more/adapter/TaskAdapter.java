/*
 * Shows daily tasks as rows with a name, a gold-coin button and a finished icon. The status string
 * picks the look: 1 (unclaimed) enables the button on the task background at full opacity. 2
 * (claimed) disables it on a grey background, and 3 (finished) shows the finished icon, greys the
 * name and disables the button. Tapping the button reports event 100 with the task to the
 * BlogEventListener, but only while the button is enabled and the status is exactly "1".
 */
package com.elvoria.more.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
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

public final class TaskAdapter extends BaseAdapter
{
	private Context context;

    /**
     * Replaced by the constructor and by setTasks; it must not be null, because getCount calls
     * size() on it.
     */
    private List<Task> tasks = new ArrayList<Task>();
    
    BlogEventListener callback;
    
    public TaskAdapter(Context context, List<Task> tasks, BlogEventListener back)
    {
        this.context = context;
        this.tasks = tasks;
        this.callback = back;
        
    }
    
    public void setTasks(List<Task> tasks)
    {
        // Only swaps the reference; call notifyDataSetChanged afterwards to redraw.
        this.tasks = tasks;
    }
    
    public final int getCount()
    {
        return tasks.size();
    }

    public final Object getItem(int position)
    {
        return getItemAt(position);
    }

    private Task getItemAt(int position)
    {
        return tasks.get(position);
    }

    public final long getItemId(int position)
    {
        return position;
    }
    
    public final View getView(final int position, View cView, ViewGroup parent)
    {
    	// The item is fetched first and made final so the click listener below can use it.
    	final Task item = getItemAt(position);
        final ViewHolder holder;
        if (cView == null) 
        {
            holder = new ViewHolder();
            
            cView = LayoutInflater.from(context).inflate(R.layout.adapter_daily_task_item, null);
            
            holder.layout = (RelativeLayout) cView.findViewById(R.id.rl_daily_task);
            holder.nameView = (TextView) cView.findViewById(R.id.tv_name);
            holder.goldButton = (Button) cView.findViewById(R.id.btn_goldcoin);
            holder.finishIcon = (ImageView) cView.findViewById(R.id.iv_finish_get);
            
            cView.setTag(holder);
        } 
        else 
        {
            holder = (ViewHolder) cView.getTag();
        }
        
        
        if (item != null) {
        	if (!StringUtil.isEmpty(item.getName())) {
        		holder.nameView.setText(item.getName());
			}else {
				holder.nameView.setText("");
			}
        	
        	if (!StringUtil.isEmpty(item.getGoldcoin())) {
        		holder.goldButton.setText(item.getGoldcoin());
			}else 
			{
				// When no amount is given, the button reads "0金币".
				holder.goldButton.setText("0金币");
			}
        	
        	
        	if (!StringUtil.isEmpty(item.getStatus())) 
        	{
				// parseInt throws NumberFormatException for non-numeric status; other numbers
				// match no branch and leave the recycled row's look unchanged.
				if (Integer.parseInt(item.getStatus()) == 1) {//未领取
					holder.finishIcon.setVisibility(View.GONE);
					holder.goldButton.setEnabled(true);
					holder.nameView.setTextColor(Color.parseColor("#000000"));
					holder.goldButton.setBackgroundResource(R.drawable.finish_task_bg);
					// The full alpha is set again whenever an unclaimed row is bound.
					holder.goldButton.getBackground().setAlpha(255);
					
				}else if (Integer.parseInt(item.getStatus()) == 2) //已领取 
				{
					holder.finishIcon.setVisibility(View.GONE);
					// A disabled button ignores taps; the listener also checks isEnabled before
					// firing.
					holder.goldButton.setEnabled(false);
					holder.nameView.setTextColor(Color.parseColor("#000000"));
					holder.goldButton.setBackgroundResource(R.drawable.ms_prices_button_grey);
				}else if (Integer.parseInt(item.getStatus()) == 3) {//已经完成的状态
					holder.finishIcon.setVisibility(View.VISIBLE);
					holder.nameView.setTextColor(Color.parseColor("#888888"));
					holder.goldButton.setEnabled(false);
					holder.goldButton.setBackgroundResource(R.drawable.ms_gold_coins_button_get);
				}
				
			}
		}
        
        // A new listener is set on every bind, replacing the one from the recycled row, so it
        // reads this row's item and holder.
        holder.goldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				
                switch (v.getId()) 
                {
                  case R.id.btn_goldcoin: 
                  { 
                	  
                	  if (holder.goldButton.isEnabled()) {
						  // Both the enabled state and the exact string "1" are required, so only
						  // unclaimed tasks raise event 100.
						  if ("1".equals(item.getStatus())) {
							// This uses the two-argument onEvent with the Task alone, with no
							// position.
							callback.onEvent(100, item);
						}
					}
                	
                  }
                  break;
                  default:break;
                }                                        
			}
		});
        
        return cView;
    }

    public final class ViewHolder 
    {
        public TextView nameView;
        public RelativeLayout layout;
        public Button goldButton;
        public ImageView finishIcon;
        
    }
}
