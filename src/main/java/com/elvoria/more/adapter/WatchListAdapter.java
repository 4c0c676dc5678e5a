/*
 * Shows the users being followed as list rows: avatar, nickname, age, gender badge, description,
 * level label, friendliness value and a progress bar, all read from the WatchEntity at each
 * position. getView reuses row views through a ViewHolder kept in the view's tag. It rewrites
 * every field on each call, because a reused row still carries the previous item's values. Tapping
 * the avatar opens that user's detail screen. Tapping the gift icon, which is shown only when
 * myWatch is true, opens the gift shop for that user.
 */
package com.elvoria.more.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.chat.activity.GiftShopActivity;
import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.common.view.SpringProgressView;
import com.elvoria.common.view.StrokeTextView;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.entity.WatchEntity;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表适配器
 */
public final class WatchListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and to start activities from the row click listeners.
     */
    private Context context;
    /**
     * Backing list, kept by reference; getCount and getItem read it directly, so it must not be
     * null and the caller's later changes show on the next refresh.
     */
    private List<WatchEntity> watchList;
    /**
     * Built once and shared by every row so all avatar loads use the same placeholder, caching and
     * scaling.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Set only by the constructor; controls whether every row shows the gift button.
     */
    private boolean myWatch = false;

    public WatchListAdapter(Context context, List<WatchEntity> watchList, boolean myWatch) {
        // The default header drawable appears while an avatar loads and when loading fails; images
        // are cached in memory and on disk and scaled to the view exactly.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ms_common_def_header)
                .showImageOnFail(R.drawable.ms_common_def_header)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new ImageDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY).build();
        this.watchList = new ArrayList<WatchEntity>();
        this.context = context;
        this.watchList = watchList;
        this.myWatch = myWatch;
    }

    @Override
    public int getCount() {
        return watchList.size();
    }

    @Override
    public Object getItem(int position) {
        return getWatchEntity(position);
    }

    /**
     * Throws IndexOutOfBoundsException outside 0..size-1; the list widget only asks for positions
     * below getCount.
     */
    private WatchEntity getWatchEntity(int position) {
        return (watchList.get(position));
    }

    /**
     * The id is the position itself, so an item's id changes if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent the layout's root layout parameters are not applied to the
            // inflated row.
            convertView = LayoutInflater.from(context).inflate(
					R.layout.item_watch_list, null);

            viewHolder.avatarImage = (ImageView) convertView
                    .findViewById(R.id.img_user_watch_head);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_user_watch_name);
            viewHolder.descText = (TextView) convertView
                    .findViewById(R.id.tv_watch_desc);
            viewHolder.ageText = (TextView) convertView.findViewById(R.id.tv_user_age);
            viewHolder.sexLayout = (RelativeLayout) convertView.findViewById(R.id.ll_user_sex);
            
            viewHolder.levelText = (StrokeTextView) convertView
                    .findViewById(R.id.tv_watch_leve);
            viewHolder.experienceText = (TextView)convertView.findViewById(R.id.experience_num);
            
            viewHolder.progressView = (SpringProgressView)convertView.findViewById(R.id.experience_progressBar);
            viewHolder.giftImage = (ImageView) convertView.findViewById(R.id.img_send_gift);
            viewHolder.levelLayout = (RelativeLayout) convertView.findViewById(R.id.tv_watch_leve_box);
            
            // Storing the holder lets a reused view skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Clears the previous avatar so a reused row does not show another user's picture while
        // the new one loads.
        viewHolder.avatarImage.setImageBitmap(null);
        // The level text colors are reset on every bind so every row starts from the same style.
        viewHolder.levelText.setTextColor(Color.parseColor("#E01941"));
        viewHolder.levelText.setStrokeColor((Color.parseColor("#00000000")));

        final WatchEntity item = getWatchEntity(position);
        // For a null item only the avatar clear and the level colors above apply; the rest of the
        // row keeps whatever it last showed.
        if (null != item) {
            if (!StringUtil.isEmpty(item.getAvatar())) {
                // The image loads asynchronously and shows the placeholder until it arrives.
                ImageLoader.getInstance().displayImage(
                        item.getAvatar(),
                        viewHolder.avatarImage,
                        displayOptions);
            } else {
                // With no avatar URL the default header is set as the background; the foreground
                // bitmap was already cleared above.
                viewHolder.avatarImage
                        .setBackgroundResource(R.drawable.ms_common_def_header);
            }
            if (!StringUtil.isEmpty(item.getNickname())) {
                viewHolder.nameText.setText(item.getNickname());
            } else {
                viewHolder.nameText.setText("");
            }
            
            if (!StringUtil.isEmpty(item.getAge())) {
            	viewHolder.ageText.setText(item.getAge());
            } else {
            	viewHolder.ageText.setText("");
            }
            
            // The gender code "1" selects the male badge and "2" the female badge; any other
            // value, or an empty one, removes the badge background.
            if (!StringUtil.isEmpty(item.getGender())) {
            	if (item.getGender().equals("1")) {
            		viewHolder.sexLayout.setBackgroundResource(R.drawable.ms_male_icon_small);
            	} else if (item.getGender().equals("2")) {
            		viewHolder.sexLayout.setBackgroundResource(R.drawable.ms_female_icon_small);
            	} else {
            		viewHolder.sexLayout.setBackgroundDrawable(null);
            	}
            } else  {
            	viewHolder.sexLayout.setBackgroundDrawable(null);
            }
            
            if (!StringUtil.isEmpty(item.getDescription())) {
                viewHolder.descText.setText(item.getDescription());
            } else {
                viewHolder.descText.setText("");
            }

            // A non-empty honor shows the level box; the is_angel check further down can still
            // hide it.
            if (!StringUtil.isEmpty(item.getWatch_honor())) {
            	viewHolder.levelLayout.setVisibility(View.VISIBLE);
                viewHolder.levelText.setText(item.getWatch_honor());
            } else {
            	viewHolder.levelLayout.setVisibility(View.GONE);
                viewHolder.levelText.setText("");
            }
            
            if (!StringUtil.isEmpty(item.getFriendly())) {
            	viewHolder.experienceText.setText(item.getFriendly());
            } else {
            	viewHolder.experienceText.setText("");
            }
            
            // With a percent present, is_angel "0" picks one gradient and any other value another,
            // both on the same track color. Example: percent "0.5" is parsed by
            // StringUtil.parseFloat and set as progress 0.5. With no percent, the second gradient
            // and zero progress are used.
            if ((!StringUtil.isEmpty(item.getPercent()))) {
            	
            	if (item.getIs_angel().equals("0")) {
            		viewHolder.progressView.setColors(new int[]{Color.parseColor("#ff8b9f"),Color.parseColor("#f44868"),Color.parseColor("#f44868")},Color.parseColor("#cccbcb"));
            	}else {
            		viewHolder.progressView.setColors(new int[]{Color.parseColor("#ff6e3b"),Color.parseColor("#ff3b63"),Color.parseColor("#ff3b63")},Color.parseColor("#cccbcb"));
            	}
                
                
                viewHolder.progressView.setProgress(StringUtil.parseFloat(item.getPercent()));
            } else {
                viewHolder.progressView.setColors(new int[]{Color.parseColor("#ff6e3b"),Color.parseColor("#ff3b63"),Color.parseColor("#ff3b63")},Color.parseColor("#cccbcb"));
                viewHolder.progressView.setProgress(0.0F);
            }
            
			// Applies to every row alike, since myWatch is fixed for the adapter.
			if (myWatch == true) {
				viewHolder.giftImage.setVisibility(View.VISIBLE);
			}else {
				viewHolder.giftImage.setVisibility(View.GONE);
			}
            
			// This runs after the honor check, so it wins. With is_angel "0" the level box is
			// hidden even when honor is set. Otherwise only the text is made visible and the box
			// keeps its honor-based visibility, e.g. is_angel "1" with empty honor leaves the box
			// GONE.
			if (item.getIs_angel().equals("0")) {
				viewHolder.levelText.setVisibility(View.GONE);
				viewHolder.levelLayout.setVisibility(View.GONE);
			}else {
				viewHolder.levelText.setVisibility(View.VISIBLE);
			}
            
            // The listener is replaced on every bind and captures the final item, so a reused row
            // opens the user it now shows; the extra key is "userid".
            viewHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Intent intent = new Intent(context,
							UserInfoDetailActivity.class);
					intent.putExtra("userid", item.getUserid());
					context.startActivity(intent);
                }
            });
            
			// The gift shop receives the user id under the key "userId", which is spelled
			// differently from the detail screen's "userid".
			viewHolder.giftImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,
							GiftShopActivity.class);
					intent.putExtra("userId", item.getUserid());
					context.startActivity(intent);
				}
			});

        }

        return convertView;
    }

    /**
     * Holds a row's child views once they are looked up; one instance lives in each row's tag.
     */
    public final class ViewHolder {
        public ImageView avatarImage;
        public TextView nameText;
        public TextView descText;
        public StrokeTextView levelText;
        public TextView experienceText;
        public SpringProgressView progressView;
        public TextView ageText;
        public RelativeLayout sexLayout;
        public ImageView giftImage;
        public RelativeLayout levelLayout;
    }
}
