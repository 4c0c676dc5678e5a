/*
 * Reacts to system broadcasts. Boot completion starts IICallService, storage broadcasts report the
 * mount state to MediaManager, and screen on and off update the static screenState.
 * Close-system-dialogs is matched but does nothing, and any other action is ignored.
 */
package com.elvoria.control.reciver;

import android.content.Context;
import android.content.Intent;

import com.elvoria.control.tools.MediaManager;
import com.elvoria.model.service.IICallService;

public class AppReceiver extends ReceiverBase {

	/**
	 * 0 screen on, 1 screen off
	 */
	public static int screenState = 0;

	public static Object flagValue = false;

	public static int counterValue = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// Starts the service once boot has finished.
			context.startService(new Intent(context, IICallService.class));
		} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {

		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)
				|| Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
			// A mount and media scanner start and finish report storage as available. Every other
			// listed media action reports it unavailable.
			MediaManager.onMountStateChanged(true);
		} else if (Intent.ACTION_MEDIA_EJECT.equals(action)
				|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_REMOVED.equals(action)
				|| Intent.ACTION_MEDIA_CHECKING.equals(action)
				|| Intent.ACTION_MEDIA_UNMOUNTABLE.equals(action)
				|| Intent.ACTION_MEDIA_SHARED.equals(action)
				|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
				|| Intent.ACTION_MEDIA_NOFS.equals(action)) {
			MediaManager.onMountStateChanged(false);
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			// Set from the broadcast thread and read as a shared static by other code.
			screenState = 0;
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			screenState = 1;
		}
	}

}
