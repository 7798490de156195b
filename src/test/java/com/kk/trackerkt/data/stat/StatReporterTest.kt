/*
 * Tests StatReporter, a static queue of usage records, against a TrackerServerStub whose
 * /stub/stats endpoint returns how many records of each kind it has received. setUp points the
 * host at the stub, makes the HostCallbacks checker always pass and builds a StatRepository over
 * the AnalyticsApi service; the only way the tests change the upload target is by building another
 * one. On the first setUp of the class it writes an empty list to the StatHelper file and saves,
 * then waits for that file to vanish. Tests record entries, save to that file, flush, and poll the
 * stub's counts with waitFor, comparing them to counts taken beforehand because the stub keeps
 * them across tests.
 */
package com.kk.trackerkt.data.stat

import app.device.probe.AppContextHolder
import app.net.retrofit.ApiClient
import com.google.gson.Gson
import com.kk.trackerkt.data.HostCallbacks
import com.kk.trackerkt.data.server.ServiceLocator
import com.kk.trackerkt.data.server.api.impl.StatApi
import com.kk.trackerkt.data.server.service.AnalyticsApi
import com.kk.trackerkt.device.repository.StatRepository
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.server.TrackerServerStub
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class StatReporterTest {
    companion object {
        private lateinit var stub: TrackerServerStub
        private var started = false

        @BeforeClass @JvmStatic
        fun startServer() {
            stub = TrackerServerStub.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = stub.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val file get() = File(app.externalCacheDir ?: app.cacheDir, "StatHelper")

    private fun waitFor(check: () -> Boolean): Boolean {
        // Polls every 50 ms for up to 10 seconds and returns the check's final result, leaving the
        // assertion to the caller.
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(50)
        return check()
    }

    private fun uploaded(kind: String): Int =
        (Gson().fromJson(URL(stub.baseUrl() + "/stub/stats").readText(), Map::class.java)[kind] as Double? ?: 0.0).toInt()

    private fun repositoryAt(api: AnalyticsApi) = StatRepository(StatApi(api))

    @Before
    fun setUp() {
        AppContextHolder.init(app)
        System.setProperty(HostCallbacks.HOST_PROPERTY, stub.baseUrl())
        HostCallbacks.setHostFlag("https://domestic.tracker.example", false)
        HostCallbacks.setChecker { true }
        repositoryAt(ServiceLocator.getService(AnalyticsApi::class.java))
        if (!started) {
            // the first touch reads (and then deletes) what an earlier run left on disk
            file.writeText("[]")
            StatReporter.saveToDisk()
            waitFor { !file.exists() }
            // started lives in the companion, so this priming runs only for the first test of the
            // class.
            started = true
        }
    }

    @Test
    fun queuesPersistsAndUploadsEachGroupToItsCall() {
        // what app tests run earlier in this JVM left queued (the queue is static) isn't this test's
        (StatReporter::class.java.getDeclaredField("statQueue").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        // Counts before the test, since the stub's totals also include earlier tests' uploads.
        val before = listOf("interfaceCall", "appError", "app", "pageUse").map { uploaded(it) }
        StatReporter.recordApiCall("bind", "device/bind", true)
        StatReporter.recordErrorMessage("MainPage", IllegalStateException("boom"))
        StatReporter.startAppUse()
        StatReporter.endAppUse()

        StatReporter.saveToDisk()
        val saved = file.readText()
        // The saved file holds the queued records as JSON with their field names, checked for the
        // API call and the exception's class name.
        assertTrue(saved.contains("\"interfaceName\":\"bind\"") && saved.contains("\"exceptionName\":\"IllegalStateException\""))

        StatReporter.flush()
        val after = { listOf("interfaceCall", "appError", "app", "pageUse").map { uploaded(it) } }
        // Expected: one more for interfaceCall, appError and app each, with pageUse unchanged.
        assertTrue(waitFor { after() == listOf(before[0] + 1, before[1] + 1, before[2] + 1, before[3]) })
    }

    @Test
    fun keepsAGroupWhoseUploadFailed() {
        val before = uploaded("interfaceCall")
        // Points the repository at port 1 of the loopback address so the next upload fails.
        repositoryAt(ApiClient.create().config.setBaseUrl("http://127.0.0.1:1/").build().createService(AnalyticsApi::class.java))
        StatReporter.recordEvent("kept", "tap")
        StatReporter.flush()
        // Each poll deletes the file and saves again, so the check passes only once a save made
        // after the failed flush still holds the kept event.
        assertTrue(waitFor { file.delete(); StatReporter.saveToDisk(); file.exists() && file.readText().contains("kept") })

        repositoryAt(ServiceLocator.getService(AnalyticsApi::class.java))
        StatReporter.flush()
        // Once the working service is back, the kept group uploads, raising interfaceCall by
        // exactly one.
        assertTrue(waitFor { uploaded("interfaceCall") == before + 1 })
    }
}
