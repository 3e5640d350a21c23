/*
 * Downloads a URI into the public Downloads folder through the system DownloadManager and reports
 * the outcome to a Listener. downloadFile first rejects file names that would land outside that
 * folder. It then returns an existing file of the same name at once. Otherwise it enqueues a
 * request and registers a receiver for the completion broadcast, and the receiver reports success
 * or failure once its own download finishes. The Listener is therefore called either synchronously
 * or later from the broadcast, and exactly once on each path shown.
 */
package com.hp.linkreadersdk.coins.action;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.hp.linkreadersdk.utils.Log;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Downloader {

    @Inject
    DownloadManager downloadManager;

    public void downloadFile(Context context, Uri fileUri, Listener listener) {

        // Rejection is reported through listener.onError instead of an exception, and no download
        // starts.
        if (!isInsideDownloadFolder(fileUri.getLastPathSegment())) {
            listener.onError(new IllegalArgumentException("Invalid file name: " + fileUri));
            return;
        }

        // A file of the same name in Downloads ends the call here, with onFinish already called.
        if (checkFileExistence(fileUri, listener)) {
            return;
        }

        Log.d("LIVELINK_SDK", "Downloading " + fileUri, null);

        // enqueue returns the download id, and the receiver captures it so it can tell its own
        // completion apart from others.
        BroadcastReceiver receiver = createReceiver(listener, downloadManager.enqueue(createDownloadRequest(fileUri)));

        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Resolves the name against the Downloads folder and compares canonical paths, so ".."
     * segments and symbolic links are evaluated before the check.
     */
    private static boolean isInsideDownloadFolder(String fileName) {
        if (fileName == null) {
            return false;
        }
        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        try {
            String folderPath = downloadFolder.getCanonicalPath();
            String filePath = new File(downloadFolder, fileName).getCanonicalPath();
            // The trailing separator keeps a sibling folder from matching by prefix. For a folder
            // ".../Download", the name "../Downloads/x" gives ".../Downloads/x", which starts with
            // ".../Download" but not with ".../Download/", so it is rejected. The name "" resolves
            // to the folder itself and is rejected too.
            return filePath.startsWith(folderPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean checkFileExistence(Uri fileUri, Listener listener) {
        // Only the file name is compared, no hash check
        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File fileToCheck = new File(downloadFolder, fileUri.getLastPathSegment());
        if (fileToCheck.exists()) {
            listener.onFinish(Uri.fromFile(fileToCheck));
            return true;
        }
        return false;
    }

    private BroadcastReceiver createReceiver(final Listener listener, final long downloadId) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // DownloadManager broadcasts completion for every download, so the id must match.
                // The -1 default never equals an id returned by enqueue.
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
                        && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {

                    Uri file = getDownloadedFileLocalUri(downloadId);
                    // null means the row is gone or the status is not successful, including failed
                    // downloads, so onError is called.
                    if (file == null) {
                        listener.onError(new IllegalStateException("Could not download file"));
                    } else {
                        listener.onFinish(file);
                    }
                    // The receiver unregisters itself after the completion broadcast for its
                    // download, so it fires only once.
                    context.unregisterReceiver(this);
                }
            }
        };
    }

    private Uri getDownloadedFileLocalUri(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        try {
            // moveToFirst is false when no row matches the id, for example after the download was
            // removed.
            if (!cursor.moveToFirst()) {
                return null;
            }

            int columnStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnStatus);

            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                return Uri.parse(cursor.getString(columnIndex));
            }

            return null;
        } finally {
            // The finally block closes the cursor on every return path.
            cursor.close();
        }
    }

    private DownloadManager.Request createDownloadRequest(Uri fileUri) {
        return new DownloadManager.Request(fileUri)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileUri.getLastPathSegment());
    }

    /**
     * Receives either the local URI of the file or the exception that ended the attempt.
     */
    public interface Listener {
        void onFinish(Uri downloadedFile);

        void onError(Exception e);
    }
}
