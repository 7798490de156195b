package com.kk.trackerkt.data.push

import android.content.Context
import app.log.withTag
import app.push.alipush.PushMessageListener
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.google.gson.JsonParseException
import com.kk.framework.thirdparty.gson.GsonProvider
import com.kk.trackerkt.data.HostCallbacks
import com.kk.trackerkt.data.util.ControlCenter
import com.kk.trackerkt.data.util.TokenProvider
import com.kk.trackerkt.message.BaseMessage
import com.kk.trackerkt.messagehandler.MessageHandler
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The push SDK (Alibaba Cloud push) as the app uses it: [init] registers this install and keeps the
 * push device id the SDK gives it (ControlCenter.dispatchLogin sends it to the server, which pushes
 * only to accounts that sent one); [onMessage] hands each pushed message to every registered
 * processor (messagehandler.MessageHandler) that accepts it, parsed to that processor's message
 * class. The app sets it as AlipushMessageReceiver's listener; opening a notification runs
 * HostCallbacks' notification-opened callback.
 */
object PushSDKWrapper : PushMessageListener {

    private const val TAG = "PushSDK-PushSDKWrapper"

    /**
     * `PushSDKWrapper.instance`: the same object.
     */
    val instance: PushSDKWrapper
        get() = this

    private val gson = GsonProvider.createGson()

    private val processors = CopyOnWriteArrayList<MessageHandler<*>>()

    /** This install's push device id; null until the SDK registered it. */
    @Volatile
    var deviceId: String? = null
        private set

    fun init(context: Context) {
        PushServiceFactory.init(context)
        val pushService = PushServiceFactory.getCloudPushService()
        pushService.register(context, object : CommonCallback {
            override fun onSuccess(response: String?) {
                deviceId = pushService.deviceId
                TAG.withTag().debug("push registered, deviceId = %s", deviceId.toString())
                // An account logged in before the id came: send it now.
                if (TokenProvider.accountId != 0L) {
                    ControlCenter.dispatchLogin()
                }
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                TAG.withTag().warn("push register failed, %s: %s", errorCode.toString(), errorMessage.toString())
            }
        })
    }

    fun registerProcessor(processor: MessageHandler<*>) {
        processors.addIfAbsent(processor)
    }

    fun unregisterProcessor(processor: MessageHandler<*>) {
        processors.remove(processor)
    }

    /**
     * A message pushed to the app; [notificationContent] is its JSON (message.BaseMessage and the
     * message classes). A processor may unregister itself while it processes.
     */
    override fun onMessage(notificationTitle: String?, notificationContent: String?, traceInfo: String?) {
        val message = try {
            gson.fromJson(notificationContent, BaseMessage::class.java)
        } catch (e: JsonParseException) {
            null
        }
        if (message == null) {
            TAG.withTag().warn("message (%s) is not a push message, discard it", traceInfo.toString())
            return
        }
        for (processor in processors) {
            dispatch(processor, message, notificationContent!!)
        }
    }

    /** The SDK showed the notification itself; only logged. */
    override fun onNotification(notificationTitle: String?, eventType: String?, eventData: String?) {
        TAG.withTag().debug("notification %s, eventType = %s", notificationTitle.toString(), eventType.toString())
    }

    override fun onNotificationOpened(notificationTitle: String?, eventType: String?, eventData: String?) {
        HostCallbacks.notificationOpenedListener?.invoke()
    }

    private fun <T> dispatch(processor: MessageHandler<T>, message: BaseMessage, json: String) {
        if (processor.accepts(message, json)) {
            processor.onProcess(gson.fromJson(json, processor.getMessageClass()))
        }
    }
}
