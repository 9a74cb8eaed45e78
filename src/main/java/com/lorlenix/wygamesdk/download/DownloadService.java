/*
 * Downloads a file from a URL passed in the start intent through the system DownloadManager, then
 * opens the package installer on it once the download succeeds. onStartCommand reads the URL on a
 * worker thread and calls startDownload, which enqueues the request and keeps its id. A receiver
 * registered in onCreate calls checkDownloadStatus on each download-complete broadcast. That
 * method looks up the kept id, installs the saved file and stops the service.
 */
package com.lorlenix.wygamesdk.download;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import java.io.File;

public class DownloadService extends Service {
    /**
     * Written by the worker thread that handles the start command, and read again later to rebuild
     * the saved file's path.
     */
    String url;
    private DownloadManager downloadManager;
    /**
     * Any ACTION_DOWNLOAD_COMPLETE broadcast, from any download, triggers a query filtered by this
     * id. Only this service's own download therefore decides the outcome.
     */
    private long downloadId;
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkDownloadStatus();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver is registered before any start command arrives, so no completion after
        // enqueue is missed. onDestroy unregisters it.
        registerReceiver(completeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(completeReceiver);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Each start command starts its own thread, which overwrites url and downloadId. Only the
        // most recent download is then checked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                url = intent.getStringExtra(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_key_download_url", "string")));
                LogUtils.log("下载地址：" + url);
                startDownload();
            }
        }).start();
        // 不做粘性重启：系统重启服务时传入的intent为空，下载状态也已丢失
        return START_NOT_STICKY;
    }

    final void checkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // An unknown id gives no row. Failed, paused or running downloads leave the service alive.
        // The cursor is closed on every path.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
                // With url ".../pkg/game.apk" the substring keeps the slash and gives "/game.apk".
                // This is the same name startDownload used as the destination.
                String fileName = path + url.substring(url.lastIndexOf("/"));
                File file = new File(fileName);
                installApk(file);
                // Stopping the service here runs onDestroy, which unregisters the completion
                // receiver.
                stopSelf();
            }
        }
        cursor.close();
    }

    final void startDownload() {
        Uri resource = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        request.setAllowedOverRoaming(false);//漫游网络是否可以下载
        //设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's extension. An extension the map does not know gives
        // null.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        //在通知栏中显示，默认就是显示的
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        // The file goes into the public Downloads directory under the last URL segment, including
        // its leading slash.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, url.substring(url.lastIndexOf("/")));
        // downloadManager is first assigned here, so checkDownloadStatus can only query after
        // startDownload has run.
        downloadManager = (DownloadManager) ResourceUtils.getContext().getSystemService(DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
        ToastUtils.showLong(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_download_start", "string")));
    }

    private void installApk(File file) {
        // If the file is not there, install is skipped silently.
        if (!file.exists())
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(ResourceUtils.getContext(), ResourceUtils.getContext().getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //对目标应用临时授权该Uri所代表的文件
        } else {
            uri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        ResourceUtils.getContext().startActivity(intent);
    }
}
