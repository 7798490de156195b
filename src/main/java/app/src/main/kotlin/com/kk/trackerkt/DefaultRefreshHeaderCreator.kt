package com.kk.trackerkt

import android.content.Context
import com.scwang.smartrefresh.layout.e.b_2
import com.scwang.smartrefresh.layout.e.f_2
import com.scwang.smartrefresh.layout.e.i_2
import com.scwang.smartrefresh.layout.header.ClassicsHeader

/**
 * Set as SmartRefreshLayout's default in TrackerApplication; each call returns a new
 * ClassicsHeader.
 */
object DefaultRefreshHeaderCreator : b_2 {
    override fun a(context: Context, refreshLayout: i_2): f_2 {
        return ClassicsHeader(context)
    }
}
