/*
 * Maps the photo menu's ids 0 and 1 to picking a gallery image and taking a camera photo; any
 * other id does nothing, and the dialog is not closed here.
 */
package com.elvoria.chat.activity;

import com.elvoria.common.dialog.MenuDialog;

final class PhotoMenuListener implements MenuDialog.ActionDialogListener
{
	final NewChatActivity activity;
	
	PhotoMenuListener(NewChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onMenuItemClick(int id, MenuDialog menudialog) {
		switch(id){ 
		case 0://发送相册图片
			activity.selectImage();
			break;
		case 1://发送相机拍照
			activity.takePhoto();
			break;
		default: 
		} 
	}
}
