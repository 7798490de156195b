/*
 * Scales each screen against a design size, 375 by 667 by default, through DensityScaler. If a
 * subclass turns adaptation off, the screen is kept in step with the system density instead.
 */
package com.kk.framework.core.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.device.probe.DensityScaler

/**
 * 基础适配 Activity
 *
 */
abstract class BaseAdaptActivity : AppCompatActivity() {

    /**
     * 获取 UI 图纸尺寸
     */
    protected open fun getDesignWidth() = 375f

    protected open fun getDesignHeight() = 667f

    protected open fun isAdaptEnabled() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isAdaptEnabled()) {
            // 等比例适配
            DensityScaler.setDensity(
                this,
                getDesignWidth(),
                getDesignHeight()
            )
        } else {
            DensityScaler.syncDensityWithSystem(this)
        }
    }

    /**
     * Repeats the onCreate choice, so it is applied again on every start, including a return to
     * this activity, and not only when the activity is created.
     */
    override fun onStart() {
        super.onStart()
        if (isAdaptEnabled()) {
            // 等比例适配
            DensityScaler.setDensity(this, getDesignWidth(), getDesignHeight())
        } else {
            DensityScaler.syncDensityWithSystem(this)
        }
    }
}
