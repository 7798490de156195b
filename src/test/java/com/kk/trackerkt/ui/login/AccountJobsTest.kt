/*
 * Drives each account flow from the login screen against the server. The helpers type into fields
 * by id, request an SMS code and type back the one the server holds, and log in through to the
 * main screen. Registration runs three steps and then privacy consent. Forgot password and both
 * WeChat paths reuse the code step. Other tests cover a wrong code, the password length rule and
 * declining privacy.
 */
package com.kk.trackerkt.ui.login

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.thirdparty.wxapi.WXEntryActivity
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The account jobs of the login screen: register, forgot password, WeChat login, privacy consent. */
class AccountJobsTest : AppTest() {

    /**
     * An extension on any Activity, so each step screen can fill its fields by view id.
     */
    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /** The login screen as the launcher opens it, network use already permitted. */
    private fun loginScreen(): LoginActivity {
        permitNetwork()
        return launch<SplashActivity>().next<LoginActivity>()
    }

    /** Requests a code for [phone] on a code screen and types the one the server sent. */
    private fun requestCode(screen: Activity, phone: String, code: (String) -> String = { it }) {
        screen.type(R.id.account_et, phone)
        click(screen, "获取验证码")
        // The wait polls until the server holds a code for this phone, and that code passes
        // through the transform; the default transform types it unchanged.
        waitUntil { server.smsCode(phone) != null }
        screen.type(R.id.verify_code_et, code(server.smsCode(phone)!!))
        click(screen, "下一步")
    }

    /** Logs [phone] in with [password] on the login screen, to the main screen. */
    private fun logInOn(login: LoginActivity, phone: String, password: String) {
        login.type(R.id.account_et, phone)
        login.type(R.id.password_et, password)
        click(login, "登录")
        login.next<TrackerActivity>()
    }

    @Test
    fun registerThenLogIn() {
        val login = loginScreen()
        click(login, "注册账号")
        val one = login.next<RegisterOneActivity>()
        requestCode(one, "13900000001")
        val two = one.next<RegisterTwoActivity>()
        two.type(R.id.enter_password_et, PASSWORD)
        click(two, "下一步")
        val three = two.next<RegisterThreeActivity>()
        waitUntil { three.findViewById<TextView>(R.id.name_et).text.startsWith("用户") }
        three.type(R.id.email_et, "new@example.com")
        click(three, "男")
        click(three, "提交")
        val privacy = three.next<ServicePrivacyActivity>()
        click(privacy, "同意")
        privacy.next<TrackerActivity>()

        // Relaunching login shows the last account already filled in, and only the password is
        // typed again.
        val again = launch<LoginActivity>()
        assertEquals("13900000001", again.findViewById<TextView>(R.id.account_et).text.toString())
        again.type(R.id.password_et, PASSWORD)
        click(again, "登录")
        again.next<TrackerActivity>()
    }

    @Test
    fun aWrongCodeShowsTheMappedError() {
        val login = loginScreen()
        click(login, "注册账号")
        val one = login.next<RegisterOneActivity>()
        // The transform guarantees a wrong code: if the sent code is 000000 it types 000001,
        // otherwise it types 000000.
        requestCode(one, "13900000002") { if (it == "000000") "000001" else "000000" }
        waitUntil { toast() == "验证码错误" }
    }

    @Test
    fun forgotPasswordSetsANewPassword() {
        // register creates the account up front, so the forgot-password flow has a number to
        // reset.
        register("13900000003")
        val login = loginScreen()
        login.type(R.id.account_et, "13900000003")
        click(login, "忘记密码")
        val one = login.next<ForgetPasswordOneActivity>()
        requestCode(one, "13900000003")
        val two = one.next<ForgetPasswordTwoActivity>()
        two.type(R.id.enter_password_et, "newpass99")
        two.type(R.id.confirm_password_et, "newpass99")
        click(two, "提交")
        // two.next() infers LoginActivity from logInOn's parameter type, so the new password is
        // used on the login screen the flow returns to.
        logInOn(two.next(), "13900000003", "newpass99")
    }

    @Test
    fun weChatAuthRoutesAnUnregisteredUserToRegistration() {
        val login = loginScreen()
        // The WeChat login entry is hidden here, so the auth response is delivered straight to
        // WXEntryActivity.onResp.
        assertEquals(View.GONE, login.findViewById<View>(R.id.auth_login_container).visibility)
        // This WeChat account is given no phone, and the flow that follows goes to registration to
        // bind one.
        server.wechatUser("wx-code-1", "union-1", "小微")
        launch<WXEntryActivity>().onResp(SendAuth.Resp().apply { errCode = 0; code = "wx-code-1" })
        val one = login.next<RegisterOneActivity>()
        assertTrue(texts(one).contains("绑定手机号"))
        requestCode(one, "13900000004")
        val two = one.next<RegisterTwoActivity>()
        two.type(R.id.enter_password_et, PASSWORD)
        click(two, "下一步")
        val three = two.next<RegisterThreeActivity>()
        // The WeChat nickname fills the name field.
        assertEquals("小微", three.findViewById<TextView>(R.id.name_et).text.toString())
        three.type(R.id.email_et, "wx@example.com")
        click(three, "提交")
        three.next<ServicePrivacyActivity>()
    }

    @Test
    fun weChatUserWithAPhoneCompletesTheProfile() {
        val login = loginScreen()
        // A WeChat account that already has a phone leads to the profile-completion screens
        // instead of registration.
        server.wechatUser("wx-code-2", "union-2", "小信", "13977778888")
        launch<WXEntryActivity>().onResp(SendAuth.Resp().apply { errCode = 0; code = "wx-code-2" })
        val one = login.next<ImproveOneActivity>()
        assertTrue(texts(one).contains("13977778888"))
        one.type(R.id.password_et, "short")
        click(one, "下一步")
        // A five-character password is rejected by the 8 to 20 length rule.
        assertEquals("密码长度应为8-20位", toast())
        settle(600) // the button takes one tap in 600 ms
        one.type(R.id.password_et, "improve2026")
        click(one, "下一步")
        val two = one.next<ImproveTwoActivity>()
        assertEquals("小信", two.findViewById<TextView>(R.id.name_et).text.toString())
        two.type(R.id.email_et, "improve@example.com")
        click(two, "提交")
        val privacy = two.next<ServicePrivacyActivity>()
        click(privacy, "同意")
        privacy.next<TrackerActivity>()

        // launch() infers LoginActivity from logInOn, proving the chosen password works for a
        // normal login.
        logInOn(launch(), "13977778888", "improve2026")
    }

    @Test
    fun decliningPrivacyShowsTheDaysLeftAndReturnsToLogin() {
        // agree = false registers without privacy consent, so logging in leads to the privacy
        // screen.
        register("13900000005", agree = false)
        val login = loginScreen()
        login.type(R.id.account_et, "13900000005")
        login.type(R.id.password_et, PASSWORD)
        click(login, "登录")
        val privacy = login.next<ServicePrivacyActivity>()
        click(privacy, "不同意")
        // One line of the dialog must carry the 29-day notice before the flow returns to login.
        assertTrue(dialog(privacy)!!.any { it.contains("账号将在29天后") })
        click(privacy, "确定")
        privacy.next<LoginActivity>()
    }
}
