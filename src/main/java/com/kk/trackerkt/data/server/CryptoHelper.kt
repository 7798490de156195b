/*
 * Turns strings into a reversible encoded form and keeps a per-install identifier in the default
 * shared preferences. encryptText Base64-encodes the UTF-8 text, puts ten random letters on each
 * side and Base64-encodes the whole again. decryptText reverses those steps with the same pad
 * length. getPhoneSerial reads a stored random UUID, creating and saving one on first use.
 */
package com.kk.trackerkt.data.server

import android.util.Base64
import androidx.preference.PreferenceManager
import app.device.probe.AppContextHolder
import app.log.withTag
import java.nio.charset.StandardCharsets
import java.util.Random
import java.util.UUID

object CryptoHelper {

    private val TAG = "Data-" + CryptoHelper::class.java.simpleName

    private fun decrypt(text: String?, length: Int): String {
        // 1. 验证参数
        if (text.isNullOrEmpty() || length <= 0) {
            return ""
        }

        // 2. 解密
        try {
            // 2.1 解密（base64 解码、去头部、去尾部、base64 解码）
            val textBytes = Base64.decode(text, Base64.NO_WRAP)
            val reference = String(textBytes, StandardCharsets.UTF_8)

            // Strips the pad by count, not by content. With length 10 and a 28-character decoded
            // string, step1 keeps indices 10 to 27 (18 chars) and step2 keeps the first 8. Text
            // shorter than twice length makes substring throw StringIndexOutOfBoundsException.
            val step1 = reference.substring(length)
            val step2 = step1.substring(0, step1.length - length)

            val step2Bytes = Base64.decode(step2, Base64.NO_WRAP)
            return String(step2Bytes, StandardCharsets.UTF_8)

        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        // Reached only when a Base64 decode throws IllegalArgumentException; the input comes back
        // unchanged.
        return text
    }

    private fun encrypt(text: String?, length: Int): String {
        // 1. 验证参数
        if (text.isNullOrEmpty() || length <= 0){
            return ""
        }

        // 2. 加密
        try {
            // 2.1 加密（base64 编码、填头部、填尾部、base64 编码）
            val textBytes = text.toByteArray(StandardCharsets.UTF_8)
            val encryptText = Base64.encodeToString(textBytes, Base64.NO_WRAP)

            // Fresh random pads on each call mean the same text encodes differently every time.
            // Decoding still works because it removes a fixed number of characters.
            val reference = (randomPrefix(length)
                    + encryptText
                    + randomPrefix(length))
            val referenceBytes = reference.toByteArray(StandardCharsets.UTF_8)

            return Base64.encodeToString(referenceBytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only if encoding throws; the plain input comes back unchanged.
        return text
    }

    private fun randomPrefix(length: Int): String {
        // 1. 生成随机前缀。
        val random = Random()
        val sb = StringBuilder()

        // 2. 组合前缀随机字符。
        for (i in 0 until length) {
            // Picks one of the 26 lowercase letters, then upper-cases it on a coin flip, so each
            // pad character is in a–z or A–Z.
            var ch = (random.nextInt(26) + 'a'.toInt()).toChar()
            if (random.nextInt(2) != 0) {
                ch = Character.toUpperCase(ch)
            }
            sb.append(ch)
        }

        return sb.toString()
    }

    /**
     * Both public entry points fix the pad at 10, so output of encryptText decodes with
     * decryptText; null or empty input gives an empty string.
     */
    fun decryptText(text: String?): String {
        return decrypt(text, 10)
    }

    fun encryptText(text: String?): String {
        return encrypt(text, 10)
    }

    fun getPhoneSerial(): String {
        // 1. 获取应用共享参数。
        val context = AppContextHolder.appContext
        val settings = PreferenceManager.getDefaultSharedPreferences(context)

        // 2. 尝试获取已保存的手机序号。
        var phone = settings.getString("Data-KEY_PHONE_SERIAL", null)

        // 3. 如果手机序号未初始化，则生成并保存它。
        if (null == phone) {
            // Made once per preference store. apply writes to disk later, but the in-memory
            // preferences hold the value at once, so later calls return this same serial.
            phone = UUID.randomUUID().toString()
            withTag(TAG).debug("phoneSerial is null, re-generate it, and save it into file")
            settings.edit().putString("Data-KEY_PHONE_SERIAL", phone).apply()
        }

        // 4. 返回手机序号。
        return phone
    }
}
