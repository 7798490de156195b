/*
 * Asks for fine location and camera permissions as soon as the activity is created, and waits for
 * the result. Once the permission callback reports a grant or a denial, it opens either the
 * tracker screen or the login screen, chosen by the stored login state. It then finishes itself.
 * The requester is kept in a field while the request is pending.
 */
package com.kk.trackerkt.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.log.debug
import com.kk.framework.core.permission.PermissionRequest
import com.kk.trackerkt.ui.common.base.BaseActivity
import com.kk.trackerkt.ui.login.LoginActivity
import com.kk.trackerkt.viewmodel.LocalStorageViewModel

class SplashActivity : BaseActivity() {

    /**
     * Assigned only in requestPermissions, which onCreate calls, so reading it before onCreate
     * would throw.
     */
    private lateinit var permissionRequester: PermissionRequest

    /**
     * Built on first use in proceed, without synchronization.
     */
    private val localStorageViewModel: LocalStorageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, LocalStorageViewModel::class.java)
    }

    private fun proceed() {
        if (localStorageViewModel.isLoggedIn()) {
            TrackerActivity.start(this)
        } else {
            LoginActivity.start(this)
        }

        // Passing 0 for both animations switches to the next screen with no transition. Calling
        // finish removes the splash screen, so pressing back does not return to it.
        overridePendingTransition(0, 0)
        finish()
    }

    private fun requestPermissions(onDone: () -> Unit) {
        val requester = PermissionRequest.createRequest(this)
        requester.withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        requester.setCallback(PermissionResultCallback(onDone))
        permissionRequester = requester
        requester.request()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Continue whether or not the permissions were granted
        requestPermissions {
            proceed()
        }
    }

    /**
     * Both branches call onDone, so a partial or full denial still leads on to proceed. Only the
     * logged lists differ.
     */
    private class PermissionResultCallback(private val onDone: () -> Unit) : PermissionRequest.PermissionCallback {
        override fun onGranted(permissionsGranted: List<String>) {
            debug("Granted: %s", permissionsGranted.toString())
            onDone()
        }

        override fun onDenied(permissionsDenied: List<String>, permissionsDeniedForever: List<String>) {
            debug("Denied: %s, DeniedForever: %s", permissionsDenied.toString(), permissionsDeniedForever.toString())
            onDone()
        }
    }

    companion object {
        fun start(activity: Activity) = activity.startActivity(Intent(activity, SplashActivity::class.java))
    }
}
