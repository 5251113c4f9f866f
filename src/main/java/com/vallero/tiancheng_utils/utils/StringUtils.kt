/*
 * Collects string helpers for joining arrays, UTF-8 encoding, emptiness tests and dropping
 * non-printable characters; each function stands alone and keeps no state.
 */
package com.vallero.tiancheng_utils.utils

import java.nio.charset.Charset

object StringUtils {
    /**
     * A null array gives null. Null elements add nothing but still get separators, so ["a", null,
     * "b"] with "," gives "a,,b". The buffer size is estimated from the first element: 3 elements,
     * first "ab" and sep "," give 9.
     */
    fun join(array: Array<String?>?, sep: String?): String? {
        if (array == null) {
            return null
        }
        val length = array.size
        val separatorLength = if (sep == null || sep == "") 0 else sep.length
        val buf = StringBuilder(if (length == 0) 0 else length * ((if (array[0] != null) array[0]!!.length else 16) + separatorLength))
        for (i in 0 until length) {
            if (i > 0) {
                buf.append(sep)
            }
            if (array[i] != null) {
                buf.append(array[i])
            }
        }
        return buf.toString()
    }

    /**
     * Quotes each element and separates them with commas, with no surrounding brackets, so
     * ["a","b"] gives "a","b".
     */
    fun jsonJoin(array: Array<String>): String {
        val length = array.size
        val stringSize = if (length == 0) 0 else length * (array[0].length + 3)
        val buf = StringBuilder(stringSize)
        for (i in 0 until length) {
            if (i > 0) {
                buf.append(',')
            }
            buf.append('\"')
            buf.append(array[i])
            buf.append('\"')
        }
        return buf.toString()
    }

    fun utf8Bytes(data: String): ByteArray {
        try {
            return data.toByteArray(Charset.forName("utf-8"))
        } catch (e: Exception) {
            // Any encoding failure surfaces as an AssertionError, so callers handle no checked
            // exception.
            throw AssertionError(e)
        }
    }

    /**
     * Only null or "" count as empty; "  " is not empty here, unlike in isEmpty.
     */
    fun isNullOrEmpty(str: String?): Boolean {
        return if (null == str || "" == str) {
            true
        } else {
            false
        }
    }

    /**
     * 判断字符串是否非空
     */
    fun isNotEmpty(str: String?): Boolean {
        return !isEmpty(str)
    }

    fun strip(s: String): String {
        val sb = StringBuilder()
        for (i in 0 until s.length) {
            val c = s[i]
            // Keeps codes 32 to 126, which is printable ASCII; tabs, newlines and non-ASCII
            // letters are dropped, so "a\tb" gives "ab".
            if (c.toInt() > 31 && c.toInt() < 127) {
                sb.append(c)
            }
        }
        return sb.toString()
    }

    fun isEmpty(str: String?): Boolean {
        if (str == null) return true

        var start = 0

        // Trims every char at or below space from both ends, as String.trim does; "  \n" leaves
        // length 0 and gives true.
        while ((start < str.length) && (str[start] <= ' ')) {
            start++
        }

        var end = str.length - 1

        while ((start <= end) && (str[end] <= ' ')) {
            end--
        }
        val len = end + 1 - start
        return "" == str.subSequence(start, start + len).toString()
    }
}
