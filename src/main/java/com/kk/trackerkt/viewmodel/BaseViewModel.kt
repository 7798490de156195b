package com.kk.trackerkt.viewmodel

import androidx.annotation.CallSuper
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.kk.trackerkt.data.result.CResult
import kotlinx.coroutines.Dispatchers

/**
 * 基础ViewModel 基础LiveData的数据结构
 * CResult<T>, 对所有的IO操作整合成一种数据返回格式，方便统一处理，如错误、加载
 *
 * 通过suspend2LiveData可以快速将suspend方法转换成LiveData，以便UI层监听结果
 *
 * @constructor Create empty Base view model
 */
abstract class BaseViewModel protected constructor() : ViewModel() {

    /**
     * suspend2LiveData, 将suspend方法转换成LiveData，在IO线程中执行：
     * 先发送加载中状态，再发送block返回的结果
     *
     * @param block Do work and return result.
     * @return 依次包含加载状态和结果的LiveData
     */

    protected fun <T> suspend2LiveData(block: suspend () -> CResult<T>): LiveData<CResult<T>> {
        // The liveData builder runs this block on the IO dispatcher only while the LiveData has an
        // active observer, so no work starts until the UI observes it.
        return liveData(Dispatchers.IO) {
            // Loading is emitted before block runs so observers can show progress first; the cast
            // makes it fit CResult<T>.
            emit(CResult.loading<T>() as CResult<T>)
            emit(block.invoke())
        }
    }

    /**
     * Subclasses that override onCleared must call super.
     */
    @CallSuper
    protected override fun onCleared() {
        super.onCleared()
    }
}
