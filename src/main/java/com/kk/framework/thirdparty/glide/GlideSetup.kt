/*
 * Forwards a single app-wide image download progress listener into ProgressGlideModule. Passing
 * null clears it, and the last call replaces any earlier listener.
 */
package com.kk.framework.thirdparty.glide

import app.imageloader.progress.ProgressListener
import com.kk.framework.thirdparty.glide.okhttp.ProgressGlideModule

object GlideSetup {
    /**---------------------------------------------------
     * 设置全局的图片下载进度监听
     *---------------------------------------------------*/
    fun setProgressListener(listener: ProgressListener?) {
        ProgressGlideModule.setProgressListener(listener)
    }
}
