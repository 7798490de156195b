package com.kk.trackerkt.data.model

/**
 * An account login as UserManagerRepository hands it on after an account-and-password login, a
 * registration, a restore or a profile completion: the LoginEntity of such an account.
 */
class LoginEntity2(
    userId: Long,
    token: String,
    isProfileCompleted: Boolean,
    privacyConfirmed: Boolean,
    override val expiredTime: Long
) : LoginEntity() {
    override val accountId: Long = userId
    override val accessToken: String = token
    override val isInfoComplete: Boolean = isProfileCompleted
    override val isAgreeAgreement: Boolean = privacyConfirmed
}
