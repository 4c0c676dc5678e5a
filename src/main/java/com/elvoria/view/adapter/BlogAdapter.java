/*
 * Adapts a list of BlogEntity to thumbnail cells and reports taps through a PickEventListener. On
 * the owner's page, position 0 is drawn as a publish cell regardless of its entity. Other cells
 * show the first picture's thumbnail, or the description when there is no picture. Each bind
 * attaches a fresh click listener that captures that position's entity and the event code.
 */
package com.elvoria.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoria.control.event.PickEventListener;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.dynamic.entity.BlogImageEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrivio.R;

import java.util.List;

/**
 * 个人页的动态缩略图条。自己的页面 (isMine) 第 0 项为空白的 "发布" 格, 点击报 1; 其余项点击报 2 (自己) 或 3 (他人)。
 */
public class BlogAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<BlogEntity> blogs;
	private final boolean isMine;
	private final PickEventListener listener;

	public BlogAdapter(Context context, List<BlogEntity> blogs, boolean isMine, PickEventListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.blogs = blogs;
		this.isMine = isMine;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return blogs == null ? 0 : blogs.size();
	}

	@Override
	public Object getItem(int position) {
		return blogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_blog_thumb, parent, false);
		}
		// Fetched for the publish cell too, so the listener receives the entity at position 0 with
		// event 1.
		final BlogEntity blog = blogs.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.blog_thumb_image);
		TextView text = (TextView) convertView.findViewById(R.id.blog_thumb_text);
		final boolean addCell = isMine && position == 0;
		// Cleared because a recycled view may still show the previous cell's image.
		image.setImageDrawable(null);
		if (addCell) {
			text.setText(R.string.blog_thumb_publish);
			image.setImageResource(R.drawable.blog_thumb_add);
		} else {
			List<BlogImageEntity> pictures = blog.getPictures();
			// With pictures, only the first thumbnail is shown and the text is cleared. Without
			// pictures the image stays blank and the description is shown.
			if (pictures != null && !pictures.isEmpty()) {
				ImageLoader.getInstance().displayImage(pictures.get(0).getThumb(), image);
				text.setText("");
			} else {
				text.setText(StringUtil.isEmpty(blog.getDescription()) ? "" : blog.getDescription());
			}
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Codes: 1 is the publish cell, 2 a post on the owner's page, 3 a post on
					// someone else's.
					listener.onEvent(addCell ? 1 : (isMine ? 2 : 3), blog);
				}
			}
		});
		return convertView;
	}
}
