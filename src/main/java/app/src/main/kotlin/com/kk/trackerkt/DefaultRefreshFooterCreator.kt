package com.kk.trackerkt

import android.content.Context
import com.scwang.smartrefresh.layout.e.a
import com.scwang.smartrefresh.layout.e.e_2
import com.scwang.smartrefresh.layout.e.i_2
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

/**
 * Set as SmartRefreshLayout's default in TrackerApplication; each call returns a new
 * ClassicsFooter.
 */
object DefaultRefreshFooterCreator : a {
    override fun a(context: Context, refreshLayout: i_2): e_2 {
        return ClassicsFooter(context)
    }
}
