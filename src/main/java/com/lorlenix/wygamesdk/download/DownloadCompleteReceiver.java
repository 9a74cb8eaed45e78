/*
 * Broadcast receiver tied to one DownloadService; each broadcast it receives makes that service
 * re-check the status of its own download.
 */
package com.lorlenix.wygamesdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadCompleteReceiver extends BroadcastReceiver {

    final DownloadService service;

    DownloadCompleteReceiver(DownloadService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.checkDownloadStatus();
    }
}
