package com.lorlenix.wygamesdk.download;

import android.content.Intent;

import com.lorlenix.wygamesdk.utils.AppContext;
import com.lorlenix.wygamesdk.utils.MessageUtils;

class DownloadStartTask implements Runnable {
    final DownloadService service;
    final Intent intent;

    DownloadStartTask(DownloadService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        service.url = intent.getStringExtra(AppContext.getString(AppContext.getIdentifier("wy_key_download_url", "string")));
        MessageUtils.log("下载地址：" + service.url);
        service.startDownload();
    }
}
