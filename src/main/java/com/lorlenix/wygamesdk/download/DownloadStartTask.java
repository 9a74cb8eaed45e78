/*
 * Runnable that reads the download URL from the intent extra keyed by the wy_key_download_url
 * string resource. It stores the URL on the service, logs it and starts the download.
 */
package com.lorlenix.wygamesdk.download;

import android.content.Intent;

import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

class DownloadStartTask implements Runnable {
    final DownloadService service;
    final Intent intent;

    DownloadStartTask(DownloadService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        // url must be set before startDownload, which parses it and slices the file name from it.
        service.url = intent.getStringExtra(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_key_download_url", "string")));
        LogUtils.log("下载地址：" + service.url);
        service.startDownload();
    }
}
