/*
 * Shows a list of comment rows, each with an avatar, a picture, a name, a badge, a time and text,
 * and forwards taps on a row to a BlogEventListener. The constructor copies the caller's list into
 * the adapter's own LinkedList and builds the image-loading options once. setComments swaps the
 * rows and refreshes the list. getView inflates a row only when no recycled view is given, keeps
 * its children in a CommentHolder stored as the view's tag, and rebinds data and click listeners
 * on every call. The constructor's type fixes the row variant: 1 shows the content image instead
 * of text and sends row taps as code 4, and 2 allows the verified badge.
 */
package com.elvoria.dynamic.blog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.common.util.TextViewContextListener;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.entity.CommentsInfo;
import com.elvoria.more.entity.VipImage;
import com.elvoria.nearby.parser.NearbyParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.LinkedList;
import java.util.Map;

public final class CommentsAdapter extends BaseAdapter {
	
	/**
	 * Delegates to getComment, so a position outside the list throws IndexOutOfBoundsException
	 * from LinkedList.get rather than returning null.
	 */
	@Override
	public final Object getItem(int position) {
		return getComment(position);
	}

	private Context context = null;
	private DisplayImageOptions avatarOptions = null;
    private DisplayImageOptions pictureOptions = null;
    private DisplayImageOptions plainOptions = null;
    /**
     * Owned by the adapter: the constructor and setComments copy elements in with addAll, so later
     * changes to the caller's list show only after setComments.
     */
    private LinkedList<CommentsInfo> comments = new LinkedList<CommentsInfo>();
    private Map<String, VipImage> vipImages = null;
    private String userId = null;
	private String blogUserId = null;
	/**
	 * Fixed for the adapter's lifetime; getView reads it to pick the row layout variant (1), the
	 * click codes (1 versus others) and whether the badge may appear (2).
	 */
	private int type = 0;
	private BlogEventListener listener = null;
    
