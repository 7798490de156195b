/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served by
 * any registry here): the classic footer, a line of text.
 */
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshFooter

class ClassicsFooter(context: Context) : TextView(context), RefreshFooter {

    init {
        gravity = Gravity.CENTER
        minHeight = (48 * resources.displayMetrics.density).toInt()
        text = "正在加载..."
    }

    override fun getView(): View = this

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        text = if (noMoreData) "没有更多数据了" else "正在加载..."
        return true
    }
}
