package com.kk.trackerkt.ui.util

import android.view.ViewGroup
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.loading.LoadingManager
import com.kk.trackerkt.ui.placeholder.PlaceholderManager

/**
 * Helpers that translate a [CResult] state into visible feedback (loading overlays,
 * status toasts and placeholder/notice views).
 */
object ResultFeedback {

    /**
     * Order is status view, then placeholder, then toast; the two view steps both act on
     * parentView and the toast does not depend on either.
     */
    fun showResult(result: CResult<*>, parentView: ViewGroup, action: (() -> Unit)? = null) {
        showStatusView(result, parentView)
        showResultNotice(result, parentView, action)
        showResultToast(result)
    }

    fun showResultStatus(result: CResult<*>, parentView: ViewGroup) {
        showStatusView(result, parentView)
        showResultToast(result)
    }

    fun showResultText(result: CResult<*>, parentView: ViewGroup, text: CharSequence) {
        showStatusText(result, parentView, text)
        showResultToast(result)
    }

    fun showResultOverlay(result: CResult<*>, parentView: ViewGroup) {
        showStatusOverlay(result, parentView)
        showResultToast(result)
    }

    /**
     * The three status helpers share this shape: one LoadingManager call while loading, and every
     * other state hides the loading view.
     */
    fun showStatusView(result: CResult<*>, parentView: ViewGroup) {
        if (result.isLoading) {
            LoadingManager.show(parentView)
        } else {
            LoadingManager.hide(parentView)
        }
    }

    fun showStatusText(result: CResult<*>, parentView: ViewGroup, text: CharSequence) {
        if (result.isLoading) {
            LoadingManager.show(parentView, text)
        } else {
            LoadingManager.hide(parentView)
        }
    }

    fun showStatusOverlay(result: CResult<*>, parentView: ViewGroup) {
        if (result.isLoading) {
            LoadingManager.showLoading(parentView)
        } else {
            LoadingManager.hide(parentView)
        }
    }

    fun showResultToast(result: CResult<*>) {
        if (result.isFailure) {
            if (result.hasMessage) {
                ToastHelper.showToast(result.getFailedMessage()!!)
            } else if (result.isFailedWithoutMessage) {
                ToastHelper.showToastResource(result.failedReason)
            }
        }
    }

    /**
     * A null callback still gives the placeholder a non-null action that simply does nothing.
     */
    fun showResultNotice(
        result: CResult<*>,
        parentView: ViewGroup,
        callback: (() -> Unit)?
    ) {
        if (result.isFailure) {
            // Placeholder type 0 for network failures, 13 otherwise
            if (result.isNetworkFailure) {
                PlaceholderManager.show(
                    parentView, 0
                ) { callback?.invoke() }
            } else {
                PlaceholderManager.show(
                    parentView, 13
                ) { callback?.invoke() }
            }
        } else if (result.isSuccess) {
            // Only a successful result hides the placeholder; a loading one leaves an already
            // shown placeholder in place.
            PlaceholderManager.hide(parentView)
        }
    }

}
