package com.kk.trackerkt

import android.Manifest
import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.event.EventBus
import com.alibaba.sdk.android.push.MessageReceiver
import com.google.gson.JsonElement
import com.amap.api.maps.SupportMapFragment
import com.amap.api.maps.model.Marker
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.kk.trackerkt.data.push.PushSDKWrapper
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.CryptoHelper
import com.kk.trackerkt.data.stat.StatReporter
import com.kk.trackerkt.device.repository.LocalStorageRepository
import com.kk.trackerkt.data.util.TokenProvider
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.device.status.AppPreferences
import com.kk.trackerkt.ui.login.LoginActivity
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel
import com.kk.trackerkt.viewmodel.UserManagerViewModel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.TrackerServerStub
import java.time.Duration

/**
 * Shared support of the app's job tests: the real Application from the manifest against one
 * tracker server stand-in per test class ([server], whose host is `tracker.host`), the runtime
 * permissions the app asks for granted. A test extends it and drives the real screens:
 * `launch<SplashActivity>()`, `next<LoginActivity>()`, [waitUntil], [click], [toast], [dialog].
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TrackerApplication::class)
abstract class AppTest {
    companion object {
        const val PASSWORD = "secret123"
        lateinit var server: TrackerServerStub

        @BeforeClass @JvmStatic
        fun startServer() {
            server = TrackerServerStub.start(0)
            System.setProperty("tracker.host", server.baseUrl())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("tracker.host")
        }
    }

    val app: TrackerApplication get() = RuntimeEnvironment.getApplication() as TrackerApplication

    @Before
    fun startAsAFreshProcess() {
        // the data layer's statics, as a new process has them: no session, no push id
        TokenProvider.setToken(null)
        PushSDKWrapper::class.java.getDeclaredField("deviceId").apply { isAccessible = true }.set(null, null)
        // and no FileProvider roots kept from an earlier test's app folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * The push processors, the event bus and the stat queue are static too: the next test's app
     * neither runs this one's repositories, nor hears its screens, nor uploads their stats.
     */
    @After
    fun dropStatics() {
        (field(PushSDKWrapper, "processors") as MutableList<*>).clear()
        val bus = (EventBus::class.java.getDeclaredField("lazyInstance").apply { isAccessible = true }.get(null) as Lazy<*>).value
        (field(bus!!, "events") as MutableMap<*, *>).clear()
        (field(StatReporter, "statQueue") as MutableCollection<*>).clear()
    }

    /** The user allowed network use on an earlier run: the app starts its push SDK as it does then. */
    fun permitNetwork() {
        AppPreferences.setConnectNetworkPermitted(app, true)
        TrackerApplication.initSdk()
    }

    /** Idles the main looper (its clock following real time) until [done], while background work runs. */
    fun waitUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Runs the looper for [ms] of real time. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        waitUntil { System.currentTimeMillis() > end }
    }

    /** The finished result of a view-model call. */
    fun <T> LiveData<CResult<T>>.await(timeoutMs: Long = 20_000): CResult<T> {
        var result: CResult<T>? = null
        observeForever { result = it }
        waitUntil(timeoutMs) { result?.isLoading == false }
        return result!!
    }

    fun <T : ViewModel> viewModel(cls: Class<T>): T = app.viewModelFactory.create(cls)

    /** A call to the server stand-in as the app makes it; returns its "data". */
    fun call(path: String, body: JsonObject, token: String? = null): JsonObject =
            answer(path, body, token).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }

    /** A call to the server stand-in as the app makes it; returns its "data" of any kind (a list, a number). */
    fun answer(path: String, body: JsonObject, token: String? = null): JsonElement {
        val request = Request.Builder().url(server.baseUrl() + "/pettrackerserver/" + path)
                .post(body.toString().toRequestBody("application/json".toMediaType()))
        token?.let { request.header("Authorization", it) }
        val answer = OkHttpClient().newCall(request.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        assertTrue(answer.toString(), answer["code"].asInt == 0)
        return answer["data"]
    }

    fun json(vararg kv: Pair<String, Any>) = JsonObject().apply {
        kv.forEach { (k, v) -> if (v is JsonObject) add(k, v) else if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
    }

    /** Registers [phone] on the server, profile complete and policy agreed (unless not [agree]); returns its access token. */
    fun register(phone: String, password: String = PASSWORD, agree: Boolean = true): String {
        call("account/verificationCode", json("account" to phone, "type" to 1))
        val info = json("phoneNumber" to phone, "userName" to "用户" + phone.takeLast(4),
                "password" to CryptoHelper.encryptText(password), "sex" to 1)
        val token = call("account/register", json("verificationCode" to server.smsCode(phone)!!, "accountInfo" to info,
                "appDeviceNo" to "setup"))["token"].asJsonObject["accessToken"].asString
        if (agree) call("policy/agree", JsonObject(), token)
        return token
    }

    /** Registers [phone] and logs it in through the app's own login (stored as the login screen stores it). */
    fun logIn(phone: String) {
        register(phone)
        assertTrue(viewModel(UserManagerViewModel::class.java).login(phone, PASSWORD).await().isSuccess)
        // the stored account reaches the local storage's observer after its first, empty read that clears the token
        waitUntil { field(LocalStorageRepository.requireInstance(), "accountLoaded") == true }
    }

    /** Registers [phone] and logs it in from the launcher through the login screen; returns the main screen. */
    fun logInOnScreen(phone: String): TrackerActivity {
        register(phone)
        permitNetwork()
        val login = launch<SplashActivity>().next<LoginActivity>()
        login.findViewById<EditText>(R.id.account_et).setText(phone)
        login.findViewById<EditText>(R.id.password_et).setText(PASSWORD)
        click(login, app.getString(R.string.login_button))
        return login.next()
    }

    /** Binds a seeded device (stubs/server/seed.json: 862810040000017, ...025 (Wi-Fi), ...033) to the logged-in account. */
    fun bind(deviceNo: String) {
        assertTrue(viewModel(DeviceManagerViewModel::class.java).bindNewDevice(deviceNo).await().isSuccess)
        assertTrue(viewModel(DeviceManagerViewModel::class.java).queryDeviceList().await().isSuccess)
    }

    /** The server stand-in's record (stub.server.State.Device) of a seeded device; [field] reads and sets its fields. */
    fun seeded(deviceId: Long): Any = field(field(server, "state"), "devices").let { (it as Map<*, *>)[deviceId]!! }

    fun field(of: Any, name: String, value: Any? = null): Any = of.javaClass.getDeclaredField(name)
            .apply { isAccessible = true }.also { if (value != null) it.set(of, value) }.get(of)

    /** The map (AMap stand-in) shown in [activity] or its fragments. */
    fun mapOf(activity: FragmentActivity): SupportMapFragment = generateSequence(activity.supportFragmentManager.fragments) {
        it.flatMap { f -> f.childFragmentManager.fragments }.ifEmpty { null } }.flatten().filterIsInstance<SupportMapFragment>().single()

    /** Taps the middle of [marker]'s icon on [map]. */
    fun tap(map: SupportMapFragment, marker: Marker) {
        val p = map.map.projection.toScreenLocation(marker.position)
        val y = p.y + (0.5f - marker.anchorV) * marker.icon.height
        val t = SystemClock.uptimeMillis()
        map.view!!.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x.toFloat(), y, 0))
        map.view!!.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x.toFloat(), y, 0))
        settle()
    }

    /** Hands a push message (its JSON) to the manifest's receiver, as the push SDK does. */
    fun push(content: String) {
        app.sendBroadcast(Intent(MessageReceiver.ACTION_MESSAGE).setPackage(app.packageName)
                .putExtra(MessageReceiver.EXTRA_TITLE, "push").putExtra(MessageReceiver.EXTRA_CONTENT, content)
                .putExtra(MessageReceiver.EXTRA_TRACE_INFO, "test"))
    }

    inline fun <reified A : Activity> launch(intent: Intent? = null): A =
            Robolectric.buildActivity(A::class.java, intent).setup().get().also { settle(100) }

    /** Waits for the activity the app starts next (from this one or any), and starts it. */
    inline fun <reified A : Activity> Activity.next(): A {
        val started = shadowOf(app)
        waitUntil { started.peekNextStartedActivity() != null }
        val intent = started.nextStartedActivity
        assertTrue("started ${intent.component?.className}", intent.component?.className == A::class.java.name)
        return launch(intent)
    }

    /** The activity's window and the windows of its shown dialogs. */
    fun windows(activity: Activity): List<View> = (listOf(activity.window.decorView) +
            ((activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
                    .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.takeIf { d -> d.isShowing }?.window?.decorView }) +
            listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && activity in listOf(it.ownerActivity, (it.context as? ContextWrapper)?.baseContext) }
                    ?.window?.decorView)).distinct()

    /** The visible views of [root] and below. */
    fun views(root: View): List<View> = if (!root.isShown) emptyList()
            else listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } }.orEmpty())

    /** The texts on screen (dialogs last). */
    fun texts(activity: Activity): List<String> = windows(activity).flatMap(::views)
            .mapNotNull { (it as? TextView)?.let { t -> t.text?.toString().takeUnless { s -> s.isNullOrEmpty() } ?: t.hint?.toString() } }

    /** Clicks the visible view showing [text] (the dialogs first), or its clickable parent (a list row). */
    fun click(activity: Activity, text: String) {
        val view = windows(activity).reversed().flatMap(::views).firstOrNull { (it as? TextView)?.text?.toString() == text }
                ?: throw AssertionError("no '$text' in ${texts(activity)}")
        var target = view  // a text that isn't clickable itself taps its clickable parent
        while (!target.isClickable && target.parent is View) target = target.parent as View
        assertTrue("'$text' is disabled", target.isEnabled)
        target.performClick()
        settle(100)
    }

    /** The text of the latest toast (the app's toasts are a custom text view). */
    fun toast(): String? = ShadowToast.getLatestToast()?.let { (it.view as? TextView)?.text?.toString() ?: ShadowToast.getTextOfLatestToast() }

    /** The texts of the dialog fragment shown over [activity], or null. */
    fun dialog(activity: FragmentActivity): List<String>? = activity.supportFragmentManager.fragments
            .filterIsInstance<DialogFragment>().lastOrNull { it.dialog?.isShowing == true }?.let { views(it.dialog!!.window!!.decorView) }
            ?.mapNotNull { (it as? TextView)?.text?.toString() }
}
