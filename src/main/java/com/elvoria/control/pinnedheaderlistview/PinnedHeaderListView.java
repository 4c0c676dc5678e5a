/*
 * Plain ListView subclass that declares PinnedHeaderSource, the contract an adapter implements to
 * map positions to sections and supply header views. The list adds no drawing or touch behavior of
 * its own.
 */
package com.elvoria.control.pinnedheaderlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** 分段列表（SectionedBaseAdapter 提供各段的标题和行）。 */
public class PinnedHeaderListView extends ListView {

	/** 分段适配器向列表提供的段信息 */
	public interface PinnedHeaderSource {
		int getSectionForPosition(int position);

		boolean isSectionHeader(int position);

		View getSectionHeaderView(View convertView);

		int getHeaderViewType();
	}

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
