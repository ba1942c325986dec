/*
 * Takes a list of DownloadableFile entries and a code from the intent, then fetches each URL in
 * order into the app's private files folder on the IntentService worker thread. downloadFile
 * streams each file to a "-temp" sibling, renames it when complete, and returns the final path.
 * onHandleIntent treats a missing file as failure and ends the batch without a finish broadcast.
 * onDestroy sets the volatile isStopped flag, which the worker checks between chunks and between
 * files. The counters are fields, reset at the start of each intent and read by publishProgress.
 */
package com.brasarex.library.controller;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brasarex.library.model.DownloadableFile;
import com.brasarex.library.utils.LogCp;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the listed files one by one into files/brasaRex/<code>/media/<folder>. Progress,
 * per-file completion, cancellation and finish all go out as local broadcasts with the same
 * action; only the extras tell them apart.
 */
public class DownloadFilesService extends IntentService {

    public static final String DOWNLOAD_FILE_PROGRESS_INTENT_EXTRA = "downloadFileProgress";
    public static final String DOWNLOADED_FILE_INTENT_EXTRA = "downloadedFile";
    public static final String DOWNLOADED_FILES_INTENT_EXTRA = "downloadedFiles";
    public static final String TOTAL_TO_DOWNLOAD_INTENT_EXTRA = "totalToDownload";
    public static final String DOWNLOAD_FINISHED_INTENT_EXTRA = "downloadFinished";
    public static final String DOWNLOAD_CANCELLED_INTENT_EXTRA = "downloadCancelled";
    public static final String FILES_TO_DOWNLOAD_INTENT_EXTRA = "filesToDownload";
    public static final String CODE_INTENT_EXTRA = "codeIntentExtra";

    private static final String LOG_TAG = "DownloadFilesService";

    private String code = "";

    /**
     * totalDownloaded accumulates bytes across all files of the current intent.
     */
    long totalSize = 0;
    long totalDownloaded = 0;

    private List<DownloadableFile> toDownload = new ArrayList<>();
    /**
     * Counts files that reached their final name. It is sent with every progress broadcast.
     */
    int downloadedFiles = 0;

    /**
     * Volatile because onDestroy writes it on the main thread while the worker thread reads it.
     */
    private volatile boolean isStopped = false;

