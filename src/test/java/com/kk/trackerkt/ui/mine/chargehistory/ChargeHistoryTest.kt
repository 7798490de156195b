/*
 * Checks paging in the charge history. Twelve orders are placed and all marked paid before the
 * page opens. The first load must show 10 rows. A pull-up at the end of the list must then load
 * the other 2, and no more.
 */
package com.kk.trackerkt.ui.mine.chargehistory

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.device.setting.callAsUser
import com.kk.trackerkt.ui.device.setting.mainOnTab
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import stub.server.payOrders

class ChargeHistoryTest : AppTest() {

    @Test
    fun theChargeHistoryPagesWithLoadMore() {
        logIn("13800001461")
        bind("862810040000017")
        // Places twelve orders for device 1001 through the API as the logged-in user.
        repeat(12) { callAsUser("pay/order", "deviceId" to 1001, "planId" to 1, "payType" to 2, "totalFee" to "9.90") }
        // Marks every order placed so far as paid.
        server.payOrders()
        val main = mainOnTab(2)
        click(main, app.getString(R.string.mine_charge_history))
        val history = main.next<ChargeHistoryActivity>()
        val list = history.findViewById<RecyclerView>(R.id.recycler_view)
        // The first page holds 10 of the 12.
        waitUntil { list.adapter!!.itemCount == 10 }
        // The list is scrolled to its last row so the pull-up starts at its end.
        list.scrollToPosition(9)
        settle()
        val layout = history.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // pull up at the list's end
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 300f,
                MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)) {
            // The finger moves from y 400 to 100 at x 10, 300 px upward, all with time 0.
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        }
        // The second page adds the remaining 2, making 12.
        waitUntil { list.adapter!!.itemCount == 12 }
        settle()
        // After settling, the count stays at 12.
        assertEquals(12, list.adapter!!.itemCount)
    }
}
