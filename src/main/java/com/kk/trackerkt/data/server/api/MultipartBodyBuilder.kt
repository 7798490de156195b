package com.kk.trackerkt.data.server.api

import app.device.probe.AppContextHolder
import g.a0
import g.b0
import g.f0
import java.io.File
import java.util.Locale

object MultipartBodyBuilder {
    /**
     * 生成文件上传的 Body 对象。
     *
     * @param uploadFile 待上传的文件
     */
    private fun buildMultipartBody(id: Long, type: Int, uploadFile: File): b0 {
        val json = String.format(Locale.US,
            "{\"id\":%d,\"type\":%d,\"packageName\":\"%s\"}",
            id, type, AppContextHolder.appContext.packageName
        )

        return b0.a().apply {
            f(b0.h_5)
            a("json", json)
            b("file", uploadFile.name, f0.a_4.a(uploadFile, a0.f.b("image/jpeg")))
        }.e()
    }

    fun buildIconUploadBody(id: Long, iconFile: File): b0 {
        return buildMultipartBody(id, 1, iconFile)
    }

    fun buildPhotoUploadBody(id: Long, iconFile: File): b0 {
        return buildMultipartBody(id, 2, iconFile)
    }
}
