/*
 * Drives a list of blog detail rows under a pinned tab header, through the SectionedBaseAdapter
 * hooks getItemCountInSection, getSectionItem, getItemView and getSectionHeaderView, none of which
 * take a section argument. Each row is a comment, a praise entry or a ranking entry, chosen by the
 * item's getType(), and the binding code switches the matching sub-layout visible and hides the
 * other two. The header shows three tabs whose titles and highlighted tab come from fields set by
 * setTabTitles or setTabTitlesWithWatch, which must run before the header is built to have any
 * effect. Taps on rows and tabs go to a BlogEventListener as integer codes; the adapter never
 * changes its own tab state on a tap.
 */
package com.elvoria.dynamic.blog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.common.util.TextViewContextListener;
import com.elvoria.control.pinnedheaderlistview.SectionedBaseAdapter;
import com.elvoria.control.util.ResourceUtil;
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

public final class DetailCommentsAdapter extends SectionedBaseAdapter {

	/**
	 * Goes through getPositionInSection, so an empty list or a position past the end yields null
	 * instead of throwing.
	 */
	@Override
	public final Object getSectionItem(int position) {
		return getPositionInSection(position);
	}

	private Context context = null;
	private DisplayImageOptions avatarOptions = null;
    private DisplayImageOptions plainOptions = null;
    private LinkedList<CommentsInfo> comments = new LinkedList<CommentsInfo>();
    private Map<String, VipImage> vipImages = null;
    
    private String userId = null;
	private String blogUserId = null;
	/**
	 * Set to 0 by the constructor and not read by the rows, whose layout depends on each item's
	 * getType() instead.
	 */
	private int itemType = 0;
	private BlogEventListener listener = null;
    
    /**
     * The three titles stay null until a setter gives them a non-empty count; while null, the
     * header keeps the text from its XML layout.
     */
    private String commentsTitle = null;
    private String praiseTitle = null;
    private String watchTitle = null;
    /**
     * Picks the highlighted header tab: 1 for praise, 2 for watch, any other value for comments.
     */
    private int tabIndex = 0;
    
