package com.kk.trackerkt.viewmodel

import com.kk.trackerkt.data.result.AuthRepository
import javax.inject.Inject

/**
 * 隐私政策，服务协议业务逻辑层
 */
class PolicyViewModel @Inject constructor(private val policyRepository:AuthRepository) : BaseViewModel(){
    fun queryPrivacyPolicy()= suspend2LiveData {
        policyRepository.queryPrivacyPolicy()
    }

    fun queryServiceAgreement()  = suspend2LiveData {
        policyRepository.queryServiceAgreement()
    }

    /**
     * The combined query calls queryServiceAgreementAndPrivacyPolicy only.
     */
    fun queryServiceAgreementAndPrivacyPolicy() = suspend2LiveData {
        policyRepository.queryServiceAgreementAndPrivacyPolicy()
    }

    /**
     * 更新同意服务协议标记
     */
    fun agreeServiceAgreementAndPrivacyPolicy(grantTypes:Long,accessToken:String)  = suspend2LiveData {
        // grantTypes and accessToken are passed to the repository unchanged; nothing is validated
        // here.
        policyRepository.agreeServiceAgreementAndPrivacyPolicy(grantTypes,accessToken)
    }
}
