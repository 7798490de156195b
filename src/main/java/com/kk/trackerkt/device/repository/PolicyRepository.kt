/*
 * Forwards agreement and privacy policy queries to the policy API. Only the agree call also writes
 * to the account DAO.
 */
package com.kk.trackerkt.device.repository

import com.kk.trackerkt.data.result.AuthRepository
import com.kk.trackerkt.data.result.CResult
import javax.inject.Inject

/**
 * 隐私政策Repository
 */
class PolicyRepository @Inject constructor(
    private val accountDao: com.kk.trackerkt.data.database.dao.AccountDao,
    private val policyApi: com.kk.trackerkt.data.server.api.impl.PolicyApi
) : AuthRepository {
    override suspend fun queryServiceAgreementAndPrivacyPolicy(): CResult<String?> = policyApi.queryServiceAgreementAndPrivacyPolicy()

    /**
     * The DAO update runs inside suspendMapIfSuccess and marks userId as agreed; version goes to
     * the server but is not stored locally.
     */
    override suspend fun agreeServiceAgreementAndPrivacyPolicy(userId: Long, version: String): CResult<Unit> = policyApi.agreeServiceAgreementAndPrivacyPolicy(userId, version).suspendMapIfSuccess { accountDao.updateAgreeAgreement(userId, true) }

    override suspend fun queryServiceAgreement(): CResult<String?> = policyApi.queryServiceAgreement()

    override suspend fun queryPrivacyPolicy(): CResult<String?> = policyApi.queryPrivacyPolicy()
}
