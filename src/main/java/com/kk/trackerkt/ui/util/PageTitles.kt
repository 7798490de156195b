/*
 * Maps a screen's class simple name to a fixed Chinese display title, and builds a fallback name
 * for screens it does not list. The table is built once from class literals of activities and
 * fragments across the login, mine, map, message and device screens, so renaming one of those
 * classes changes its key with it. Callers pass a simple class name string to getPageTitle, which
 * only reads the table; nothing outside the init block writes to it.
 */
package com.kk.trackerkt.ui.util

import com.kk.trackerkt.ui.device.area.DeviceAreaEditActivity
import com.kk.trackerkt.ui.device.area.DeviceAreaListActivity
import com.kk.trackerkt.ui.device.bind.DeviceBindScanActivity
import com.kk.trackerkt.ui.device.bind.DeviceBindScanResultActivity
import com.kk.trackerkt.ui.device.charge.DeviceChargePayActivity
import com.kk.trackerkt.ui.device.charge.DeviceChargePlanChooseActivity
import com.kk.trackerkt.ui.device.consume.DeviceConsumeActivity
import com.kk.trackerkt.ui.device.detail.DeviceDetailActivity
import com.kk.trackerkt.ui.device.distance.DeviceDistanceActivity
import com.kk.trackerkt.ui.device.duration.DeviceDurationActivity
import com.kk.trackerkt.ui.device.list.DeviceListFragment
import com.kk.trackerkt.ui.device.manage.DeviceManageActivity
import com.kk.trackerkt.ui.device.setting.DeviceSettingActivity
import com.kk.trackerkt.ui.device.step.DeviceStepActivity
import com.kk.trackerkt.ui.device.track.DeviceTrackActivity
import com.kk.trackerkt.ui.device.traffic.DeviceTrafficActivity
import com.kk.trackerkt.ui.device.version.DeviceVersionActivity
import com.kk.trackerkt.ui.device.wearer.DeviceWearerActivity
import com.kk.trackerkt.ui.login.ForgetPasswordOneActivity
import com.kk.trackerkt.ui.login.ForgetPasswordTwoActivity
import com.kk.trackerkt.ui.login.LoginActivity
import com.kk.trackerkt.ui.login.RegisterOneActivity
import com.kk.trackerkt.ui.login.RegisterThreeActivity
import com.kk.trackerkt.ui.login.RegisterTwoActivity
import com.kk.trackerkt.ui.login.ServicePrivacyActivity
import com.kk.trackerkt.ui.map.MapFragment
import com.kk.trackerkt.ui.message.MessageActivity
import com.kk.trackerkt.ui.mine.MineFragment
import com.kk.trackerkt.ui.mine.about.AboutActivity
import com.kk.trackerkt.ui.mine.about.PrivacyPolicyActivity
import com.kk.trackerkt.ui.mine.about.ServiceAgreementActivity
import com.kk.trackerkt.ui.mine.accountsecurity.AccountSecurityActivity
import com.kk.trackerkt.ui.mine.accountsecurity.ChangePasswordActivity
import com.kk.trackerkt.ui.mine.accountsecurity.ChangePhoneOneActivity
import com.kk.trackerkt.ui.mine.accountsecurity.ChangePhoneThreeActivity
import com.kk.trackerkt.ui.mine.accountsecurity.ChangePhoneTwoActivity
import com.kk.trackerkt.ui.mine.chargehistory.ChargeHistoryActivity
import com.kk.trackerkt.ui.mine.guide.GuideActivity
import com.kk.trackerkt.ui.mine.personal.PersonalActivity

/**
 * Resolve human-readable titles for simple page identifiers.
 */
object PageTitles {

    /**
     * Keyed by Class.simpleName, which carries no package, so two screens with the same simple
     * name in different packages would share one slot and the later assignment in init would win.
     * Values are returned exactly as stored.
     */
    private val titles = HashMap<String, String>()

