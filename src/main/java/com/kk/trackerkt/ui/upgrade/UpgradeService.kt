/*
 * Downloads an upgrade package in the background, verifies it by MD5 and passes the resulting APK
 * to the installer. onStartCommand first puts the service in the foreground with a progress
 * notification. The IntentService worker then calls onHandleIntent with the UpgradeEntity stored
 * by createIntent. If a matching APK is already in the cache it is installed at once. Otherwise
 * the previous task's files are deleted, the new entity is saved, and the full APK or a patch is
 * streamed into a memory-mapped file while updateProgress refreshes the notification. After the
 * download, applyUpgrade patches the installed APK when needed, checks the result and installs it,
 * sending every failure through reportError.
 */
package com.kk.trackerkt.ui.upgrade

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import app.device.probe.CloseUtils
import app.device.probe.FsUtils
import app.device.probe.getApkPath
import app.device.probe.getPackageName
import app.device.probe.getVersionCode
import app.device.probe.getVersionName
import app.device.probe.installApkFromPath
import app.log.withTag
import app.rx.disposable.ProxyDisposableObserver
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.stat.StatReporter
import com.kk.trackerkt.data.model.UpgradeEntity
import com.kk.trackerkt.data.server.ServiceLocator
import com.kk.trackerkt.data.server.service.FileDownloadApi
import com.kk.trackerkt.ui.device.status.ApkPatcher
import com.kk.trackerkt.ui.device.status.AppPreferences
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.text.NumberFormat
import java.util.Locale

class UpgradeService : IntentService("UpgradeService") {

    /**
     * Holds the last ratio shown in the notification, from 0 to 1. initialNotification resets it
     * on each start, and only updateProgress raises it.
     */
    private var progress: Double = 0.toDouble()

    /**
     * Compares sign case-insensitively with the MD5 of the file. A null or empty sign is never
     * valid, so such an entity is always downloaded again and never installed.
     */
    private fun isSignatureValid(filePath: String, sign: String?): Boolean {
        return if (TextUtils.isEmpty(sign)) {
            false
        } else sign.equals(FsUtils.getMd5ByPath(filePath), true)
    }

