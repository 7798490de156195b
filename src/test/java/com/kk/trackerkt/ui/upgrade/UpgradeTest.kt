package com.kk.trackerkt.ui.upgrade

import android.app.ActivityManager
import android.content.Intent
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import stub.server.TrackerServerStub

/** This class's server stand-in offers app version 2 (1.1.0) with [options]. */
private fun offerVersion2(vararg options: String) {
    AppTest.server.stop()
    AppTest.server = TrackerServerStub.start("--latest-app-version", "2:1.1.0", *options)
    System.setProperty("tracker.host", AppTest.server.baseUrl())
}

class UpgradeTest : AppTest() {
    companion object {
        @BeforeClass @JvmStatic
        fun newerApp() = offerVersion2()
    }

    @Test
    fun aNewerVersionIsOfferedDownloadedCheckedAndHandedToTheInstaller() {
        logIn("13800001471")
        val main = launch<SplashActivity>().next<TrackerActivity>()
        waitUntil { dialog(main)?.contains("1.1.0") == true }
        click(main, app.getString(R.string.upgrade_now))
        val service = shadowOf(app).nextStartedService
        assertEquals(UpgradeService::class.java.name, service.component?.className)
        Robolectric.buildService(UpgradeService::class.java, service).create().startCommand(0, 1)
        waitUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("stand-in app package 1.1.0", app.contentResolver.openInputStream(install.data!!)!!.use { String(it.readBytes()) })
    }
}

class ForcedUpgradeTest : AppTest() {
    companion object {
        @BeforeClass @JvmStatic
        fun forcedNewerApp() = offerVersion2("--min-app-version", "2")
    }

    @Test
    fun aForcedUpdatesExitClosesTheApp() {
        logIn("13800001472")
        val task = ShadowAppTask.newInstance()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        val main = launch<SplashActivity>().next<TrackerActivity>()
        waitUntil { dialog(main)?.contains(app.getString(R.string.upgrade_exit)) == true }
        click(main, app.getString(R.string.upgrade_exit))
        assertTrue(shadowOf(task).isFinishedAndRemoved)
    }
}
