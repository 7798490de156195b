/*
 * Checks the navigate action on a device's map card. With no map app installed, it shows the
 * no-map-app dialog. Once Baidu Map and Amap packages are installed in Robolectric's package
 * manager, it lists both plus cancel, and choosing Amap starts a route-plan URI carrying fixed
 * destination parameters.
 */
package com.kk.trackerkt.ui.device.status

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MapNavigatorTest : AppTest() {

    @Test
    fun navigationListsInstalledMapAppsOrShowsTheNoMapAppDialog() {
        logIn("13800001203")
        bind("862810040000017")
        val main = launch<SplashActivity>().next<TrackerActivity>()
        val map = mapOf(main)
        waitUntil { map.map.mapScreenMarkers.isNotEmpty() }
        settle()
        tap(map, map.map.mapScreenMarkers.single())
        click(main, "导航")
        assertEquals(listOf("未检测到可用于导航的地图应用", "确定"), dialog(main))
        click(main, "确定")

        val packages = shadowOf(app.packageManager)
        listOf("com.baidu.BaiduMap", "com.autonavi.minimap").forEach {
            packages.installPackage(PackageInfo().apply { packageName = it; applicationInfo = ApplicationInfo().apply { packageName = it } })
        }
        // Amap also gets an activity with a VIEW filter for the androidamap scheme, so an intent
        // with that scheme resolves to it and can be recorded as started.
        val amap = ComponentName("com.autonavi.minimap", "com.autonavi.map.activity.NewMapActivity")
        packages.addActivityIfNotPresent(amap)
        packages.addIntentFilterForActivity(amap, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("androidamap") })
        settle(700)
        click(main, "导航")
        assertEquals(listOf("百度地图", "高德地图", "取消"), texts(main).takeLast(3))
        click(main, "高德地图")
        // nextStartedActivity is the intent the app started after Amap was chosen; its data holds
        // the route URI that is checked below.
        val uri = shadowOf(app).nextStartedActivity.data.toString()
        assertTrue(uri, uri.startsWith("androidamap://route/plan?") && uri.contains("&dlat=39.924&dlon=116.481&dev=1&t=0"))
    }
}
