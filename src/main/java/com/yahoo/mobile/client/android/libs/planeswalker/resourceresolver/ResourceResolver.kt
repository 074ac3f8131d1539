/*
 * Resolves resource ids and raw numbers into colors, drawables, dimensions, strings and toasts
 * through the application context held by ContextRegistry. The private applicationContext and
 * resources getters are read again on every call and shared by every function here, so the
 * registry must hold a context before any of them runs. Each plain function below only forwards to
 * the extension of the same name. Its @JvmName gives it a distinct JVM method name, since both
 * would otherwise compile to the same static signature in this file's class.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry

/**
 * Fetched on each access rather than stored, so a context set later in ContextRegistry is always
 * the one used.
 */
private val applicationContext: Context
    get() = ContextRegistry.getApplicationContext()

private val resources: Resources
    get() = applicationContext.resources

fun Int.color(): Int = ContextCompat.getColor(applicationContext, this)

/**
 * Scales by the display density, e.g. 16.dp() on a density of 2.0 gives 32f.
 */
fun Int.dp(): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), resources.displayMetrics)


/**
 * toInt truncates toward zero, so 1.5f becomes 1 rather than rounding up to 2.
 */
fun Int.dpInt(): Int = dp().toInt()


/**
 * AppCompatResources returns null for a missing drawable; that case is turned into an
 * IllegalStateException so callers get a non-null Drawable.
 */
fun Int.drawable(): Drawable = AppCompatResources.getDrawable(applicationContext, this)
        ?: throw IllegalStateException("drawable not found")

fun Int.intArray(): IntArray = resources.getIntArray(this)

fun Int.integer(): Int = resources.getInteger(this)

fun Int.pixelOffset() = resources.getDimensionPixelOffset(this)

fun Int.pixelSize() = resources.getDimensionPixelSize(this)

fun String.showToast() = Toast.makeText(applicationContext, this, Toast.LENGTH_SHORT).show()


/**
 * Like dp but also applies the user's font scale, e.g. 10.sp() at density 2.0 and font scale 1.5
 * gives 30f.
 */
fun Int.sp(): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, this.toFloat(), resources.displayMetrics)

fun Int.spInt(): Int = sp().toInt()


fun Int.string(vararg formatArgs: Any?): String = applicationContext.getString(this, *formatArgs)

fun Int.stringArray(): Array<String> = resources.getStringArray(this)

/**
 * Keeps the red, green and blue channels and replaces the alpha, e.g.
 * 0xFFFF0000.toInt().withAlpha(128) gives 0x80FF0000.
 */
fun Int.withAlpha(alpha: Int): Int =
        Color.argb(alpha, Color.red(this), Color.green(this), Color.blue(this))

/**
 * Formats the string resource with the arguments first, then shows it through the String overload
 * as a short toast.
 */
fun Int.showToast(vararg formatArgs: Any) =
        this.string(*formatArgs).showToast()

// Plain-function forms of the extensions above, as callers also write them (e.g. string(R.string.x)).

@JvmName("colorOf")
fun color(resId: Int): Int = resId.color()

@JvmName("dpOf")
fun dp(value: Int): Float = value.dp()

@JvmName("dpIntOf")
fun dpInt(value: Int): Int = value.dpInt()

@JvmName("drawableOf")
fun drawable(resId: Int): Drawable = resId.drawable()

@JvmName("intArrayOf")
fun intArray(resId: Int): IntArray = resId.intArray()

@JvmName("integerOf")
fun integer(resId: Int): Int = resId.integer()

@JvmName("pixelOffsetOf")
fun pixelOffset(resId: Int): Int = resId.pixelOffset()

@JvmName("pixelSizeOf")
fun pixelSize(resId: Int): Int = resId.pixelSize()

@JvmName("spOf")
fun sp(value: Int): Float = value.sp()

@JvmName("stringOf")
fun string(resId: Int, vararg formatArgs: Any?): String = resId.string(*formatArgs)

@JvmName("stringArrayOf")
fun stringArray(resId: Int): Array<String> = resId.stringArray()

@JvmName("withAlphaOf")
fun withAlpha(color: Int, alpha: Int): Int = color.withAlpha(alpha)
