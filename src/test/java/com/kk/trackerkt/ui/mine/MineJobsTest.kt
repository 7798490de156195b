/*
 * Drives the me tab's jobs end to end against the test server, each test under its own phone
 * number. meTab logs in and opens the tab, and tap clicks a row and advances the main looper 600
 * ms. answer takes the next activity started for a result and feeds back a result built from its
 * intent. Checks go back to the server through view models or call, so saved changes are confirmed
 * outside the screens.
 */
package com.kk.trackerkt.ui.mine

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.data.server.CryptoHelper
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.common.activity.AvatarChooseActivity
import com.kk.trackerkt.ui.device.bind.DeviceBindResultActivity
import com.kk.trackerkt.ui.login.LoginActivity
import com.kk.trackerkt.ui.mine.about.AboutActivity
import com.kk.trackerkt.ui.mine.about.PrivacyPolicyActivity
import com.kk.trackerkt.ui.mine.about.ServiceAgreementActivity
import com.kk.trackerkt.ui.mine.accountsecurity.AccountSecurityActivity
import com.kk.trackerkt.ui.mine.accountsecurity.ChangePasswordActivity
import com.kk.trackerkt.ui.mine.accountsecurity.ChangePhoneOneActivity
import com.kk.trackerkt.ui.mine.accountsecurity.ChangePhoneThreeActivity
import com.kk.trackerkt.ui.mine.accountsecurity.ChangePhoneTwoActivity
import com.kk.trackerkt.ui.mine.guide.GuideActivity
import com.kk.trackerkt.ui.mine.personal.PersonalActivity
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel
import com.kk.trackerkt.viewmodel.UserProfileViewModel
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.text.SimpleDateFormat
import java.util.Date

/** The jobs of the me tab: account security, personal data, about, guide, the service phone. */
class MineJobsTest : AppTest() {

