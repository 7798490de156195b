/*
 * Supplies SmartRefreshLayout's default footer: each call returns a new ClassicsFooter for the
 * given context, and TrackerApplication's companion object registers it.
 */
package com.kk.trackerkt

import android.content.Context
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

object DefaultRefreshFooterCreator : com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator {
    override fun createRefreshFooter(context: Context, refreshLayout: RefreshLayout): RefreshFooter {
        return ClassicsFooter(context)
    }
}
