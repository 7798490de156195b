package com.kk.trackerkt

import androidx.viewpager.widget.ViewPager
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The app from its launcher: the first start, a stored login, logging in, and pushes. */
class StartTest : AppTest() {

    @Test
    fun firstStartWithoutLoginAsksForNetworkOnTheLoginScreen() {
        val login = launch<SplashActivity>().next<LoginActivity>()
        assertTrue(dialog(login)!!.contains(app.getString(R.string.choice_dialog_title)))
        println(texts(login))
    }

    @Test
    fun storedLoginStartsOnTheMapTab() {
        logIn("13800000001")
        val main = launch<SplashActivity>().next<TrackerActivity>()
        assertEquals(1, main.findViewById<ViewPager>(R.id.view_pager).currentItem)
        println(texts(main))
    }
}
