/*
 * Receives permission results and forwards them to the PermissionRequest last set on it; one
 * instance per fragment manager is found by its class-name tag.
 */
package com.kk.framework.core.permission

import androidx.fragment.app.Fragment

class PermissionFragment : Fragment() {

    companion object {
        private val TAG = PermissionFragment::class.java.simpleName
        val fragmentTag: String
            get() = TAG
    }

    private var requester: PermissionRequest? = null

    fun setRequester(requester: PermissionRequest) {
        this.requester = requester
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results that arrive before any requester is set are dropped.
        requester?.handleRequestResult(requestCode, permissions, grantResults)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
