/*
 * Shows the user's order history as a list that is loaded ten records at a time through load-more
 * only, since pull-to-refresh is turned off. onCreate sets up the views, wires the load-more
 * listener and requests the first page. Each loadData call asks OrderViewModel for currentPage and
 * observes the result. Successful pages are appended to dataList and the whole accumulated list
 * goes to ChargeHistoryAdapter. currentPage advances only after a success, so a failed page is
 * asked for again.
 */
package com.kk.trackerkt.ui.mine.chargehistory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.model.OrderHistoryEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.mine.chargehistory.adapter.ChargeHistoryAdapter
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.placeholder.PlaceholderManager
import com.kk.trackerkt.viewmodel.OrderViewModel
import app.log.debug
import kotlinx.android.synthetic.main.activity_charge_history.*

class ChargeHistoryActivity : BaseToolbarActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ChargeHistoryActivity::class.java))
        }
    }

    private val viewModel: OrderViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, OrderViewModel::class.java)
    }

    private val adapter: ChargeHistoryAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ChargeHistoryAdapter()
    }

    // Holds every page received so far; the adapter gets a fresh copy of it after each success.
    private val dataList = mutableListOf<OrderHistoryEntity.OrderHistoryItem>()
    private var currentPage = 1
    private val pageSize = 10

    private fun setupViews() {
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setEnableLoadMore(true)

        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
    }

    // An empty list puts placeholder type 1 over the content; otherwise the placeholder is removed
    // and the adapter's data is replaced.
    private fun showList(list: List<OrderHistoryEntity.OrderHistoryItem>) {
        if (list.isEmpty()) {
            PlaceholderManager.show(contentContainer, 1)
        } else {
            PlaceholderManager.hide(contentContainer)
            adapter.setNewData(list.toMutableList())
        }
    }

    private fun setupNavigation() {
        refresh_layout.setOnLoadMoreListener {
            debug("onLoadMore")
            loadData()
        }
    }

    private fun loadData() {
        viewModel.queryOrderHistory(currentPage, pageSize).observe(this, Observer { result ->
            ResultFeedback.showResultStatus(result, contentContainer)

            // A retry notice is offered only when nothing has loaded yet; once rows are on screen,
            // a failure just ends the load-more spinner.
            if (result.isFailure && dataList.isEmpty()) {
                ResultFeedback.showResultNotice(result, contentContainer) {
                    loadData()
                }
            } else {
                PlaceholderManager.hide(contentContainer)
            }

            if (result.isSuccess) {
                val entity = result.data
                // All records fetched once the total fits in the pages loaded so far
                if (entity.totalCount <= currentPage * pageSize) {
                    refresh_layout.setNoMoreData(true)
                } else {
                    // With totalCount 25: page 1 gives 10 < 25, so the page becomes 2; page 2
                    // gives 20 < 25, so it becomes 3; page 3 gives 30 >= 25, and load-more stops.
                    currentPage++
                    refresh_layout.finishLoadMore()
                }

                dataList.addAll(entity.itemList)


                showList(dataList)

            } else if (result.isFailure) {
                refresh_layout.finishLoadMore(false)

            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charge_history)

        setupViews()
        setupNavigation()
        loadData()
    }

}
