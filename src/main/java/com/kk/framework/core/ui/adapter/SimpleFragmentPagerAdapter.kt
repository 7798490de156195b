/*
 * Serves a fixed list of fragments to a ViewPager, resuming only the current one. Titles are
 * optional and matched by index.
 */
package com.kk.framework.core.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SimpleFragmentPagerAdapter(manager: FragmentManager,
                                 private val fragments: List<Fragment>,
                                 private val titles: List<String>? = null)
    : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = fragments.size

    /**
     * Returns the fragment from the list the caller supplied.
     */
    override fun getItem(position: Int) = fragments[position]

    override fun getPageTitle(position: Int): CharSequence? {
        return when {
            // A title is used only when the list exists and covers the index. For example, with 3
            // fragments and 2 titles, position 2 falls through to the base class.
            titles != null && position >= 0 && position < titles.size -> {
                titles[position]
            }
            else -> {
                super.getPageTitle(position)
            }
        }
    }

}
