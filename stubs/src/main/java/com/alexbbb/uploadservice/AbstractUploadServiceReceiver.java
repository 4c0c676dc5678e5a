// Stand-in for android-upload-service's com.alexbbb.uploadservice.AbstractUploadServiceReceiver, under the
// obfuscated member names the app calls: a(Context) registers, b(Context) unregisters, and the three
// a(...) callbacks report progress, error and completion of UploadService's uploads.
package com.alexbbb.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !UploadService.getActionBroadcast().equals(intent.getAction())) return;
        String id = intent.getStringExtra(UploadService.EXTRA_ID);
        switch (intent.getIntExtra(UploadService.EXTRA_STATUS, 0)) {
            case UploadService.STATUS_IN_PROGRESS:
                a(id, intent.getIntExtra(UploadService.EXTRA_PROGRESS, 0));
                break;
            case UploadService.STATUS_ERROR:
                a(id, (Exception) intent.getSerializableExtra(UploadService.EXTRA_ERROR));
                break;
            case UploadService.STATUS_COMPLETED:
                a(id, intent.getIntExtra(UploadService.EXTRA_CODE, 0), intent.getStringExtra(UploadService.EXTRA_BODY));
                break;
        }
    }

    /** Registers this receiver for the upload status broadcasts. */
    public void a(Context context) {
        context.registerReceiver(this, new IntentFilter(UploadService.getActionBroadcast()));
    }

    /** Unregisters this receiver. */
    public void b(Context context) {
        context.unregisterReceiver(this);
    }

    /** Upload uploadId has reached progress percent. */
    public abstract void a(String uploadId, int progress);

    /** Upload uploadId failed. */
    public abstract void a(String uploadId, Exception exception);

    /** Upload uploadId finished with the server's HTTP code and body. */
    public abstract void a(String uploadId, int serverResponseCode, String serverResponseMessage);
}
