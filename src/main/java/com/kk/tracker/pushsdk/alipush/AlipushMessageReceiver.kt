/*
 * Receives push SDK callbacks, logs each one, and forwards only messages, received notifications
 * and opened notifications to one listener kept in the companion object. That listener is shared
 * by every receiver instance, and until setListener supplies one the safe calls skip forwarding,
 * so only the log line remains. Extras come in two shapes: a ready map for received notifications
 * and a JSON string for opened ones, which Gson parses into a string map. In both cases only the
 * "data" entry is passed on as the event type, and event data is always null.
 */
package com.kk.tracker.pushsdk.alipush

import android.content.Context
import app.log.withTag
import app.push.alipush.PushMessageListener
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.google.gson.Gson
import com.kk.framework.thirdparty.gson.GsonProvider

class AlipushMessageReceiver : MessageReceiver() {

    /**
     * Each receiver instance builds its own Gson; only onNotificationOpened uses it.
     */
    private val gson: Gson = GsonProvider.createGson()

    override fun onMessage(context: Context?, message: CPushMessage?) {
        // A null message is only logged; the listener is not called.
        if (message == null) {
            TAG.withTag().debug("onMessage: CPushMessage = null")
        } else {
            TAG.withTag().debug("onMessage: title = %s, content = %s, traceInfo = %s",
                    message.title, message.content, message.traceInfo)
            listener?.onMessage(
                    notificationTitle = message.title,
                    notificationContent = message.content,
                    traceInfo = message.traceInfo)
        }
    }

    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: MutableMap<String, String>?) {
        TAG.withTag().debug("onNotification: title = %s, summary = %s, extraMap = %s", title.toString(), summary.toString(), extraMap.toString())
        // The event type is the "data" entry, or null when the map or the key is absent;
        // toString() on the nullable values logs "null" instead of failing.
        listener?.onNotification(notificationTitle = title, eventType = extraMap?.get("data"), eventData = null)
    }

    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        TAG.withTag().debug("onNotificationOpened: title = %s, summary = %s, extraMap = %s", title.toString(), summary.toString(), extraMap.toString())
        // For a string such as {"data":"x"} the event type is "x"; Gson returns null for a null
        // string, so the event type is then null too.
        listener?.onNotificationOpened(notificationTitle = title, eventType = gson.fromJson<Map<String, String>>(extraMap, GsonMapTypeToken().type)?.get("data"), eventData = null)
    }

    /**
     * This callback and the ones below are only logged and are not forwarded.
     */
    override fun onNotificationReceivedInApp(context: Context?, title: String?, summary: String?, extraMap: MutableMap<String, String>?, openType: Int, openActivity: String?, openUrl: String?) {
        TAG.withTag().debug("onNotificationReceivedInApp: " +
                "title = %s, summary = %s, extraMap = %s, openType = %d, openActivity = %s, openUrl = %s",
                title.toString(), summary.toString(), extraMap.toString(), openType, openActivity.toString(), openUrl.toString())
    }

    override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {
        TAG.withTag().debug("onNotificationClickedWithNoAction: title = %s, summary = %s, extraMap = %s",
                title.toString(), summary.toString(), extraMap.toString())
    }

    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        TAG.withTag().debug("onNotificationRemoved: messageId = %s", messageId.toString())
    }

    companion object {
        private val TAG = "PushSDK-" + AlipushMessageReceiver::class.java.simpleName

        /**
         * Static and process-wide, so a later setListener replaces the earlier one, and setting
         * null stops forwarding.
         */
        private var listener: PushMessageListener? = null

        fun setListener(listener: PushMessageListener?) {
            this.listener = listener
        }
    }
}
