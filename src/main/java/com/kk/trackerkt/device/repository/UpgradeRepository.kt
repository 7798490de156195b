/*
 * Exposes the ConfigApi upgrade query to RxJava callers by wrapping the suspend call with
 * suspendToObservable. The latest constructed instance is kept in INSTANCE.
 */
package com.kk.trackerkt.device.repository

import com.kk.trackerkt.data.model.UpgradeEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.SyncMarker
import com.kk.trackerkt.data.server.api.ConfigApi
import com.kk.trackerkt.data.server.coroutine.suspendToObservable
import io.reactivex.Observable
import javax.inject.Inject

/**
 * 设备升级相关
 *
 * device upgrade related
 */
class UpgradeRepository @Inject constructor(private val upgradeApi: ConfigApi) : SyncMarker {
    init {
        INSTANCE = this
    }

    companion object {
        /**
         * Reading INSTANCE before any UpgradeRepository is constructed throws
         * UninitializedPropertyAccessException, because it is lateinit.
         */
        lateinit var INSTANCE: UpgradeRepository
    }

    fun queryUpgradeInformation(
        phoneCode: Int,
        versionName: String
    ): Observable<CResult<UpgradeEntity?>> {
        return suspendToObservable { upgradeApi.queryUpgradeInformation(phoneCode, versionName) }
    }
}
