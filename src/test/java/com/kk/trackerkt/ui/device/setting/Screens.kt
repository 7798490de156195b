package com.kk.trackerkt.ui.device.setting

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.data.util.TokenProvider
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** The main screen from the launcher, on tab [tab] (0 devices, 2 me). */
fun AppTest.mainOnTab(tab: Int): TrackerActivity = launch<SplashActivity>().next<TrackerActivity>().also {
    it.findViewById<ViewPager>(R.id.view_pager).currentItem = tab
    settle(500)
}

/** The settings of the one device bound, from the device tab's detail. */
fun AppTest.openSettings(): DeviceSettingActivity {
    val main = mainOnTab(0)
    waitUntil { texts(main).contains(app.getString(R.string.device_detail_setting)) }
    click(main, app.getString(R.string.device_detail_setting))
    return main.next<DeviceSettingActivity>().also { s -> waitUntil { s.findViewById<View>(R.id.root_view).isShown } }
}

/** A call to the server stand-in as the logged-in account; its "data". */
fun AppTest.callAsUser(path: String, vararg kv: Pair<String, Any>): JsonObject =
        call(path, JsonObject().apply { kv.forEach { (k, v) -> add(k, Gson().toJsonTree(v)) } }, TokenProvider.accessToken)

/** The device list the server gives the account of [token]: deviceId → guardianship. */
fun AppTest.devicesOf(token: String): Map<Long, Boolean> {
    val request = Request.Builder().url(AppTest.server.baseUrl() + "/pettrackerserver/device/getDeviceInfo").header("Authorization", token)
            .post("{}".toRequestBody("application/json".toMediaType())).build()
    return OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject["data"] }
            .asJsonArray.associate { it.asJsonObject["deviceId"].asLong to it.asJsonObject["guardianship"].asBoolean }
}

/** Clicks the row (the parent) of the visible text [text], dialogs first. */
fun AppTest.clickRow(activity: Activity, text: String) {
    (windows(activity).reversed().flatMap(::views).first { (it as? TextView)?.text?.toString() == text }.parent as View).performClick()
    settle()
}
