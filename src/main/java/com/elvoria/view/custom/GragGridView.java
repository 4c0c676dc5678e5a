/*
 * Works by wrapping the caller's long-click listener and watching every touch event before the
 * grid handles it. dispatchTouchEvent keeps touching current, and the wrapper reads it to choose
 * between starting a drag and passing the long click on. Once dragPosition is set, later moves
 * reorder the adapter's list, and lifting the finger ends the drag. Drag needs initDrag, a
 * DragBaseAdapter with a pickListener, and a call to setOnItemLongClickListener, because the
 * wrapper is the only place a drag starts.
 */
package com.elvoria.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.view.adapter.DragBaseAdapter;

import java.util.ArrayList;

/**
 * 相册格子。initDrag 之后, 适配器设了 pickListener 时 (自己的相册) 长按一张照片不松手拖到别的位置,
 * 适配器的列表随之重排, 松手时发 pickListener.onEvent(1, 最小的变动位置);
 * 长按后原地松手 (或不经触摸的长按) 照常交给调用者设置的长按监听 (菜单)。
 */
public class GragGridView extends GridView {
	private boolean dragEnabled;
	/**
	 * Refreshed before super handles each event, so a long click fired during a press sees true.
	 */
	private boolean touching;
	/** 正在拖动的照片的当前位置, -1 表示没有拖动 */
	private int dragPosition = -1;
	/**
	 * Integer.MAX_VALUE means nothing has moved yet in the current drag.
	 */
	private int lowestChanged;
	private long pressedId;
	private View pressedView;
	private OnItemLongClickListener longClickListener;

	public GragGridView(Context context) {
		super(context);
	}

	public GragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 打开拖动排序 */
	public void initDrag() {
		dragEnabled = true;
	}

	private DragBaseAdapter dragAdapter() {
		// Without a pickListener, as in another user's album, there is no drag, and long clicks go
		// straight to the caller.
		if (dragEnabled && getAdapter() instanceof DragBaseAdapter && ((DragBaseAdapter) getAdapter()).pickListener != null) {
			return (DragBaseAdapter) getAdapter();
		}
		return null;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		longClickListener = listener;
		super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long clicks without a finger down, or without a drag adapter, are forwarded
				// right away.
				if (!touching || dragAdapter() == null) {
					return longClickListener.onItemLongClick(parent, view, position, id);
				}
				// 手指还按着: 开始拖动, 菜单等原地松手时再弹
				dragPosition = position;
				lowestChanged = Integer.MAX_VALUE;
				pressedView = view;
				pressedId = id;
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		DragBaseAdapter adapter = dragAdapter();
		if (dragPosition >= 0 && adapter != null) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (action == MotionEvent.ACTION_MOVE && position != INVALID_POSITION && position != dragPosition) {
				ArrayList<DragUserAlbumInfo> items = adapter.getItems();
				// Remove, then insert at the target. Dragging from 2 to 5 puts the item at 5 and
				// shifts items 3 to 5 down one place; lowestChanged becomes 2.
				items.add(position, items.remove(dragPosition));
				lowestChanged = Math.min(lowestChanged, Math.min(position, dragPosition));
				dragPosition = position;
				adapter.notifyDataSetChanged();
			} else if (!touching) {
				int dropped = dragPosition;
				dragPosition = -1;
				// If anything moved, only the reorder is reported. If nothing moved, an UP shows
				// the deferred menu, and a CANCEL ends the drag silently.
				if (lowestChanged != Integer.MAX_VALUE) {
					adapter.pickListener.onEvent(1, lowestChanged);
				} else if (action == MotionEvent.ACTION_UP) {
					longClickListener.onItemLongClick(this, pressedView, dropped, pressedId);
				}
			}
		}
		// Always forwarded, so normal scrolling and click handling still run during a drag.
		return super.dispatchTouchEvent(ev);
	}
}
