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
import java.io.File

/** This class's server stand-in offers app version 2 (1.1.0) with [options]. */
private fun offerVersion2(vararg options: String) {
    AppTest.server.stop()
    AppTest.server = TrackerServerStub.start("--latest-app-version", "2:1.1.0", *options)
    System.setProperty("tracker.host", AppTest.server.baseUrl())
}

/** Logs [phone] in, takes the offered update from the main screen's dialog and runs the UpgradeService it starts. */
private fun AppTest.upgradeNow(phone: String) {
    logIn(phone)
    val main = launch<SplashActivity>().next<TrackerActivity>()
    waitUntil { dialog(main)?.contains("1.1.0") == true }
    click(main, app.getString(R.string.upgrade_now))
    val service = shadowOf(app).nextStartedService
    assertEquals(UpgradeService::class.java.name, service.component?.className)
    Robolectric.buildService(UpgradeService::class.java, service).create().startCommand(0, 1)
}

/** Waits for the package the app hands to the installer; returns its text. */
private fun AppTest.packageHandedToTheInstaller(): String {
    waitUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
    val install = shadowOf(app).nextStartedActivity
    assertEquals("application/vnd.android.package-archive", install.type)
    return app.contentResolver.openInputStream(install.data!!)!!.use { String(it.readBytes()) }
}

class UpgradeTest : AppTest() {
    companion object {
        @BeforeClass @JvmStatic
        fun newerApp() = offerVersion2()
    }

    @Test
    fun aNewerVersionIsOfferedDownloadedCheckedAndHandedToTheInstaller() {
        upgradeNow("13800001471")
        assertEquals("stand-in app package 1.1.0", packageHandedToTheInstaller())
    }
}

/** The update as a patch from the package the stand-in takes to be installed ([base]). */
class PatchUpgradeTest : AppTest() {
    companion object {
        val base: File = File.createTempFile("installed", ".apk").apply { deleteOnExit() }

        @BeforeClass @JvmStatic
        fun newerAppAsPatch() = offerVersion2("--app-patch-base", base.path)
    }

    /** The app's installed package: a file holding [bytes], its source dir (under Robolectric the resource apk) pointed at it. */
    private fun install(bytes: ByteArray) {
        val file = File.createTempFile("app", ".apk").apply { deleteOnExit(); writeBytes(bytes) }
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo
                .apply { sourceDir = file.path; publicSourceDir = file.path }
    }

    @Test
    fun aPatchFromTheInstalledPackageIsAppliedCheckedAndHandedToTheInstaller() {
        base.writeText("stand-in app package 1.0.0")
        install(base.readBytes())
        upgradeNow("13800001473")
        assertEquals("stand-in app package 1.1.0", packageHandedToTheInstaller())
    }

    @Test
    fun aPatchFromAnotherPackageFailsItsCheckAndNothingIsInstalled() {
        base.writeText("stand-in app package 1.0.0")
        // as long, but other bytes where the patch copies from: the patched package is wrong
        install("STAND-IN APP PACKAGE 1.0.0".toByteArray())
        upgradeNow("13800001474")
        waitUntil { toast() == app.getString(R.string.upgrade_tips4) }
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.action == Intent.ACTION_VIEW })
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
