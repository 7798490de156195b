package app.push.alipush

/**
 * Receives what the push SDK delivers to AlipushMessageReceiver (AlipushMessageReceiver.setListener):
 * pushed messages, and notifications shown or opened, with the event type from the notification's
 * extras. The app's listener is data.push.PushSDKWrapper.
 */
interface PushMessageListener {
    fun onMessage(notificationTitle: String?, notificationContent: String?, traceInfo: String?)

    fun onNotification(notificationTitle: String?, eventType: String?, eventData: String?)

    fun onNotificationOpened(notificationTitle: String?, eventType: String?, eventData: String?)
}
