/*
 * Builds a multipart POST by hand on a background thread: two text parts, then the file streamed
 * in chunks, then the closing boundary. It turns the HTTP status or an IOException into a result
 * string. The constructor reads the server url and the image folder once, so later changes to the
 * settings don't reach a task that is already built. onPostExecute only logs that outcome on the
 * main thread.
 */
package com.brasarex.library.view.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.utils.LogCp;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the photo (or signature) file of an object to the server: the file is
 * media/img/getPhoto() of the session, posted as multipart form data with the object's id and
 * token to the server url of the settings followed by the object's getUploadMethodName().
 * The String result is null on success and error text otherwise.
 */
public class UploadPhotoAsyncTask extends AsyncTask<BrasaRexObject, String, String> {
    private static final String LOG_TAG = "UploadPhotoAsyncTask";
    /**
     * Each part opens with "--" plus this value, and the body ends with "--" plus this value plus
     * "--".
     */
    private static final String BOUNDARY = "----brasaRexUploadBoundary";
    /**
     * The value is in milliseconds (60 000) and is used for both the connect timeout and the read
     * timeout.
     */
    private static final int TIME_OUT = 60 * 1000;

    private String serverUrl;
    private String imagePath;

    public UploadPhotoAsyncTask(Context context) {
        // If no url is stored this is an empty string, and the URL built later then rests on the
        // method name alone.
        this.serverUrl = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("url", "");
        // The media path is joined straight to "img", so it must end with a separator for the
        // folder to be right.
        this.imagePath = new GlobalFunctions(context).getMediaPath() + "img" + File.separator;
    }

    @Override
    protected String doInBackground(BrasaRexObject... objects) {
        // Only the first object is uploaded; calling execute() with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        BrasaRexObject object = objects[0];
        File file = new File(imagePath + object.getPhoto());
        // getPhoto() must not be null, since isEmpty() is called on it; an empty name would make
        // the path the folder itself, which isFile() also turns down.
        if (object.getPhoto().isEmpty() || !file.isFile()) {
            return "File not found: " + file.getPath();
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(serverUrl + object.getUploadMethodName());
            LogCp.d(LOG_TAG, "Uploading " + file.getName() + " to " + url);
            // Firebase Performance wraps the connection to record the request; the cast assumes an
            // http or https url.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // The boundary named here must match the one written between the parts below, or the
            // server can't split the body.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            // Opening the output stream starts the connection, so every setting above must come
            // before it.
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // The text parts go first, in the order id, token, and then the file part.
            writeField(out, "id", String.valueOf(object.getCpObjectId()));
            writeField(out, "token", object.getToken());
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            // Copies in 4096-byte chunks until read returns -1; the finally closes the file even
            // if a write fails.
            InputStream in = new FileInputStream(file);
            try {
                byte[] data = new byte[4096];
                int count;
                while ((count = in.read(data)) != -1) {
                    out.write(data, 0, count);
                }
            } finally {
                in.close();
            }
            // The leading CRLF ends the file data and the trailing "--" marks the end of the whole
            // body.
            out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            out.flush();
            out.close();

            // getResponseCode sends the request and waits for the status; any code but 200, other
            // 2xx codes included, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
            }
            return null;
        } catch (IOException e) {
            LogCp.e(LOG_TAG, "Upload error: " + e.getMessage(), e);
            // The exception text becomes the result, so a timeout or refused connection reaches
            // onPostExecute as a failure.
            return e.toString();
        } finally {
            // This runs on every return path, the HTTP-error return included.
            if (connection != null)
                connection.disconnect();
        }
    }

    private void writeField(DataOutputStream out, String name, String value) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        // A null value is sent as empty text. Values go out as UTF-8 bytes, while names go through
        // writeBytes, which keeps only the low byte of each char.
        out.write((value == null ? "" : value).getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            LogCp.d(LOG_TAG, "Upload finished");
        } else {
            LogCp.w(LOG_TAG, "Upload failed: " + result);
        }
    }
}
