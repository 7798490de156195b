/*
 * Exercises the app's server API classes, UserManagerApi, DeviceManagerApi and DeviceAreaApiImpl
 * over services from ServiceLocator, against a TrackerServerStub whose tokens expire after 2
 * seconds. setUp points the host at the stub and, guarded by the recording flag, adds an
 * interceptor to the ServiceLocator client builder that appends each outgoing request to sent,
 * which tests inspect for headers and call counts. signUp runs verify code, register and login,
 * then stores the token in TokenProvider so later calls are authorised. The tests cover result
 * mapping for wrong passwords, network failure and sign-in elsewhere, one token refresh with
 * retry, CryptoHelper, and the mapping of device and safe-area responses.
 */
package com.kk.trackerkt.data.server

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.util.Base64
import androidx.preference.PreferenceManager
import app.device.probe.AppContextHolder
import app.net.retrofit.ApiClient
import com.kk.trackerkt.R
import com.kk.trackerkt.data.HostCallbacks
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.model2.AccountLoginResult
import com.kk.trackerkt.data.server.api.impl.DeviceAreaApiImpl
import com.kk.trackerkt.data.server.api.impl.DeviceManagerApi
import com.kk.trackerkt.data.server.api.impl.UserManagerApi
import com.kk.trackerkt.data.server.coroutine.withoutToken
import com.kk.trackerkt.data.server.request.BaseRequest
import com.kk.trackerkt.data.server.service.AccountApi2
import com.kk.trackerkt.data.server.service.DeviceBindApi
import com.kk.trackerkt.data.server.service.SafeAreaApi
import com.kk.trackerkt.data.util.TokenProvider
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.TrackerServerStub

@RunWith(RobolectricTestRunner::class)
class ServerApiTest {
    companion object {
        private lateinit var stub: TrackerServerStub
        private val sent = mutableListOf<Request>()
        private var recording = false

        @BeforeClass @JvmStatic
        fun startServer() {
            // A 2-second token lifetime lets the refresh test outlast it with a short sleep.
            stub = TrackerServerStub.start("--port", "0", "--token-ttl", "2")
        }

        @AfterClass @JvmStatic
        fun stopServer() = stub.stop()
    }

