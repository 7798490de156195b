/*
 * Pages a caller-supplied list of views, adding each view to the container on instantiation and
 * removing it on destroy. The view itself is the page key.
 */
package com.kk.framework.core.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

open class SimplePagerAdapter : PagerAdapter() {

    /**
     * Null until setViews is called, which makes getCount return 0.
     */
    private var views: List<View>? = null

    /**
     * Only stores the list; nothing here notifies the pager of the change.
     */
    fun setViews(views: List<View>) {
        this.views = views
    }

    override fun destroyItem(container: ViewGroup,
                             position: Int,
                             `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount() = views?.size ?: 0

    override fun instantiateItem(container: ViewGroup,
                                 position: Int): Any {

        // instantiateItem is only reached for positions below getCount, which is 0 while the list
        // is null.
        val view = views!![position]
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity check, because instantiateItem returns the view itself as the page key.
        return view === `object`
    }

}
