/*
 * Stateless input checks; each returns a Boolean for a whole-string or length match.
 */
package com.kk.trackerkt.device.repository

/**
 * 用户输入验证
 */
object InputValidator {

    /**
     * 验证邮箱格式
     */
    fun isValidEmail(email: String): Boolean {
        return email.matches(Regex("^[A-Za-z0-9._-]+@[A-Za-z0-9._-]+\\.[A-Za-z]{2,8}$"))
    }

    /**
     * 验证密码格式
     */
    fun isValidPassword(password: String): Boolean = password.length in 8..20

    /**
     * 验证手机号有效性
     */
    fun isValidPhone(phone: String): Boolean {
        // 国内手机号一般是11位数字
        return phone.matches(Regex("^[\\d]{11}$"))
    }
}
