/*
 * Shows call-charge options as rows: a name, a description that is hidden when empty, and an extra
 * description. The item's "selected" string picks the row style. 0 greys out the row and disables
 * it on a white background. 1 enables the row with the unchecked icon, and 2 enables it with the
 * checked icon and the icon pressed. Items are held by reference; setItems does not refresh the
 * list.
 */
package com.elvoria.more.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.control.util.StringUtil;
import com.elvoria.more.entity.CallChargeSet;
import com.telrivio.R;

import java.util.List;

@SuppressLint("NewApi")
public final class CallChargeAdapter extends BaseAdapter
{
    private Context context;
    private List<CallChargeSet> items;

    /**
     * The list is stored as given, not copied, and must not be null because getCount calls size()
     * on it.
     */
    public CallChargeAdapter(Context context, List<CallChargeSet> items)
    {
        this.context = context;
        this.items = items;
    }
    
    public final void setItems(List<CallChargeSet> items)
    {
        // The list view shows the new items only after notifyDataSetChanged.
        this.items = items;
    }
    
    public final int getCount()
    {
        return items.size();
    }

    public final Object getItem(int position)
    {
        return getItemAt(position);
    }

    private CallChargeSet getItemAt(int position)
    {
        return items.get(position);
    }

    public final long getItemId(int position)
    {
        // Ids are positions, so they change whenever the list is reordered.
        return position;
    }
    
    public final View getView(final int position, View cView, ViewGroup parent)
    {
        ViewHolder holder;
        if (cView == null) 
        {
            holder = new ViewHolder();
            cView = LayoutInflater.from(context).inflate(R.layout.adapter_call_charge_set_item, null);
            holder.icon = (ImageView) cView.findViewById(R.id.img);
            holder.nameView = (TextView) cView.findViewById(R.id.txt1);
            holder.descView = (TextView) cView.findViewById(R.id.txt2);
            holder.extDescView = (TextView) cView.findViewById(R.id.txt3);
            holder.layout = (RelativeLayout) cView.findViewById(R.id.rl);
            cView.setTag(holder);
        } 
        else 
        {
            holder = (ViewHolder) cView.getTag();
        }
           
        // This local shadows the items field; in this method it is the single CallChargeSet for
        // this row.
        CallChargeSet items = getItemAt(position);
        if (items != null) 
        {
            if (!StringUtil.isEmpty(items.getName())) {
            	holder.nameView.setText(items.getName());
            }else {
            	holder.nameView.setText("");
            }
            
            if (!StringUtil.isEmpty(items.getDesc())) {
            	// Visibility is set in both branches because a recycled view may have been hidden
            	// for an earlier row with no description.
            	holder.descView.setVisibility(View.VISIBLE);
            	holder.descView.setText(items.getDesc());
            }else 
            {
            	holder.descView.setVisibility(View.GONE);
			}
            
            if (!StringUtil.isEmpty(items.getExtdesc())) {
            	holder.extDescView.setText(items.getExtdesc());
            }else {
            	holder.extDescView.setText("");
			}
            
            
            if (!StringUtil.isEmpty(items.getSelected())) {
            	// Integer.parseInt throws NumberFormatException for non-numeric text. Numbers
            	// other than 0, 1 and 2 match no branch, so the row keeps the styling of the
            	// recycled view.
            	int selected = Integer.parseInt(items.getSelected());
            	
            	if (selected == 0) {
            		//不可用状态，变灰
            		holder.layout.setEnabled(false);
            		holder.icon.setEnabled(false);
            		holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
            		holder.layout.setClickable(false);
            		holder.icon.setBackgroundResource(R.drawable.ms_round_bkx);
            		holder.nameView.setTextColor(Color.parseColor("#888888"));
            		holder.extDescView.setTextColor(Color.parseColor("#b2b2b2"));
				}else if (selected == 2) {
					// Pressed is set here and set back to false in the state-1 branch, so a
					// recycled view that switches between 2 and 1 does not keep the checked look.
					holder.icon.setPressed(true);
					//打勾背景
					holder.layout.setBackgroundResource(R.drawable.more_item_selector);
					holder.icon.setBackgroundResource(R.drawable.ms_round_xz);
					// The row and icon are enabled again because this view may last have shown a
					// state-0 row, which disabled them.
					holder.layout.setEnabled(true);
					holder.icon.setEnabled(true);
					holder.nameView.setTextColor(Color.parseColor("#000000"));
					holder.extDescView.setTextColor(Color.parseColor("#b2b2b2"));
				}else if (selected == 1) {
					holder.layout.setEnabled(true);
					holder.layout.setBackgroundResource(R.drawable.more_item_selector);
					holder.icon.setBackgroundResource(R.drawable.chekc_on_off1);
					holder.icon.setEnabled(true);
					holder.icon.setPressed(false);
					holder.nameView.setTextColor(Color.parseColor("#000000"));
					holder.extDescView.setTextColor(Color.parseColor("#b2b2b2"));
				}
			}
            
        }
        return cView;
    }

    public final class ViewHolder 
    {
        public ImageView icon;
        public TextView nameView;
        public TextView descView;
        public TextView extDescView;
        public RelativeLayout layout;
    }
}
