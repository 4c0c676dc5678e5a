package com.elvoria.control.reciver;

import android.content.Context;
import android.content.Intent;

import com.elvoria.control.tools.MediaManager;
import com.elvoria.model.service.IICallService;

/**
 * Reacts to boot, storage and screen broadcasts, and records screen state in a static field.
 */
public class AppReceiver extends ReceiverBase {

	/**
	 * 0 screen on, 1 screen off
	 */
	public static int screenState = 0;

	public static Object flagValue = false;

	public static int counterValue = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String Action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(Action)) {
			// After boot, starts IICallService.
			context.startService(new Intent(context, IICallService.class));
		} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {

		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(Action)
				|| Intent.ACTION_MEDIA_SCANNER_STARTED.equals(Action)
				|| Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(Action)) {
			// A mount and media scanner start and finish report storage as available. Every other
			// listed media action reports it unavailable.
			MediaManager.onMountStateChanged(true);
		} else if (Intent.ACTION_MEDIA_EJECT.equals(Action)
				|| Intent.ACTION_MEDIA_UNMOUNTED.equals(Action)
				|| Intent.ACTION_MEDIA_REMOVED.equals(Action)
				|| Intent.ACTION_MEDIA_CHECKING.equals(Action)
				|| Intent.ACTION_MEDIA_UNMOUNTABLE.equals(Action)
				|| Intent.ACTION_MEDIA_SHARED.equals(Action)
				|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(Action)
				|| Intent.ACTION_MEDIA_NOFS.equals(Action)) {
			MediaManager.onMountStateChanged(false);
		} else if (Intent.ACTION_SCREEN_ON.equals(Action)) {
			screenState = 0;
		} else if (Intent.ACTION_SCREEN_OFF.equals(Action)) {
			screenState = 1;
		}
	}

}
