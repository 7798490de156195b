package com.kk.trackerkt.ui.device.status

import java.io.File

/**
 * Utilities for applying APK patches.
 */
object ApkPatcher {
    /**
     * 将patch合并到原始apk
     *
     * @param oldApk 原始apk文件路径
     * @param newApk 合并后新生成的apk文件路径
     * @param patch  patch文件路径
     */
    @Throws(Exception::class)
    fun applyPatch(oldApk: String, newApk: String, patch: String) {
        // Arguments go as old, patch, new, which differs from this method's parameter order.
        c.i.a.a().d(File(oldApk), File(patch), File(newApk))
    }
}
