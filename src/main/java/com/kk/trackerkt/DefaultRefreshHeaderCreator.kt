/*
 * Supplies SmartRefreshLayout's default header: each call returns a new ClassicsHeader for the
 * given context, and TrackerApplication's companion object registers it.
 */
package com.kk.trackerkt

import android.content.Context
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader

object DefaultRefreshHeaderCreator : com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator {
    override fun createRefreshHeader(context: Context, refreshLayout: RefreshLayout): RefreshHeader {
        return ClassicsHeader(context)
    }
}
