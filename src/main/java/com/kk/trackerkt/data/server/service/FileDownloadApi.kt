package com.kk.trackerkt.data.server.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 资源下载类的API，下载地址由调用方传入
 */
interface FileDownloadApi {

    /**
     * 文件下载
     */
    @GET
    @Headers("Range: bytes=0-")
    @Streaming
    fun downloadFile(
        @Url url: String
    ): Observable<ResponseBody>
}
