/*
 * Exposes device area operations to the UI as LiveData built by suspend2LiveData, so each observer
 * first sees a loading CResult and then the repository's result, computed on the IO dispatcher.
 * Area writes and area queries go to the record repository, while the device list comes from the
 * detail repository. The two combined queries chain their calls in order and stop at the first
 * failed CResult, so a later request runs only after the earlier one succeeds.
 */
package com.kk.trackerkt.viewmodel

import androidx.core.util.Pair
import androidx.lifecycle.LiveData
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.model.DeviceAreaLimitEntity
import com.kk.trackerkt.data.model.DeviceAreaMasterEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.DetailRepository
import com.kk.trackerkt.data.result.RecordRepository
import javax.inject.Inject

class DeviceAreaViewModel @Inject constructor(private val deviceAreaRepository:RecordRepository,private val deviceManagerRepository: DetailRepository):BaseViewModel(){
    fun reviewDeviceArea(deviceId: Long, entity: DeviceAreaEntity): LiveData<CResult<Unit>> {
        return suspend2LiveData<Unit> {
            deviceAreaRepository.reviewDeviceArea(deviceId,entity)
        }
    }
    fun createDeviceArea(deviceId: Long, entity: DeviceAreaEntity): LiveData<CResult<List<DeviceAreaEntity>>> {
        return suspend2LiveData{
            deviceAreaRepository.createSingleDeviceArea(deviceId,entity)
        }
    }

    /**
     * Takes several device ids with one entity, while createDeviceArea sends a single id to a
     * separate repository method.
     */
    fun createDeviceAreas(deviceIds: LongArray, entity: DeviceAreaEntity): LiveData<CResult<List<DeviceAreaEntity>>> {
        return suspend2LiveData{
            deviceAreaRepository.createDeviceArea(deviceIds,entity)
        }
    }

    fun deleteDeviceArea(deviceId: Long, entity: com.kk.trackerkt.data.model.DeviceAreaEntity):LiveData<CResult<Unit>>{
        return suspend2LiveData{
            deviceAreaRepository.deleteDeviceArea(deviceId,entity)
        }
    }
    fun updateDeviceAreaStatus(deviceId: Long, entity: DeviceAreaEntity, isCurChecked: Boolean): LiveData<CResult<Unit>> {
        return  suspend2LiveData {
            deviceAreaRepository.updateDeviceAreaStatus(deviceId,entity,isCurChecked)
        }
    }
    fun queryDeviceAreaMasterData(): LiveData<CResult<List<DeviceAreaMasterEntity>>> {
    return suspend2LiveData{
        deviceAreaRepository.queryDeviceAreaMasterData()
    }
    }
    fun queryAllDeviceOpenedAreaList(): LiveData<CResult<Map<Long, List<DeviceAreaEntity>>>> {
        return suspend2LiveData{
           //先查所有的设备
            val allDeviceD= deviceManagerRepository.queryDeviceList()
            if (allDeviceD.isSuccess){
                val allDevice=allDeviceD.data
                //查询成功后，按设备id获取所有设备下的区域关联
                val result=deviceAreaRepository.queryDeviceOpenedAreaList(allDevice.map { it.deviceId }.toLongArray())
                result
            }else{
                // A failed device list skips the area query, and that failure is passed to
                // CResult.fail to fit this method's result type.
                CResult.fail(allDeviceD)
            }
        }
    }

    fun queryDeviceAreaMaxCountAndAreaList(deviceId:Long):LiveData<CResult<Pair<DeviceAreaLimitEntity, List<DeviceAreaEntity>>>>{
        return suspend2LiveData{
            val deviceMaxAreaTypeD= deviceAreaRepository.queryDeviceAreaMaxCount(deviceId)
            // The area list is fetched only after the limit query succeeds, and otherwise the
            // first failure is returned.
            if (deviceMaxAreaTypeD.isSuccess){
                val areaListD=deviceAreaRepository.queryDeviceAreaList(deviceId)
                if (areaListD.isSuccess){
                    // The data are paired with the limit first and the area list second.
                    CResult.success(Pair(deviceMaxAreaTypeD.data,areaListD.data))
                }else{
                    CResult.fail(areaListD)
                }
            }else{
                CResult.fail(deviceMaxAreaTypeD)
            }
        }
    }

}
