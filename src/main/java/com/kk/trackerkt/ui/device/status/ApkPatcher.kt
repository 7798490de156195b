package com.kk.trackerkt.ui.device.status

import io.sigpipe.jbsdiff.ui.FileUI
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
        // bspatch (BSDIFF40) by jbsdiff; its arguments go as old, new, patch.
        FileUI.patch(File(oldApk), File(newApk), File(patch))
    }
}
