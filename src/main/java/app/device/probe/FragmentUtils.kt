/*
 * Wraps FragmentManager transactions for adding, finding, removing and replacing fragments. Every
 * method opens its own transaction, and all but replaceFragment use commitNow, so the change is
 * applied before the call returns.
 */
package app.device.probe

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

object FragmentUtils {

    @JvmStatic
    fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, tag: String) {
        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        // No container id is given, so the fragment has no view container and is reachable only by
        // its tag.
        ft.add(fragment, tag)
        ft.commitNow()
    }

    @JvmStatic
    fun <T : Fragment> findFragmentById(fragmentManager: FragmentManager, @IdRes id: Int): T? {
        // T is erased at runtime, so this cast is checked only against Fragment, and a different
        // subclass passes through to the caller.
        return fragmentManager.findFragmentById(id) as? T
    }

    @JvmStatic
    fun <T : Fragment> findFragmentByTag(fragmentManager: FragmentManager, fragmentTag: String): T? {
        return fragmentManager.findFragmentByTag(fragmentTag) as? T
    }

    @JvmStatic
    fun removeFragmentById(fragmentManager: FragmentManager, @IdRes id: Int) {
        val fragment = fragmentManager.findFragmentById(id)
        // With no fragment at that id the call does nothing.
        if (fragment != null) {
            removeFragment(fragmentManager, fragment)
        }
    }

    @JvmStatic
    fun removeFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        ft.remove(fragment)
        ft.commitNow()
    }

    @JvmStatic
    fun replaceFragment(fragmentManager: FragmentManager, fragment: Fragment, @IdRes id: Int, tag: String? = null) {
        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        ft.replace(id, fragment, tag)
        // commit only schedules the transaction, so the new fragment is not in place when this
        // returns; replaceFragmentNow applies it at once.
        ft.commit()
    }

    @JvmStatic
    fun replaceFragmentNow(fragmentManager: FragmentManager, fragment: Fragment, @IdRes id: Int, tag: String? = null) {
        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        ft.replace(id, fragment, tag)
        ft.commitNow()
    }
}
