/*
 * Answers whether runtime permissions are held, counting every permission as granted below API 23,
 * and whether one counts as permanently denied.
 */
package com.kk.framework.core.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionChecker {

    /**
     * 是否永久拒绝
     */
    @JvmStatic
    fun isPermanentlyDenied(activity: Activity, permission: String): Boolean {
        // A permission that was never requested also gives no rationale, so it is reported here as
        // permanently denied when not granted.
        return !isGranted(activity, permission) and !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    /**
     * 是否已经授权
     */
    @JvmStatic
    fun isGranted(context: Context, vararg permissions: String): Boolean {
        // All must pass: the first missing permission returns false, and an empty argument list
        // returns true.
        for (permission in permissions) {
            if (!checkPermission(context, permission)) {
                return false
            }
        }
        return true
    }

    /**
     * 检查权限
     */
    private fun checkPermission(context: Context, permission: String): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
