/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served by
 * any registry here): the classic header, a line of text.
 */
package com.scwang.smartrefresh.layout.header

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshHeader

class ClassicsHeader(context: Context) : TextView(context), RefreshHeader {

    init {
        gravity = Gravity.CENTER
        minHeight = (48 * resources.displayMetrics.density).toInt()
        text = "正在刷新..."
    }

    override fun getView(): View = this
}
