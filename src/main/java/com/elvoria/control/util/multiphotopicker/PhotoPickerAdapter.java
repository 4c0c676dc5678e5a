/*
 * Backs a three-column photo grid whose cells are built in code and reused. The selected set is
 * changed both by a cell's check box and by select, each followed by notifyDataSetChanged so every
 * visible cell redraws its mark. Thumbnails come from the shared loader, and choices are reported
 * through the listener.
 */
package com.elvoria.control.util.multiphotopicker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoria.control.event.PickEventListener;

/**
 * 多图选择的网格: 点图片发事件 1 (看大图), 点勾选框发事件 2 (选中) 或 3 (取消),
 * 达到上限时发事件 4 (数据为可选总数).
 * 可选总数是 maxPics (未给出时为提示语中的 9 张); 选择模式 1 (头像跳到相册) 只能选剩下的 maxPics - tempCount 张.
 */
public class PhotoPickerAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> paths;
	private final PickEventListener listener;
	private final int pickMode;
	private final int tempCount;
	private final int maxPics;
	/**
	 * Being a set, it holds each path at most once and keeps no selection order.
	 */
	private final Set<String> selected = new HashSet<String>();

	public PhotoPickerAdapter(Context context, List<String> paths, PickEventListener listener,
			int pickMode, int tempCount, int maxPics) {
		this.context = context;
		this.paths = paths;
		this.listener = listener;
		this.pickMode = pickMode;
		this.tempCount = tempCount;
		this.maxPics = maxPics;
	}

	/** 切换一张图片的选中状态 (大图页选择后调用) */
	public void select(String path) {
		// remove returns false when the path was absent, so one call either selects or unselects.
		// This path checks no limit and sends no event.
		if (!selected.remove(path)) {
			selected.add(path);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout cell = (FrameLayout) convertView;
		if (cell == null) {
			// Cells are a third of the grid width, so a width of 1080 gives 360. Before layout the
			// width is 0 and 240 is used instead.
			int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
			cell = new FrameLayout(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(image, new FrameLayout.LayoutParams(size, size));
			TextView check = new TextView(context);
			check.setGravity(Gravity.CENTER);
			check.setTextColor(Color.WHITE);
			// The check mark is a quarter of the cell side, pinned top-right: 90 for a 360 cell.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size / 4, size / 4,
					Gravity.TOP | Gravity.RIGHT);
			cell.addView(check, lp);
		}
		final String path = paths.get(position);
		// Children are read by index, so the image must be added before the check mark when a cell
		// is built.
		ImageView image = (ImageView) cell.getChildAt(0);
		TextView check = (TextView) cell.getChildAt(1);
		final boolean isSelected = selected.contains(path);
		// A maxPics of 0 or less means the default of 9.
		final int total = maxPics > 0 ? maxPics : 9;
		check.setText(isSelected ? "✓" : "");
		check.setBackgroundColor(isSelected ? 0xff2db7f5 : 0x80000000);
		// The loader keeps the order type of whoever created it first, so LIFO here takes effect
		// only if this is the first call.
		MultipicImageLoader.getInstance(MultipicImageLoader.Type.LIFO).loadImage(path, image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onEvent(1, path);
			}
		});
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected.contains(path)) {
					selected.remove(path);
					listener.onEvent(3, path);
				} else if (selected.size() >= (pickMode == 1 ? total - tempCount : total)) {
					listener.onEvent(4, Integer.valueOf(total));
				} else {
					selected.add(path);
					listener.onEvent(2, path);
				}
				// The grid also redraws when the limit refused the tap and nothing changed.
				notifyDataSetChanged();
			}
		});
		return cell;
	}
}
