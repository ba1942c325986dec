/*
 * Downloads a document's file from its URL into the document's folder on a background thread, and
 * shows the state on the document's download button. The constructor works out the destination
 * path and the URL. onPreExecute checks connectivity and starts the button animation.
 * doInBackground streams the bytes and returns null on success or an error message on failure.
 * onPostExecute then swaps the download and view buttons to match, while onCancelled only notifies
 * the listener. The listener arrives as a plain Object and is checked at construction; it gets
 * start, progress, finish and cancel callbacks from the UI-thread methods.
 */
package com.brasarex.library.view.asynctasks;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadDocumentAsyncTask extends AsyncTask<String, Integer, String>
{
    private static final String LOG_TAG = "DownloadDocAsyncTask";

    private MyActivity myActivity;
    private BrasaRexDocument document;
    private ViewGroup documentView;
    private DownloadDocumentAsyncTaskListener listener;
    private String stringUrl;
    private String destinationPath;
    private String documentFolder;

    /**
     * The listener source is typed as Object, so any component can be passed; a ClassCastException
     * is thrown at once if it does not implement the listener interface, before any field is set.
     */
    public DownloadDocumentAsyncTask(
            MyActivity myActivity,
            Object listenerSource,
            BrasaRexDocument document,
            ViewGroup documentView)
    {
        if (!(listenerSource instanceof DownloadDocumentAsyncTaskListener))
        {
            throw new ClassCastException(listenerSource.getClass().toString()
                    + " must implement " + DownloadDocumentAsyncTaskListener.class.toString());
        }

        this.listener = (DownloadDocumentAsyncTaskListener) listenerSource;
        this.myActivity = myActivity;
        this.document = document;
        this.documentView = documentView;

        this.documentFolder = document.getDocumentFolder(this.myActivity);
        // The destination is the folder string followed directly by the file name, with no
        // separator added here; doInBackground later checks that the result still lies under the
        // folder.
        this.destinationPath = this.documentFolder + document.getFileName();
        LogCp.d(LOG_TAG, "Destination path: " + destinationPath);

        this.stringUrl = document.getPath();
        LogCp.d(LOG_TAG, "Download url: " + stringUrl);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // Without a connection the task cancels itself, so AsyncTask calls onCancelled instead of
        // onPostExecute and the button is left as it was.
        if (AppUtils.checkConnection(myActivity))
        {
            ((ImageButton) documentView.findViewById(R.id.download)).setImageDrawable(myActivity.getResources().getDrawable(R.drawable.ic_downloading_document));
            ((AnimationDrawable) ((ImageButton) documentView.findViewById(R.id.download)).getDrawable()).start();

            // Turning off clicks stops the user from starting a second download of the same
            // document while this one runs; onPostExecute turns them back on only on error.
            documentView.findViewById(R.id.download).setClickable(false);

            this.listener.downloadDocumentStarted();
        }
        else
        {
            this.cancel(true);
        }
    }

    @Override
    protected String doInBackground(String... sUrl)
    {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        boolean completed = false;

        try
        {
            // Rejects a file name that, once made canonical, leaves the document folder, for
            // example one containing "../"; the error string reaches onPostExecute as a failure.
            if (!isInsideFolder(documentFolder, destinationPath))
                return "Invalid destination path: " + destinationPath;

            URL url = new URL(stringUrl);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            // FileOutputStream creates or truncates the file, so a retry overwrites any earlier
            // copy at the same path.
            output = new FileOutputStream(destinationPath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1)
            {
                // stop when the task has been cancelled
                if (isCancelled())
                {
                    input.close();
                    return null;
                }

                total += count;

                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));

                output.write(data, 0, count);
            }
            completed = true;
        }
        catch (Exception e)
        {
            // Any failure, including a malformed URL or an I/O error, becomes the task result,
            // which onPostExecute shows in a toast.
            return e.toString();
        }
        finally
        {
            try
            {
                if (output != null)
                    output.close();

                if (input != null)
                    input.close();
            }
            catch (IOException ignored)
            {
            }

            // The file is removed only when it was opened (output non-null) and the copy loop did
            // not finish, which covers errors, cancellation and partial writes.
            if (!completed && output != null)
                new File(destinationPath).delete();

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments, and adds a separator to the
     * folder so that a sibling sharing its prefix fails: folder /data/docs accepts
     * /data/docs/a.pdf but not /data/docs2/a.pdf. An IOException from making a path canonical
     * propagates to the catch in doInBackground.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException
    {
        String base = new File(folder == null ? "" : folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        super.onProgressUpdate(progress);

        // Only the log receives the percentage; the listener callback carries no value.
        LogCp.d(LOG_TAG, "Download progress of document " + document.getName() + ": " + progress[0]);

        this.listener.downloadDocumentProgress();
    }

    @Override
    protected void onPostExecute(String result)
    {
        ((AnimationDrawable)((ImageButton) documentView.findViewById(R.id.download)).getDrawable()).stop();

        // A non-null result is an error message from doInBackground; the download button is shown
        // and made clickable again so the user can retry, and the view button is hidden.
        if (result != null)
        {
            LogCp.d(LOG_TAG, "Download error: " + result);
            Toast.makeText(myActivity, "Download error: " + result, Toast.LENGTH_LONG).show();

            documentView.findViewById(R.id.download).setVisibility(View.VISIBLE);
            documentView.findViewById(R.id.download).setClickable(true);
            documentView.findViewById(R.id.view).setVisibility(View.GONE);
        }
        else
        {
            LogCp.d(LOG_TAG, "Donwload finished!");

            documentView.findViewById(R.id.view).setVisibility(View.VISIBLE);
            documentView.findViewById(R.id.download).setVisibility(View.GONE);

            this.listener.downloadDocumentFinished();
        }
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();

        // Only the listener is told here; the button changes made in onPreExecute are not
        // reverted.
        this.listener.downloadDocumentCancelled();
    }

    public interface DownloadDocumentAsyncTaskListener
    {
        void downloadDocumentStarted();
        void downloadDocumentProgress();
        void downloadDocumentFinished();
        void downloadDocumentCancelled();
    }
}
