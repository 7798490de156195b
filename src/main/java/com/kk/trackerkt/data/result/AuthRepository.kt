package com.kk.trackerkt.data.result

/**
 * The service agreement and privacy policy (device.repository.PolicyRepository): the address of each
 * text, and the account's consent.
 */
interface AuthRepository {
    suspend fun queryPrivacyPolicy(): CResult<String?>

    suspend fun queryServiceAgreement(): CResult<String?>

    suspend fun queryServiceAgreementAndPrivacyPolicy(): CResult<String?>

    /** The account [userId] agrees, sent with its [accessToken] (it is not logged in before that). */
    suspend fun agreeServiceAgreementAndPrivacyPolicy(userId: Long, accessToken: String): CResult<Unit>
}