    /**
     * Runs once, when the object is first accessed, so the map is full before any getPageTitle
     * call can read it; the entries are plain assignments, so their order only matters if a key
     * repeats.
     */
    init {
        titles[LoginActivity::class.java.simpleName] = "登录页"
        titles[ForgetPasswordOneActivity::class.java.simpleName] = "忘记密码页"
        // Multi-step flows give every step the same title, so callers cannot tell the steps apart
        // by title; here both password-reset screens share one value, as do the three register
        // steps and the three change-phone steps below.
        titles[ForgetPasswordTwoActivity::class.java.simpleName] = "忘记密码页"
        titles[RegisterOneActivity::class.java.simpleName] = "注册页面"
        titles[RegisterTwoActivity::class.java.simpleName] = "注册页面"
        titles[RegisterThreeActivity::class.java.simpleName] = "注册页面"
        titles[ServicePrivacyActivity::class.java.simpleName] = "注册协议页"
        titles[MineFragment::class.java.simpleName] = "我的主页"
        titles[PersonalActivity::class.java.simpleName] = "账号详情页"
        titles[AccountSecurityActivity::class.java.simpleName] = "帐号安全页"
        titles[ChangePhoneOneActivity::class.java.simpleName] = "修改手机号页"
        titles[ChangePhoneTwoActivity::class.java.simpleName] = "修改手机号页"
        titles[ChangePhoneThreeActivity::class.java.simpleName] = "修改手机号页"
        titles[ChangePasswordActivity::class.java.simpleName] = "修改密码页"
        titles[ChargeHistoryActivity::class.java.simpleName] = "充值记录页"
        titles[GuideActivity::class.java.simpleName] = "新手指引页"
        titles[AboutActivity::class.java.simpleName] = "关于页"
        // The two agreement screens under about share one title, which differs from the title used
        // for the registration agreement screen.
        titles[PrivacyPolicyActivity::class.java.simpleName] = "协议页面"
        titles[ServiceAgreementActivity::class.java.simpleName] = "协议页面"
        titles[MapFragment::class.java.simpleName] = "地图主页"
        titles[MessageActivity::class.java.simpleName] = "消息列表页"
        titles[DeviceListFragment::class.java.simpleName] = "设备列表页"
        titles[DeviceDetailActivity::class.java.simpleName] = "设备详情页"
        titles[DeviceWearerActivity::class.java.simpleName] = "宠物资料页"
        titles[DeviceTrackActivity::class.java.simpleName] = "历史轨迹页"
        titles[DeviceStepActivity::class.java.simpleName] = "步数统计页"
        titles[DeviceConsumeActivity::class.java.simpleName] = "运动消耗页"
        titles[DeviceDurationActivity::class.java.simpleName] = "运动时长页"
        titles[DeviceDistanceActivity::class.java.simpleName] = "运动距离页"
        titles[DeviceAreaListActivity::class.java.simpleName] = "安全区域列表页"
        titles[DeviceAreaEditActivity::class.java.simpleName] = "安全详情页"
        titles[DeviceSettingActivity::class.java.simpleName] = "设置页"
        titles[DeviceChargePlanChooseActivity::class.java.simpleName] = "套餐选择页"
        titles[DeviceChargePayActivity::class.java.simpleName] = "充值方式选择页"
        titles[DeviceBindScanActivity::class.java.simpleName] = "设备扫描页"
        titles[DeviceBindScanResultActivity::class.java.simpleName] = "设备绑定信息页"
        titles[DeviceManageActivity::class.java.simpleName] = "设备管理页"
        titles[DeviceTrafficActivity::class.java.simpleName] = "流量统计页"
        titles[DeviceVersionActivity::class.java.simpleName] = "固件升级列表页"
    }

    /**
     * Get the name of the page, defaulting to the class name prefixed with "KK"
     */
    fun getPageTitle(className: String): String {
        // Lookup is an exact, case-sensitive match on the simple name; a miss returns the name
        // with the literal prefix, so "FooActivity" becomes "KKFooActivity". A fully qualified
        // name such as "com.kk.trackerkt.ui.login.LoginActivity" never matches and also falls
        // through to the prefixed form.
        return titles[className] ?: ("KK" + className)
    }
}
