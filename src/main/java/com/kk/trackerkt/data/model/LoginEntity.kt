package com.kk.trackerkt.data.model

/**
 * A signed-in account as the login screens pass it on: its id, access token, whether its profile
 * is complete and the agreement accepted, and when its login expires.
 */
abstract class LoginEntity {
    abstract val accountId: Long
    abstract val accessToken: String
    abstract val isInfoComplete: Boolean
    abstract val isAgreeAgreement: Boolean
    abstract val expiredTime: Long
}
