/*
 * Builds and runs a runtime permission request: createRequest, then withPermissions and
 * setCallback, then request. request sorts the permissions into granted, denied and to-request,
 * using the manifest and the current grant state. Any that remain are asked for through a shared
 * PermissionFragment, whose result returns to handleRequestResult. The callback gets onGranted
 * when both denied lists are empty, and onDenied otherwise.
 */
package com.kk.framework.core.permission

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.CheckResult
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.device.probe.FragmentUtils
import java.util.concurrent.atomic.AtomicInteger

class PermissionRequest private constructor(private val context: Context, private val fragmentManager: FragmentManager) {

    companion object {
        /**
         * Shared by all requests, so requests made at the same time get different codes.
         */
        private val requestCodeCounter = AtomicInteger(0)

        /**
         * 获取 [android.Manifest] 中注册的权限信息.
         */
        @Synchronized
        private fun readManifestPermissions(context: Context) {
            // Read once per process and cached; a lookup failure caches an empty set, which then
            // makes every permission asked for on API 23 and above count as denied.
            if(manifestPermissions != null) return
            val permissionSet = HashSet<String>()
            try {
                val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                info.requestedPermissions?.let { permissionSet.addAll(it) }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            manifestPermissions = permissionSet
        }

        private var manifestPermissions: Set<String>? = null

        /**
         * 生成权限请求的 code.
         */
        private fun generateRequestCode(): Int {
            while (true) {
                val expect = requestCodeCounter.get()
                var update = expect + 1
                // Codes wrap: with the counter at 0x0FFFFFFF, 0 is stored and 0x0FFFFFFF itself is
                // returned.
                if (update > 0x0FFFFFFF) {
                    update = 0
                }
                // Compare-and-set retries if another thread changed the counter between get and
                // set, so each caller receives a distinct previous value.
                return if (requestCodeCounter.compareAndSet(expect, update)) {
                    expect
                } else {
                    continue
                }
            }
        }

        @CheckResult
        fun createRequest(activity: FragmentActivity): PermissionRequest {
            // The activity serves as the context and supplies the fragment manager.
            return PermissionRequest(activity, activity.supportFragmentManager)
        }
    }

    private var fragment: PermissionFragment? = null

    private var callback: PermissionCallback? = null

    private var requestCode = 0

    private var permissions = emptyList<String>()

    private fun notifyCallback() {
        val callback = callback ?: return
        // Any entry in either denied list leads to onDenied, even when other permissions were
        // granted.
        if (permissionsDenied.isEmpty() && permissionsDeniedForever.isEmpty()) {
            callback.onGranted(permissionsGranted)
        } else {
            callback.onDenied(permissionsDenied, permissionsDeniedForever)
        }
    }

    /**
     * 将进行动态注册的权限分类到: 已授权, 已拒绝, 已拒绝且不再询问.
     */
    private lateinit var permissionsToRequest: ArrayList<String>
    private lateinit var permissionsGranted: ArrayList<String>
    private lateinit var permissionsDenied: ArrayList<String>
    private lateinit var permissionsDeniedForever: ArrayList<String>

    private fun classifyPermissions(context: Context) {
        val fragment = getFragment()
        // Appends to the lists that request already filled, checking again only the permissions
        // that were sent; one that is not granted and has no rationale goes to the denied-forever
        // list.
        for (perm in permissionsToRequest) {
            when {
                PermissionChecker.isGranted(context, perm) -> permissionsGranted.add(perm)
                !fragment.shouldShowRequestPermissionRationale(perm) -> permissionsDeniedForever.add(perm)
                else -> permissionsDenied.add(perm)
            }
        }
    }

    private fun getFragment(): PermissionFragment {
        if (fragment == null) {
            // Reuses a fragment already added under the tag, so requests in the same fragment
            // manager share one instance.
            var fragment = FragmentUtils.findFragmentByTag(fragmentManager, PermissionFragment.fragmentTag) as PermissionFragment?
            if (fragment == null) {
                fragment = PermissionFragment()
                FragmentUtils.addFragment(fragmentManager, fragment, PermissionFragment.fragmentTag)
            }
            this.fragment = fragment
        }
        return this.fragment!!
    }

    @CheckResult
    fun setCallback(callback: PermissionCallback?): PermissionRequest {
        this.callback = callback
        return this
    }

    fun handleRequestResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results with another code are ignored; request must have run first, since it creates the
        // lists used here.
        if (this.requestCode == requestCode) {
            classifyPermissions(context)
            notifyCallback()
        }
    }

    interface PermissionCallback {
        fun onGranted(permissions: List<String>)
        fun onDenied(deniedList: List<String>, deniedForeverList: List<String>)
    }

    @CheckResult
    fun withPermissions(vararg permissions: String): PermissionRequest {
        this.permissions = listOf(*permissions)
        return this
    }

    /**
     * 权限申请.
     *
     * 1. 将注册在 [android.Manifest] 中的权限分类到: 已注册的权限, 直接授权; 已注册的未授权权限, 提交到动态授权; 未注册的权限, 拒绝.
     *
     * 2. 检查动态注册权限的授权情况, 并将其分为已授权和未授权的权限.
     *
     * 3. 处理回调.
     */
    fun request() {
        readManifestPermissions(context)
        // Fresh lists on each call, so a reused request does not carry over earlier results.
        permissionsToRequest = ArrayList()
        permissionsGranted = ArrayList()
        permissionsDenied = ArrayList()
        permissionsDeniedForever = ArrayList()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // < API 23
            // Below API 23 everything counts as granted without checking the manifest.
            permissionsGranted.addAll(permissions)
            notifyCallback()
        } else { // >= API 23
            /* 将申请的权限进行检查 */
            for (permission in permissions) {
                if (!manifestPermissions!!.contains(permission)) { // 未声明该权限
                    permissionsDenied.add(permission)
                } else if (PermissionChecker.isGranted(context, permission)) { // 已授权
                    permissionsGranted.add(permission)
                } else { // 未授权
                    permissionsToRequest.add(permission)
                }
            }
            /* 处理回调 */
            if (permissionsToRequest.isEmpty()) { // 所有权限均已授权
                // Also reached when some permissions were undeclared; notifyCallback then reports
                // onDenied.
                notifyCallback()
            } else { // 申请动态权限
                requestCode = generateRequestCode()
                val fragment = getFragment()
                // Overwrites the fragment's requester, so only this request receives the next
                // result.
                fragment.setRequester(this)
                fragment.requestPermissions(permissionsToRequest.toTypedArray(), requestCode)
            }
        }
    }
}
