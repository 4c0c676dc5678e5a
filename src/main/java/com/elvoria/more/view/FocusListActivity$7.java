/*
 * Handles a choice in the per-user menu dialog. The user comes from the dialog's data. Item 0
 * starts an unfollow request, and item 1 only lets the dialog close.
 */
package com.elvoria.more.view;

import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.task.UnfollowUserTask;

final class FocusListActivity$7
	implements MenuDialog.ActionDialogListener
{
	final FocusListActivity activity;

    FocusListActivity$7(FocusListActivity activity) {
	this.activity = activity;
    }
	
	@Override
	public final void onMenuItemClick(int actionId, MenuDialog dialog)
	{
		UserBaseInfo userInfo = (UserBaseInfo)dialog.getData();
		switch (actionId) {
		case 0:
			// This must be stored before the task starts, because onResult's taskID 2 branch
			// updates and removes selectedUser once the task reports back.
			activity.selectedUser = userInfo;
			(new UnfollowUserTask(activity)).execute(new String[]{String.valueOf(userInfo.getUserid())});
			break;
		case 1:
			break;
		}
	}

}
