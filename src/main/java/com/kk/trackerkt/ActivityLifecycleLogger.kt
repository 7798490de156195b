/*
 * Logs every activity lifecycle event by class simple name, except saving instance state, which is
 * ignored. Resume and pause also time page use: both map the activity's simple name to a page
 * title through PageTitles. Resume starts timing that page and pause ends it, so each visible
 * stretch of an activity is reported as one use.
 */
package com.kk.trackerkt

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.log.debug
import com.kk.trackerkt.data.stat.StatReporter
import com.kk.trackerkt.ui.util.PageTitles

class ActivityLifecycleLogger : Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {
        debug("onActivityPaused: %s", activity.javaClass.simpleName)

        // Pause looks up the same title as the matching resume, so start and end refer to one
        // page.
        val activityName = activity.javaClass.simpleName
        val pageName = PageTitles.getPageTitle(activityName)
        StatReporter.endPageUse(pageName)
    }

    override fun onActivityResumed(activity: Activity) {
        debug("onActivityResumed: %s", activity.javaClass.simpleName)

        val activityName = activity.javaClass.simpleName
        val pageName = PageTitles.getPageTitle(activityName)
        StatReporter.startPageUse(pageName)
    }

    override fun onActivityStarted(activity: Activity) {
        debug("onActivityStarted: %s", activity.javaClass.simpleName)
    }

    override fun onActivityDestroyed(activity: Activity) {
        debug("onActivityDestroyed: %s", activity.javaClass.simpleName)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
        debug("onActivityStopped: %s", activity.javaClass.simpleName)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        debug("onActivityCreated: %s", activity.javaClass.simpleName)
    }
}
