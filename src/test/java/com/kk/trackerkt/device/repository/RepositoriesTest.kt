/*
 * Builds repositories and view models by hand over a CommonDatabase and a TrackerServerStub, then
 * drives them the way the UI does: view-model calls return LiveData of CResult, which the await
 * extension observes while idling the main looper until loading ends. setUp creates
 * LocalStorageRepository, UserProfileRepository and DeviceManagerRepository before any login,
 * sharing one DeviceEventRepository, so signUp waits for TokenProvider and idles the looper again
 * before returning. Tests that bind WIFI_DEVICE store its id in bound, and tearDown unbinds all
 * its users before closing the database so the next test's account can bind it. Coverage runs from
 * login and account deletion through device lists, safe areas and step queries to a Wi-Fi connect
 * completed by polled pushes and a notice that posts a notification only once the process counts
 * as backgrounded.
 */
package com.kk.trackerkt.device.repository

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.os.Process
import androidx.lifecycle.LiveData
import app.device.probe.AppContextHolder
import com.google.gson.JsonParser
import com.kk.trackerkt.data.HostCallbacks
import com.kk.trackerkt.data.database.CommonDatabase
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.model.DeviceWifiEntity
import com.kk.trackerkt.data.push.PushSDKWrapper
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.LocalMarker
import com.kk.trackerkt.data.result.RemoteMarker
import com.kk.trackerkt.data.result.SyncMarker
import com.kk.trackerkt.data.server.ServiceLocator
import com.kk.trackerkt.data.server.api.impl.CommandApiImpl
import com.kk.trackerkt.data.server.api.impl.DeviceAreaApiImpl
import com.kk.trackerkt.data.server.api.impl.DeviceManagerApi
import com.kk.trackerkt.data.server.api.impl.DeviceProfileApiImpl
import com.kk.trackerkt.data.server.api.impl.DeviceWifiApi
import com.kk.trackerkt.data.server.api.impl.MessageApi
import com.kk.trackerkt.data.server.api.impl.PolicyApi
import com.kk.trackerkt.data.server.api.impl.UserManagerApi
import com.kk.trackerkt.data.server.api.impl.UserProfileApi
import com.kk.trackerkt.data.server.service.AccountApi2
import com.kk.trackerkt.data.server.service.AccountSettingsApi
import com.kk.trackerkt.data.server.service.DeviceBindApi
import com.kk.trackerkt.data.server.service.DeviceDataApi
import com.kk.trackerkt.data.server.service.IconUploadApi
import com.kk.trackerkt.data.server.service.SafeAreaApi
import com.kk.trackerkt.data.server.service.WifiApi
import com.kk.trackerkt.data.util.TokenProvider
import com.kk.trackerkt.notification.NotificationHelper
import com.kk.trackerkt.viewmodel.DeviceAreaViewModel
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel
import com.kk.trackerkt.viewmodel.DeviceWifiViewModel
import com.kk.trackerkt.viewmodel.PolicyViewModel
import com.kk.trackerkt.viewmodel.UserManagerViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.TrackerServerStub
import com.kk.trackerkt.data.server.service.DeviceCommandApi as CommandService
import com.kk.trackerkt.data.server.service.MessageApi as MessageService
import com.kk.trackerkt.data.server.service.PolicyApi as PolicyService
import java.util.Calendar