    /**
     * Both getters build a new API object on each access, over the service ServiceLocator returns
     * at that moment.
     */
    private val users get() = UserManagerApi(ServiceLocator.getService(AccountApi2::class.java))
    private val devices get() = DeviceManagerApi(ServiceLocator.getService(DeviceBindApi::class.java))

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // no app's TokenRepository (left by an earlier test's TrackerApplication): tokens refresh from TokenProvider
        com.kk.trackerkt.device.repository.TokenRepository.INSTANCE = null
        System.setProperty(HostCallbacks.HOST_PROPERTY, stub.baseUrl())
        HostCallbacks.setHostFlag("https://domestic.tracker.example", false)
        if (!recording) {
            // Added only once through the recording flag, since a second interceptor would record
            // every request twice; it records the request and passes it on unchanged.
            ServiceLocator.getServerBuilder().addInterceptor { sent += it.request(); it.proceed(it.request()) }.build()
            recording = true
        }
        // Cleared so each test counts only the requests it sent itself.
        sent.clear()
    }

    private fun signUp(phone: String): AccountLoginResult = runBlocking {
        users.queryVerifyCode(phone, 1)
        // stub.smsCode must be non-null, which needs queryVerifyCode for the same phone to have
        // run first.
        users.register(stub.smsCode(phone)!!, "小明", "secret1", phone, null, 0L, 1)
        users.login(phone, "secret1").data!!.also { TokenProvider.setToken(it.token) }
    }

    @Test
    fun loginReturnsTheAccountAndAWrongPasswordTheMappedFailure() = runBlocking {
        val account = signUp("13800000001")
        assertTrue(account.token!!.accountId > 0 && account.token!!.accessToken.isNotEmpty())

        // With the token cleared, accessToken reads as an empty string, and the failed login below
        // must not set a new one.
        TokenProvider.setToken(null)
        val wrong = users.login("13800000001", "wrong-pw")
        assertTrue(wrong.isFailure && wrong.data == null)
        assertEquals(R.string.wrong_password_or_mobile, wrong.failedReason)
        assertEquals("", TokenProvider.accessToken)
    }

    @Test
    fun authorisedCallCarriesTheTokenAndThePhoneSerial() = runBlocking {
        val token = signUp("13800000002").token!!
        assertTrue(devices.queryDeviceList().isSuccess)
        // The last matching request is the one just sent: Authorization carries the bare access
        // token, appDeviceNo the phone serial, and no Need-Authorization header is present.
        val request = sent.last { it.url.encodedPath.endsWith("device/getDeviceInfo") }
        assertEquals(token.accessToken, request.header("Authorization"))
        assertEquals(CryptoHelper.getPhoneSerial(), request.header("appDeviceNo"))
        assertEquals(null, request.header("Need-Authorization"))
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallRetried() = runBlocking {
        val old = signUp("13800000003").token!!.accessToken
        // 2100 ms outlasts the 2-second lifetime, so the first getDeviceInfo is rejected.
        Thread.sleep(2100)
        assertTrue(devices.queryDeviceList().isSuccess)
        // One refresh and two getDeviceInfo requests: the rejected call and its single retry with
        // the new token.
        assertEquals(1, sent.count { it.url.encodedPath.endsWith("token/refreshToken") })
        assertEquals(2, sent.count { it.url.encodedPath.endsWith("device/getDeviceInfo") })
        assertNotEquals(old, TokenProvider.accessToken)
    }

    @Test
    fun signInElsewhereDispatchesLoginInvalid() = runBlocking {
        var told = 0
        HostCallbacks.setOnSignedInElsewhere { told++ }
        val first = signUp("13800000004").token!!
        // Changing the stored phone serial before logging in again makes the second login come
        // from another phone; restoring the first token then makes the next call come from the
        // superseded session.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("Data-KEY_PHONE_SERIAL", "another-phone").commit()
        users.login("13800000004", "secret1")
        TokenProvider.setToken(first)

        val result = devices.queryDeviceList()
        // Idling the main looper lets anything posted there run before told is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The failure carries no message, and the sign-in-elsewhere callback ran exactly once.
        assertTrue(result.isFailure && !result.hasMessage)
        assertEquals(1, told)
    }

    @Test
    fun networkFailureMapsToTheNetworkMessage() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // With no active network and a client aimed at port 1 of the loopback address, the call
        // must fail and map to the network-failure reason.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val dead = ApiClient.create().config.setBaseUrl("http://127.0.0.1:1/").build()
            .createService(AccountApi2::class.java)
        val result = withoutToken { dead.getDefaultName(BaseRequest()) }
        assertTrue(result.isFailure && result.isNetworkFailure)
        assertEquals(R.string.device_is_not_connect_network, result.failedReason)
    }

    @Test
    fun cryptoHelperRoundTrip() {
        val sealed = CryptoHelper.encryptText("pa55-word")
        assertNotEquals("pa55-word", sealed)
        // The decoded sealed text is 20 characters longer than the Base64 of the plaintext:
        // "pa55-word" is 9 bytes, whose Base64 is 12 characters, so 32 are expected.
        assertEquals(20 + Base64.encodeToString("pa55-word".toByteArray(), Base64.NO_WRAP).length,
            String(Base64.decode(sealed, Base64.NO_WRAP)).length)
        assertEquals("pa55-word", CryptoHelper.decryptText(sealed))
    }

    @Test
    fun deviceListAndSafeAreasMapIntoTheModels() = runBlocking {
        val accountId = signUp("13800000005").token!!.accountId
        // bindDevice returns the binding's account id, which must be the signed-up account.
        assertEquals(accountId, devices.bindDevice("862810040000017").data!!.accountId)
        val device = devices.queryDeviceList().data!!.single()
        assertEquals("862810040000017", device.deviceNo)
        // A non-zero latitude shows the device list carries a current location.
        assertTrue(device.deviceId > 0 && device.currentLocation!!.latitude != 0.0)

        val areas = DeviceAreaApiImpl(ServiceLocator.getService(SafeAreaApi::class.java))
        val home = DeviceAreaEntity(name = "家", address = "北京", latitude = 39.9, longitude = 116.4, radius = 200)
        // createDeviceArea takes an array of device ids; here it holds one.
        assertTrue(areas.createDeviceArea(longArrayOf(device.deviceId), home).isSuccess)
        val listed = areas.queryDeviceAreaList(device.deviceId).data!!.single()
        // Compared as one list, so a mismatch shows all four fields at once.
        assertEquals(listOf("家", "北京", 200, device.deviceId), listOf(listed.name, listed.address, listed.radius, listed.deviceId))
        assertTrue(listed.safeAreaId > 0 && listed.latitude == 39.9)
    }
}
