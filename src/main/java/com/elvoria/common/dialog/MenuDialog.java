/*
 * Builds a dialog in code: a white vertical layout with a title row, hidden until set, and one
 * text row per visible MenuItem. Rows are built lazily on show and rebuilt only after setItems. A
 * tap dismisses the dialog, then calls the listener with the item's id and this dialog, whose data
 * and position the listener can read.
 */
package com.elvoria.common.dialog;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 选择菜单：标题加一列菜单项，点一项回调 ActionDialogListener 并关闭。 */
public class MenuDialog extends Dialog {
	private final LinearLayout rootView;
	private final TextView titleView;
	/**
	 * Read in initView, and setItems marks the built rows stale.
	 */
	private List<MenuItem> items = new ArrayList<MenuItem>();
	private ActionDialogListener actionListener;
	private Object data;
	/**
	 * Only stored and returned here, for the listener to read.
	 */
	private int position;
	private boolean viewBuilt;

	public MenuDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setBackgroundColor(Color.WHITE);
		titleView = new TextView(context);
		titleView.setTextColor(Color.GRAY);
		// These padding values are in pixels, not dp.
		titleView.setPadding(30, 24, 30, 24);
		titleView.setVisibility(View.GONE);
		rootView.addView(titleView);
		setContentView(rootView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void hideTitle() {
		titleView.setVisibility(View.GONE);
	}

	public void setItems(List<MenuItem> items) {
		this.items = items;
		viewBuilt = false;
	}

	public void setActionListener(ActionDialogListener listener) {
		this.actionListener = listener;
	}

	/** 随菜单带着的数据，回调里用 getData() 取回。 */
	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	/** 按菜单项建立各行。 */
	public void initView() {
		// Keeps child 0, the title, and removes the old rows. With only the title present, the
		// count is 0.
		rootView.removeViews(1, rootView.getChildCount() - 1);
		for (final MenuItem item : items) {
			// Hidden items get no row. Disabled items show in gray and, being disabled, ignore
			// taps.
			if (!item.visible) {
				continue;
			}
			TextView row = new TextView(getContext());
			row.setText(item.text);
			row.setTextColor(item.enabled ? Color.BLACK : Color.GRAY);
			row.setTextSize(16);
			row.setGravity(Gravity.CENTER);
			row.setPadding(30, 30, 30, 30);
			row.setEnabled(item.enabled);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu is already closed when the listener runs.
					dismiss();
					if (actionListener != null) {
						actionListener.onMenuItemClick(item.menuId, MenuDialog.this);
					}
				}
			});
			rootView.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		viewBuilt = true;
	}

	@Override
	public void show() {
		// Title changes need no rebuild; only item changes do.
		if (!viewBuilt) {
			initView();
		}
		super.show();
	}

	/** 菜单项被点时回调：menuId 为 MenuItem.menuId。 */
	public interface ActionDialogListener {
		void onMenuItemClick(int menuId, MenuDialog dialog);
	}
}