    public DownloadFilesService() {
        super("DownloadFilesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reset for each intent, since the same service instance can handle several in turn.
        isStopped = false;

        LogCp.d(LOG_TAG, "Starting work...");
        File output;

        toDownload = (List<DownloadableFile>) intent.getSerializableExtra(FILES_TO_DOWNLOAD_INTENT_EXTRA);
        code = intent.getStringExtra(CODE_INTENT_EXTRA);

        totalSize = calculateTotalProgress(toDownload);

        LogCp.d(LOG_TAG, "Total files to download: " + toDownload.size());
        LogCp.d(LOG_TAG, "Total size to download: " + totalSize);

        totalDownloaded = 0;
        downloadedFiles = 0;

        for (DownloadableFile downloadableFile : toDownload) {
            if (isStopped) {
                LogCp.d(LOG_TAG, "onHandleIntent stopped!");
                return;
            }

            output = downloadFile(downloadableFile);
            // Error paths inside downloadFile have already broadcast a cancellation before this
            // point.
            if (!output.exists()) {
                LogCp.e(LOG_TAG, "Error downloading file: " + downloadableFile.getUrl());
                return;
            }

            // Checked again after the file, so a stop during the last chunk sends no per-file
            // completion broadcast.
            if (isStopped) {
                LogCp.d(LOG_TAG, "onHandleIntent stopped!");
                return;
            }

            notifyFileDownloaded(downloadableFile);
        }

        LogCp.d(LOG_TAG, "Work finished");

        // Send result broadcast to receiver
        Intent broadcastIntent = new Intent();
        // Sent only when every file in the list was downloaded.
        broadcastIntent.setAction("com.brasarex.library.intent_service.DOWNLOADS_DONE");
        broadcastIntent.putExtra(DOWNLOAD_FINISHED_INTENT_EXTRA, "Dummy");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy(){
        LogCp.d(LOG_TAG, "onDestroy called, stopping onHandleIntent thread");
        // The worker sees the flag at its next chunk or file check and stops there.
        isStopped = true;
        super.onDestroy();
    }

    private File downloadFile(DownloadableFile downloadableFile) {
        String tempFileLocation = null;
        String fileLocation = "";
        OutputStream output = null;
        InputStream input = null;

        try {
            URL url = new URL(downloadableFile.getUrl());

            // Opens and connects an instrumented connection. The bytes themselves are read through
            // a separate stream opened from the URL below.
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();

            // The size comes from the list entry, not from the response headers, so progress
            // depends on that value being right.
            long fileSize = downloadableFile.getSize();

            // download the file
            LogCp.d(LOG_TAG, "Downloading: " + url.toString());
            LogCp.d(LOG_TAG, "File size: " + fileSize);

            input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192);

            String path = this.getFilesDir().getPath() + "/brasaRex/" + code;
            File folder = new File(path);
            dirChecker(folder);

            // The last URL segment becomes the file name. For example, ".../img/a.png" with folder
            // "f" gives <files>/brasaRex/<code>/media/f/a.png.
            String[] parts = downloadableFile.getUrl().split("/");
            String candidateLocation = folder + File.separator + "media" + File.separator + downloadableFile.getFolder() + File.separator + parts[parts.length - 1];
            // Rejects any location that resolves outside the code folder, for example a folder
            // value containing "..".
            if (!isInsideFolder(folder, new File(candidateLocation))) {
                throw new IOException("File location outside of download folder: " + candidateLocation);
            }
            fileLocation = candidateLocation;
            dirChecker(new File(fileLocation).getParentFile());
            // Writing to a temp name means a partly downloaded file never sits under the final
            // name.
            tempFileLocation = fileLocation + "-temp";

            LogCp.d(LOG_TAG, "Temp File location: " + tempFileLocation);
            LogCp.d(LOG_TAG, "File location: " + fileLocation);

            // Output stream writing file to temp, later rename
            output = new FileOutputStream(tempFileLocation);

            byte data[] = new byte[1024];
            long fileDownloaded = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                if (isStopped) {
                    break;
                }

                fileDownloaded += count;
                totalDownloaded += count;

                // Percentage of the current file only. For example, 512 of 2048 bytes gives 25. A
                // size of 0 or less always reports 0.
                int progressFile = fileSize > 0 ? (int) (fileDownloaded * 100 / fileSize) : 0;
                publishProgress("" + progressFile);

                // writing data to file
                output.write(data, 0, count);
            }

            // After a stop, the temp file is deleted, so the rename below is skipped.
            if (isStopped) {
                LogCp.d(LOG_TAG, "downloadFile stopped! - removing current temp file!");
                new File(tempFileLocation).delete();

                notifyDownloadCancelled(DOWNLOAD_CANCELLED_INTENT_EXTRA);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            File tempFile = new File(tempFileLocation);
            // Only a temp file that still exists is renamed and counted.
            if (tempFile.exists()) {
                LogCp.d(LOG_TAG, "Renaming temp file...");
                tempFile.renameTo(new File(fileLocation));
                downloadedFiles++;
            }
        } catch (Exception e) {
            LogCp.e(LOG_TAG, "Error downloading file: " + e.getMessage(), e);
            try { if (output != null) output.close(); } catch (IOException ignored) { }
            try { if (input != null) input.close(); } catch (IOException ignored) { }
            // Removes anything at the final location, so the caller's exists() check reports
            // failure.
            new File(fileLocation).delete();

            notifyDownloadCancelled(DOWNLOAD_CANCELLED_INTENT_EXTRA);
        }
        // The caller decides success by whether this file exists.
        return new File(fileLocation);
    }

    private void dirChecker(File path) {
        if (!path.isDirectory()) {
            path.mkdirs();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator keeps a sibling such
     * as ".../abc2" from passing as inside ".../abc".
     */
    private boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    private void notifyFileDownloaded(DownloadableFile downloadableFile) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.brasarex.library.intent_service.DOWNLOADS_DONE");
        broadcastIntent.putExtra(DOWNLOADED_FILE_INTENT_EXTRA, downloadableFile.getUrl());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    private void publishProgress(String progress) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.brasarex.library.intent_service.DOWNLOADS_DONE");
        broadcastIntent.putExtra(DOWNLOAD_FILE_PROGRESS_INTENT_EXTRA, progress);
        broadcastIntent.putExtra(DOWNLOADED_FILES_INTENT_EXTRA, downloadedFiles);
        broadcastIntent.putExtra(TOTAL_TO_DOWNLOAD_INTENT_EXTRA, toDownload.size());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    private void notifyDownloadCancelled(String message) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.brasarex.library.intent_service.DOWNLOADS_DONE");
        broadcastIntent.putExtra(DOWNLOAD_CANCELLED_INTENT_EXTRA, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Sums the declared sizes. An empty list gives 0.
     */
    private long calculateTotalProgress(List<DownloadableFile> toDownload) {
        long total = 0;

        for (DownloadableFile downloadableFile : toDownload) {
            total += downloadableFile.getSize();
        }

        return total;
    }
}
