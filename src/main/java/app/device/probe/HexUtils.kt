package app.device.probe

import android.content.Context

@Suppress("UNUSED")
object HexUtils {
    private val HEX_CHARS = "0123456789ABCDEF".toCharArray()

    /**
     * 字节数组转十六进制字符串
     * @param bytes 字节数组
     * @return 十六进制字符串
     */
    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String {
        if (bytes.isEmpty()) return ""
        // Each byte becomes two hex chars.
        val hexChars = CharArray(bytes.size shl 1)
        val mask = 0xff
        val hexDigitMask = 0x0f
        val hexDigitWidth = 4
        for (i in bytes.indices) {
            // The mask removes sign extension: byte -1 becomes 255 and is written as "FF".
            val v = bytes[i].toInt() and mask
            val bit = i * 2
            hexChars[bit] = HEX_CHARS[v ushr hexDigitWidth]
            hexChars[bit + 1] = HEX_CHARS[v and hexDigitMask]
        }
        return String(hexChars)
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        // Adding 0.5 rounds positive values to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which is 28.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 将指定的十六进制字符转换为到相应的整数值。
     *
     * @param hexChar the hex char
     * @return the int value of the hex byte, 0-15
     * @throws IllegalArgumentException if the argument is not a valid hex
     * character (0-9a-fA-F)
     */
    private fun hexCharToInt(hexChar: Char): Int =
        when (hexChar) {
            in '0'..'9' -> hexChar - '0'
            in 'a'..'f' -> hexChar - 'a' + 10
            in 'A'..'F' -> hexChar - 'A' + 10
            else -> throw IllegalArgumentException()
        }

    /**
     * 十六进制字符串转字节数组
     * @param hexString 十六进制字符串
     * @return 字节数组
     */
    @Suppress("NAME_SHADOWING")
    @JvmStatic
    fun hexToBytes(hexString: String): ByteArray {
        var hexString = hexString
        // An odd length gets a leading zero, so "ABC" decodes to 0x0A 0xBC.
        if (hexString.length % 2 != 0) hexString = "0$hexString"
        val length = hexString.length
        val bytes = ByteArray(length shr 1)
        var i = 0
        while (i < length) {
            // Upper and lower case are both accepted; any other character throws
            // IllegalArgumentException.
            bytes[i shr 1] = ((hexCharToInt(hexString[i]) shl 4) + hexCharToInt(hexString[i + 1])).toByte()
            i += 2
        }
        return bytes
    }
}
