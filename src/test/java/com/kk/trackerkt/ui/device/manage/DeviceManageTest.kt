/*
 * Exercises the device-manager screen, opened from the "me" tab, for an account that owns two
 * devices. It approves one bind request and refuses another, transfers the first device to the
 * approved user, and unbinds the second. Buttons inside list rows are reached through clickIn.
 * Each outcome is checked on the server through devicesOf, whose map reads deviceId to
 * guardianship.
 */
package com.kk.trackerkt.ui.device.manage

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.data.util.TokenProvider
import com.kk.trackerkt.ui.device.setting.clickRow
import com.kk.trackerkt.ui.device.setting.devicesOf
import com.kk.trackerkt.ui.device.setting.mainOnTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceManageTest : AppTest() {

    /** Clicks the view [id] in the row of [list] that shows [text]. */
    private fun DeviceManageActivity.clickIn(list: Int, text: String, id: Int) {
        // Only the rows currently laid out as RecyclerView children are searched, and single fails
        // the test if none or several of them contain the text, so the text must pick out one row.
        val rows = findViewById<RecyclerView>(list)
        (0 until rows.childCount).map { rows.getChildAt(it) as ViewGroup }
                .single { row -> views(row).any { (it as? TextView)?.text?.toString()?.contains(text) == true } }
                .findViewById<View>(id).performClick()
        settle()
    }

    @Test
    fun bindRequestsAreApprovedAndRefusedAndDevicesTransferredAndUnbound() {
        logIn("13800001421")
        // The owner's token is captured here so that the owner's devices can be queried by token
        // at the end, after other accounts are registered.
        val owner = TokenProvider.accessToken
        bind("862810040000017")
        bind("862810040000025")
        val applicant = register("13800001422")
        val refused = register("13800001423")
        // Both applicants ask, with their own tokens, to bind the first device through the API;
        // this creates the two pending requests the screen lists.
        for (token in listOf(applicant, refused)) call("device/apply/bind", JsonObject().apply { addProperty("deviceNo", "862810040000017") }, token)
        val main = mainOnTab(2)
        click(main, app.getString(R.string.mine_device_manager))
        val manage = main.next<DeviceManageActivity>()
        waitUntil { texts(manage).containsAll(listOf("用户1422", "用户1423")) }
        manage.clickIn(R.id.apply_recycler_view, "用户1422", R.id.agree_tv)
        manage.clickIn(R.id.apply_recycler_view, "用户1423", R.id.refuse_tv)
        waitUntil { !texts(manage).contains("用户1423") }
        // After approval the applicant holds device 1001 without guardianship, and the refused
        // user holds nothing.
        assertEquals(mapOf(1001L to false), devicesOf(applicant))
        assertEquals(emptyMap<Long, Boolean>(), devicesOf(refused))
        manage.clickIn(R.id.owner_recycler_view, "862810040000017", R.id.transfer_tv)
        waitUntil { dialog(manage)?.contains("用户1422") == true }
        clickRow(manage, "用户1422")
        click(manage, "确定")
        click(manage, "确定")
        waitUntil { toast() == app.getString(R.string.transfer_request_sent) }
        // Once the transfer is confirmed, the applicant's guardianship of 1001 becomes true.
        assertEquals(mapOf(1001L to true), devicesOf(applicant))
        manage.clickIn(R.id.owner_recycler_view, "862810040000025", R.id.unbind_tv)
        waitUntil { dialog(manage)?.contains(app.getString(R.string.clear_data_dialog_content1)) == true }
        click(manage, app.getString(R.string.clear_data_dialog_content1))
        waitUntil { toast() == app.getString(R.string.unbind_user_successfully) }
        // After the unbind the owner keeps only 1001, now with guardianship false because of the
        // transfer.
        assertEquals(mapOf(1001L to false), devicesOf(owner))
    }
}
