/*
 * Binds album entries to photo grid cells in one of two modes chosen by the inherited isDrag flag.
 * In normal mode each cell loads its photo and shows a status badge for status "3" or "4"/"5". In
 * drag mode the badge is hidden, photos with status "3", "4" or "5" are blurred after loading, and
 * an overlay covers every photo whose status is not "1". Cells are recycled through a ViewHolder
 * kept in the view's tag. Entries come from getAlbumInfo, and a null entry yields no view.
 */
package com.elvoria.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvoria.control.util.BitmapUtil;
import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.telrivio.R;

import java.util.ArrayList;

public final class DragAlbumAdapter extends DragBaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<DragUserAlbumInfo> data;
    private boolean dragMode = false;
    public boolean editable = false;

    /**
     * The base class receives items as given. Only this class's own data field replaces a null
     * list with an empty one.
     */
    public DragAlbumAdapter(Context context, ArrayList<DragUserAlbumInfo> items, boolean isDrag) {
        super(context, items, isDrag);
        this.inflater = LayoutInflater.from(context);
        if (items != null)
            this.data = items;
        else
            data = new ArrayList<DragUserAlbumInfo>();
    }

    public final void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items are reordered.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final DragUserAlbumInfo info = getAlbumInfo(position);
        // A null entry makes this cell return no view at all.
        if (info == null) {
            return null;
        }
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout root's own layout params are not applied;
            // the grid supplies defaults.
            convertView = this.inflater.inflate(R.layout.view_user_photo_gridview_item, null, false);
            holder.photo = ((ImageView) convertView.findViewById(R.id.user_photot_gridviet_item_image));
            holder.overlay = ((ImageView) convertView.findViewById(R.id.user_photot_gridviet_item));
            holder.statusIcon = ((ImageView) convertView.findViewById(R.id.user_photot_gridviet_item_statue));
            holder.container = (RelativeLayout) convertView.findViewById(R.id.user_photo_gridview_item_image_relative);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (!this.isDrag) {
            if (info.m_icoNetWorkUrl != null) {
                // A new options object is built on every bind. It caches in memory and on disk and
                // scales the image to fill the view exactly.
                ImageLoader.getInstance().displayImage(info.m_icoNetWorkUrl, holder.photo, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .displayer(new ImageDisplayer()).imageScaleType(ImageScaleType.EXACTLY).build());
            } else {
                // A recycled cell may still have a load pending for an earlier URL. Cancelling it
                // stops that result from overwriting the default header image set next.
                ImageLoader.getInstance().cancelDisplayTask(holder.photo);
                holder.photo.setImageDrawable(null);
                holder.photo.setBackgroundResource(R.drawable.ms_common_def_header);
            }
            holder.statusIcon.setVisibility(View.VISIBLE);
            // Any status outside "1", "3", "4" and "5" also hides the badge.
            if (!info.status.equals("1")) {// 不是已审核
                if (info.status.equals("3")) { // 3待审核；4、5锁定
                    holder.statusIcon.setBackgroundResource(R.drawable.ms_album_auditing);
                } else if (info.status.equals("4") || info.status.equals("5")) {
                    holder.statusIcon.setBackgroundResource(R.drawable.ms_album_lock);
                } else {
                    holder.statusIcon.setVisibility(View.GONE);
                }
            } else {
                holder.statusIcon.setVisibility(View.GONE);
            }

        } else {
            holder.statusIcon.setVisibility(View.GONE);
            if (info.m_icoNetWorkUrl != null) {

                ImageLoader.getInstance().displayImage(info.m_icoNetWorkUrl, holder.photo, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .displayer(new ImageDisplayer()).imageScaleType(ImageScaleType.EXACTLY).postProcessor(new BitmapProcessor() {
                            @Override
                            public Bitmap process(Bitmap bitmap) {
                                Bitmap result = null;
                                if (bitmap != null) {
                                    result = bitmap;
                                    if (info.status.equals("3") || info.status.equals("4") || info.status.equals("5")) {
                                        result = BitmapUtil.blur(bitmap, 5);
                                    }
                                }
                                return result;
                            }
                        }).build());
                // The overlay shows for any status other than "1", including statuses that are not
                // blurred.
                if (info.status.equals("1")) {
                    holder.overlay.setVisibility(View.GONE);
                } else {
                    holder.overlay.setVisibility(View.VISIBLE);
                }
            } else {
                // Cancels any pending load on the recycled view for the same reason as in normal
                // mode. The overlay is hidden because there is no photo for it to cover.
                ImageLoader.getInstance().cancelDisplayTask(holder.photo);
                holder.photo.setImageDrawable(null);
                holder.overlay.setVisibility(View.GONE);
                holder.photo.setBackgroundResource(R.drawable.ms_common_def_header);
            }
            holder.statusIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    private final class ViewHolder {
        private RelativeLayout container;
        private ImageView photo;
        private ImageView overlay;
        private ImageView statusIcon;
    }

}
