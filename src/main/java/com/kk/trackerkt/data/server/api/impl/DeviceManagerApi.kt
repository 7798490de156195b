/*
 * Adapts a device-binding service into the DeviceCommandApi operations. Each method builds one
 * request object, sends it through the service inside withToken, and returns a CResult. Query
 * methods pass mapIfSuccess a provider that yields an empty list or a default-constructed entity.
 * Action methods end with withEmptyData and return CResult<Unit>.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.model.DeviceBindEntity
import com.kk.trackerkt.data.model.DeviceBindStateEntity
import com.kk.trackerkt.data.model.DeviceBindUserEntity
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.api.DeviceCommandApi
import com.kk.trackerkt.data.server.coroutine.withToken
import com.kk.trackerkt.data.server.request.ApplyBindDeviceRequest
import com.kk.trackerkt.data.server.request.ApplyBindDeviceRequest2
import com.kk.trackerkt.data.server.request.BindDeviceRequest
import com.kk.trackerkt.data.server.request.DeviceRequest
import com.kk.trackerkt.data.server.request.LogoutRequest
import com.kk.trackerkt.data.server.request.QueryDeviceBindStateRequest
import com.kk.trackerkt.data.server.request.TransferDeviceRequest
import com.kk.trackerkt.data.server.request.UnbindAssistDeviceRequest
import com.kk.trackerkt.data.server.request.UnbindOwnerDeviceRequest
import com.kk.trackerkt.data.server.service.DeviceBindApi
import javax.inject.Inject

/**
 * The injected service is the only state, and nothing is cached, so every method call makes a
 * fresh service call.
 */
class DeviceManagerApi @Inject constructor(
    private val deviceManagerService: DeviceBindApi
) : DeviceCommandApi {

    override suspend fun queryDeviceList(): CResult<List<DeviceEntity>> = withToken {
        // getDeviceInfo receives a no-argument LogoutRequest, so no device or account ID is sent.
        deviceManagerService.getDeviceInfo(LogoutRequest())
    }.mapIfSuccess(EmptyDeviceListProvider)

    /**
     * This provider is a singleton object, so every queryDeviceList call reuses it, and invoking
     * it gives an empty read-only list.
     */
    private object EmptyDeviceListProvider : () -> List<DeviceEntity> {
        override fun invoke(): List<DeviceEntity> = emptyList()
    }

    override suspend fun queryDeviceBindUserList(deviceId: Long): CResult<List<DeviceBindUserEntity>> {
        return withToken {
            deviceManagerService.getBindAccounts(DeviceRequest(deviceId))
        }.mapIfSuccess(EmptyBindUserListProvider)
    }

    private object EmptyBindUserListProvider : () -> List<DeviceBindUserEntity> {
        override fun invoke(): List<DeviceBindUserEntity> = emptyList()
    }

    override suspend fun queryDeviceBindState(qrCode: String): CResult<DeviceBindStateEntity> = withToken {
        // The scanned QR code string is passed through unchanged, and an empty string is not
        // rejected here.
        deviceManagerService.getBindState(QueryDeviceBindStateRequest(qrCode))
    }.mapIfSuccess(EmptyDeviceBindStateProvider)

    private object EmptyDeviceBindStateProvider : () -> DeviceBindStateEntity {
        // Builds the entity with its default constructor, so its fields hold whatever defaults
        // DeviceBindStateEntity declares.
        override fun invoke(): DeviceBindStateEntity = DeviceBindStateEntity()
    }

    override suspend fun bindDevice(deviceNo: String): CResult<DeviceBindEntity> = withToken {
        deviceManagerService.bindDevice(BindDeviceRequest(deviceNo))
    }.mapIfSuccess(EmptyBindResultProvider)

    private object EmptyBindResultProvider : () -> DeviceBindEntity {
        override fun invoke(): DeviceBindEntity = DeviceBindEntity()
    }

    override suspend fun handleBindDeviceApply(accountId: Long, requestId: Long, agreeState: Boolean): CResult<Unit> = withToken {
        // Only accountId and agreeState are sent in ApplyBindDeviceRequest to
        // performBoundOperation.
        deviceManagerService.performBoundOperation(ApplyBindDeviceRequest(accountId, agreeState))
    }.withEmptyData()

    override suspend fun transferDeviceTo(deviceId: Long, fromAccountId: Long, toAccountId: Long): CResult<Unit> = withToken {
        // The IDs go positionally in the order deviceId, fromAccountId, toAccountId, so swapping
        // the two account parameters would reverse the transfer.
        deviceManagerService.updateDevice(TransferDeviceRequest(deviceId, fromAccountId, toAccountId))
    }.withEmptyData()

    override suspend fun unbindAssistDevice(deviceId: Long, masterAccountId: Long, assistAccountId: Long): CResult<Unit> = withToken {
        // Named arguments keep the master and assist account IDs apart, since both are Long and
        // would compile in either order.
        deviceManagerService.unbindAssistAccount(
            UnbindAssistDeviceRequest(
                deviceId = deviceId,
                masterAccountId = masterAccountId,
                assistAccountId = assistAccountId
            )
        )
    }.withEmptyData()

    override suspend fun unbindOwnerDevice(deviceId: Long): CResult<Unit> = withToken {
        deviceManagerService.unbindDevice(UnbindOwnerDeviceRequest(deviceId))
    }.withEmptyData()

    override suspend fun applyBindDevice(deviceNo: String): CResult<Unit> = withToken {
        deviceManagerService.applyBind(ApplyBindDeviceRequest2(deviceNo = deviceNo))
    }.withEmptyData()
}
