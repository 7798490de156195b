/*
 * Tests the device Wi-Fi screens reached from settings. The first test adds the phone's current
 * network with a password, waits for the add screen to close, and passes the list its result by
 * hand. It then connects to a saved network and removes the added one. The second test uses the
 * other list variant to save the phone's network as home Wi-Fi. phoneOnWifi feeds the phone's
 * connection through Robolectric's WifiManager shadow, and savedWifi reads the server's stored
 * networks to confirm each change.
 */
package com.kk.trackerkt.ui.device.wlan

import android.app.Activity
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kk.framework.core.ui.view.ToolbarView
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.device.setting.callAsUser
import com.kk.trackerkt.ui.device.setting.openSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

class DeviceWlanTest : AppTest() {

    private fun phoneOnWifi(ssid: String, bssid: String) {
        val info = ShadowWifiInfo.newInstance()
        // WifiInfo reports an SSID wrapped in double quotes, so the name is quoted the same way; a
        // network id is set so the info describes an actual connection.
        shadowOf(info).apply { setSSID("\"$ssid\""); setBSSID(bssid); setNetworkId(1) }
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    }

    /** The device's saved Wi-Fi on the server: bssid → name. */
    private fun savedWifi(deviceId: Long) = callAsUser("device/wifi/get", "deviceIds" to listOf(deviceId))[deviceId.toString()]
            .asJsonArray.associate { it.asJsonObject["bssid"].asString to it.asJsonObject["name"].asString }

    /** Clicks the view [id] in the list row showing [name]. */
    private fun clickInRow(list: Activity, name: String, id: Int) {
        // The row must show exactly this name; single fails the test when no laid-out row, or more
        // than one, matches.
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        (0 until rows.childCount).map { rows.getChildAt(it) as ViewGroup }
                .single { it.findViewById<TextView>(R.id.wifi_name_tv).text == name }.findViewById<View>(id).performClick()
        settle()
    }

    @Test
    fun wifiAddedWithAPasswordConnectsOnTheDeviceFeedbackThenConnectsAndIsRemoved() {
        logIn("13800001411")
        bind("862810040000025") // joins Wi-Fi; "Home-5G" saved
        permitNetwork()
        phoneOnWifi("Office", "a4:56:02:10:00:09")
        val settings = openSettings()
        settings.findViewById<View>(R.id.wlan_container).performClick()
        val list = settings.next<DeviceWlanListActivity>()
        waitUntil { texts(list).contains("Home-5G") }
        assertTrue(texts(list).contains(app.getString(R.string.wlan_connected_network_none)))
        list.findViewById<ToolbarView>(R.id.base_toolbar_view).rightButtonContainer.performClick()
        val add = list.next<DeviceWlanAddActivity>()
        waitUntil { add.findViewById<View>(R.id.add_btn).isShown }
        add.findViewById<View>(R.id.wlan_type_private_tv).performClick()
        add.findViewById<EditText>(R.id.wlan_password_et).setText("office123")
        click(add, app.getString(R.string.add))
        waitUntil(40_000) { add.isFinishing } // the device answers through a push
        // Robolectric does not deliver activity results on its own, so the list's pending request
        // is answered with RESULT_OK here, as the add screen's finish would.
        shadowOf(list).receiveResult(shadowOf(list).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        waitUntil { texts(list).contains("Office") }
        // The added network is stored under the phone's BSSID, with its SSID as the name.
        assertEquals("Office", savedWifi(1002)["a4:56:02:10:00:09"])
        clickInRow(list, "Home-5G", R.id.connect_tv)
        // Connecting also waits on the device's feedback, hence the same long limit.
        waitUntil(40_000) { texts(list).containsAll(listOf(app.getString(R.string.wlan_connected_network), "Home-5G")) }
        clickInRow(list, "Office", R.id.remove_tv)
        click(list, "确定")
        // Removal is confirmed on the server by the BSSID key disappearing.
        waitUntil { !savedWifi(1002).containsKey("a4:56:02:10:00:09") }
    }

    @Test
    fun theSecondListStoresThePhonesWifiAsHomeWifi() {
        logIn("13800001412")
        bind("862810040000017") // joins no Wi-Fi
        phoneOnWifi("Home-2G", "a4:56:02:10:00:0a")
        val settings = openSettings()
        settings.findViewById<View>(R.id.wlan_container).performClick()
        // For this device, settings leads to the second list variant instead of
        // DeviceWlanListActivity.
        val list = settings.next<DeviceWlanListActivity2>()
        waitUntil { texts(list).contains(app.getString(R.string.button_add_to_home)) }
        click(list, app.getString(R.string.button_add_to_home))
        click(list, "确定")
        waitUntil { texts(list).contains(app.getString(R.string.added)) }
        // The phone's network is saved for device 1001 under its BSSID.
        assertEquals("Home-2G", savedWifi(1001)["a4:56:02:10:00:0a"])
    }
}
