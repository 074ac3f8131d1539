/*
 * Helpers for auction text: Jackson JSON conversion, price and count formatting, ID and nickname
 * masking, HTML detection and decoding, and clipboard copy. The Int and String formatters convert
 * to Double and delegate to the Double versions, so negative or unparsable input yields null all
 * the way through. The JSON helpers build a new ObjectMapper on each call and turn any exception
 * into null.
 */
@file:JvmName("StringUtils")

package com.yahoo.mobile.client.android.libs.auction.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.core.text.HtmlCompat

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

import java.text.DecimalFormat
import java.util.regex.Pattern

import kotlin.math.min

/**
 * Any exception from parsing is swallowed and reported as null.
 */
fun <T> String?.fromJson(tClass: Class<T>): T? {
    return try {
        ObjectMapper().readValue(this, tClass)
    } catch (e: Exception) {
        null
    }
}

fun <T> String?.fromJson(typeReference: TypeReference<T>): T? {
    return try {
        ObjectMapper().readValue(this, typeReference)
    } catch (e: Exception) {
        null
    }
}

/**
 * nodePath is a JSON Pointer such as "/data/item"; only that subtree is converted to tClass, and a
 * path that resolves to nothing returns null.
 */
fun <T> String?.fromJson(nodePath: String, tClass: Class<T>): T? {
    return try {
        val objectMapper = ObjectMapper()
        val tree = objectMapper.readTree(this)
        val node = tree?.at(nodePath)
        if (node?.isMissingNode == true) {
            null
        } else {
            node?.let {
                objectMapper.treeToValue(it, tClass)
            }
        }
    } catch (e: Exception) {
        // Unlike the other JSON helpers, this one also prints the failure before returning null.
        e.printStackTrace()
        null
    }
}

fun Any?.toJson(): String? {
    return try {
        ObjectMapper().writeValueAsString(this)
    } catch (e: Exception) {
        null
    }
}

/**
 * Splits the text into chunks of period characters joined by insertText, e.g. "12345" with "-" and
 * 2 gives "12-34-5"; a non-positive period returns the text unchanged and empty text returns null.
 */
fun String?.insertPeriodically(insertText: String, period: Int): String? {
    if (period <= 0) {
        return this
    }
    return this?.takeIf { it.isNotEmpty() }?.let { nonNullText ->
        val resultTextLength = insertText.length * (nonNullText.length / period) + nonNullText.length + 1
        (0 until nonNullText.length step period)
                .fold(StringBuilder(resultTextLength)) { builder, currIndex ->
                    builder.append(if (currIndex == 0) "" else insertText)
                    builder.append(
                        nonNullText.substring(currIndex, min(currIndex + period, nonNullText.length))
                    )
                }.toString()
    }
}

fun String?.removeLineSeparator(): String? {
    return this?.replace(System.lineSeparator(), "")
}

fun maskEcid(ecid: String?): String? {
    if (ecid == null || ecid.isEmpty()) {
        return ecid
    }
    // Keeps the last four characters behind a fixed prefix, e.g. "Y1234567890" becomes "Y***7890".
    val lastEcidDigit = ecid.substring(ecid.length - 4)
    return "Y***$lastEcidDigit"
}

fun isValidEcid(ecid: String?): Boolean {
    return ecid?.takeIf { it.isNotEmpty() }?.let {
        // Whole-string match: an uppercase Y followed by exactly ten digits.
        val ECID_PATTERN = "^Y\\d{10}\$"
        Pattern.compile(ECID_PATTERN).matcher(it).matches()
    } ?: false
}

fun Int?.getNumberStringWithComma(): String? {
    return this?.toDouble().getNumberStringWithComma()
}

/**
 * Negative values give null; otherwise uses default-locale grouping with up to two decimals, e.g.
 * 1234567.891 gives "1,234,567.89".
 */
fun Double?.getNumberStringWithComma(): String? {
    return this?.takeIf { it >= 0 }?.run {
        try {
            DecimalFormat("#,###.##").format(this)
        } catch (e: Exception) {
            null
        }
    }
}

/**
 * Adds a dollar sign to the comma form, e.g. 1500.5 gives "$1,500.5".
 */
fun Double?.getPrice(): String? {
    return this?.let { it.getNumberStringWithComma() }?.takeIf { it.isNotEmpty() }
        ?.let { "$$it" }
}

fun String?.getNumberStringWithComma(): String? {
    return this?.toDoubleOrNull()?.let { it.getNumberStringWithComma() }
}

fun Int?.getPrice(): String? {
    return this?.toDouble()?.let { it.getPrice() }
}

fun String?.getPrice(): String? {
    return this?.toDoubleOrNull()?.let { it.getPrice() }
}

/**
 * 0–999 as is, 1000–9999 with one decimal (1234 gives "1.2K"), 10000–99000 as whole thousands
 * (15500 gives "15K"), anything above "99K+".
 */
fun Int?.getThousandCountString(): String? {
    return this?.takeIf { it >= 0 }?.let { nonNullValue ->
        when(nonNullValue) {
            in 0..999 -> nonNullValue.toString()
            in 1000..9999 -> DecimalFormat("#.#").format(nonNullValue / 1000.toFloat()) + "K"
            in 10000..99000 -> "${nonNullValue / 1000}K"
            else -> "99K+"
        }
    }
}

fun String?.getThousandCountString(): String? {
    return this?.toIntOrNull()?.let { it.getThousandCountString() }
}

/**
 * Strips commas and dollar signs, so "$1,500.5" becomes "1500.5".
 */
fun String?.getOriginalPrice(): String? {
    return this?.replace(",".toRegex(), "")?.replace("\\$".toRegex(), "")
}

/**
 * Line breaks are removed first because "." does not match them; any <...> tag then counts as
 * HTML.
 */
fun String?.isHtml(): Boolean {
    return this
        ?.replace("\r", "")
        ?.replace("\n", "")
        ?.matches(".*<[^>]+>.*".toRegex()) ?: false
}

fun String?.decodeHtmlText(): String {
    return this?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() } ?: ""
}

fun String?.removeLeadingZeros(): String? {
    // The lookahead keeps one zero when all characters are zero: "007" gives "7", "000" gives "0".
    return this?.replaceFirst("^0+(?!$)".toRegex(), "")
}

// Escapes backslashes and single quotes so the text can be placed inside a YQL string literal
fun toYqlAcceptableString(origin: String?): String? {
    // Escaped slashes are unescaped first so their backslash is not doubled by the next step.
    return origin?.replace("\\/", "/")?.replace("\\", "\\\\")?.replace("'", "\\'")
}

/**
 * True only when a clipboard service exists, the text is non-empty, and a primary clip is present
 * after setting; tag is the clip label.
 */
fun String?.copyToClipBoard(context: Context?, tag: String?): Boolean {
    var result: Boolean? = null

    val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    clipboard?.let { clipBoard ->
        this?.takeIf { it.isNotEmpty() }?.let {
            clipBoard.setPrimaryClip(ClipData.newPlainText(tag, it))
            result = clipBoard.hasPrimaryClip()
        }
    }

    return result ?: false
}

fun maskNickname(nickname: String?): String? {
    return when {
        nickname.isNullOrEmpty() -> nickname
        // "a" becomes "a***"; longer names keep first and last, e.g. "alice" becomes "a***e".
        nickname.length == 1 -> "$nickname***"
        else -> "${nickname.first()}***${nickname.last()}"
    }
}
