/*
 * Displays recharge offers as rows with an icon, title, subtitle and price button, and reports a
 * price tap to the listener as event 100 with the offer. The constructor builds the image options
 * once. getView reuses views through a ViewHolder kept in the row tag and fills each field,
 * blanking empty ones so recycled rows do not show old text. setRecharges swaps the list without
 * refreshing the widget.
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
import android.widget.TextView;

import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.entity.Recharge;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值列表适配器
 */
public final class RechargeAdapter extends BaseAdapter {
	
	private List<Recharge> recharges = new ArrayList<Recharge>();
	private Context context;
	private DisplayImageOptions options = null;//显示图片配置
	
	//点击监听事件
	BlogEventListener listener;
	
	public RechargeAdapter(Context context, List<Recharge> recharges, BlogEventListener listener) {
		this.context = context;
		this.recharges = recharges;
		// The second displayer call replaces the first, so icons are drawn with corners rounded by
		// 5dp, converted through ApplicationBase.instance.
		this.options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ms_common_def_header_square)
		.showImageOnFail(R.drawable.ms_common_def_header_square)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new ImageDisplayer())
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance,5f)))
		.build();
		this.listener = listener;
	}
	
	public void setRecharges(List<Recharge> recharges) {
		this.recharges = recharges;
	}

	@Override
	public int getCount() {
		return recharges.size();
	}

	@Override
	public Object getItem(int position) {
		return getRechargeAt(position);
	}

	private Recharge getRechargeAt(int position) {
		return recharges.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_recharge_item, null);
			holder.iconImage = (ImageView)convertView.findViewById(R.id.img_icon);
			holder.title = (TextView)convertView.findViewById(R.id.recharge_txt1);
			holder.subtitle = (TextView)convertView.findViewById(R.id.recharge_txt2);
			holder.priceButton = (Button)convertView.findViewById(R.id.btn_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Recharge item = getRechargeAt(position);
		
		if(item != null){
			if (!StringUtil.isEmpty(item.getIcon())) {
				// With an empty icon URL the row shows ms_common_def_header, not the square
				// placeholder that the options use while loading or on failure.
				ImageLoader.getInstance().displayImage(item.getIcon(), holder.iconImage, options);
			} else {
				holder.iconImage.setImageResource(R.drawable.ms_common_def_header);
			}
			if (!StringUtil.isEmpty(item.getTitle())) {
				holder.title.setText(item.getTitle());
			} else {
				holder.title.setText("");
			}
			// A present subtitle is made visible, but an empty one is only cleared and not hidden,
			// so it keeps whatever visibility the layout or an earlier bind gave it.
			if (!StringUtil.isEmpty(item.getSubtitle())) {
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(item.getSubtitle());
			} else {
				holder.subtitle.setText("");
			}
			if (!StringUtil.isEmpty(item.getPrice_text())) {
				holder.priceButton.setText(item.getPrice_text());
			} else {
				holder.priceButton.setText("");
			}
			
		}
		// Set on every bind outside the null check, so a tap reports this position's item, which
		// is null when the list holds null there.
		holder.priceButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_money:
					listener.onEvent(100, item);
					break;

				default:
					break;
				}
				
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		
		public ImageView iconImage;
		public TextView title;
		public TextView subtitle;
		public Button priceButton;
		
	}

}
