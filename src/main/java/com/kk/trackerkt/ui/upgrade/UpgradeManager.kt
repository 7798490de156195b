/*
 * Checks the server for a newer build, prompts the user and starts the background download when
 * the user accepts. checkUpgrade queries the repository with the installed version code and name,
 * then compares the returned version code with the local one. If a newer build exists and either
 * the upgrade is forced or UpgradeService is not already running, showUpgradeDialog builds an
 * UpgradeDialog. That dialog's callbacks either exit the app or start UpgradeService as a
 * foreground service. The no-update, already-downloading and query-failure toasts appear only when
 * showToast is true.
 */
package com.kk.trackerkt.ui.upgrade

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.device.probe.ServiceUtils
import app.device.probe.getVersionCode
import app.device.probe.getVersionName
import app.log.withTag
import app.rx.disposable.ProxyDisposableObserver
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.base.BaseApplication
import com.kk.trackerkt.data.model.UpgradeEntity
import com.kk.trackerkt.device.repository.UpgradeRepository
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.util.ResultFeedback

object UpgradeManager {

    private val TAG = "UI-" + UpgradeManager::class.java.simpleName

    private fun startUpgradeService(context: Context, entity: UpgradeEntity) {
        // startForegroundService requires the service to call startForeground promptly, which
        // UpgradeService does in onStartCommand.
        ContextCompat.startForegroundService(context, UpgradeService.createIntent(context, entity))
    }

    private fun showUpgradeDialog(activity: FragmentActivity, entity: UpgradeEntity) {
        val builder = UpgradeDialog.Builder()
            .setForced(entity.isUpgradeType1)
            .setVersionName(entity.versionName)
            .setPositiveCallback {
                // 强制更新，直接退出
                if (entity.isUpgradeType1) {
                    BaseApplication.killTasks()
                }
            }
            .setNegativeCallback {
                // This is checked at click time. A forced dialog stays open, so pressing the
                // button again while the download runs shows a toast instead of starting the
                // service a second time.
                if (ServiceUtils.isServiceRunning(activity, UpgradeService::class.java)) {
                    // 升级服务已经在运行
                    ToastHelper.showToastResource(R.string.upgrade_tips2)
                } else {
                    ToastHelper.showToastResource(R.string.upgrade_tips3)
                    startUpgradeService(activity, entity)
                }
            }

        builder.build().also { it.showDialog(activity.supportFragmentManager) }
    }

    /**
     * UpgradeService also calls this when a download, patch or signature check fails.
     */
    fun showFailureToast() {
        ToastHelper.showToastResource(R.string.upgrade_tips4)
    }

    /**
     * With the default showToast = false the check stays silent unless a prompt is due. Pass true
     * for a user-requested check so that every outcome gives feedback.
     */
    fun checkUpgrade(activity: FragmentActivity, showToast: Boolean = false) {
        val versionCode = getVersionCode(activity)
        val versionName = getVersionName(activity)
        UpgradeRepository.INSTANCE.queryUpgradeInformation(versionCode, versionName)
            .subscribe(object : ProxyDisposableObserver<CResult<UpgradeEntity?>>() {
                override fun onNext(result: CResult<UpgradeEntity?>) {
                    if (result.isSuccess) {
                        val entity = result.data
                        // Example: with installed code 12, a server code of 12 or lower counts as
                        // up to date, while 13 goes on to the prompt decision.
                        if (entity == null || versionCode >= entity.versionCode) {
                            withTag(TAG).debug("UpgradeEntity is null, or app up-to-date")
                            if (showToast) {
                                ToastHelper.showToastResource(R.string.upgrade_tips0)
                            }
                        } else {
                            // 强制更新 && 或者升级服务没有运行都弹出提示框
                            if (entity.isUpgradeType1
                                || !ServiceUtils.isServiceRunning(activity, UpgradeService::class.java)) {
                                showUpgradeDialog(activity, entity)
                            } else {
                                if (showToast) {
                                    ToastHelper.showToastResource(R.string.upgrade_tips2)
                                }
                            }
                        }
                    } else {
                        // A failed query is reported through ResultFeedback, and only for
                        // user-requested checks.
                        if (showToast) {
                            ResultFeedback.showResultToast(result)
                        }
                    }
                }
            })
    }
}
