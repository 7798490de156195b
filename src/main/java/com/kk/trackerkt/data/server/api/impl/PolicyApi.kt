package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.CryptoHelper
import com.kk.trackerkt.data.server.coroutine.withoutToken
import com.kk.trackerkt.data.server.request.AgreementRequest
import com.kk.trackerkt.data.server.request.LanguageRequest
import javax.inject.Inject

/**
 * The service interface has the same simple name as this class, so it is referenced by its fully
 * qualified name.
 */
class PolicyApi @Inject constructor(private val policyService: com.kk.trackerkt.data.server.service.PolicyApi) {
  /**
   * 查询隐私政策条款内容
   */
  suspend fun queryPrivacyPolicy(): CResult<String> {
    return withoutToken { policyService.getAppPolicy(LanguageRequest.factory.createWithType0()) }.mapIfSuccess { "" }
  }

  /**
   * 查询服务协议条款内容
   */
  suspend fun queryServiceAgreement(): CResult<String> {
    return withoutToken { policyService.getAppPolicy(LanguageRequest.factory.createWithType1()) }.mapIfSuccess { "" }
  }

  /**
   * 查询服务协议与隐私政策条款内容
   */
  suspend fun queryServiceAgreementAndPrivacyPolicy(): CResult<String> {
    return withoutToken {
      policyService.getAppPolicy(LanguageRequest.factory.createWithType2())
    }.mapIfSuccess { "" }
  }

  /**
   * 同意服务协议与隐私政策
   * @param accountId 用户帐号ID
   * @param agreeState 同意状态
   */
  suspend fun agreeServiceAgreementAndPrivacyPolicy(accountId: Long, agreeState: String): CResult<Unit> {
    // The device serial goes in as appDeviceNo and the agreement state as Authorization, while the
    // account ID travels in the request body.
    val phoneSerial = CryptoHelper.getPhoneSerial()
    return withoutToken {
      policyService.agreePolicy(
        token = agreeState,
        deviceNo = phoneSerial,
        body = AgreementRequest(accountId),
      )
    }.withEmptyData()
  }
}
