package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.result.CResult

interface FileUploadApi {

    suspend fun uploadPhoto(
        id: Long,
        path: String,
        storeName: String
    ): CResult<Unit>

    suspend fun uploadFile(
        id: Long,
        path: String,
        storeName: String
    ): CResult<Unit>
}
