/*
 * Runs DownloadService with a download URL, plays DownloadManager's part by writing the file and
 * sending the completion broadcast, then checks that the service opens the package installer for
 * that file through a content URI and stops itself. External storage is one temporary directory,
 * so the request's destination and the URI path agree.
 */
package com.lorlenix.wygamesdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest extends SdkTestBase {

    @Test
    public void completedDownloadOpensInstallerForTheFile() throws Exception {
        // One external storage, as on a device (Robolectric keeps its public dirs apart by default).
        Path storage = Files.createTempDirectory("sdcard");
        // Both directories point at the same place, so Environment.DIRECTORY_DOWNLOADS ends up
        // under the root the URI path below is built from.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        Application app = RuntimeEnvironment.getApplication();
        // The intent extra's key is read from a string resource, the same lookup the service is
        // expected to use.
        String key = ResourceUtils.getString(ResourceUtils.getId("wy_key_download_url", "string"));
        Intent start = new Intent(app, DownloadService.class).putExtra(key, server.baseUrl() + "files/game.apk");
        // create() then startCommand(flags 0, startId 1) delivers the start intent.
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The download request is enqueued asynchronously, so wait until exactly one has reached
        // DownloadManager.
        waitUntil(() -> downloads.getRequestCount() == 1);

        // DownloadManager's part: the file lands where the request asked, then the completion broadcast.
        long id = ReflectionHelpers.getField(service, "downloadId");
        DownloadManager.Request request = downloads.getRequest(id);
        File file = new File(shadowOf(request).getDestination().getPath());
        // The destination's directory may not exist in the fresh temp storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'P', 'K'});
        }
        // Status is set before the broadcast so a query made on receiving it sees a successful
        // download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the broadcast receiver on the main looper.
        ShadowLooper.idleMainLooper();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Expected URI: the fileprovider authority, a "download" root, then the public Downloads
        // directory and the file name.
        assertEquals("content://com.lorlenix.wygamesdk.fileprovider/download/"
                + Environment.DIRECTORY_DOWNLOADS + "/game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant lets the installer open the file through the provider; NEW_TASK is needed
        // because the activity is started from outside an activity.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
