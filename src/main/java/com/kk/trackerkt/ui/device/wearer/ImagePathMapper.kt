/*
 * Turns an icon upload result that carries a String into CResult<Unit> through CResult.from.
 */
package com.kk.trackerkt.ui.device.wearer

import androidx.arch.core.util.Function
import com.kk.trackerkt.data.result.CResult

internal object ImagePathMapper : Function<CResult<String>, CResult<Unit>> {
    override fun apply(input: CResult<String>): CResult<Unit> {
        return CResult.from(input)
    }
}
