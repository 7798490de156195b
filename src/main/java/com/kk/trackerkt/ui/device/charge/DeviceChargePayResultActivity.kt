/*
 * Shows the outcome of a device charge payment using an OrderResultEntity that start passes in as
 * an intent extra. onCreate sets the layout and then calls updatePlaceholder. updatePlaceholder
 * picks the image, title and description from the entity's four flags: no flag set means payment
 * is still processing, and any flag set means success. Pressing back reopens the plan chooser with
 * its finish flag instead of simply closing this page.
 */
package com.kk.trackerkt.ui.device.charge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.OrderResultEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity

/**
 * 设备充值支付结果页面
 *
 */
class DeviceChargePayResultActivity : BaseToolbarActivity() {


    companion object {
        fun start(activity: Activity, result: OrderResultEntity?) {
            val intent = Intent(activity, DeviceChargePayResultActivity::class.java)
            // The key must match the one read by resultEntity below, or the page falls back to the
            // null-entity success view.
            intent.putExtra(
                "KEY_RESULT_ENTITY",
                result
            )
            activity.startActivity(intent)
        }
    }

    /**
     * This is null when the extra is missing or start was given null.
     */
    private val resultEntity by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getParcelableExtra<OrderResultEntity>(
            "KEY_RESULT_ENTITY"
        )
    }

    override fun onBackRequested() {
        // The chooser only checks the finish flag in onNewIntent, so this closes an existing
        // chooser instance that receives the new intent.
        DeviceChargePlanChooseActivity.launchAndFinish(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.trackerkt_activity_order_result)
        updatePlaceholder()
    }


    private fun updatePlaceholder() {
        val viewButton = findViewById<AppCompatButton>(R.id.placeholder_confirm_btn)
        // The confirm button is hidden in every state.
        viewButton.visibility = View.GONE;

        resultEntity?.let { entity ->
            if (!(entity.isCode1 || entity.isCode2 || entity.isCode3 || entity.isCode4)) {
                findViewById<AppCompatImageView>(R.id.placeholder_image_iv).setImageResource(R.drawable.order_card_payment_processing)
                findViewById<AppCompatTextView>(R.id.placeholder_title_tv).setText(R.string.trackerkt_card_payment_processing_title)
                findViewById<AppCompatTextView>(R.id.placeholder_desc_tv).visibility = View.GONE
            } else {
                findViewById<AppCompatImageView>(R.id.placeholder_image_iv).setImageResource(R.drawable.order_card_payment_success)
                findViewById<AppCompatTextView>(R.id.placeholder_title_tv).setText(R.string.trackerkt_card_payment_success_title)
                // The description follows the first flag that is true, checked in the order Code2,
                // Code3, Code4. For example, with isCode1 and isCode3 both true, the gift-success
                // text is shown. With only isCode1 set, the description is hidden.
                if (entity.isCode2) {
                    findViewById<AppCompatTextView>(R.id.placeholder_desc_tv).setText(R.string.trackerkt_pay_result_apply_success)
                } else if (entity.isCode3) {
                    findViewById<AppCompatTextView>(R.id.placeholder_desc_tv).setText(R.string.trackerkt_pay_result_gift_success)
                } else if (entity.isCode4) {
                    findViewById<AppCompatTextView>(R.id.placeholder_desc_tv).setText(R.string.trackerkt_pay_result_gift_fail)
                } else {
                    findViewById<AppCompatTextView>(R.id.placeholder_desc_tv).visibility = View.GONE
                }
            }
        } ?: run {
            // The let block ends in calls that return Unit, so this branch runs only when
            // resultEntity is null, and that case is shown as a success.
            findViewById<AppCompatImageView>(R.id.placeholder_image_iv).setImageResource(R.drawable.order_card_payment_success)
            findViewById<AppCompatTextView>(R.id.placeholder_title_tv).setText(R.string.trackerkt_card_payment_success_title)
            findViewById<AppCompatTextView>(R.id.placeholder_desc_tv).visibility = View.GONE
        }
    }
}
