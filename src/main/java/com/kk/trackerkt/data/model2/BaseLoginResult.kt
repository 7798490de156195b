/*
 * Abstract login fields that the account and WeChat results override from JSON keys.
 */
package com.kk.trackerkt.data.model2

/**
 * Login result base class
 */
abstract class BaseLoginResult {
    abstract val token: Token?
    abstract val aliyunPushId: String
    abstract val isInfoComplete: Boolean
    abstract val isAgreeAgreement: Boolean
    abstract val expiredTime: Long
}