    public DetailCommentsAdapter(Context context, String blog_userid, LinkedList<CommentsInfo> data_temp, BlogEventListener back) {
		this.context = context;
		this.blogUserId = blog_userid;

		this.userId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
		this.comments = new LinkedList<CommentsInfo>();
		if (data_temp != null) {
			this.comments.addAll(data_temp);
		}
		this.itemType = 0;
		this.listener = back;

        // Avatars get 5dp rounded corners here; the rounded displayer is set after ImageDisplayer,
        // so it is the one the builder keeps.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ms_common_def_header_square)
                .showImageOnFail(R.drawable.ms_common_def_header_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new ImageDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 5f))).build();
        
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
    	// Always clears before copying, so both a null and an empty argument leave zero rows.
    	if (this.comments == null) {
    		this.comments = new LinkedList<CommentsInfo>();
    	} else {
    		this.comments.clear();
    	}
    	if (comments != null) {
        	if (comments.size() > 0) {
        		this.comments.addAll(comments);
        	}
    	}
    	// Makes the list ask for the count and the rows again; the header titles are not changed
    	// by this call.
    	notifyDataSetChanged();
    }
    
    
    /**
     * 部分分区的数据总条数
     */
    @Override
    public final int getItemCountInSection() {
        // Returns 0 when the list is null rather than throwing.
        return comments != null ? comments.size() : 0;
    }

    private CommentsInfo getPositionInSection(int position) {
    	// The checks cover an empty list and a position at or past the end, so callers must handle
    	// null.
    	return (comments != null && (comments.size() > 0) && (position < comments.size())) ? comments.get(position) : null;
    }

    @Override
    public final long getSectionItemId(int position) {
        // The id is just the position, so ids do not follow an item across setComments.
        return position;
    }

    @Override
    public final View getItemView(int position, View convertView) {
        // A DetailCommentHolder keeps references to children views to avoid unnecessary
        // calls to findViewById() on each row.
        DetailCommentHolder holder;
        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            holder = new DetailCommentHolder();
			// Inflated with a null parent, so the root's layout_* attributes from the XML are not
			// applied to the row.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_comments_list_item_detail, null);
			
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.comments_ll);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.comments_head);
			holder.nameView = (TextView) convertView.findViewById(R.id.comments_name);
			holder.authBadgeView = (ImageView) convertView.findViewById(R.id.comments_auth);
			holder.timeView = (TextView) convertView.findViewById(R.id.comments_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.comments_content);
			
			holder.praiseNameView = (TextView) convertView.findViewById(R.id.comments_name_praise);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.layout_com);
			holder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.layout_praise);
			
			holder.rankingLayout = (RelativeLayout) convertView.findViewById(R.id.layout_zhang);
			holder.rankBadgeView = (TextView) convertView.findViewById(R.id.comments_zhang);
			holder.contributionView = (TextView) convertView.findViewById(R.id.comments_watch_value);
			holder.rankingNameView = (TextView) convertView.findViewById(R.id.comments_name_watch);
			
            // Bind the data efficiently with the holder.
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            holder = (DetailCommentHolder) convertView.getTag();
        }
		// When the item is null, the view is returned with whatever it showed after inflation or
		// its last binding.
		final CommentsInfo item = getPositionInSection(position);
		if (item != null) {
			if (!StringUtil.isEmpty(item.getAvatar())) {
				ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatarView, avatarOptions);
			} else {
				// Cancelling the pending load and clearing the drawable stops a recycled view from
				// showing, or later getting, an earlier row's avatar; the default header is left
				// as the background.
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
				holder.avatarView.setImageDrawable(null);
				holder.avatarView.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}

			// Rebound on every call so the listeners capture this row's item. Row and text taps
			// send code 0, long presses send 4 and the avatar sends 1.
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
						listener.onEvent(4, item);
					}
					// Returning true consumes the long press, so the row does not also report a
					// click with code 0.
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
			holder.contentView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public final boolean onLongClick(View arg0) {
					if (listener != null) {
						listener.onEvent(4, item);
					}
					return true;
				}
			});
			holder.avatarView.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					if (listener != null) {
						listener.onEvent(1, item);
					}
				}
			});

			// Unlike the list adapter, the badge is checked for every row type here, and the else
			// branch clears it on recycled rows.
			if (item.getAvatar_verify().equals("1")) {
				holder.authBadgeView.setVisibility(View.VISIBLE);
				holder.authBadgeView.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
			} else {
				holder.authBadgeView.setVisibility(View.GONE);
			}

			// Each branch sets all three sub-layouts, so a recycled row of another type is fully
			// reset. Type 1 is praise, type 2 is ranking and any other value is a comment.
			if (item.getType() == 1) {
				 // 赞人
				 holder.praiseLayout.setVisibility(View.VISIBLE);
				 holder.commentLayout.setVisibility(View.GONE);
				 holder.rankingLayout.setVisibility(View.GONE);
				 holder.praiseNameView.setText(item.getNickname());
			} else if (item.getType() == 2) {
				holder.rankingLayout.setVisibility(View.VISIBLE);
				holder.praiseLayout.setVisibility(View.GONE);
				holder.commentLayout.setVisibility(View.GONE);
				holder.rankingNameView.setText(item.getNickname());
				// In a ranking row, the item's content holds the value that is shown after the
				// "贡献值:" label.
				holder.contributionView.setText("贡献值:"+item.getContent());
				// The badge comes from the list position, so the list must already be sorted by
				// rank. Example: position 2 gets the third-place icon and position 5 hides the
				// badge.
				if (position < 5) {
					holder.rankBadgeView.setVisibility(View.VISIBLE);
					switch (position) {
					case 0:
						holder.rankBadgeView.setBackgroundResource(R.drawable.pl_data_top1_icon);
						break;
					case 1:
						holder.rankBadgeView.setBackgroundResource(R.drawable.pl_data_top2_icon);
						break;
					case 2:
						holder.rankBadgeView.setBackgroundResource(R.drawable.pl_data_top3_icon);
						break;
					case 3:
						holder.rankBadgeView.setBackgroundResource(R.drawable.pl_data_top4_icon);
						break;
					case 4:
						holder.rankBadgeView.setBackgroundResource(R.drawable.pl_data_top5_icon);
						break;
					default:
						break;
					}
				} else {
					holder.rankBadgeView.setVisibility(View.GONE);
				}
			} else {
				// 评论
				holder.praiseLayout.setVisibility(View.GONE);
				holder.rankingLayout.setVisibility(View.GONE);
				holder.commentLayout.setVisibility(View.VISIBLE);
				holder.timeView.setText(item.dateline);
				holder.nameView.setText(item.getNickname());
				
				if (StringUtil.isNotEmpty(item.replyto_userid) && StringUtil.isNotEmpty(item.replyto_nickname)) { //回复
		    		holder.contentView.setText("回复");
		    		SpannableString content = new SpannableString("@" + item.replyto_nickname + ":"); //@回复用户名称
		    		TextViewContextListener.NicknameClickSpan clickable = new TextViewContextListener.NicknameClickSpan(listener, item);
		    		// Example: replyto_nickname "Ann" builds "@Ann:" with length 5, and the span
		    		// covers 0..4, so "@Ann" is clickable but the colon is not.
		    		content.setSpan(clickable, 0, content.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		    		holder.contentView.append(content);
		    		holder.contentView.append(item.content);
		    		// 使回复昵称可点击
		    		holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					// setText replaces the whole text, including any span from an earlier reply
					// binding of this recycled view.
					holder.contentView.setText(item.content);
				}//都是回复  结束
			}//评论结束
		}//评论不为空
		
        return convertView;
    }
    
    /**
     * Holds the child views of all three row variants; they are looked up once at inflation and
     * kept in the row's tag.
     */
    public final class DetailCommentHolder {
    	public RelativeLayout rowLayout;
		public ImageView avatarView;
		public TextView nameView;
		public TextView praiseNameView;
		public ImageView authBadgeView;
		public TextView timeView;
		public TextView contentView;
		public LinearLayout commentLayout;
		public LinearLayout praiseLayout;
		public RelativeLayout rankingLayout;
		public TextView rankBadgeView;
		public TextView contributionView; // 贡献值
		public TextView rankingNameView; // name
    }
    
    /**
     * Builds the comment and praise titles by formatting string resources with the given counts.
     * An empty argument keeps the previous title. Nothing is refreshed here, so the header shows
     * the new values only the next time getSectionHeaderView runs.
     */
    public final void setTabTitles(String comments, String praise, int tabIndex) {
    	if (StringUtil.isNotEmpty(comments)) {
    		commentsTitle = ResourceUtil.getString(R.string.dynampic_comments, comments);
    	}
    	if (StringUtil.isNotEmpty(praise)) {
    		praiseTitle = ResourceUtil.getString(R.string.dynampic_praise, praise);
    	}
    	this.tabIndex = tabIndex;
    }
    
    /** 设置标题 */
    public final void setTabTitlesWithWatch(String comments, String praise, String watch, int tabIndex) {
    	if (StringUtil.isNotEmpty(comments)) {
    		commentsTitle = ResourceUtil.getString(R.string.dynampic_comments, comments);
    	}
    	if (StringUtil.isNotEmpty(praise)) {
    		praiseTitle = ResourceUtil.getString(R.string.dynampic_praise, praise);
    	}
    	if (StringUtil.isNotEmpty(watch)) {
    		watchTitle = ResourceUtil.getString(R.string.dynampic_watch, watch);
    	}
    	this.tabIndex = tabIndex;
    }
    
    /**
     * 頭部
     */
    @Override
    public final View getSectionHeaderView(View convertView) {
    	
    	TabHolder holder;
    	if (convertView == null) {
            holder = new TabHolder();
	    	// The header is built like a row: inflated once, then its tabs are kept in a TabHolder
	    	// stored as the view's tag.
	    	convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_dynamic_control_tab, null);
	    	holder.tabLayout = (LinearLayout)convertView.findViewById(R.id.layout_dynamic_tab);
	    	holder.commentsTab = (TextView)convertView.findViewById(R.id.dynamic_detail_tab1);
	    	holder.praiseTab = (TextView)convertView.findViewById(R.id.dynamic_detail_tab2);
	    	holder.watchTab = (TextView)convertView.findViewById(R.id.dynamic_detail_tab3);
	    	
	    	 // Bind the data efficiently with the holder.
            convertView.setTag(holder);
    	} else {
            holder = (TabHolder) convertView.getTag();
        }
    	// The text is only ever set, never cleared, so a recycled header keeps the last non-empty
    	// titles.
    	if (StringUtil.isNotEmpty(commentsTitle)) {
    		holder.commentsTab.setText(commentsTitle);
    	}
    	if (StringUtil.isNotEmpty(praiseTitle)) {
    		holder.praiseTab.setText(praiseTitle);
    	}
    	if (StringUtil.isNotEmpty(watchTitle)) {
    		holder.watchTab.setText(watchTitle);
    	}
    	// Every branch sets the text color and background of all three tabs, so switching tabIndex
    	// fully restyles a recycled header. The selected tab gets black text and the pressed
    	// background, and the others get the default color and no background.
    	if (this.tabIndex == 1) {
    		holder.commentsTab.setTextColor(ResourceUtil.getColor(R.color.defaultcolor));
    		holder.praiseTab.setTextColor(ResourceUtil.getColor(R.color.black));
    		holder.watchTab.setTextColor(ResourceUtil.getColor(R.color.defaultcolor));
    		holder.commentsTab.setBackground(null);
    		holder.praiseTab.setBackground(ResourceUtil.getDrawable(R.drawable.ms_rankings_bj_pressed));
    		holder.watchTab.setBackground(null);
    		// 设置左角标图片
    		Drawable drawable= context.getResources().getDrawable(R.drawable.lp_dynamic_ranking_icon_n);
    		// setCompoundDrawables uses the drawable's own bounds, so they must be set first; here
    		// they are 11x14dp, with 5dp of padding next to the text.
    		drawable.setBounds(0, 0, DeviceUtils.dpToPx(context, 11f), DeviceUtils.dpToPx(context, 14f));
    		holder.watchTab.setCompoundDrawables(drawable, null, null, null);
	    	holder.watchTab.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 5f));
    	} else if (this.tabIndex == 2) {
    		holder.commentsTab.setTextColor(ResourceUtil.getColor(R.color.defaultcolor));
    		holder.praiseTab.setTextColor(ResourceUtil.getColor(R.color.defaultcolor));
    		holder.watchTab.setTextColor(ResourceUtil.getColor(R.color.black));
    		holder.commentsTab.setBackground(null);
    		holder.praiseTab.setBackground(null);
    		holder.watchTab.setBackground(ResourceUtil.getDrawable(R.drawable.ms_rankings_bj_pressed));
    		// 设置左角标图片
    		Drawable drawable= context.getResources().getDrawable(R.drawable.lp_dynamic_ranking_icon_pressed);
    		drawable.setBounds(0, 0, DeviceUtils.dpToPx(context, 11f), DeviceUtils.dpToPx(context, 14f));
    		holder.watchTab.setCompoundDrawables(drawable, null, null, null);
	    	holder.watchTab.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 5f));
    	} else {
    		holder.commentsTab.setTextColor(ResourceUtil.getColor(R.color.black));
    		holder.praiseTab.setTextColor(ResourceUtil.getColor(R.color.defaultcolor));
    		holder.watchTab.setTextColor(ResourceUtil.getColor(R.color.defaultcolor));
    		holder.commentsTab.setBackground(ResourceUtil.getDrawable(R.drawable.ms_rankings_bj_pressed));
    		holder.praiseTab.setBackground(null);
    		holder.watchTab.setBackground(null);
    		// 设置左角标图片
    		Drawable drawable= context.getResources().getDrawable(R.drawable.lp_dynamic_ranking_icon_n);
    		drawable.setBounds(0, 0, DeviceUtils.dpToPx(context, 11f), DeviceUtils.dpToPx(context, 14f));
    		holder.watchTab.setCompoundDrawables(drawable, null, null, null);
	    	holder.watchTab.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 5f));
    	}
    	// 事件处理
    	holder.tabLayout.setOnClickListener(new OnClickListener() {
  			@Override
  			public final void onClick(View v) {
  				if (listener != null) {
  					listener.onEvent(200, 0);
  				}
  			}
  		});
    	holder.commentsTab.setOnClickListener(new OnClickListener() {
  			@Override
  			public final void onClick(View v) {
  				if (listener != null) {
  					listener.onEvent(201, 0);
  				}
  			}
  		});
    	holder.praiseTab.setOnClickListener(new OnClickListener() {
  			@Override
  			public final void onClick(View v) {
  				if (listener != null) {
  					listener.onEvent(202, 0);
  				}
  			}
  		});
    	holder.watchTab.setOnClickListener(new OnClickListener() {
  			@Override
  			public final void onClick(View v) {
  				if (listener != null) {
  					listener.onEvent(203, 0);
  				}
  			}
  		});
    	return convertView;
    }
    
    /**
     * Holds the header's tab strip and its three tab TextViews between calls to
     * getSectionHeaderView.
     */
    public final class TabHolder {
    	public LinearLayout tabLayout;
    	public TextView commentsTab;
    	public TextView praiseTab;
    	public TextView watchTab;
    }
    
}
