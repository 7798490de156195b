/*
 * Shows the device message list and marks the shown messages as read. onCreate gives the
 * RecyclerView a linear layout and MessageAdapter, installs item-click navigation, then runs the
 * list query from MessageViewModel. On a successful query the list is shown, or a placeholder
 * appears when it is empty. A non-empty list is kept in `messages` so clicks can find items, and
 * the same list goes back to the view model to be marked read; that result is only toasted. A
 * failed query offers a retry that runs the query observation again.
 */
package com.kk.trackerkt.ui.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.model.DeviceInfoEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.device.charge.DeviceChargePlanChooseActivity
import com.kk.trackerkt.ui.device.manage.DeviceManageActivity
import com.kk.trackerkt.ui.message.adapter.MessageAdapter
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.placeholder.PlaceholderManager
import com.kk.trackerkt.viewmodel.MessageViewModel
import kotlin.LazyThreadSafetyMode

class MessageActivity : BaseToolbarActivity() {
    companion object {
        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MessageActivity::class.java))
        }
    }

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first access must happen on one thread,
     * which here is the main thread during onCreate.
     */
    private val viewModel: MessageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, MessageViewModel::class.java)
    }

    private val adapter: MessageAdapter by lazy(LazyThreadSafetyMode.NONE) {
        MessageAdapter()
    }

    /**
     * The click handler reads this list by adapter position, so it must stay in step with the data
     * given to the adapter.
     */
    private var messages: List<DeviceInfoEntity> = emptyList()

    private fun showList(list: List<DeviceInfoEntity>) {
        // An empty result only shows the placeholder and leaves the earlier `messages` and adapter
        // rows in place.
        if (list.isEmpty()) {
            PlaceholderManager.show(contentContainer, 4)
        } else {
            PlaceholderManager.hide(contentContainer)
            this.messages = list
            // toMutableList hands the adapter its own copy, so changes to the adapter's data do
            // not alter `messages`.
            adapter.setNewData(messages.toMutableList())
        }
    }

    private fun setupNavigation() {
        adapter.setOnItemClickListener { _, _, position ->
            val message = messages[position]
            // These are two separate ifs, not else-if: a message flagged both ways starts both
            // screens, and one flagged neither way does nothing.
            if (message.isNoticeType7 || message.isNoticeType8) {
                DeviceChargePlanChooseActivity.launch(this, message.deviceId)
            }
            if (message.isNoticeType1) {
                DeviceManageActivity.start(this)
            }
        }
    }

    private fun observeList(list: List<DeviceInfoEntity>) {
        // Each call observes a new LiveData, and the list on screen is not redrawn after marking.
        viewModel.markMessageListAlreadyRead(list).observe(this) { result ->
            ResultFeedback.showResultToast(result)
        }
    }

    private fun observeResult() {
        // The retry lambda calls this method again, which observes a fresh query.
        viewModel.queryMessageList().observe(this) { result ->
            ResultFeedback.showResult(result, contentContainer) {
                observeResult()
            }
            if (result.isSuccess) {
                val list = result.data
                showList(list)
                observeList(list)
            }
        }
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        setupRecyclerView()
        setupNavigation()
        // The adapter and click listener are in place before any query result can arrive.
        observeResult()
    }
}
