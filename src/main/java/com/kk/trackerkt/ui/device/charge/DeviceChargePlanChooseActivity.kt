/*
 * Lets the user choose a charge plan for a device and then move on to payment. onCreate attaches
 * the adapter to the list, wires the confirm button and starts observing the plan query from
 * OrderViewModel. A successful non-empty result is stored in plans and shown. An empty result
 * shows a placeholder instead. Confirm maps the adapter's selected position back into plans and
 * launches DeviceChargePayActivity with deviceId and that plan. A later intent carrying the finish
 * flag closes the page.
 */
package com.kk.trackerkt.ui.device.charge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.setDebounceClickListener
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.OrderPlanEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.device.charge.adapter.DeviceChargePlanChooseAdapter
import com.kk.trackerkt.ui.placeholder.PlaceholderManager
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.OrderViewModel

/**
 * 设备充值套餐选择页面
 *
 */
class DeviceChargePlanChooseActivity : BaseToolbarActivity() {


    companion object {
        fun launchAndFinish(activity: Activity) {
            val intent = Intent(activity, DeviceChargePlanChooseActivity::class.java)
            // onCreate ignores this flag. A fresh instance started this way stays open, and its
            // deviceId is 0.
            intent.putExtra("KEY_FINISH", true)
            activity.startActivity(intent)
        }

        fun launch(activity: Activity, deviceId: Long) {
            val intent = Intent(activity, DeviceChargePlanChooseActivity::class.java)
            intent.putExtra("KEY_DEVICE_ID", deviceId)
            activity.startActivity(intent)
        }
    }

    private val orderViewModel by lazy(LazyThreadSafetyMode.NONE) {
        this.getViewModel(this, OrderViewModel::class.java)
    }

    private val chooseAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DeviceChargePlanChooseAdapter()
    }

    private val deviceId by lazy(LazyThreadSafetyMode.NONE) {
        // Falls back to 0 when the extra is absent.
        intent?.getLongExtra("KEY_DEVICE_ID", 0L) ?: 0L
    }

    //套餐列表
    private var plans = emptyList<OrderPlanEntity>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.trackerkt_activity_order_plan_choose)

        setupRecyclerView()
        setupNavigation()
        observePlanResults()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only an intent that explicitly carries the finish flag set to true closes the page. A
        // null intent or a missing flag keeps it open.
        if (intent?.getBooleanExtra("KEY_FINISH", false) == true) {
            finish()
        }
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = chooseAdapter
    }

    /**
     * 展示套餐数据
     */
    private fun showPlans(data: List<OrderPlanEntity>) {
        // An empty list shows placeholder type 1 and leaves plans, the adapter and the hidden
        // button container as they were.
        when (data.isEmpty()) {
            true -> {
                // 展示空白占位图
                PlaceholderManager.show(contentContainer, 1)
            }
            else -> {
                // 隐藏占位图
                PlaceholderManager.hide(contentContainer)
                // plans is kept so that the confirm handler can turn the adapter's selected
                // position back into a plan.
                plans = data
                chooseAdapter.setNewData(plans.toMutableList())
                // The confirm button's container becomes visible only once there is data to choose
                // from.
                findViewById<FrameLayout>(R.id.button_container).visibility = View.VISIBLE
            }
        }
    }


    private fun setupNavigation() {
        findViewById<AppCompatButton>(R.id.confirm_btn).setDebounceClickListener {
            val position = chooseAdapter.selectedPosition
            // This range check skips navigation when nothing is selected (a negative position) or
            // when the index is beyond the current plans.
            if (position >= 0 && position < plans.size) {
                val plan = plans[position]
                DeviceChargePayActivity.launch(this, deviceId, plan);
            }
        }
    }

    private fun observePlanResults() {
        // Each call sends a new query and registers a new observer. The retry callback below calls
        // this method again.
        orderViewModel.queryOrderPlanList()
            .observe(this) {
                ResultFeedback.showResult(it, contentContainer, {
                    observePlanResults()
                })
                when {
                    // On success the payload is shown. Every other state is handled only by
                    // ResultFeedback above.
                    it.isSuccess() -> showPlans(it.data!!)
                    else -> {
                    }
                }
            }
    }

}
