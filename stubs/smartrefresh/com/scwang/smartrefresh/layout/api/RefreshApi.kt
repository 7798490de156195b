/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served by
 * any registry here): the api interfaces, with only the members the app calls.
 */
package com.scwang.smartrefresh.layout.api

import android.content.Context
import android.view.View
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

interface RefreshLayout {
    fun setOnRefreshListener(listener: OnRefreshListener): RefreshLayout

    fun setOnLoadMoreListener(listener: OnLoadMoreListener): RefreshLayout

    fun setEnableRefresh(enabled: Boolean): RefreshLayout

    fun setEnableLoadMore(enabled: Boolean): RefreshLayout

    /**
     * true: the footer tells that everything is loaded, and pulling up loads no more.
     */
    fun setNoMoreData(noMoreData: Boolean): RefreshLayout

    /**
     * Ends the refresh after [delayed] milliseconds.
     */
    fun finishRefresh(delayed: Int): RefreshLayout

    fun finishLoadMore(): RefreshLayout

    fun finishLoadMore(success: Boolean): RefreshLayout
}

/**
 * The view shown above the content while refreshing.
 */
interface RefreshHeader {
    fun getView(): View
}

/**
 * The view shown below the content while loading more, or when there is no more data.
 */
interface RefreshFooter {
    fun getView(): View

    fun setNoMoreData(noMoreData: Boolean): Boolean
}

interface DefaultRefreshHeaderCreator {
    fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader
}

interface DefaultRefreshFooterCreator {
    fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter
}
