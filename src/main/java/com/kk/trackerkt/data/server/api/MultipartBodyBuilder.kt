/*
 * Builds multipart form bodies for image uploads: a json part with the id, a numeric type and the
 * app's package name, plus a file part. The icon builder sends type 1 and the photo builder type
 * 2.
 */
package com.kk.trackerkt.data.server.api

import app.device.probe.AppContextHolder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.Locale

object MultipartBodyBuilder {
    /**
     * 生成文件上传的 Body 对象。
     *
     * @param uploadFile 待上传的文件
     */
    private fun buildMultipartBody(id: Long, type: Int, uploadFile: File): MultipartBody {
        // Locale.US keeps the digits ASCII; id 7 and type 2 give
        // {"id":7,"type":2,"packageName":"<package>"}.
        val json = String.format(Locale.US,
            "{\"id\":%d,\"type\":%d,\"packageName\":\"%s\"}",
            id, type, AppContextHolder.appContext.packageName
        )

        return MultipartBody.Builder().apply {
            setType(MultipartBody.FORM)
            addFormDataPart("json", json)
            // Every file is sent as image/jpeg under the form field name file, whatever its
            // extension.
            addFormDataPart("file", uploadFile.name, uploadFile.asRequestBody("image/jpeg".toMediaType()))
        }.build()
    }

    fun buildIconUploadBody(id: Long, iconFile: File): MultipartBody {
        return buildMultipartBody(id, 1, iconFile)
    }

    fun buildPhotoUploadBody(id: Long, iconFile: File): MultipartBody {
        return buildMultipartBody(id, 2, iconFile)
    }
}
