/*
 * Turns a profile update result that carries a wearer identity into CResult<Unit> through
 * CResult.from, for the shared save observer.
 */
package com.kk.trackerkt.ui.device.wearer

import androidx.arch.core.util.Function
import com.kk.trackerkt.data.model.DeviceWearerIdentityEntity
import com.kk.trackerkt.data.result.CResult

internal object ProfileResultMapper : Function<CResult<DeviceWearerIdentityEntity>, CResult<Unit>> {
    override fun apply(input: CResult<DeviceWearerIdentityEntity>): CResult<Unit> {
        return CResult.from(input)
    }
}
