package com.vallero.tiancheng_utils.update

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.FileProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads an update (the APK at the Builder's url) into the app's external files under
 * storeDir, shows its progress in a notification when asked, and offers to install it.
 */
class UpdateService : IntentService("UpdateService") {

    class Builder private constructor(private val url: String) {
        private var storeDir = "update"
        private var isSendBroadcast = false
        private var successNotificationFlag = 0
        private var errorNotificationFlag = 0
        private var icoResId = android.R.drawable.stat_sys_download
        private var icoSmallResId = android.R.drawable.stat_sys_download
        private var notificationFlag = 0
        private var updateProgress = 1

        companion object {
            fun create(url: String) = Builder(url)
        }

        fun setStoreDir(dir: String) = apply { storeDir = dir }
        fun setIsSendBroadcast(send: Boolean) = apply { isSendBroadcast = send }
        fun setDownloadSuccessNotificationFlag(flag: Int) = apply { successNotificationFlag = flag }
        fun setDownloadErrorNotificationFlag(flag: Int) = apply { errorNotificationFlag = flag }
        fun setIcoResId(resId: Int) = apply { icoResId = resId }
        fun setIcoSmallResId(resId: Int) = apply { icoSmallResId = resId }
        fun setDownloadNotificationFlag(flag: Int) = apply { notificationFlag = flag }
        /** The notification is updated each time the download has gone this many percent further. */
        fun setUpdateProgress(step: Int) = apply { updateProgress = step }

        fun build(context: Context): Builder {
            context.startService(Intent(context, UpdateService::class.java)
                .putExtra(URL_KEY, url)
                .putExtra(STORE_DIR, storeDir)
                .putExtra(SEND_BROADCAST, isSendBroadcast)
                .putExtra(SUCCESS_FLAG, successNotificationFlag)
                .putExtra(ERROR_FLAG, errorNotificationFlag)
                .putExtra(ICO, icoResId)
                .putExtra(ICO_SMALL, icoSmallResId)
                .putExtra(NOTIFICATION_FLAG, notificationFlag)
                .putExtra(PROGRESS_STEP, updateProgress))
            return this
        }
    }

    companion object {
        /** Broadcast action of the download state when isSendBroadcast: extras "status", "progress". */
        const val ACTION = "com.vallero.tiancheng_utils.update.UpdateService"
        const val STATUS_PROGRESS = 0
        const val STATUS_SUCCESS = 1
        const val STATUS_ERROR = -1
        private const val URL_KEY = "url"
        private const val STORE_DIR = "storeDir"
        private const val SEND_BROADCAST = "sendBroadcast"
        private const val SUCCESS_FLAG = "successFlag"
        private const val ERROR_FLAG = "errorFlag"
        private const val ICO = "ico"
        private const val ICO_SMALL = "icoSmall"
        private const val NOTIFICATION_FLAG = "notificationFlag"
        private const val PROGRESS_STEP = "progressStep"
        private const val CHANNEL = "update"
        private const val NOTIFICATION_ID = 0x75
    }

    override fun onHandleIntent(intent: Intent?) {
        intent ?: return
        val url = intent.getStringExtra(URL_KEY) ?: return
        val dir = File(getExternalFilesDir(null) ?: filesDir, intent.getStringExtra(STORE_DIR) ?: "update").apply { mkdirs() }
        val file = File(dir, Uri.parse(url).lastPathSegment?.takeIf { it.endsWith(".apk") } ?: "update.apk")
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "update", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(intent.getIntExtra(ICO_SMALL, android.R.drawable.stat_sys_download))
            .setLargeIcon(BitmapFactory.decodeResource(resources, intent.getIntExtra(ICO, 0)))
            .setContentTitle(applicationInfo.loadLabel(packageManager))
        val showProgress = intent.getIntExtra(NOTIFICATION_FLAG, 0) == 1
        val step = intent.getIntExtra(PROGRESS_STEP, 1).coerceAtLeast(1)
        val sendBroadcast = intent.getBooleanExtra(SEND_BROADCAST, false)
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            val total = connection.contentLength
            var done = 0L
            var shown = -step
            connection.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        val percent = if (total > 0) (done * 100 / total).toInt() else 0
                        if (percent - shown >= step) {
                            shown = percent
                            if (showProgress) manager.notify(NOTIFICATION_ID, notification.setProgress(100, percent, false).build())
                            if (sendBroadcast) sendBroadcast(Intent(ACTION).putExtra("status", STATUS_PROGRESS).putExtra("progress", percent))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (intent.getIntExtra(ERROR_FLAG, 0) == 1) {
                manager.notify(NOTIFICATION_ID, notification.setProgress(0, 0, false).setContentText("下载失败").build())
            }
            if (sendBroadcast) sendBroadcast(Intent(ACTION).putExtra("status", STATUS_ERROR))
            return
        }
        val install = Intent(Intent.ACTION_VIEW)
            .setDataAndType(apkUri(file), "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (intent.getIntExtra(SUCCESS_FLAG, 0) == 1) {
            manager.notify(NOTIFICATION_ID, notification.setProgress(0, 0, false).setContentText("下载完成，点击安装")
                .setContentIntent(android.app.PendingIntent.getActivity(this, 0, install, android.app.PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true).build())
        } else {
            manager.cancel(NOTIFICATION_ID)
        }
        if (sendBroadcast) sendBroadcast(Intent(ACTION).putExtra("status", STATUS_SUCCESS).putExtra("progress", 100))
        startActivity(install)
    }

    private fun apkUri(file: File): Uri =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
}