    /**
     * setText on TextView also serves EditText fields.
     */
    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /** Taps the row [id]; a row takes one tap in 600 ms. */
    fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        // Advancing the main looper by 600 ms runs whatever the click posted with a delay in that
        // span; settle(100) then lets the screen react.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        settle(100)
    }

    /** Types into the input of the dialog shown over [activity]. */
    private fun typeInDialog(activity: Activity, text: String) =
            windows(activity).last().let(::views).filterIsInstance<EditText>().single().setText(text)

    /** Answers what [this] started for a result with what [run] makes of its intent. */
    private fun Activity.answer(run: (Intent) -> Pair<Int, Intent?>) {
        // Waits for a start-for-result; nextStartedActivityForResult removes it from the queue.
        waitUntil { shadowOf(this).peekNextStartedActivityForResult() != null }
        val started = shadowOf(this).nextStartedActivityForResult.intent
        // Discards the matching entry from the application's list of plain starts, so later
        // peekNextStartedActivity checks do not meet it.
        shadowOf(app).nextStartedActivity
        val (code, data) = run(started)
        // Delivers the result as if the started activity had returned it, which runs the
        // requester's result handling.
        shadowOf(this).receiveResult(started, code, data)
        settle(100)
    }

    /** Logs [phone] in and opens the me tab from the launcher. */
    private fun meTab(phone: String): TrackerActivity {
        logIn(phone)
        val main = launch<SplashActivity>().next<TrackerActivity>()
        // Tab index 2 is the me tab.
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        // The tab greets the user as "用户" plus the last four digits of the phone; for 13700000004
        // that is "用户0004".
        waitUntil { texts(main).contains("用户" + phone.takeLast(4)) }
        return main
    }

    /**
     * Opens the "账号与安全" row from the me tab and returns the screen it leads to.
     */
    private fun security(phone: String) = meTab(phone).let { click(it, "账号与安全"); it.next<AccountSecurityActivity>() }

    @Test
    fun changePasswordAndPhoneTakeEffect() {
        val security = security("13700000001")
        security.tap(R.id.password_tv)
        val password = security.next<ChangePasswordActivity>()
        password.type(R.id.old_password_et, PASSWORD)
        password.type(R.id.new_password_first_et, "changed88")
        password.type(R.id.new_password_second_et, "changed88")
        click(password, "提交")
        // The password page finishes itself once the change is submitted.
        waitUntil { password.isFinishing }

        security.tap(R.id.phone_tv)
        val one = security.next<ChangePhoneOneActivity>()
        click(one, "更换手机号")
        val two = one.next<ChangePhoneTwoActivity>()
        two.type(R.id.password_et, "changed88")
        click(two, "下一步")
        val three = two.next<ChangePhoneThreeActivity>()
        three.type(R.id.phone_et, "13700000011")
        click(three, "获取验证码")
        // The verification code is read from the server's own record rather than from a text
        // message.
        waitUntil { server.smsCode("13700000011") != null }
        three.type(R.id.verify_et, server.smsCode("13700000011")!!)
        click(three, "提交")
        // Submitting the new number returns to AccountSecurityActivity, which must then show it.
        val back = three.next<AccountSecurityActivity>()
        waitUntil { texts(back).contains("13700000011") }
        // Logs in through the API with the new number and the new password, encrypted as the app
        // sends it.
        call("account/login", JsonObject().apply {
            addProperty("account", "13700000011")
            addProperty("password", CryptoHelper.encryptText("changed88"))
        })
    }

    @Test
    fun logOutReturnsToLogin() {
        val security = security("13700000002")
        security.tap(R.id.logout_tv)
        click(security, "退出")
        security.next<LoginActivity>()
    }

    @Test
    fun deleteAccountRefusesWhileDevicesAreBoundThenDeletes() {
        val security = security("13700000003")
        // The device is bound after the screen is open, so the first delete attempt meets a bound
        // device.
        bind("862810040000017")
        security.tap(R.id.delete_tv)
        // With a device bound, deletion stops at the info dialog rather than the confirmation.
        waitUntil { dialog(security)?.contains(app.getString(R.string.info_dialog_title)) == true }
        click(security, "确定")
        // single() requires exactly one bound device; await blocks until the server answers.
        val device = viewModel(DeviceManagerViewModel::class.java).queryDeviceList().await().data.single()
        assertTrue(viewModel(DeviceManagerViewModel::class.java).unbindAllUsers(device.deviceId).await().isSuccess)
        // With the device's users unbound, the second attempt offers the "注销" confirmation.
        security.tap(R.id.delete_tv)
        waitUntil { dialog(security)?.contains("注销") == true }
        click(security, "注销")
        security.next<LoginActivity>()
        // After deletion, logging in with the old credentials must stop at a dialog.
        launch<LoginActivity>().apply {
            type(R.id.account_et, "13700000003")
            type(R.id.password_et, PASSWORD)
            click(this, "登录")
            waitUntil { dialog(this) != null }
        }
    }

    /**
     * Reads the avatar URL from the server's profile.
     */
    private fun icon() = viewModel(UserProfileViewModel::class.java).queryUserProfile().await().data.userIcon

    @Test
    fun personalDataIsSavedAndShownOnTheMeTab() {
        val main = meTab("13700000004")
        main.tap(R.id.user_icon_iv)
        val personal = main.next<PersonalActivity>()
        personal.tap(R.id.username_tv)
        typeInDialog(personal, "小红")
        click(personal, "确定")
        personal.tap(R.id.sex_tv)
        click(personal, "女")
        // Accepts the picker's default date, which the check below expects to be today.
        personal.tap(R.id.birthday_tv)
        click(personal, "确定")
        personal.tap(R.id.email_tv)
        // Changing the email first asks for the password in one dialog, then shows a second dialog
        // titled "修改邮箱" for the address.
        typeInDialog(personal, PASSWORD)
        click(personal, "确定")
        waitUntil { dialog(personal)?.contains("修改邮箱") == true }
        typeInDialog(personal, "me@example.com")
        click(personal, "确定")
        // The birthday appears as yyyy-MM-dd.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        waitUntil { texts(personal).containsAll(listOf("小红", "女", today, "me@example.com")) }

        personal.tap(R.id.avatar_container)
        click(personal, "选择默认头像")
        // Runs AvatarChooseActivity with the intent the screen started, confirms, and returns its
        // result code and intent.
        personal.answer { val a = launch<AvatarChooseActivity>(it); click(a, "确定"); shadowOf(a).resultCode to shadowOf(a).resultIntent }
        // A built-in avatar is uploaded, so the stored icon URL contains "/stub/file/".
        waitUntil { icon().contains("/stub/file/") }
        val builtIn = icon()

        val picked = File(app.cacheDir, "picked.png")
        // Writes a 40x30 PNG into the cache dir for the gallery pick to return.
        picked.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        personal.tap(R.id.avatar_container)
        click(personal, "从相册选择")
        // The first start is the gallery pick, answered with a FileProvider URI to that file.
        personal.answer { Activity.RESULT_OK to Intent().setData(FileProvider.getUriForFile(app, "com.kk.trackerkt.fileprovider", picked)) }
        // The second start is the crop: a UCropActivity runs with that intent, and its result goes
        // back.
        personal.answer { val c = Robolectric.buildActivity(UCropActivity::class.java, it).setup().get(); shadowOf(c).resultCode to shadowOf(c).resultIntent }
        // The cropped upload must replace the built-in avatar's URL.
        waitUntil { icon() != builtIn }

        // A fresh start from SplashActivity must show the saved name on the me tab.
        val again = launch<SplashActivity>().next<TrackerActivity>()
        again.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        waitUntil { texts(again).contains("小红") }
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheAgreementAndPrivacyPages() {
        val main = meTab("13700000005")
        click(main, "关于")
        val about = main.next<AboutActivity>()
        assertTrue(texts(about).contains("当前版本：1.0.0"))
        val agreement = about.findViewById<TextView>(R.id.agreement_tv)
        // The agreement text holds clickable spans; index 0 opens the service agreement and index
        // 1 the privacy policy.
        val links = (agreement.text as Spanned).getSpans(0, agreement.text.length, ClickableSpan::class.java)
        links[0].onClick(agreement)
        val service = about.next<ServiceAgreementActivity>()
        // Passes once the WebView's last loaded URL contains the service policy path.
        waitUntil { shadowOf(service.findViewById<WebView>(R.id.web_view)).lastLoadedUrl?.contains("/stub/policy/service") == true }
        links[1].onClick(agreement)
        val privacy = about.next<PrivacyPolicyActivity>()
        waitUntil { shadowOf(privacy.findViewById<WebView>(R.id.web_view)).lastLoadedUrl?.contains("/stub/policy/privacy") == true }
    }

    @Test
    fun guidePagesEndWithEnterToTheMainScreen() {
        val main = meTab("13700000006")
        click(main, "使用指南")
        val guide = main.next<GuideActivity>()
        // Index 3 is the last of the four pages; opened from the me tab, it shows no "立即体验"
        // button.
        guide.findViewById<ViewPager>(R.id.view_pager).currentItem = 3
        settle(100)
        assertTrue(!texts(guide).contains("立即体验"))

        // A bind result started with true leads on to the guide.
        DeviceBindResultActivity.start(main, true)
        val first = main.next<DeviceBindResultActivity>().next<GuideActivity>()
        val pager = first.findViewById<ViewPager>(R.id.view_pager)
        // This guide has four pages, and its last page ends with "立即体验", which opens
        // TrackerActivity.
        assertEquals(4, pager.adapter!!.count)
        pager.currentItem = 3
        settle(100)
        click(first, "立即体验")
        first.next<TrackerActivity>()
    }

    @Test
    fun servicePhoneOffersDialAndCopy() {
        // The property makes the me tab show the service phone; finally clears it so other tests
        // run without it.
        System.setProperty("tracker.contact", "true")
        try {
            val main = meTab("13700000007")
            assertTrue(texts(main).contains("0100-12345678"))
            main.tap(R.id.contact_number_tv)
            click(main, "呼叫")
            // Choosing "呼叫" must start ACTION_DIAL with a tel: URI, which opens the dialer rather
            // than placing the call.
            waitUntil { shadowOf(app).peekNextStartedActivity() != null }
            val dial = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL to "tel:0100-12345678", dial.action to dial.dataString)
            main.tap(R.id.contact_number_tv)
            click(main, "复制")
            // Choosing "复制" must leave the number as the clipboard's first item.
            val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
            assertEquals("0100-12345678", clip.getItemAt(0).text.toString())
        } finally {
            System.clearProperty("tracker.contact")
        }
    }
}
