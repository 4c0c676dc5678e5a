/*
 * Adapts sectioned data to a flat ListView index space in which each section takes one header
 * position followed by its items. Each lookup walks the sections, adding header-plus-items sizes,
 * and memoizes its result in sparse caches that notifyDataSetChanged and notifyDataSetInvalidated
 * reset. As written, getSectionCount always yields one section, so position 0 is the header and
 * positions 1..n map to items 0..n-1, where n comes from getItemCountInSection. Subclasses supply
 * item views, the header view and item lookup by in-section position.
 */
package com.elvoria.control.pinnedheaderlistview;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

abstract public class SectionedBaseAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderSource {

	// Types of views that can be returned by the adapter.
	private static int headerViewType = 0;
	/**
	 * Both are 0; getItemViewType reports headers as headerViewType + 1, so headers are view type
	 * 1 and items are view type 0.
	 */
	private static int itemViewType = 0;

	// Section positions + item count cache.
	private SparseArray<Integer> sectionCache = new SparseArray<Integer>();
	/**
	 * Keyed by list position (positionCache) or section index (sectionCountCache); a -1 in the two
	 * ints below means not yet computed.
	 */
	private SparseArray<Integer> positionCache = new SparseArray<Integer>();
	private SparseArray<Integer> sectionCountCache = new SparseArray<Integer>();
	private int totalCount = -1;
	private int sectionNum = -1;

	@Override
	public void notifyDataSetChanged() {
		// Caches are dropped before super notifies observers, so any query after the notification
		// recomputes counts instead of reusing stale ones.
		sectionCache.clear();
		positionCache.clear();
		sectionCountCache.clear();
		totalCount = -1;
		sectionNum = -1;
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		sectionCache.clear();
		positionCache.clear();
		sectionCountCache.clear();
		totalCount = -1;
		sectionNum = -1;
		super.notifyDataSetInvalidated();
	}

	@Override
	final public int getCount() {
		if (totalCount < 0) {
			int res = 0;
			// Example: with 3 items in the single section, res = 3 + 1 = 4 positions.
			for (int i = 0; i < getSectionCount(); ++i)
				// Section header takes +1 position.
				res += getSectionItemCount(i) + 1;
			totalCount = res;
			return res;
		} else
			return totalCount;
	}

	@Override
	final public Object getItem(int position) {
		// The return value is discarded; the call only fills the section cache.
		getSectionForPosition(position);
		// A header position maps to in-section index -1.
		return getSectionItem(getPositionInSection(position));
	}

	@Override
	final public long getItemId(int position) {
		getSectionForPosition(position);
		return getSectionItemId(getPositionInSection(position));
	}

	@Override
	final public View getView(int position, View convertView, ViewGroup parent) {
		View res;
		if (isSectionHeader(position)) {
			getSectionForPosition(position);
			res = getSectionHeaderView(convertView);
		} else {
			getSectionForPosition(position);
			res = getItemView(getPositionInSection(position), convertView);
		}
		return res;
	}

	@Override
	final public int getItemViewType(int position) {
		if (isSectionHeader(position)) {
			getSectionForPosition(position);
			// Returns 1 for headers and 0 for items, the two types counted by getViewTypeCount.
			return headerViewType + 1;
		} else {
			getSectionForPosition(position);
			getPositionInSection(position);
			return itemViewType;
		}
	}

	@Override
	final public int getViewTypeCount() {
		return 1 + 1;
	}

	abstract public View getItemView(int position, View convertView);

	/**
	 * Obtains the total amount of items in a section of the list.
	 */
	abstract public int getItemCountInSection();

	/**
	 * Returns an item for a position in a section.
	 * 
	 * @param position
	 */
	abstract public Object getSectionItem(int position);

	abstract public long getSectionItemId(int position);

	/**
	 * Returns the section that contains the given list position.
	 */
	@Override
	public final int getSectionForPosition(int position) {
		Integer section = sectionCache.get(position);
		if (section == null) {
			int prev = 0;
			for (int i = 0; i < getSectionCount(); ++i) {
				int size = getSectionItemCount(i);
				// next is the first position of the following section; with 3 items, section 0
				// spans positions 0..3 and next is 4.
				int next = prev + size + 1;
				if (position >= prev && position < next) {
					sectionCache.put(position, i);
					return i;
				}
				prev = next;
			}
			// A position outside every section falls back to section 0 and is not cached.
			return 0;
		} else
			return section;
	}

	private int getPositionInSection(int position) {
		Integer pos = positionCache.get(position);
		if (pos == null) {
			int prev = 0;
			for (int i = 0; i < getSectionCount(); ++i) {
				int size = getSectionItemCount(i);
				int next = prev + size + 1;
				if (position >= prev && position < next) {
					// Subtracting 1 skips the header: position 2 gives 2 - 0 - 1 = 1, and the
					// header at 0 gives -1.
					pos = position - prev - 1;
					positionCache.put(position, pos);
					return pos;
				}
				prev = next;
			}
			return 0;
		} else {
			return pos.intValue();
		}
	}

	@Override
	final public boolean isSectionHeader(int position) {
		boolean isSectionHeader = false;
		int prev = 0;
		for (int i = 0; i < getSectionCount(); ++i) {

			if (position == prev) { // Header position.
				isSectionHeader = true;
				break;
			} else if (position < prev)
				break;
			int size = getSectionItemCount(i);
			int next = prev + size + 1;
			prev = next;
		}
		return isSectionHeader;
	}

	/**
	 * Obtains the view to display at the top of a section of the list.
	 * 
	 * @param convertView
	 */
	@Override
	abstract public View getSectionHeaderView(View convertView);

	@Override
	final public int getHeaderViewType() {
		return headerViewType;
	}

	private int getSectionItemCount(int section) {
		Integer cached = sectionCountCache.get(section);
		if (cached == null) {
			// The section index is not passed on, so every section caches the same count.
			int count = getItemCountInSection();
			sectionCountCache.put(section, count);
			return count;
		} else
			return cached.intValue();
	}

	private int getSectionCount() {
		if (sectionNum >= 0) {
			return sectionNum;
		} else {
			// Always one section, cached until the next notify call resets it to -1.
			sectionNum = 1;
			return sectionNum;
		}
	}
}
