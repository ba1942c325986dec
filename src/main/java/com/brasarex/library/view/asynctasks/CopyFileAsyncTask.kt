/*
 * Copies a stored document into the public Downloads folder on a background thread, shows a
 * notification while it copies, and then reports the outcome with a toast on the main thread.
 * doInBackground hands the weakly held activity and document to copyFile, and its boolean result
 * drives onPostExecute. A successful copy turns the notification into a full bar that opens the
 * copied file, and any failure removes it.
 */
package com.brasarex.library.view.asynctasks

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import com.brasarex.library.R
import com.brasarex.library.controller.GlobalState
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.BrasaRexDocument
import com.brasarex.library.utils.LogCp
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.channels.FileChannel
import java.util.Date

class CopyFileAsyncTask(
    myActivity: MyActivity,
    mediaFile: BrasaRexDocument
) : AsyncTask<String, Void, Boolean>() {

    private val myActivityReference: WeakReference<MyActivity> = WeakReference(myActivity)

    private val mediaFileReference: WeakReference<BrasaRexDocument> = WeakReference(mediaFile)

    /**
     * Returns false without copying when either the activity or the document has already been
     * collected, which onPostExecute then reports as a failed copy.
     */
    override fun doInBackground(vararg params: String?): Boolean {
        val myActivity = myActivityReference.get()
        val mediaFile = mediaFileReference.get()
        return if (myActivity != null && mediaFile != null) {
            copyFile(myActivity, mediaFile)
        } else {
            false
        }
    }

    override fun onPostExecute(success: Boolean) {
        super.onPostExecute(success)
        LogCp.d(LOG_TAG, "onPostExecute: $success")
        val myActivity = myActivityReference.get()
        if (myActivity != null) {
            if (success) {
                Toast.makeText(
                    myActivity,
                    R.string.move_file_to_external_storage_success,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(
                    myActivity,
                    R.string.move_file_to_external_storage_failed,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun onCancelled(result: Boolean?) {
        LogCp.d(LOG_TAG, "onCancelled: $result")
        super.onCancelled(result)
    }

    private fun copyFile(
        myActivity: MyActivity,
        mediaFile: BrasaRexDocument
    ): Boolean {

        // Images are read from a variant stored with a "b_" prefix: photo.jpg is read as
        // b_photo.jpg from the document folder, but the copy in Downloads keeps the plain name.
        val fileName = if (mediaFile.isImage) "b_${mediaFile.getFile()}" else mediaFile.getFile()
        val filePath = mediaFile.getDocumentFolder(myActivity) + fileName

        val publicDirectory =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val destFilePath = publicDirectory.path + File.separator + mediaFile.getFile()
        val destFile = File(destFilePath)

        //Usando FileProvider para lidar com a acesso a documentos e diretórios fora do App
        val authority = GlobalState.getPackageNameString() + ".fileprovider"
        // The content URI points at the destination, so the viewer opened from the notification
        // reads the copy in Downloads rather than the source.
        val uri = FileProvider.getUriForFile(myActivity, authority, destFile)
        myActivity.contentResolver.notifyChange(uri, null)

        /**
         * Cria uma notification com o progresso da cópia
         */
        val notificationBuilder =
            NotificationCompat.Builder(myActivity, "23421").apply {
                setContentTitle(mediaFile.getName())
                setContentText(myActivity.getString(R.string.downloading_file))
                setSmallIcon(R.drawable.ic_notification_logo)
                setPriority(NotificationCompat.PRIORITY_LOW)
                setAutoCancel(true)
            }
        val notificationId = generateNotificationId()
        val notificationManager = NotificationManagerCompat.from(myActivity)
        // Indeterminate bar until the copy ends; the maximum and current values are ignored while
        // it is indeterminate.
        notificationBuilder.setProgress(PROGRESS_MAX, 0, true)
        notificationManager.notify(notificationId, notificationBuilder.build())

        val sourceFile = File(filePath)

        val progress = PROGRESS_MAX
        var forward: FileChannel? = null
        var pulling: FileChannel? = null

        // A missing source is rejected before any channel is opened; every failure path cancels
        // the pending notification.
        if (sourceFile.exists()) {
            return try {
                forward = FileInputStream(sourceFile).channel
                pulling = FileOutputStream(destFile).channel
                // Copies the whole source from position 0; an existing file with the same name in
                // Downloads is overwritten, because FileOutputStream truncates it.
                forward.transferTo(0, forward.size(), pulling)

                buildPendingIntent(mediaFile, uri, notificationBuilder, myActivity)
                notificationBuilder.setContentText(myActivity.getString(R.string.move_file_to_external_storage_success))
                    .setProgress(progress, progress, false)
                notificationManager.notify(notificationId, notificationBuilder.build())
                true
            } catch (e: FileNotFoundException) {
                LogCp.e(LOG_TAG, "${mediaFile.getFile()} does not exists", e)
                val notificationManagerCompat = NotificationManagerCompat.from(myActivity)
                notificationManagerCompat.cancel(notificationId)
                false
            } catch (e: IOException) {
                LogCp.e(LOG_TAG, "${mediaFile.getFile()} could not be copied", e)
                NotificationManagerCompat.from(myActivity).cancel(notificationId)
                false
            } finally {
                forward?.close()
                pulling?.close()
            }
        } else {
            LogCp.e(LOG_TAG, "${mediaFile.getFile()} does not exists")
            val notificationManagerCompat = NotificationManagerCompat.from(myActivity)
            notificationManagerCompat.cancel(notificationId)
            return false
        }
    }

    /**
     * Whole seconds since the epoch, reduced modulo Int.MAX_VALUE to fit an Int, so 5_000_123 ms
     * gives 5000; two copies started in the same second share an id, and the later notification
     * replaces the earlier one.
     */
    private fun generateNotificationId(): Int {
        return (Date().time / 1000L % Int.MAX_VALUE).toInt()
    }

    private fun buildPendingIntent(
        mediaFile: BrasaRexDocument,
        uri: Uri,
        notificationBuilder: NotificationCompat.Builder,
        myActivity: MyActivity
    ) {
        // Null for an unknown extension, which leaves the intent without an explicit type.
        val mimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(mediaFile.getExtension())
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, mimeType)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Lets the receiving viewer read the FileProvider URI, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val pendingIntent =
            PendingIntent.getActivity(myActivity, 0, intent, 0)
        notificationBuilder.setContentIntent(pendingIntent)
    }

    companion object {
        private const val LOG_TAG = "CopyFileAsyncTask"
        /**
         * Utilizado apenas para mostrar um icone em forma de loading na Notification
         */
        private const val PROGRESS_MAX = 10
    }
}
