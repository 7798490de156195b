/*
 * Top-level helpers that read this app's own package metadata through PackageManager, close the
 * app's task stacks, and launch the system installer for an APK file. Each lookup catches
 * NameNotFoundException and then returns an empty string or -1 instead of throwing.
 */
package app.device.probe

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import java.io.File

/**
 * 获取APP信息
 */


/**
 * 杀所有任务栈
 */
fun killAllTasks(context: Context) {
    // appTasks lists only the tasks belonging to the calling app, so this finishes and removes
    // just this app's tasks.
    val activityManager = context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val tasks = activityManager.appTasks
    for (task in tasks) {
        task.finishAndRemoveTask()
    }
}

/**
 * 获取 apk的路径
 */
fun getApkPath(context: Context): String {
    try {
        val pm: PackageManager = context.packageManager
        val applicationInfo = pm.getApplicationInfo(context.packageName, 0)
        // publicSourceDir can be null, so it maps to an empty string.
        return applicationInfo.publicSourceDir?:""
    }catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return ""
}

/**
 * 获取app的名字
 */
fun getAppName(context: Context): String {
    try {
        val pm = context.packageManager
        val packageInfo = pm.getPackageInfo(context.packageName, 0)
        return packageInfo?.applicationInfo?.loadLabel(pm)?.toString() ?: ""
    }catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return ""
}

/**
 * 获取 app的 版本号
 */
fun getVersionCode(context: Context): Int {
    try {
        val pm = context.packageManager
        val packageInfo = pm.getPackageInfo(context.packageName, 0)
        // The long version code is cut to Int, so any high 32 bits (versionCodeMajor) are dropped;
        // -1 marks a missing PackageInfo.
        return packageInfo?.let { PackageInfoCompat.getLongVersionCode(it).toInt() } ?: -1
    }catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return -1
}

/**
 * 获取 app 的版本名称
 */
fun getVersionName(context: Context): String {
    try {
        val pm = context.packageManager
        val packageInfo = pm.getPackageInfo(context.packageName, 0)
        return packageInfo?.versionName ?: ""
    }catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return ""
}

/**
 * 获取packageName
 */
fun getPackageName(context: Context): String {
    return context.packageName
}

/**
 * 直接安装APK
 */
fun installApk(context: Context, file: File) {
    val intent = Intent(Intent.ACTION_VIEW)
    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
    if (context !is Activity) {
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    val apkUri: Uri
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        apkUri = Uri.fromFile(file)
    } else {
        apkUri = FileProvider.getUriForFile(context, getPackageName(context) + ".fileprovider", file)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // Grants read access on the Uri to this app's own package.
    context.grantUriPermission(getPackageName(context), apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
    context.startActivity(intent)
}

/**
 * 直接安装APK
 */
fun installApkFromPath(context: Context, apkPath: String) {
    // Wraps the path in a File and delegates to installApk.
    installApk(context, File(apkPath))
}
