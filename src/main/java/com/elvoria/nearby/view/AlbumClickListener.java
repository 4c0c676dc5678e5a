/*
 * Opens the photo viewer when an album thumbnail in the activity's horizontal scroll view is
 * tapped. It copies every entry of the activity's album list into new DragUserAlbumInfo objects
 * and wraps them in a UserPhotos. It then hands them to PhotoNavigator with the tapped position
 * and the viewed user's id and nickname. The activity's navigating flag is set on every tap,
 * including taps that open nothing.
 */
package com.elvoria.nearby.view;

import android.view.View;

import com.elvoria.model.album.PhotoNavigator;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.user.model.UserPhotos;
import com.elvoria.view.custom.scrollview.MyHorizontalScrollView;

import java.util.ArrayList;

final class AlbumClickListener  implements MyHorizontalScrollView.OnItemClickListener{
	final UserInfoDetailActivity activity;
	AlbumClickListener(UserInfoDetailActivity activity){
		this.activity=activity;
	}
	@Override
	public final void onClick(View view, int pos) {
		activity.navigating=true;
		// Taps past the end of the list, or on a null entry, only set the flag.
		if (pos < activity.albumInfos.size()&&(activity.albumInfos.get(pos) != null)) {
			UserPhotos photos = new UserPhotos();
			ArrayList<DragUserAlbumInfo> list = new ArrayList<DragUserAlbumInfo>();
			// Field-by-field copies give the viewer its own objects, in the same order, so pos
			// still points at the tapped photo.
			for (int i = 0; i < activity.albumInfos.size(); i++) {
				DragUserAlbumInfo info = new DragUserAlbumInfo();
				info.m_icoNetWorkUrl = activity.albumInfos.get(i).m_icoNetWorkUrl;
				info.m_id = activity.albumInfos.get(i).m_id;
				info.m_imageNetWorkUrl = activity.albumInfos.get(i).m_imageNetWorkUrl;
				info.m_myPraiseCount = activity.albumInfos.get(i).m_myPraiseCount;
				info.m_myTreadCount = activity.albumInfos.get(i).m_myTreadCount;
				info.m_ord = activity.albumInfos.get(i).m_ord;
				info.m_praiseCount = activity.albumInfos.get(i).m_praiseCount;
				info.status = activity.albumInfos.get(i).status;
				info.price = activity.albumInfos.get(i).price;
				info.is_praise = activity.albumInfos.get(i).is_praise;
				info.unlock_times = activity.albumInfos.get(i).unlock_times;
				list.add(info);
			}
			photos.setAlbumInfos(list);
			PhotoNavigator.openPhotos(activity.userInfo.getUserid(), photos, pos,true, 
					activity.userInfo.getNickname(),false);
		}
	}
}
