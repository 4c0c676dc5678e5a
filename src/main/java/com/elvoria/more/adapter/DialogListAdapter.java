/*
 * Backs a single-choice dialog. Each row shows an entity's display string and a radio button that
 * is checked only when the entity's state is 1. A null list gives zero rows.
 */
package com.elvoria.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvoria.more.entity.DialogListEntity;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "rawtypes", "unchecked" })
public final class DialogListAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<DialogListEntity> items;

    
    public DialogListAdapter(Context context, List<DialogListEntity> items)
    {
        this.context = context;
        // The raw cast means any List that is not an ArrayList throws ClassCastException here;
        // null passes through and is handled by the null checks below.
        this.items = (ArrayList) items;
    }

    public final int getCount()
    {
        // A null list counts as empty, so the dialog shows no rows.
        return items != null ? items.size() : 0;
    }

    public final Object getItem(int position)
    {
        return items != null ? items.get(position) : null;
    }

    public final long getItemId(int position)
    {
        return position;
    }

    public final View getView(int position, View cView, ViewGroup parent)
    {
        ViewHolder holder;
        if (cView == null)
        {       
            holder = new ViewHolder();

            cView = LayoutInflater.from(context).inflate(R.layout.item_radiodialog, null);
            holder.textView = (TextView) cView.findViewById(R.id.text);
            holder.radioButton = (RadioButton) cView.findViewById(R.id.checkedView);
            cView.setTag(holder);
           
        }
        else
        {
            holder = (ViewHolder) cView.getTag();        
        }
        
        final DialogListEntity entity = (DialogListEntity) getItem(position);
        if (entity != null)
        {        	
        	// setChecked runs on every bind with true or false, so a recycled radio button never
        	// keeps an earlier row's check.
        	holder.radioButton.setChecked(entity.getState() == 1);         
        }
        holder.textView.setText(entity.getShowStr());
        return cView;
    }
    
    
    private final class ViewHolder
    {

        private TextView textView;
        private RadioButton radioButton;

    }

  
}
