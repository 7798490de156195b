package com.kk.trackerkt.data.push.processor

import com.kk.trackerkt.messagehandler.FeedBackDoneHandler

/**
 * The processor of a device's answer to a firmware-upgrade command (push type 6, cmdType 4), as
 * DeviceControlRepository registers it with PushSDKWrapper: messagehandler.FeedBackDoneHandler.
 */
typealias MessageProcessor = FeedBackDoneHandler
