/*
 * Runs PermissionRequest end to end in a Robolectric FragmentActivity. The request is made, the
 * main looper is idled so the request reaches the activity, and the dialog is answered by hand
 * through onRequestPermissionsResult. Each callback result is logged as one string, so a single
 * assertion checks both its kind and its lists.
 */
package com.kk.framework.core.permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionRequestTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val results = mutableListOf<String>()
    private val callback = object : PermissionRequest.PermissionCallback {
        override fun onGranted(permissions: List<String>) { results += "granted $permissions" }
        override fun onDenied(deniedList: List<String>, deniedForeverList: List<String>) {
            results += "denied $deniedList $deniedForeverList"
        }
    }

    /** Asks, then answers the system dialog with [grant]. */
    private fun requestAndAnswer(grant: Boolean, vararg permissions: String) {
        PermissionRequest.createRequest(activity).withPermissions(*permissions).setCallback(callback).request()
        // Lets queued work run so the request has reached the activity before
        // lastRequestedPermission is read.
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(activity).lastRequestedPermission
        // Granting in the shadow application as well keeps the permission check in line with the
        // granted answer.
        if (grant) shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        val answer = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { answer })
    }

    @Test
    fun grantedPermissionReachesOnGranted() {
        requestAndAnswer(true, Manifest.permission.CAMERA)
        assertEquals(listOf("granted [${Manifest.permission.CAMERA}]"), results)
    }

    @Test
    fun refusedAndUndeclaredPermissionsReachOnDenied() {
        requestAndAnswer(false, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Both answers are DENIED, yet the expected result puts RECORD_AUDIO in the denied list
        // and CAMERA in the forever-denied list.
        assertEquals(listOf("denied [${Manifest.permission.RECORD_AUDIO}] [${Manifest.permission.CAMERA}]"), results)
    }
}