    public CommentsAdapter(Context context, int type,String blog_userid, LinkedList<CommentsInfo> data_temp, BlogEventListener back) {
		this.context = context;
		this.blogUserId = blog_userid;

		// Read once at construction, so a later change of the stored "userid" is not seen by an
		// existing adapter.
		this.userId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
		this.comments = new LinkedList<CommentsInfo>();
		if (data_temp != null) {
			this.comments.addAll(data_temp);
		}
		this.type = type;
		this.listener = back;

        // Avatars show the default header while loading and on failure, are cached in memory and
        // on disk, and get 7dp rounded corners; the rounded displayer is set last, so it is the
        // one the builder keeps.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ms_common_def_header_square)
                .showImageOnFail(R.drawable.ms_common_def_header_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new ImageDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 7f))).build();
        
        // Same placeholders as avatars but with a 0dp corner radius, so pictures keep square
        // corners.
        pictureOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ms_common_def_header_square)
        .showImageOnFail(R.drawable.ms_common_def_header_square)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 0f))).build();
        
        plainOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
        
        new NearbyParser(); 
        // The VIP image map is fetched once per adapter instance.
        vipImages = NearbyParser.getVipImages(); 
	}
    
    
    /**
     * 重新设置数据
     * @param comments 新的数据集合
     */
    public final void setComments(LinkedList<CommentsInfo> comments) {
    	// Every path leaves the list holding only the new elements: the old ones are cleared
    	// first, so both a null and an empty argument give zero rows.
    	if (this.comments == null) {
    		this.comments = new LinkedList<CommentsInfo>();
    	} else if (this.comments.size() > 0) {
    		this.comments.clear();
    	}
    	if (comments != null) {
        	if (comments.size() > 0) {
        		this.comments.addAll(comments);
        	} else {
        		this.comments.clear();
        	}
    	}
    	// Without this the ListView keeps its old count and rows until something else makes it
    	// query again.
    	notifyDataSetChanged();
    }
    

    @Override
    public final int getCount() {
        return comments.size();
    }

    private CommentsInfo getComment(int position) {
    	return comments.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is just the position, so ids do not follow an item across setComments.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary
        // calls to findViewById() on each row.
        CommentHolder holder;
        
        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            holder = new CommentHolder();
			// Inflated with a null parent, so the root's layout_* attributes from the XML are not
			// applied to the row.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_comments_list_item, null);
			
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.comments_ll);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.comments_head);
			holder.nameView = (TextView) convertView.findViewById(R.id.comments_name);
			holder.authBadgeView = (ImageView) convertView.findViewById(R.id.comments_auth);
			holder.timeView = (TextView) convertView.findViewById(R.id.comments_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.comments_content);
			holder.dynamicPicView = (ImageView) convertView.findViewById(R.id.iv_messitem_dynamic);
			holder.contentImageView = (ImageView)convertView.findViewById(R.id.iv_messitem_content);
			// Done only at inflation; this is enough because type never changes, so every recycled
			// row already has these visibilities.
			if (this.type == 1) {
				holder.contentView.setVisibility(View.GONE);
				holder.contentImageView.setVisibility(View.VISIBLE);
			}
            // Bind the data efficiently with the holder.
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            holder = (CommentHolder) convertView.getTag();
        }
		// getComment does no null or range check; item is null here only if the list itself holds
		// a null element.
		final CommentsInfo item = getComment(position);
		
		if (item != null) {
			if (!StringUtil.isEmpty(item.getAvatar())) {
				ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatarView, avatarOptions);
			} else {
				// Passing null still sends this recycled view through the loader, so a request for
				// an earlier row's URL does not later fill it; the default header is set as the
				// background.
				ImageLoader.getInstance().displayImage(null, holder.avatarView, avatarOptions);
				holder.avatarView.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}
			if (!StringUtil.isEmpty(item.getDynamicPicUrl())) {
				ImageLoader.getInstance().displayImage(item.getDynamicPicUrl(), holder.dynamicPicView, pictureOptions);
			} else {
				ImageLoader.getInstance().displayImage(null, holder.dynamicPicView, pictureOptions);
				holder.dynamicPicView.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}
			// Listeners are set again on every bind so that they capture this row's item; a
			// recycled view would otherwise report the item it showed before.
			if (this.type != 1) {
				holder.rowLayout.setOnClickListener(new OnClickListener() {
					@Override
					public final void onClick(View v) {
						if (listener != null) {
							listener.onEvent(0, item);
						}
					}
				});
				holder.rowLayout.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public final boolean onLongClick(View arg0) {
						if (listener != null) {
							listener.onEvent(3, item);
						}
						// Returning true consumes the long press, so the click listener does not
						// also fire with code 0.
						return true;
					}
                });
				holder.contentView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public final boolean onLongClick(View arg0) {
						if (listener != null) {
							listener.onEvent(3, item);
						}
						return true;
					}
                });
				holder.contentView.setOnClickListener(new OnClickListener() {
					@Override
					public final void onClick(View v) {
						if (listener != null) {
							listener.onEvent(0, item);
						}
					}
                });
			} else {
				holder.rowLayout.setOnClickListener(new OnClickListener() {
					@Override
					public final void onClick(View v) {
						if (listener != null) {
							listener.onEvent(4, item);
						}
					}
                });
			}
			holder.avatarView.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					if (listener != null) {
						listener.onEvent(1, item);
					}
				}
			});
			
			holder.dynamicPicView.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					if (listener != null) {
						listener.onEvent(4, item);
					}
				}
			});
			
			holder.nameView.setText(item.getNickname());

			// The else branch hides the badge explicitly, which clears a badge left on a recycled
			// row.
			if (type == 2 && item.getAvatar_verify().equals("1")) {
				holder.authBadgeView.setVisibility(View.VISIBLE);
				holder.authBadgeView.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
			} else {
				holder.authBadgeView.setVisibility(View.GONE);
			}
			holder.timeView.setText(item.dateline);
			// Example: replyto_nickname "Ann" builds "@Ann:" with length 5, and the span covers
			// 0..4, so only "@Ann" is clickable; the text becomes "回复@Ann:" followed by the
			// content.
			if (StringUtil.isNotEmpty(item.replyto_userid) && StringUtil.isNotEmpty(item.replyto_nickname)) { //回复
	    		holder.contentView.setText("回复");
	    		SpannableString content = new SpannableString("@" + item.replyto_nickname + ":"); //@回复用户名称
	    		TextViewContextListener.NicknameClickSpan clickable = new TextViewContextListener.NicknameClickSpan(listener, item);
	    		content.setSpan(clickable, 0, content.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	    		holder.contentView.append(content);
	    		holder.contentView.append(item.content);
	    		// 使回复昵称可点击
	    		holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				// setText replaces the whole text, including any span from an earlier reply
				// binding of this recycled view.
				holder.contentView.setText(item.content);
			}
		}
        return convertView;
    }
    
    /**
     * Filled once per inflated row and kept in the row's tag, so getView does no findViewById
     * lookups when it rebinds.
     */
    public final class CommentHolder {
    	public RelativeLayout rowLayout;
		public ImageView avatarView;
		public TextView nameView;
		public ImageView authBadgeView;
		public TextView timeView;
		public TextView contentView;
		public ImageView dynamicPicView;
		public ImageView contentImageView;
    }
}
