/*
 * InputFilter helpers for EditText: one appends filters to the ones already set, one caps input at
 * a weighted byte length, and one strips regex matches from typed text. Android calls filter with
 * the incoming range of source and the span of dest being replaced. Returning null accepts the
 * source as it is, and returning a CharSequence replaces it.
 */
package app.device.probe

import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.widget.EditText
import java.util.regex.Pattern

object InputFilters {
    @JvmStatic
    fun addFilters(editText: EditText, filters: Array<InputFilter>) {
        // Existing filters are kept, and the new ones run after them.
        val oldFilters = editText.filters
        if (oldFilters != null && oldFilters.isNotEmpty()) {
            val size = oldFilters.size + filters.size
            val newFilters = arrayOfNulls<InputFilter>(size)
            System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.size)
            // 把新的过滤器追加到原有过滤器之后
            var index = oldFilters.size
            var filterIndex = 0
            while (index < size && filterIndex < filters.size) {
                newFilters[index] = filters[filterIndex]
                index++
                filterIndex++
            }
            editText.filters = newFilters
        } else {
            // With no existing filters, the given array is used as it is.
            editText.filters = filters
        }
    }

    /** 长度过滤器 (支持中文 2 字节长度), maxByteLength: 为最大长度 (按 byte 计算, 非字符长度) */
    @JvmStatic
    fun maxByteLengthFilter(maxByteLength: Int): InputFilter {
        return object : InputFilter {
            private fun charByteLength(c: Char): Int {
                // Weighs each char by its UTF-8 size: chars that take at most 2 bytes count 1, and
                // longer ones, such as CJK characters at 3 bytes, count 2.
                return if (c.toString().toByteArray().size <= 2) 1 else 2
            }

            private fun byteLength(charSequence: CharSequence?): Int {
                if (charSequence == null) return 0
                var length = 0
                for (i in 0 until charSequence.length) {
                    length += charByteLength(charSequence[i])
                }
                return length
            }

            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                // 原本字符串的字节长度
                val destLength = byteLength(dest)
                // 原本被替换内容的字节长度
                val destSpaceLength = byteLength(dest.subSequence(dstart, dend))
                // 还可输入的剩余长度
                val keep = maxByteLength - (destLength - destSpaceLength)
                // When no budget is left, an empty string rejects the insertion.
                if (keep <= 0) {
                    return ""
                } else {
                    val sourceLength = byteLength(source.subSequence(start, end))
                    // For example, with maxByteLength 10 and dest "ab中" (weight 4) and nothing
                    // replaced, keep is 6. Source "中中中中" weighs 8, so the loop keeps three
                    // characters (weight 6) and inserts just those.
                    if (keep < sourceLength) {
                        // 需要截取的字节长度
                        var replaceEndIndex = start
                        var subSourceLength = 0
                        for (i in start until end) {
                            if (subSourceLength + charByteLength(source[i]) > keep) {
                                break
                            }
                            subSourceLength += charByteLength(source[i])
                            replaceEndIndex++
                        }
                        // 截取
                        return source.subSequence(start, replaceEndIndex)
                    }
                    // The source fits, so it is accepted unchanged.
                    return null
                }
            }
        }
    }

    @JvmStatic
    fun regexFilter(regex: String): InputFilter {
        return InputFilter { source, start, end, _, _, _ ->
            val filtered = Pattern.compile(regex).matcher(source.subSequence(start, end)).replaceAll("")
            var newSource: CharSequence = filtered
            if (source is Spanned) {
                val sp = SpannableString(newSource)
                // Copies spans from the source range start..start+filtered.length onto the
                // filtered text from offset 0.
                TextUtils.copySpansFrom(source, start, start + filtered.length, null, sp, 0)  //复制原有的 span
                newSource = sp
            }
            newSource
        }
    }
}
