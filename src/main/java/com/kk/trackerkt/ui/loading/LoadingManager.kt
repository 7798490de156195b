/*
 * Shows and hides a LoadingView kept as a child of a given parent, reusing the first one found
 * there or creating one. showLoading reveals the container and animation at once, and they stay up
 * until hide. show makes the overlay visible at once but reveals its content only after 300 ms, so
 * quick work may finish before anything is drawn. hide affects only the first LoadingView child.
 */
package com.kk.trackerkt.ui.loading

import android.view.ViewGroup

import androidx.core.view.children

/**
 * func: loading管理类
 */
object LoadingManager {

    /**
     * 显示loading
     */
    fun showLoading(parentView: ViewGroup) {
        showInternal(parentView, null, true)
    }

    /**
     * 显示
     *
     * @param text 提示文字，可传空字串
     */
    fun show(parentView: ViewGroup, text: CharSequence? = null) {
        showInternal(parentView, text, false)
    }

    /**
     * 隐藏
     */
    fun hide(parentView: ViewGroup) {
        // The return leaves hide itself after the first LoadingView, so any further ones are left
        // as they are.
        parentView.children.forEach {
            if (it is LoadingView) {
                it.hide()
                return
            }
        }
    }

    private fun showInternal(parentView: ViewGroup, text: CharSequence?, longShow: Boolean) {
        var loadingView: LoadingView? = null
        // forEach cannot break, so the null check keeps the first match; return@forEach only skips
        // to the next child.
        parentView.children.forEach {
            if (loadingView == null && it is LoadingView) {
                loadingView = it
                return@forEach
            }
        }
        //没有找到就创建添加一个新的
        if (loadingView == null) {
            loadingView = LoadingView(parentView.context)
        }
        //将loadingView提升到最顶层
        parentView.removeView(loadingView)
        parentView.addView(loadingView)

        //显示loadingView
        if (longShow) {
            loadingView!!.show(text)
        } else {
            loadingView!!.showTimed(300, text)
        }
    }

}
