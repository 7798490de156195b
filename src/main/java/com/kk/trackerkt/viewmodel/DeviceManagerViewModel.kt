/*
 * Exposes device binding, unbinding, transfer and listing operations to the UI. Each public method
 * wraps its work in suspend2LiveData, so the caller observes a LiveData of a CResult. Most methods
 * make a single repository call. The combined loaders chain several calls in order and stop at the
 * first failed result, which they pass on through CResult.failure. Device lists are sorted before
 * they are returned, with guardianship devices grouped first, and the current account id is read
 * from localStorageRepository inside each suspend block.
 */
package com.kk.trackerkt.viewmodel

import androidx.lifecycle.LiveData
import com.kk.trackerkt.data.model.DeviceBindEntity
import com.kk.trackerkt.data.model.DeviceBindStateEntity
import com.kk.trackerkt.data.model.DeviceBindUserEntity
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.model.MessageApplyBindEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.DetailRepository
import com.kk.trackerkt.data.result.PrefsStore
import com.kk.trackerkt.data.result.SessionRepository
import com.kk.trackerkt.data.result.SummaryRepository
import javax.inject.Inject

/**
 * The four injected repositories are the class's only fields, so each returned LiveData represents
 * one independent request rather than shared cached state.
 */
class DeviceManagerViewModel @Inject constructor(
    private val localStorageRepository: PrefsStore,
    private val deviceManagerRepository: DetailRepository,
    private val userProfileRepository: SessionRepository,
    private val messageRepository: SummaryRepository
) : BaseViewModel() {
    /**
     * 解绑设备,将该设备与个人分离
     */
    fun unbindAllUsers(deviceId: Long): LiveData<CResult<Unit>> {
        return suspend2LiveData {
            // Only the deviceId is sent. unbindUser calls this same repository method, but only
            // after a successful transfer.
            deviceManagerRepository.unbindOwnerDevice(deviceId)
        }
    }

    /**
     * 解除协助绑定
     */
    fun unbindDevice(deviceId: Long, toWhoAt: Long): LiveData<CResult<Unit>> {
        return suspend2LiveData {
            // The sender is always the logged-in account; the caller supplies only the helper
            // account being removed.
            val fromWhoAt = localStorageRepository.accountId
            deviceManagerRepository.unbindAssistDevice(deviceId, fromWhoAt, toWhoAt)
        }
    }

    /**
     * 根据二维码查询设备绑定状态
     */
    fun queryBindState(qrCode: String): LiveData<CResult<DeviceBindStateEntity>> {
        return suspend2LiveData {
            deviceManagerRepository.queryDeviceBindState(qrCode)
        }
    }

    /**
     * 根据二维码申请绑定设备
     */
    fun applyForDeviceBind(qrCode: String): LiveData<CResult<Unit>> {
        return suspend2LiveData {
            // Applying only requests a bind and yields Unit, whereas bindNewDevice binds directly
            // and yields the DeviceBindEntity.
            deviceManagerRepository.applyBindDevice(qrCode)
        }
    }

    /**
     * 根据二维码绑定设备
     */
    fun bindNewDevice(qrCode: String): LiveData<CResult<DeviceBindEntity>> {
        return suspend2LiveData {
            deviceManagerRepository.bindDevice(qrCode)
        }
    }

    /**
     * 查询申请绑定消息列表、设备列表和协助用户列表
     */
    fun loadAll(): LiveData<CResult<Triple<List<MessageApplyBindEntity>, List<DeviceEntity>, List<DeviceBindUserEntity>>>> {
        return suspend2LiveData {
            val applyBindResult = messageRepository.queryApplyBindMessageList()
            // The steps run in sequence and stop at the first result whose isSuccess is false.
            // That result is returned as the failure, and the device query is never issued.
            if (!applyBindResult.isSuccess) return@suspend2LiveData CResult.failure(applyBindResult)
            val deviceAndAssistResult = suspendQueryDeviceListAndAssistUserList()
            if (!deviceAndAssistResult.isSuccess) {
                return@suspend2LiveData CResult.failure(deviceAndAssistResult)
            }
            // On success the triple holds, in order, the apply messages, the sorted devices and
            // the sorted assist users; the helper's pair is split into the second and third slots.
            CResult.success(
                Triple(
                    applyBindResult.data,
                    deviceAndAssistResult.data.first,
                    deviceAndAssistResult.data.second
                )
            )
        }
    }

    /**
     * 查询所有的设备列表和最大设备数量
     */
    fun devicesResult(): LiveData<CResult<Pair<List<DeviceEntity>, Int>>> {
        return suspend2LiveData {
            // This is the user profile, and only its maxDeviceCount is used, as the second element
            // of the returned pair. A failed profile query returns before any device list request
            // is made.
            val deviceCountResult = userProfileRepository.queryUserProfile()
            if (!deviceCountResult.isSuccess) return@suspend2LiveData CResult.failure(deviceCountResult)
            val deviceListResult = suspendQueryDeviceList()
            if (!deviceListResult.isSuccess) {
                return@suspend2LiveData CResult.failure(deviceListResult)
            }
            CResult.success(
                deviceListResult.data to deviceCountResult.data.maxDeviceCount
            )
        }
    }

    /**
     * Uses the same sorting as devicesResult but skips the profile lookup, so no device limit
     * comes back.
     */
    fun queryDeviceList(): LiveData<CResult<List<DeviceEntity>>> {
        return suspend2LiveData { suspendQueryDeviceList() }
    }

    /**
     * 查询所有设备和所有协助用户，注意排序
     */
    private suspend fun suspendQueryDeviceListAndAssistUserList(): CResult<Pair<List<DeviceEntity>, List<DeviceBindUserEntity>>> {
        val deviceResult = deviceManagerRepository.queryDeviceList()
        // sortedWith is stable, so sorting newest first and then by isGuardianship puts
        // guardianship devices first, with each group still newest first. For guarded devices
        // bound at 5 and 9 and an unguarded one at 7, the order is 9, 5, 7.
        if (!deviceResult.isSuccess) return CResult.failure(deviceResult)
        // 先排序后再取设备ID
        val deviceList = deviceResult.data.sortedWith(ReverseTimeComparator())
            .sortedWith(AssistFirstComparator)
        // IDs are collected from the unsorted repository list, so their order follows the
        // repository rather than the display order.
        val deviceIdList = mutableListOf<Long>()
        deviceResult.data.forEach {
            // 将自己的设备添加到ID列表中
            if (it.isGuardianship) {
                deviceIdList.add(it.deviceId)
            }
        }
        // ID表为空直接返回
        if (deviceIdList.isEmpty()) {
            // With no guardianship device, the assist user query is skipped and an empty user list
            // is paired with the sorted devices.
            return CResult.success(deviceList to emptyList())
        }
        val assistUserResult =
            deviceManagerRepository.queryDeviceAssistUserList(deviceIdList.toLongArray())
        if (!assistUserResult.isSuccess) {
            return CResult.failure(assistUserResult)
        }
        // Assist users are ordered by bindTime, latest first, independently of the device order.
        val assistUserList = assistUserResult.data.sortedWith(ReverseAssistUserComparator())
        return CResult.success(deviceList to assistUserList)
    }

    /**
     * 查询当前所有设备列表，注意排序
     */
    private suspend fun suspendQueryDeviceList(): CResult<List<DeviceEntity>> {
        val deviceResult = deviceManagerRepository.queryDeviceList()
        if (!deviceResult.isSuccess) {
            return CResult.failure(deviceResult)
        }
        // This is a stable two-pass sort: oldest boundTime first, then guardianship devices moved
        // ahead. For guarded 5 and 9 and unguarded 7 the result is 5, 9, 7, the reverse of the
        // combined loader's time order.
        val deviceList = deviceResult.data.sortedWith(DeviceTimeComparator)
            .sortedWith(BindStateComparator)
        return CResult.success(deviceList)
    }

    /**
     * 显示数据时排序，按时间戳升序
     */
    private object DeviceTimeComparator : Comparator<DeviceEntity> {
        override fun compare(o1: DeviceEntity, o2: DeviceEntity): Int {
            // Equal boundTime returns 0, so under the stable sort tied devices keep their incoming
            // order.
            return when {
                o1.boundTime < o2.boundTime -> -1
                o1.boundTime == o2.boundTime -> 0
                else -> 1
            }
        }
    }

    private object BindStateComparator : Comparator<DeviceEntity> {
        override fun compare(o1: DeviceEntity, o2: DeviceEntity): Int {
            // Boolean false sorts below true, so comparing o2 to o1 puts true first. If o1 is
            // guarded and o2 is not, false.compareTo(true) is negative and o1 comes first.
            return o2.isGuardianship.compareTo(o1.isGuardianship)
        }
    }

    /**
     * 显示数据的时候排序，按时间的逆向排序
     */
    class ReverseTimeComparator : Comparator<DeviceEntity> {
        /**
         * Swapping the arguments of compareValues gives descending boundTime, so a device bound at
         * 9 precedes one bound at 5.
         */
        override fun compare(o1: DeviceEntity, o2: DeviceEntity) = compareValues(o2.boundTime, o1.boundTime)
    }

    private object AssistFirstComparator : Comparator<DeviceEntity> {
        override fun compare(o1: DeviceEntity, o2: DeviceEntity): Int {
            // Follows the same rule as BindStateComparator, guardianship devices first, but it is
            // used only by the combined device and assist user loader.
            return o2.isGuardianship.compareTo(o1.isGuardianship)
        }
    }

    /**
     * 按绑定时间逆序比较
     */
    class ReverseAssistUserComparator : Comparator<DeviceBindUserEntity> {
        override fun compare(o1: DeviceBindUserEntity, o2: DeviceBindUserEntity): Int {
            return compareValues(o2.bindTime, o1.bindTime)
        }
    }


    /**
     * 转让设备给对方，然后解绑当前设备
     */
    fun unbindUser(deviceId: Long, targetAccountId: Long): LiveData<CResult<Unit>> {
        return suspend2LiveData {
            val accountId = localStorageRepository.accountId
            // The transfer goes from the logged-in account to targetAccountId; named arguments
            // keep the two account ids in their intended slots.
            val transferResult = deviceManagerRepository.transferDeviceTo(
                deviceId = deviceId, fromWhoAt = accountId, toWhoAt = targetAccountId
            )
            // Removal only runs after the update result passes the isSuccess check. Otherwise the
            // update result is returned as a failure and the device stays.
            if (!transferResult.isSuccess) {
                return@suspend2LiveData CResult.failure(transferResult)
            }
            // Whatever unbindOwnerDevice returns becomes the result of the whole operation.
            deviceManagerRepository.unbindOwnerDevice(deviceId)
        }
    }

    /**
     * 转让设备，但是不解绑当前设备
     */
    fun transferDevice(deviceId: Long, targetAccountId: Long): LiveData<CResult<Unit>> {
        return suspend2LiveData {
            val accountId = localStorageRepository.accountId
            // Unlike unbindUser, the device stays bound after the transfer, and the transfer
            // result is returned unchanged.
            deviceManagerRepository.transferDeviceTo(
                deviceId = deviceId, fromWhoAt = accountId, toWhoAt = targetAccountId
            )
        }
    }

    /**
     * 尝试刷新设备列表
     */
    fun tryRefreshDeviceList(): LiveData<CResult<Unit>> {
        return suspend2LiveData {
            deviceManagerRepository.tryRefreshDeviceList()
        }
    }

    /**
     * 查询设备的协助用户列表
     */
    fun loadUsers(deviceId: Long): LiveData<CResult<List<DeviceBindUserEntity>>> {
        return suspend2LiveData {
            // This is the single-id call; the guardianship loaders pass an id array instead.
            deviceManagerRepository.queryDeviceAssistUserList(deviceId)
        }
    }

    /**
     * 查询所有守护设备的协助用户列表
     */
    fun queryAllDeviceAssistUserList(): LiveData<CResult<List<DeviceBindUserEntity>>> {
        return suspend2LiveData {
            // Applies the same guardianship filter as the combined loader but does no sorting, so
            // assist users come back in repository order.
            val deviceResult = deviceManagerRepository.queryDeviceList()
            if (!deviceResult.isSuccess) return@suspend2LiveData CResult.failure(deviceResult)
            val deviceIdList = mutableListOf<Long>()
            deviceResult.data.forEach {
                if (it.isGuardianship) {
                    deviceIdList.add(it.deviceId)
                }
            }
            // ID表为空直接返回
            if (deviceIdList.isEmpty()) {
                // No guardianship device yields an empty success instead of a request with an
                // empty id array.
                return@suspend2LiveData CResult.success(emptyList())
            }
            deviceManagerRepository.queryDeviceAssistUserList(deviceIdList.toLongArray())
        }
    }

    /**
     * 处理别人绑定设备的申请
     */
    fun handleApply(deviceId: Long, message: Boolean): LiveData<CResult<Unit>> {
        return suspend2LiveData {
            val accountId = localStorageRepository.accountId
            // The boolean is forwarded unchanged, with the logged-in account as the one handling
            // the apply.
            deviceManagerRepository.handleBindDeviceApply(deviceId, accountId, message)
        }
    }

    /**
     * 查询所有的设备申请绑定信息列表
     */
    fun queryBindApplies(): LiveData<CResult<List<MessageApplyBindEntity>>> {
        return suspend2LiveData {
            messageRepository.queryApplyBindMessageList()
        }
    }

    /**
     * 查询守护设备的数量
     */
    fun queryGuardianshipDeviceCount(): LiveData<CResult<Int>> {
        return suspend2LiveData {
            val guardianshipDeviceResult = deviceManagerRepository.queryDeviceList()
            // Counts devices whose isGuardianship is true; an empty list, or one with no
            // guardianship device, gives success with 0.
            if (guardianshipDeviceResult.isSuccess) {
                var count = 0
                guardianshipDeviceResult.data.forEach {
                    if (it.isGuardianship) count += 1
                }
                CResult.success(count)
            } else {
                CResult.failure(guardianshipDeviceResult)
            }
        }
    }

    fun fetchDevice(deviceId: Long): LiveData<CResult<DeviceEntity?>> {
        return suspend2LiveData {
            // The result type allows a null device, so observers must handle a successful CResult
            // that carries no entity.
            deviceManagerRepository.queryDevice(deviceId = deviceId)
        }
    }
}
