/*
 * Listens for notice pushes (type 0, via NoticeMessageHandler) as soon as it is constructed, and
 * turns each one that passes two checks into an app event and, in the background, a system
 * notification. The first check compares the message's userId with the account id stored in
 * PrefsStore. The second check looks up the device in DeviceDao for that account on
 * Dispatchers.IO. Only when both pass does it post the device-info-updated event from ActionSource
 * and then decide whether to show a notification.
 */
package com.kk.trackerkt.device.repository

import app.log.withTag
import com.kk.trackerkt.AppConfig
import com.kk.trackerkt.data.database.dao.DeviceDao
import com.kk.trackerkt.data.push.PushSDKWrapper
import com.kk.trackerkt.messagehandler.NoticeMessageHandler
import com.kk.trackerkt.message.NoticeMessage
import com.kk.trackerkt.data.result.ActionSource
import com.kk.trackerkt.data.result.LocalMarker
import com.kk.trackerkt.data.result.CommonMarker
import com.kk.trackerkt.data.result.PrefsStore
import com.kk.trackerkt.data.result.RemoteMarker
import com.kk.trackerkt.data.result.SessionRepository
import com.kk.trackerkt.data.result.StatsRepository
import com.kk.trackerkt.data.result.SyncMarker
import com.kk.trackerkt.notification.NotificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * 负责设备公共数据服务，如消息通知
 *
 * Responsible for public device data, such as message notification
 */
class CommonRepository @Inject constructor(
    private val localStorageRepository: PrefsStore,
    private val eventRepository: ActionSource,
    tokenRepository: LocalMarker,
    statRepository: RemoteMarker,
    userProfileRepository: SessionRepository,
    deviceProfileRepository: StatsRepository,
    upgradeRepository: SyncMarker,
    private val deviceDao: DeviceDao
) : CommonMarker {

    init {
        // Registering inside init means the handler is live from construction onward;
        // NoticeMessageHandler already supplies accepts (type == 0) and the NoticeMessage class,
        // so only onProcess is overridden here.
        PushSDKWrapper.registerProcessor(object : NoticeMessageHandler() {
            override fun onProcess(message: NoticeMessage) {
                // The logged-in account id must equal message.userId.
                val loginAccountId = localStorageRepository.accountId
                // A mismatch returns before any coroutine starts, so no database read happens; for
                // example, stored id 42 and message userId 7 is logged and dropped.
                if (loginAccountId != message.userId) {
                    withTag(TAG).debug(
                        "accountId(%d) from message is not same as loginAccountId(%d), discard it",
                        message.userId,
                        loginAccountId
                    )
                    return
                }
                // The device lookup is moved off the calling thread onto Dispatchers.IO; a
                // GlobalScope coroutine is not cancelled by anything in this class.
                GlobalScope.launch(Dispatchers.IO) {
                    // The lookup is keyed by both account and device, so a deviceId that exists
                    // only under another account also yields null.
                    val deviceEntity = deviceDao.getDevice(loginAccountId, message.deviceId)
                    if (deviceEntity == null) {
                        withTag(TAG).debug(
                            "deviceEntity is null, maybe the device is not exist, discard it"
                        )
                        return@launch
                    }
                    // The event carries a null payload and fires for every accepted message,
                    // whether or not the app is in the foreground.
                    eventRepository.getDeviceInfoUpdatedEvent().post(null)
                    // In the foreground only the event above is posted; the notification shows
                    // title and content only while the app is in the background.
                    if (AppConfig.isAppInBackground) {
                        NotificationHelper.show(message.title, message.content)
                    }
                }
            }
        })
    }

    companion object {
        /**
         * Resolves to "Data-CommonRepository".
         */
        private val TAG = "Data-" + CommonRepository::class.java.simpleName
    }
}
