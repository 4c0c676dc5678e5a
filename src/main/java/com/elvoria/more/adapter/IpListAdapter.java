/*
 * Shows a list of strings, one per row in a single TextView, reusing inflated rows through a
 * ViewHolder kept in each row's tag.
 */
package com.elvoria.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvoria.control.util.StringUtil;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * IP 列表适配器
 */
public final class IpListAdapter extends BaseAdapter{

	private ArrayList<String> ips;
	private Context context;
	/**
	 * Overwritten on every getView call, so this field only ever refers to the holder of the row
	 * currently being bound.
	 */
	private ViewHolder holder;
	private static final class ViewHolder{
		private TextView textView;
	}
	private LayoutInflater inflater;
	
	public IpListAdapter(Context context,List<String> data) {
		this.context = context;
		// The cast needs an ArrayList or null; any other List implementation throws
		// ClassCastException here.
		this.ips = (ArrayList<String>) data;
	}
	
	@Override
	public int getCount() {
		
		// A null list counts as empty, so the widget shows no rows instead of failing.
		return ips!=null ? ips.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		
		return ips!=null ? ips.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView==null) {
			inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.setiplayout, null);
			holder=new ViewHolder();
			holder.textView=(TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		String str=(String) this.getItem(position);
		// Guards against a row layout without the textview id, where findViewById returns null.
		if (holder.textView != null) {
			// An empty string clears the text of the reused row.
			if (!StringUtil.isEmpty(str)) {
				holder.textView.setText(str);
			} else {
				holder.textView.setText("");
			}
		}
		return convertView;
	}

}
