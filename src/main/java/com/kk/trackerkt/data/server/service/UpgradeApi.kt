/*
 * Declares a Retrofit service with one suspending POST to upgrade/app that sends a VersionRequest
 * body and returns an ApiResponse wrapping UpgradeEntity.
 */
package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model.UpgradeEntity
import com.kk.trackerkt.data.model2.ApiResponse
import com.kk.trackerkt.data.server.request.VersionRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface UpgradeApi {

    /**
     * 获取应用升级信息
     */
    @POST("upgrade/app")
    suspend fun getAppUpgrade(@Body body: VersionRequest): ApiResponse<UpgradeEntity>
}
