/*
 * Builds the grid that fills one page of a chat panel, either a media-menu grid or an emoticon
 * grid, depending on the flow type fixed at construction. createContentView creates the grid on
 * its first call and returns the same cached instance on every later call. Column count, spacing
 * and padding come from the flow type and from whether ScreenInfo.screenWidth is below 800. Every
 * grid built here forwards item clicks to the listener passed to the constructor.
 */
package com.elvoria.control.viewflow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elvoria.control.FaceListView;
import com.elvoria.control.MediaMenuListView;
import com.elvoria.view.ScreenInfo;
import com.telrivio.R;

public final class ViewFlowPanel extends View {
	
	private Context context;
	/**
	 * Fixed for the life of the panel, so one instance only ever builds and returns one of the two
	 * grids.
	 */
	private MyViewFlowsType flowType;
	private AdapterView.OnItemClickListener itemClickListener;
	
	private MediaMenuListView mediaMenuListView;	// 聊天多媒体菜单表情
	private FaceListView faceListView;
	
	public ViewFlowPanel(Context context, MyViewFlowsType flowType, AdapterView.OnItemClickListener itemClickListener) {
		super(context);
		this.context = context;
		this.flowType = flowType;
		this.itemClickListener = itemClickListener;
	}
	
	/**
	 * Returns the grid for flowType and configures it only when it is first created. A type
	 * outside both case groups leaves result null. Because the switch is on an enum, a null
	 * flowType throws NullPointerException.
	 */
	public final View createContentView() {
		
		View result = null;
		
		switch (flowType) {
			case ChatMenu_Full:
			case ChatMenu_Base:
			case ChatMenu_CutGift:
			case ChatMenu_CutVideo_Voice:
			case ChatMenu_CutVideoOnly:
				
				// Lazy creation means any layout settings changed below take effect only for
				// panels whose grid has not yet been built.
				if (mediaMenuListView == null) {
					mediaMenuListView = new MediaMenuListView(context);
					mediaMenuListView.setFocusableInTouchMode(false);
					mediaMenuListView.setClickable(false);
					mediaMenuListView.setSelector(R.drawable.transparent);
					// ChatMenu_Base gets 3 columns and the other four chat-menu types get 4.
					if (flowType == MyViewFlowsType.ChatMenu_Base)
						mediaMenuListView.setNumColumns(3);
					else
						mediaMenuListView.setNumColumns(4);
					
					// Narrow screens get tighter horizontal spacing and padding, and vertical
					// spacing is left at the grid default.
					if(ScreenInfo.screenWidth < 800) {
						mediaMenuListView.setHorizontalSpacing(2);
						mediaMenuListView.setPadding(5, 12, 5, 2);
					}
					else {
						mediaMenuListView.setHorizontalSpacing(4);
						mediaMenuListView.setVerticalSpacing(6);
						mediaMenuListView.setPadding(6, 18, 6, 10);
					}
					mediaMenuListView.setGravity(Gravity.CENTER);
			    	mediaMenuListView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			    	mediaMenuListView.setOnItemClickListener(itemClickListener);
				}
				result = mediaMenuListView;
				break;
				
			case DefaultFace:
			case BigFace1:
			case BigFace2:
			case DefaultGifFace:
				
				// The selector here is view_face_bg, not the transparent one used for the menu, so
				// pressed emoticon cells are highlighted.
				if (faceListView == null) {
					faceListView = new FaceListView(context);
					faceListView.setFocusableInTouchMode(false);
					faceListView.setSelector(R.drawable.view_face_bg);
					faceListView.setClickable(false);
					
					if (flowType == MyViewFlowsType.BigFace1) {
						faceListView.setNumColumns(4);
						if (ScreenInfo.screenWidth < 800) {  // 分辨率小于某个值的情况下
							faceListView.setHorizontalSpacing(5);
						} else {
							faceListView.setHorizontalSpacing(10);
							faceListView.setVerticalSpacing(4);
						}
					} else if (flowType == MyViewFlowsType.BigFace2) {
						faceListView.setNumColumns(4);
						if (ScreenInfo.screenWidth < 800) {
							faceListView.setHorizontalSpacing(5);
						} else {
							faceListView.setHorizontalSpacing(10);
							faceListView.setVerticalSpacing(4);
						}
					} else {
						// DefaultFace and DefaultGifFace share 6 columns and differ only in
						// spacing. BigFace1 and BigFace2 above use 4 columns with identical
						// spacing.
						faceListView.setNumColumns(6);
						if (ScreenInfo.screenWidth < 800) {
							if (flowType == MyViewFlowsType.DefaultGifFace) {
								faceListView.setHorizontalSpacing(3);
								faceListView.setVerticalSpacing(7);
							} else {
								faceListView.setHorizontalSpacing(5);
								faceListView.setVerticalSpacing(10);
							}

						} else {
							if (flowType == MyViewFlowsType.DefaultGifFace) {
								faceListView.setHorizontalSpacing(6);
								faceListView.setVerticalSpacing(6);
							} else {
								faceListView.setHorizontalSpacing(7);
								faceListView.setVerticalSpacing(11);
							}
						}
					}
					
					// Padding depends on the face type as well as the width, and BigFace1 and
					// BigFace2 share the last branch.
					if (ScreenInfo.screenWidth < 800) {
						if (flowType == MyViewFlowsType.DefaultFace) { // DefaultFace的panel
							faceListView.setPadding(20, 14, 19, 6);
						} else if (flowType == MyViewFlowsType.DefaultGifFace) { // GifFace的panel
							faceListView.setPadding(20, 14, 19, 6);
						} else {
							faceListView.setPadding(20, 6, 19, 6);
						}

					} else {
						if (flowType == MyViewFlowsType.DefaultFace) { // DefaultFace的panel
							faceListView.setPadding(20, 20, 18, 6);
						} else if (flowType == MyViewFlowsType.DefaultGifFace) { // GifFace的panel
							faceListView.setPadding(20, 18, 16, 8);
						} else {
							faceListView.setPadding(30, 10, 27, 10);
						}
					}
					
					faceListView.setGravity(Gravity.CENTER);
					faceListView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					faceListView.setOnItemClickListener(itemClickListener);
				}
				result = faceListView;
				break;
		}
		
		return result;
	}
}
