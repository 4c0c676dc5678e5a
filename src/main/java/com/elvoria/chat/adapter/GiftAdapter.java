/*
 * List adapter that shows each gift's icon, name and price, plus a corner badge when one applies.
 * The gift list comes from setGifts and is read by position. Badge URLs come from a JSON map
 * stored in SharedPrefs under gift_tag_img, which the constructor reads once per adapter and which
 * getView looks up by each gift's tag. All images load through the shared ImageLoader.
 */
package com.elvoria.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvoria.chat.entity.Gift;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.album.AppConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class GiftAdapter extends BaseAdapter {

	private List<Gift> gifts = new LinkedList<Gift>();
	private Context context;
	/**
	 * Built once by the first constructor call and then shared by every instance: gift placeholder
	 * while loading and on failure, memory and disc caching, 7dp rounded corners and exact
	 * scaling.
	 */
	public static DisplayImageOptions displayOptions = null;
	/** 礼物上的角标数据 */
	private Map<String, String> tagImageUrls = new HashMap<String, String>();

	public GiftAdapter(Context context) {
		this.context = context;
		if (displayOptions == null) {
			displayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.lp_gift_defalut)
					.showImageOnFail(R.drawable.lp_gift_defalut).cacheInMemory(true)
					.displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 7.0F)))
					.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).build();
		}
		
		//读取本地保存的礼物角标图片配置（json字符串）
		String s = SharedPrefs.getString(
				"gift_tag_img", "");

		Gson gson = new Gson();
		// Replaces the initial empty map with the parsed one, and the result may be null, which is
		// why getView checks it before looking up a tag.
		tagImageUrls = gson.fromJson(s, new TypeToken<Map<String, String>>() {}.getType());
	}

	/**
	 * Keeps the given list by reference and notifies no observers, so the view refreshes only
	 * after notifyDataSetChanged. The list must not be null because getCount reads its size.
	 */
	public void setGifts(List<Gift> gifts) {
		this.gifts = gifts;
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_giftshop_listitem, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.gift_ico);
			holder.newIcon = (ImageView) convertView.findViewById(R.id.gift_ico_new);
			holder.nameView = (TextView) convertView.findViewById(R.id.gift_name);
			holder.priceView = (TextView) convertView.findViewById(R.id.gift_price);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		Gift gift = gifts.get(position);
		// Turns escaped slashes into plain ones before loading; for example, a\/b.png becomes
		// a/b.png.
		ImageLoader.getInstance().displayImage(gift.getImage().replace("\\/", "/"), holder.icon, displayOptions);
		holder.nameView.setText(gift.getName());
		holder.priceView.setText(gift.getPrice());
		
		
		String giftTag = gift.getTag();
		//如果礼物上有标签，并且角标数据不为空，就显示角标
		if(!StringUtil.isEmpty(giftTag) && tagImageUrls != null && !StringUtil.isEmpty(tagImageUrls.get(giftTag))) {
			holder.newIcon.setVisibility(View.VISIBLE);
			String tagUrl = tagImageUrls.get(giftTag);
			ImageLoader.getInstance().displayImage(tagUrl, holder.newIcon, AppConstants.headerOptions);
		}
		else {
			holder.newIcon.setVisibility(View.GONE);
		}
		
		Drawable drawable = context.getResources().getDrawable(R.drawable.ms_my_wallet_icon);
		// setCompoundDrawables uses the drawable's bounds as set, so the wallet icon is sized here
		// to a 10dp square. It sits left of the price with 4dp padding.
		drawable.setBounds(0, 0, DeviceUtils.dpToPx(context, 10.0F), DeviceUtils.dpToPx(context, 10.0F));
		holder.priceView.setCompoundDrawables(drawable, null, null, null);
		holder.priceView.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 4.0F));
		return convertView;
	}

	public final class ViewHolder {
		private ImageView icon;
		private ImageView newIcon;
		private TextView nameView;
		private TextView priceView;
	}
}
