/*
 * Drives the app from its launcher activity under Robolectric, using helpers inherited from
 * AppTest, and checks what a user would meet: which activity follows SplashActivity, dialog and
 * toast texts, the login button's state, and posted notifications. Each test first prepares the
 * account state through calls such as register, logIn, bind and permitNetwork, and only then
 * launches SplashActivity, so the splash chooses its next screen from that state. Push tests
 * either inject a message with push or make a server call that triggers one, sometimes after
 * marking the process as backgrounded.
 */
package com.kk.trackerkt

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Process
import android.view.View
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.kk.trackerkt.data.model.DeviceWifiEntity
import com.kk.trackerkt.data.server.CryptoHelper
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.login.LoginActivity
import com.kk.trackerkt.viewmodel.DeviceWifiViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The app from its launcher: the first start, a stored login, logging in, and pushes. */
class StartTest : AppTest() {

    @Test
    fun firstStartWithoutLoginAsksForNetworkOnTheLoginScreen() {
        // With nothing prepared beforehand, the splash hands over to LoginActivity, and the open
        // dialog must contain the choice dialog title.
        val login = launch<SplashActivity>().next<LoginActivity>()
        assertTrue(dialog(login)!!.contains(app.getString(R.string.choice_dialog_title)))
        // Only for reading in the test output; the test passes or fails on the assertion above.
        println(texts(login))
    }

    @Test
    fun allowingNetworkUseOnTheFirstStartRegistersForPushes() {
        // The account has to exist on the server before the login screen can log in with it.
        register("13800000010")
        val login = launch<SplashActivity>().next<LoginActivity>()
        // Accepting the choice dialog comes before logging in; the wait on pushDeviceId below
        // shows the result on the server.
        click(login, app.getString(R.string.text_choice_dialog_positive))
        login.findViewById<EditText>(R.id.account_et).setText("13800000010")
        login.findViewById<EditText>(R.id.password_et).setText(PASSWORD)
        click(login, app.getString(R.string.login_button))
        login.next<TrackerActivity>()
        // Reads the server's private state by reflection, from its state field to the accounts
        // map, and picks the one account whose phone matches; single throws if none or several
        // match.
        val account = (field(field(server, "state"), "accounts") as Map<*, *>).values.single { field(it!!, "phone") == "13800000010" }!!
        // Polls until the server holds a non-empty pushDeviceId for that account.
        waitUntil { field(account, "pushDeviceId") != "" }
    }

    @Test
    fun storedLoginStartsOnTheMapTab() {
        logIn("13800000001")
        val main = launch<SplashActivity>().next<TrackerActivity>()
        // Page index 1 of the view pager is the tab a stored login must open on.
        assertEquals(1, main.findViewById<ViewPager>(R.id.view_pager).currentItem)
        println(texts(main))
    }

    @Test
    fun loginButtonStaysDisabledUntilAccountAndPasswordAreTyped() {
        permitNetwork()
        val login = launch<SplashActivity>().next<LoginActivity>()
        // The button is enabled only while both fields are non-empty: the account alone leaves it
        // off, adding the password turns it on, and clearing the account turns it off again.
        val button = login.findViewById<View>(R.id.login_btn)
        assertFalse(button.isEnabled)
        login.findViewById<EditText>(R.id.account_et).setText("13800000002")
        assertFalse(button.isEnabled)
        login.findViewById<EditText>(R.id.password_et).setText(PASSWORD)
        assertTrue(button.isEnabled)
        login.findViewById<EditText>(R.id.account_et).setText("")
        assertFalse(button.isEnabled)
    }

    @Test
    fun registeredAccountLogsInToTheMainScreen() {
        val main = logInOnScreen("13800000003")
        assertTrue(texts(main).contains(app.getString(R.string.tab_name_map)))
    }

    @Test
    fun wrongPasswordIsToldAndStaysOnLogin() {
        register("13800000004")
        permitNetwork()
        val login = launch<SplashActivity>().next<LoginActivity>()
        login.findViewById<EditText>(R.id.account_et).setText("13800000004")
        login.findViewById<EditText>(R.id.password_et).setText("wrong-password")
        click(login, app.getString(R.string.login_button))
        // The toast is awaited before its text is compared, and a null nextStartedActivity shows
        // that no new activity was started after the failure.
        waitUntil { toast() != null }
        assertEquals("账号或密码错误", toast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun commandFeedbackPushCompletesTheWifiConnectElseItEndsAtTheTimeout() {
        logIn("13800000005")
        bind("862810040000025")
        val wifi = DeviceWifiEntity("a4:56:02:10:00:01", "Home-5G", "家", "home12345")
        // no push SDK yet: the device's reply never reaches the app
        assertTrue(viewModel(DeviceWifiViewModel::class.java).connectToWifi(1002, wifi).await(40_000).isTimeout)
        // The first call is given 40 000 ms before it must report a timeout; after permitNetwork
        // the same call, with the default wait, must succeed.
        permitNetwork()
        assertTrue(viewModel(DeviceWifiViewModel::class.java).connectToWifi(1002, wifi).await().isSuccess)
    }

    @Test
    fun loginInvalidPushReturnsToLogin() {
        permitNetwork()
        logIn("13800000006")
        val main = launch<SplashActivity>().next<TrackerActivity>()
        // A push of type 8 must send the running main screen back to login with the multi-sign-in
        // message as a toast.
        push("""{"type":8}""")
        main.next<LoginActivity>()
        assertEquals(app.getString(R.string.message_multi_accounts_sign_in_at_the_same_time), toast())
    }

    @Test
    fun loginFromAnotherPhoneEndsThisSession() {
        logIn("13800000007")
        // Logs the same account in through the server API with a different appDeviceNo, so the
        // next launch reaches the main screen and is then sent back to login.
        call("account/login", JsonObject().apply {
            addProperty("account", "13800000007")
            addProperty("password", CryptoHelper.encryptText(PASSWORD))
            addProperty("appDeviceNo", "another-phone")
        })
        launch<SplashActivity>().next<TrackerActivity>().next<LoginActivity>()
        assertEquals(app.getString(R.string.message_multi_accounts_sign_in_at_the_same_time), toast())
    }

    @Test
    fun noticePushPostsANotificationOnItsChannel() {
        permitNetwork()
        logIn("13800000008")
        bind("862810040000017")
        // the app is in the background when another account asks to bind the device
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(ActivityManager.RunningAppProcessInfo()
                .apply { pid = Process.myPid(); importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED }))
        // The bind request comes from a second account, registered inline and passed as the
        // caller, asking for the device the first account has bound.
        call("device/apply/bind", JsonObject().apply { addProperty("deviceNo", "862810040000017") }, register("13800000009"))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitUntil { notifications.allNotifications.isNotEmpty() }
        // single fails if more than one notification was posted; channel id and title are compared
        // as one list.
        val notice = notifications.allNotifications.single()
        assertEquals(listOf("notice", "绑定申请"), listOf(notice.channelId, notice.extras.getString(Notification.EXTRA_TITLE)))
    }
}
