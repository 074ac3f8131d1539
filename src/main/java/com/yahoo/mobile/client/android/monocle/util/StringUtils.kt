/*
 * Formats and parses price and URL text as a stateless singleton. getPrice and
 * getMultiplePriceWithCommas both feed formatPriceString, which picks whole-number or decimal
 * formatting. Decimals go to formatPriceDecimal, which switches to UP rounding when
 * countDecimalPlaces finds more than two places.
 */
package com.yahoo.mobile.client.android.monocle.util

import android.text.Html
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import java.io.UnsupportedEncodingException
import java.math.RoundingMode
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.DecimalFormat
import kotlin.math.abs

object StringUtils {

    private val logTag = StringUtils::class.java.simpleName

    private fun getPriceUnit(): String = string(MonocleEnvironment.config.appProperty.priceUnitResId)

    /**
     * Strips dollar signs and commas before parsing, so "$1,234.5" gives 1234.5, while anything
     * unparseable, including an empty string, gives 0.
     */
    internal fun parsePrice(s: String): Float =
            s.replace("[$,]+".toRegex(), "").toFloatOrNull() ?: 0.0f

    /**
     * General purpose parser for price inputs. Strips out non-numeric except for decimal point
     * and negative sign
     */
    internal fun parseInputPrice(s: String) =
            s.replace("[^0-9-.]".toRegex(), "").toFloatOrNull()?.let { f -> f.toInt() } ?: 0

    /**
     * This and the next two functions fill a format resource with the price and the configured
     * unit string.
     */
    @JvmStatic
    fun getFilterPrice(price: Int): String =
            string(R.string.ymnc_filter_price, price, getPriceUnit())

    @JvmStatic
    fun getFilterPriceStart(price: Int): String =
            string(R.string.ymnc_filter_price_start, price, getPriceUnit())

    @JvmStatic
    fun getFilterPriceUnder(price: Int): String =
            string(R.string.ymnc_filter_price_under, price, getPriceUnit())

    /**
     * Returns group 2 of the first pattern that matches at the end of the URL, trying sub= digits,
     * then /ystore/, then /store/. A URL ending in /store/abc yields abc, and a bare trailing sub=
     * yields an empty string.
     */
    @JvmStatic
    fun getMerchantIdFromUrl(url: String?): String? = url?.let { href ->
        val patterns = listOf(
                """(sub=([\d]*))$""",
                """(\/ystore\/([\w]*))$""",
                """(\/store\/([\w]*))$"""
        )
        var name: String? = null

        for (pattern in patterns) {
            val result = """$pattern""".toRegex().find(href)
            val maybeName = result?.groupValues?.getOrNull(2)
            if (maybeName != null) {
                name = maybeName
                break
            }
        }

        return name
    }

    @JvmStatic
    fun getMultiplePriceWithCommas(strInput: String): String {
        if (strInput.isEmpty()) return ""

        return try {
            var strFormatted = strInput

            // Every character other than $ and digits becomes a space, so each $-token holds only
            // integer digits, and "$1234.50" gives the token "$1234".
            val strFormatPattern = "[^$0-9]"
            val strTarget = strInput.replace(strFormatPattern.toRegex(), " ")

            val arrayResult = strTarget.trim().split(" ")

            for (element in arrayResult) {
                if (element.isNotEmpty() && element.startsWith("$")) {
                    val strTemp = element.substring(1)

                    // The lookahead stops "$12" from rewriting the start of "$123", and for
                    // "$1234.50" the match ends before the dot, giving "$1,234.50".
                    strFormatted = strFormatted.replace(Regex(Regex.escape(element) + "(?![0-9])")) { formatPriceString(strTemp) }
                }
            }

            strFormatted
        } catch (e: RuntimeException) {
            val msg = "error while call getMultiplePriceWithCommas() : " + e.message
            strInput
        }
    }

    /**
     * The pattern uses DecimalFormat's default HALF_EVEN rounding, so 1234.5 gives "1,234".
     */
    @JvmStatic
    fun getNumberStringWithComma(number: Double): String = DecimalFormat("#,###").format(number)

    @JvmStatic
    fun getPrice(price: Double): String {
        // Zero and negative prices yield an empty string. A price of 1500.0 becomes "1500.0" and
        // then "$1,500".
        if (price <= 0) return ""

        val strPrice = try {
            price.toString()
        } catch (e: ArrayIndexOutOfBoundsException) {
            val msg = "$price fail to covert double to String format. [Exception]:$e"
            return ""
        }
        return formatPriceString(strPrice)
    }

    @JvmStatic
    fun getStringWithComma(list: List<*>?): String = list?.joinToString(",") ?: ""

    @JvmStatic
    fun urlDecode(encodedString: String?): String = try {
        URLDecoder.decode(encodedString ?: "", "UTF-8")
    } catch (e: UnsupportedEncodingException) {
        val msg = "urlDecode error : " + e.message
        ""
    }

    @JvmStatic
    fun urlEncode(planText: String?): String = try {
        URLEncoder.encode(planText ?: "", "UTF-8")
    } catch (e: UnsupportedEncodingException) {
        val msg = "urlEncode error : " + e.message
        ""
    }

    @JvmStatic
    fun decodeHtmlText(str: String?): String? = str?.let { input ->
        if (input.isEmpty()) {
            return input
        }
        Html.fromHtml(str)?.toString() ?: input
    }

    /**
     * Kotlin == is null-safe here: two nulls are equal, but a null and a string are not.
     */
    @JvmStatic
    fun equals(str1: String?, str2: String?): Boolean {
        return str1 == str2
    }

    // function of format price with comma (e.g. $10,000 from 10000)
    private fun formatPriceString(strTemp: String): String {
        // "12.0" drops the .0 and is formatted as a whole number, "12.5" takes the decimal path,
        // and digits-only text just gets grouping commas.
        return if (strTemp.endsWith(".0")) {
            "$" + getNumberStringWithComma(strTemp.substring(0, strTemp.length - 2).toDouble())
        } else if (strTemp.contains(".")) {
            "$" + formatPriceDecimal(strTemp.toDouble())
        } else {
            "$" + getNumberStringWithComma(strTemp.toDouble())
        }
    }

    /**
     * function of count the number of digits after decimal point
     */
    private fun countDecimalPlaces(d: Double): Int {
        val strDouble = abs(d).toString()
        return if (strDouble.contains(".")) {
            // Counts the characters after the point in Double.toString, so 12.345 gives 3.
            strDouble.length - strDouble.indexOf('.') - 1
        } else {
            0
        }
    }

    /**
     * function of format price with decimal
     */
    private fun formatPriceDecimal(d: Double): String {
        val format = DecimalFormat("#,###.##")
        // Beyond two places the value is rounded up instead of half-even, so 12.341 formats as
        // 12.35, while 12.5 stays 12.5.
        if (countDecimalPlaces(d) > 2) {
            format.roundingMode = RoundingMode.UP
        }
        return format.format(d)
    }
}
