/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served by
 * any registry here): a vertical layout around one content view, with the header above it and the
 * footer below it. Pulling down at the top of the content refreshes, pulling up at its end loads
 * more; only the members the app calls.
 */
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class SmartRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), RefreshLayout {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var header: RefreshHeader? = null
    private var footer: RefreshFooter? = null
    private var content: View? = null
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var enableRefresh = true
    private var enableLoadMore = false
    private var noMoreData = false
    private var refreshing = false
    private var loading = false
    private var downY = 0f
    /** 1 while pulling down to refresh, -1 while pulling up to load more. */
    private var pull = 0

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only the first child becomes the content, and the header and footer are always created
        // here; the library also accepts a header and footer given among its XML children.
        content = getChildAt(0)?.also {
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
        }
        val header = headerCreator?.createRefreshHeader(context, this) ?: ClassicsHeader(context)
        val footer = footerCreator?.createRefreshFooter(context, this) ?: ClassicsFooter(context)
        header.getView().visibility = View.GONE
        footer.getView().visibility = View.GONE
        addView(header.getView(), 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(footer.getView(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        this.header = header
        this.footer = footer
    }

    /**
     * Decides, from the drag so far, whether this gesture pulls the header or the footer.
     */
    private fun trackPull(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pull = 0
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                val content = content ?: return
                if (pull != 0 || refreshing || loading) return
                if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
                    pull = 1
                } else if (dy < -touchSlop && enableLoadMore && !noMoreData && !content.canScrollVertically(1)) {
                    pull = -1
                }
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        trackPull(ev)
        return pull != 0
    }

    /**
     * Also gets the whole gesture when the content takes no touches itself.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        trackPull(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                // The header or footer only appears once the finger lifts, with no drag offset or
                // animation, whereas the library moves it with the finger while pulling.
                if (pull > 0) startRefresh() else if (pull < 0) startLoadMore()
                pull = 0
            }
            MotionEvent.ACTION_CANCEL -> pull = 0
        }
        return true
    }

    private fun startRefresh() {
        refreshing = true
        header?.getView()?.visibility = View.VISIBLE
        refreshListener?.onRefresh(this)
    }

    private fun startLoadMore() {
        loading = true
        footer?.getView()?.visibility = View.VISIBLE
        loadMoreListener?.onLoadMore(this)
    }

    override fun setOnRefreshListener(listener: OnRefreshListener): RefreshLayout {
        refreshListener = listener
        return this
    }

    override fun setOnLoadMoreListener(listener: OnLoadMoreListener): RefreshLayout {
        loadMoreListener = listener
        return this
    }

    override fun setEnableRefresh(enabled: Boolean): RefreshLayout {
        enableRefresh = enabled
        return this
    }

    override fun setEnableLoadMore(enabled: Boolean): RefreshLayout {
        enableLoadMore = enabled
        return this
    }

    override fun setNoMoreData(noMoreData: Boolean): RefreshLayout {
        this.noMoreData = noMoreData
        loading = false
        footer?.setNoMoreData(noMoreData)
        footer?.getView()?.visibility = if (noMoreData) View.VISIBLE else View.GONE
        return this
    }

    override fun finishRefresh(delayed: Int): RefreshLayout {
        postDelayed({
            refreshing = false
            header?.getView()?.visibility = View.GONE
        }, delayed.toLong())
        return this
    }

    override fun finishLoadMore(): RefreshLayout = finishLoadMore(true)

    /**
     * success is ignored here, while the library's classic footer shows a failed state when it is
     * false.
     */
    override fun finishLoadMore(success: Boolean): RefreshLayout {
        loading = false
        if (!noMoreData) {
            footer?.getView()?.visibility = View.GONE
        }
        return this
    }

    companion object {
        private var headerCreator: DefaultRefreshHeaderCreator? = null
        private var footerCreator: DefaultRefreshFooterCreator? = null

        @JvmStatic
        fun setDefaultRefreshHeaderCreator(creator: DefaultRefreshHeaderCreator) {
            headerCreator = creator
        }

        @JvmStatic
        fun setDefaultRefreshFooterCreator(creator: DefaultRefreshFooterCreator) {
            footerCreator = creator
        }
    }
}