    private fun initialNotification(context: Context): Notification {
        progress = 0.toDouble()
        // The channel the progress notifications go to; creating an existing channel changes nothing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel("UpgradeChannel", context.getString(R.string.upgrade_tips1), NotificationManager.IMPORTANCE_LOW))
        }
        // The first notification shows 0 of 100, displayed as 0%.
        return buildProgressNotification(context, 0, 100)
    }

    private fun buildProgressNotification(context: Context,
                                          current: Long,
                                          total: Long): Notification {
        // Example: 512 of 1024 bytes gives a ratio of 0.5, formatted as 50% with no decimals. The
        // progress bar receives the same two values converted to Int.
        val numberFormat = NumberFormat.getPercentInstance()
        numberFormat.maximumFractionDigits = 0
        val ratio = current / total.toDouble()
        val text = numberFormat.format(ratio)
        return NotificationCompat.Builder(context, "UpgradeChannel")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.upgrade_tips1))
            .setContentText(text)
            .setProgress(total.toInt(), current.toInt(), false)
            .build()
    }

    /**
     * Removes the APK and patch paths derived from the entity saved by the previous run, then
     * clears that entity. Nothing happens when no entity was saved. The patch path is built from
     * the currently installed version, so it matches only if the app's version has not changed
     * since that run.
     */
    private fun deleteOldFiles(context: Context) {
        val entity = AppPreferences.getUpgradeEntity(context)
        if (entity != null) {
            val oldApkPath = buildApkPath(context, entity)
            val oldApkFile = File(oldApkPath)
            if (oldApkFile.exists()) {
                oldApkFile.delete()
                withTag(TAG).debug("delete old apk = %s", oldApkPath)
            }
            val oldPatchPath = buildPatchPath(context, entity)
            val oldPatchFile = File(oldPatchPath)
            if (oldPatchFile.exists()) {
                oldPatchFile.delete()
                withTag(TAG).debug("delete old patch = %s", oldPatchPath)
            }
            AppPreferences.saveUpgradeEntity(context, null)
        }
    }

    private fun getCacheDirPath(context: Context): String {
        // externalCacheDir can be null, for example when shared storage is unavailable, so the
        // internal cache dir serves as the fallback.
        var cacheDir: File? = context.externalCacheDir
        if (cacheDir == null) {
            cacheDir = context.cacheDir
        }
        return cacheDir!!.absolutePath
    }

    private fun installApk(context: Context, path: String) {
        withTag(TAG).debug("installAPP, apkPath = %s", path)
        installApkFromPath(context, path)
    }

    private fun buildApkPath(context: Context, entity: UpgradeEntity): String {
        val packageName = getPackageName(context)
        val parent = getCacheDirPath(context)
        // Locale.US keeps %d in ASCII digits, so the same entity always maps to the same name. For
        // example, package pkg with code 13 and name 1.3 gives pkg_13_1.3.apk. onHandleIntent
        // checks this path for a finished earlier download.
        val fileName = String.format(
            Locale.US,
            "%s_%d_%s.apk",
            packageName, entity.versionCode, entity.versionName
        )
        return parent + File.separator + fileName
    }

    private fun buildPatchPath(context: Context, entity: UpgradeEntity): String {
        val packageName = getPackageName(context)
        val oldVersionCode = getVersionCode(context)
        val oldVersionName = getVersionName(context)
        val parent = getCacheDirPath(context)
        // The name includes both the installed and the target version, for example
        // pkg_12_1.2_13_1.3.patch, so each patch file is tied to the build it applies to.
        val fileName = String.format(
            Locale.US, "%s_%d_%s_%d_%s.patch",
            packageName, oldVersionCode, oldVersionName, entity.versionCode, entity.versionName
        )
        return parent + File.separator + fileName
    }

    private fun applyUpgrade(apkPath: String, path: String, entity: UpgradeEntity) {
        // Any failed patch step clears this flag, which skips the install block below.
        var success = true
        // 差分更新，需要校验和打补丁
        if (entity.isFileType2) {
            // 校验补丁文件失败
            if (!isSignatureValid(path, entity.fileSign)) {
                reportError(entity, "check patch file sign failed", null)
                withTag(TAG).debug("check patch file sign failed")
                success = false
            } else {
                // The installed APK is the base the patch is applied to, and the patched result is
                // written to apkPath.
                val oldApkPath = getApkPath(this@UpgradeService)
                withTag(TAG).debug("old apk path = %s", oldApkPath)
                try {
                    // 打补丁，生成新的apk
                    ApkPatcher.applyPatch(oldApkPath, apkPath, path)
                    withTag(TAG).debug("patch file success")
                } catch (e: Exception) {
                    e.printStackTrace()
                    reportError(entity, "patch file failed", e)
                    withTag(TAG).debug("patch file failed")
                    success = false
                }
            }
        }
        // 安装应用
        if (success) {
            // 校验apk失败
            if (!isSignatureValid(apkPath, entity.latestApkSign)) {
                // Both file types reach this check. For a full download it is the first check; for
                // a patch it verifies the patched output.
                reportError(entity, "check apk file sign failed", null)
                withTag(TAG).debug("check apk file sign failed")
            } else {
                installApk(this, apkPath)
            }
        }
    }

    private fun reportError(entity: UpgradeEntity, msg: String, e: Exception?) {
        // Builds the message as the entity, "; ", msg, plus "; " and the exception message when an
        // exception is given. The message is recorded under the UpgradeService name, and the
        // failure toast follows.
        val buffer = StringBuilder()
        buffer.append(entity.toString())
        buffer.append("; ")
        buffer.append(msg)
        if (e != null) {
            buffer.append("; ")
            buffer.append(e.message)
        }
        StatReporter.recordErrorMessage("UpgradeService", UpgradeException(buffer.toString()))
        UpgradeManager.showFailureToast()
    }

    private fun updateProgress(context: Context, current: Long, total: Long) {
        val ratio = current / total.toDouble()
        // Posts a new notification only when the ratio has grown by more than half a percent since
        // the last post, so a download posts at most about 200 updates. Example: with progress at
        // 0.100, a ratio of 0.104 is skipped, while 0.106 is posted and stored.
        if (ratio - progress > 0.005) {
            progress = ratio
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // Uses the same id as startForeground, so each post replaces the foreground
            // notification instead of adding a new one.
            manager?.notify(20001, buildProgressNotification(context, current, total))
        }
    }

    @Throws(IOException::class)
    private fun writeResponseToFile(response: ResponseBody, path: File) {
        val folder = path.parentFile
        if (folder != null && !folder.exists()) {
            folder.mkdirs()
        }
        val totalSize = response.contentLength()
        val inputStream = response.byteStream()
        // Mode "rwd" requires every update to the file's content to be written synchronously to
        // storage.
        val output = RandomAccessFile(path, "rwd").channel
        try {
            // truncate only shrinks, so a longer leftover file is cut to the new size. A
            // READ_WRITE map grows a shorter file to totalSize, so the file ends up exactly the
            // expected length.
            output.truncate(totalSize)
            val buffer = output.map(FileChannel.MapMode.READ_WRITE, 0, totalSize)
            val fileData = ByteArray(8192)
            var readBytes: Int
            var currentSize: Long = 0
            // Copies the stream in 8192-byte chunks into the mapped region and updates the
            // notification after each chunk. A read result of -1 marks the end of the stream.
            readBytes = inputStream.read(fileData)
            while (readBytes != -1) {
                buffer.put(fileData, 0, readBytes)
                currentSize += readBytes.toLong()
                updateProgress(this@UpgradeService, currentSize, totalSize)
                readBytes = inputStream.read(fileData)
            }
        } finally {
            // Runs on both success and exception, and any IOException still propagates to the
            // caller.
            CloseUtils.closeQuietly(inputStream, output)
        }
    }

    override fun onCreate() {
        super.onCreate()
        withTag(TAG).debug("onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also removes the progress notification.
        stopForeground(true)
        withTag(TAG).debug("onDestroy")
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            withTag(TAG).warn("intent is null")
            return
        }
        // Reads the entity with the same key createIntent stored it under. A missing intent or
        // entity ends the task with only a warning.
        val entity = intent.getParcelableExtra<UpgradeEntity>(KEY_UPGRADE_ENTITY)
        if (entity == null) {
            withTag(TAG).warn("entity is null")
            return
        }

        val apkPath = buildApkPath(this, entity)
        // An earlier download that already passes the APK check is installed without downloading
        // again. Otherwise, deleteOldFiles must run before the new entity is saved, because it
        // reads the stored entity. Saving first would make it delete this task's own paths and
        // leave the old ones.
        if (isSignatureValid(apkPath, entity.latestApkSign)) {
            installApk(this, apkPath)
        } else {
            // 删除旧的升级文件
            deleteOldFiles(this)
            // 保存任务
            AppPreferences.saveUpgradeEntity(this, entity)
            // 获取下载之后文件的保存路径
            val savePath: String
            // A patch is saved to the patch path and turned into apkPath later by applyUpgrade,
            // while a full APK is saved straight to apkPath.
            if (entity.isFileType2) {
                savePath = buildPatchPath(this, entity)
            } else {
                savePath = apkPath
            }
            withTag(TAG).debug("downloadStart; url = " + entity.fileUrl + ", savePath = " + savePath)

            // map writes the whole body to savePath and emits an empty Observable only as a
            // completion marker, so onNext means the file is fully written. An exception thrown
            // while writing goes to onError instead.
            ServiceLocator.getService(FileDownloadApi::class.java)
                .downloadFile(entity.fileUrl)
                .map(Function<ResponseBody, Observable<Any>> { responseBody ->
                    writeResponseToFile(responseBody, File(savePath))
                    Observable.empty()
                })
                .subscribe(object : ProxyDisposableObserver<Observable<Any>>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        withTag(TAG).error("onError: ", e)
                        // Any download or write failure ends with the failure toast and no install
                        // attempt.
                        UpgradeManager.showFailureToast()
                    }

                    override fun onNext(objectObservable: Observable<Any>) {
                        withTag(TAG).debug("downloadFinish")
                        applyUpgrade(apkPath, savePath, entity)
                    }
                })
        }
        stopSelf()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // On Android O and later, a service started with startForegroundService must call
        // startForeground promptly, so this runs before super queues the intent for the worker.
        // initialNotification also creates the channel this notification needs.
        startForeground(20001, initialNotification(this))
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {

        private const val KEY_UPGRADE_ENTITY = "KEY_UPGRADE_ENTITY"

        private val TAG = "UI-" + UpgradeService::class.java.simpleName

        /**
         * Builds the intent UpgradeManager passes to startForegroundService, carrying the entity
         * as a Parcelable extra.
         */
        fun createIntent(context: Context, entity: UpgradeEntity): Intent {
            val intent = Intent(context, UpgradeService::class.java)
            intent.putExtra(KEY_UPGRADE_ENTITY, entity)
            return intent
        }
    }
}