/** The repositories and view models wired as di/module builds them, on a Room database and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    companion object {
        private lateinit var stub: TrackerServerStub

        @BeforeClass @JvmStatic
        fun startServer() {
            stub = TrackerServerStub.start("--port", "0")
        }

        @AfterClass @JvmStatic
        fun stopServer() = stub.stop()

        /**
         * The one password every test registers and logs in with.
         */
        private const val PASSWORD = "secret123"
        /**
         * Every binding test uses this same device number, which is why tearDown unbinds it.
         */
        private const val WIFI_DEVICE = "862810040000025"
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: CommonDatabase
    /**
     * Reified, so api<X>() looks a service up by its type alone.
     */
    private inline fun <reified T> api(): T = ServiceLocator.getService(T::class.java)

    /**
     * One instance, passed to every repository and view model built here that takes an events
     * repository.
     */
    private val events = DeviceEventRepository()
    private lateinit var prefs: LocalStorageRepository
    private lateinit var profile: UserProfileRepository
    private lateinit var devices: DeviceManagerRepository
    /**
     * Set only when a test binds the device; while null, tearDown skips the unbind.
     */
    private var bound: Long? = null
    /**
     * Lazy, so the view model is built on first use, after setUp has assigned db and prefs; JUnit
     * makes a new test instance per test, so each test gets its own.
     */
    private val users by lazy { UserManagerViewModel(UserManagerRepository(prefs, db.accountDao, db.locationDao, UserManagerApi(api<AccountApi2>()))) }
    private val deviceModel by lazy { DeviceManagerViewModel(prefs, devices, profile, MessageRepository(db.deviceDao, MessageApi(api<MessageService>()))) }

    @Before
    fun setUp() {
        AppContextHolder.init(app)
        // no app's TokenRepository (left by an earlier test's TrackerApplication): tokens refresh from TokenProvider
        TokenRepository.INSTANCE = null
        System.setProperty(HostCallbacks.HOST_PROPERTY, stub.baseUrl())
        HostCallbacks.setHostFlag("https://domestic.tracker.example", false)
        // Closed in tearDown after the unbind.
        db = CommonDatabase.createDatabase(app)
        // created at start, as the app's singletons are: they follow the logged-in account
        prefs = LocalStorageRepository(db.alarmDao, db.accountDao)
        profile = UserProfileRepository(events, db.accountDao, db.locationDao, UserProfileApi(api<IconUploadApi>(), api<AccountSettingsApi>()))
        devices = DeviceManagerRepository(events, db.accountDao, db.deviceDao, DeviceManagerApi(api<DeviceBindApi>()))
    }

    @After
    fun tearDown() {
        // frees the stand-in's device for the next test's account
        bound?.let { assertTrue(deviceModel.unbindAllUsers(it).await().isSuccess) }
        // Closed only after the unbind, which runs through deviceModel and its repositories on
        // this database.
        db.close()
    }

    /** Runs the main looper (and [each]) until the call is no longer in progress. */
    private fun <T> LiveData<CResult<T>>.await(each: () -> Unit = {}): CResult<T> {
        // The observer is never removed; result keeps the latest emission, and the wait ends only
        // once that emission is no longer loading, so result is non-null on return.
        var result: CResult<T>? = null
        observeForever { result = it }
        // each runs on every pass, letting a caller feed pushes in while the call is pending.
        waitFor { each(); result?.isLoading == false }
        return result!!
    }

    private fun waitFor(done: () -> Boolean) {
        // A 20-second limit: the assertion fails with "timed out" instead of hanging the run.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Idling runs whatever has been posted to the main looper; the 5 ms sleep leaves time
            // for background work to post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Registers and logs in through the view models, agrees to the policy; returns the account id. */
    private fun signUp(phone: String): Long {
        // The order matters: the code request must precede stub.smsCode, which must be non-null
        // for register.
        assertTrue(users.queryVerifyCode(phone, 1, false).await().isSuccess)
        assertTrue(users.register(stub.smsCode(phone)!!, "小明", PASSWORD, phone, "ming@example.cn", 0L, 1).await().isSuccess)
        val login = users.login(phone, PASSWORD).await().data
        val policy = PolicyViewModel(PolicyRepository(db.accountDao, PolicyApi(api<PolicyService>())))
        // The policy call takes the login's account id and access token directly, not through
        // TokenProvider.
        assertTrue(policy.agreeServiceAgreementAndPrivacyPolicy(login.accountId, login.accessToken).await().isSuccess)
        // Waits until TokenProvider reports this account before other repositories are used.
        waitFor { TokenProvider.accountId == login.accountId }
        // the other repositories see the account too
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        return login.accountId
    }

    private fun signUpWithDevice(phone: String): Long {
        signUp(phone)
        assertTrue(deviceModel.bindNewDevice(WIFI_DEVICE).await().isSuccess)
        // single fails unless exactly one device is listed; its id goes into bound for tearDown.
        return deviceModel.queryDeviceList().await().data.single().deviceId.also { bound = it }
    }

    /**
     * runBlocking because the DAO call is a suspend function.
     */
    private fun loggedIn() = runBlocking { db.accountDao.getLoggedInAccount() }

    @Test
    fun loginStoresTheAccountLogoutClearsItAndDeleteAccountDeletesIt() {
        val id = signUp("13900000001")
        assertEquals(id, loggedIn()!!.accountId)

        assertTrue(users.logout().await().isSuccess)
        assertNull(loggedIn())
        // After logout, TokenProvider reports account id 0 and no logged-in row remains.
        assertEquals(0L, TokenProvider.accountId)

        // the kept row is logged in again, with the new tokens
        val again = users.login("13900000001", PASSWORD).await().data
        // The stored row holds the new access token as soon as login returns, while TokenProvider
        // is awaited separately.
        assertEquals(again.accessToken, loggedIn()!!.accessToken)
        waitFor { TokenProvider.accessToken == again.accessToken }
        assertTrue(users.deleteAccount().await().isSuccess)
        // A raw query by id; a count of 0 means the row itself is gone, not merely logged out.
        assertEquals(0, db.query("SELECT * FROM account WHERE account_id = ?", arrayOf(id)).count)
    }

    @Test
    fun deviceListIsFetchedCachedAndEmitted() {
        val id = signUp("13900000002")
        assertTrue(deviceModel.bindNewDevice(WIFI_DEVICE).await().isSuccess)
        val listed = deviceModel.queryDeviceList().await().data.single().also { bound = it.deviceId }
        assertEquals(WIFI_DEVICE, listed.deviceNo)
        // The listed device is also cached in Room under the account id, with the same wearer
        // name.
        val cached = runBlocking { db.deviceDao.getDeviceList(id) }.single()
        assertEquals(listOf(WIFI_DEVICE, listed.wearerEntity?.wearerName), listOf(cached.deviceNo, cached.wearerEntity?.wearerName))
        var live: List<DeviceEntity>? = null
        // The live query is observed forever, and waitFor runs until it emits the single bound
        // device.
        db.deviceDao.getDeviceListLive(id).observeForever { live = it }
        waitFor { live?.singleOrNull()?.deviceNo == WIFI_DEVICE }
    }

    @Test
    fun createdSafeAreaIsListedAfterwards() {
        val deviceId = signUpWithDevice("13900000003")
        // The area view model also gets devices, the device repository built in setUp.
        val areas = DeviceAreaViewModel(DeviceAreaRepository(events, db.deviceDao, DeviceAreaApiImpl(api<SafeAreaApi>())), devices)
        val home = DeviceAreaEntity(name = "家", address = "北京市朝阳区", latitude = 39.92, longitude = 116.48, radius = 300, enable = 1)
        assertTrue(areas.createDeviceArea(deviceId, home).await().isSuccess)
        // data.second is the area list of the pair; it must hold just the created area.
        assertEquals("家", areas.queryDeviceAreaMaxCountAndAreaList(deviceId).await().data.second!!.single().name)
        // The result maps each device id to its areas, and the bound device's list must hold just
        // the created one.
        assertEquals("家", areas.queryAllDeviceOpenedAreaList().await().data[deviceId]!!.single().name)
    }

    @Test
    fun stepQueriesByWeekAndMonthGiveTheirRange() {
        signUpWithDevice("13900000004")
        val model = DeviceProfileViewModel(DeviceProfileRepository(db.deviceDao, DeviceProfileApiImpl(api<IconUploadApi>(), api<DeviceDataApi>()), events))
        // now is read once so both windows end at the same instant.
        val now = System.currentTimeMillis()
        // 6 × 86 400 000 ms is six days, so the window spans 7 days and the week query must return
        // 7 entries; the month query below expects one entry per day of this month up to 10, e.g.
        // 4 on the 4th, 10 from the 10th on.
        assertEquals(7, model.queryDeviceStepListByWeek(WIFI_DEVICE, now - 6 * 86_400_000L, now).await().data.size)
        // the seeded days (the last 10) of this month
        assertEquals(minOf(10, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),
                model.queryDeviceStepListByMonth(WIFI_DEVICE, now - 29 * 86_400_000L, now).await().data.size)
    }

    @Test
    fun pushedFeedbackCompletesTheWifiConnectAndANoticePostsANotification() {
        val deviceId = signUpWithDevice("13900000005")
        // Captured for the push polling URL below.
        val account = TokenProvider.accountId
        val http = OkHttpClient()
        // Fetches the account's queued messages from the stub's /stub/push and hands each to
        // PushSDKWrapper.onMessage as if the push SDK delivered it; passed to await, it runs on
        // every poll.
        val pushes = {
            val body = http.newCall(Request.Builder().url("${stub.baseUrl()}/stub/push?accountId=$account").build()).execute().body!!.string()
            for (m in JsonParser.parseString(body).asJsonObject.getAsJsonArray("data")) {
                val message = m.asJsonObject
                PushSDKWrapper.onMessage(message["title"].asString, message["content"].asString, message["messageId"].asString)
            }
        }
        val wifi = DeviceWifiViewModel(DeviceWifiRepository(events, db.deviceDao, DeviceWifiApi(api<WifiApi>()), CommandApiImpl(api<CommandService>())))
        val home = DeviceWifiEntity("a4:56:02:10:00:01", "Home-5G", "家", "home12345")
        // The connect result reaches the view model only through the pushed feedback fed in by
        // pushes.
        assertTrue(wifi.connectToWifi(deviceId, home).await(pushes).isSuccess)
        assertEquals("a4:56:02:10:00:01", wifi.queryDeviceConnectedWifi(deviceId).await().data.bssid)
        // A copy with the password "short" must fail with the reason R.string.error_code_2001.
        assertEquals(R.string.error_code_2001, wifi.connectToWifi(deviceId, home.copy(unencryptedPassword = "short")).await(pushes).failedReason)

        // Built and not kept: only its construction matters for the notice below, with empty
        // objects for the three marker interfaces.
        CommonRepository(prefs, events, object : LocalMarker {}, object : RemoteMarker {}, profile,
            DeviceProfileRepository(db.deviceDao, DeviceProfileApiImpl(api<IconUploadApi>(), api<DeviceDataApi>()), events),
            object : SyncMarker {}, db.deviceDao)
        // Channels have to exist before a notification can be posted on them.
        NotificationHelper.createChannels(app)
        val notice = """{"type":0,"userId":$account,"deviceId":$deviceId,"title":"服务即将到期","content":"请及时续费"}"""
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The first notice arrives while the process counts as foreground, and 300 ms later no
        // notification exists.
        PushSDKWrapper.onMessage("服务即将到期", notice, "n1")
        Thread.sleep(300)
        assertEquals(0, notifications.allNotifications.size)
        // IMPORTANCE_CACHED for this process's pid makes the app count as backgrounded, so the
        // same notice under a new message id must post exactly one notification.
        val background = ActivityManager.RunningAppProcessInfo().apply {
            pid = Process.myPid()
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(background))
        PushSDKWrapper.onMessage("服务即将到期", notice, "n2")
        waitFor { notifications.allNotifications.isNotEmpty() }
        // The single notification's title must be the notice's title.
        assertEquals("服务即将到期", shadowOf(notifications.allNotifications.single()).contentTitle)
    }
}
