/*
 * Holds shared helpers: string-to-number parsing that falls back to a default on empty or
 * unparseable input, and epoch-string to Date conversion. It also wraps AppLog for logging, draws
 * centered text on a Canvas, and places one ConstraintLayout sibling directly under another. The
 * double and long parsers log their failures, while the float and int parsers drop them silently.
 */
@file:JvmName("CommonKt")

package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Going through toString keeps the short decimal form, so 0.1f becomes 0.1 rather than the widened
 * 0.10000000149011612.
 */
fun Float.toPreciseDouble() = this.toString().toDouble()

fun String?.parseDoubleOr(or: Double) = if (TextUtils.isEmpty(this)) or else try {
    this?.toDouble() ?: or
} catch (error: Exception) {
    error.logException()
    or
}

/**
 * A size larger than the string's length makes the start index negative, so size must not exceed
 * the length.
 */
fun String?.dropLast(size: Int) = this?.removeRange(this.length - size, this.length)

fun String?.parseLongOr(or: Long) = if (TextUtils.isEmpty(this)) or else try {
    this?.toLong() ?: or
} catch (error: Exception) {
    error.logException()
    or
}

fun String?.parseFloatOr(or: Float) = if (TextUtils.isEmpty(this)) or else try {
    this?.toFloat() ?: or
} catch (error: Exception) {
    or
}


fun String?.parseIntOr(or: Int) = if (TextUtils.isEmpty(this)) or else try {
    this?.toInt() ?: or
} catch (error: Exception) {
    or
}


fun String?.toMillis(): Long {
    // The length picks the unit: 10 characters means seconds and 13 means milliseconds. For
    // example, "1234567890" becomes 1234567890000. Any other length, null, or unparseable digits
    // give 0.
    return when (this?.length ?: 0) {
        10 -> parseLongOr(0L) * 1000
        13 -> parseLongOr(0L)
        else -> 0
    }
}

fun String?.parseDate(pattern: String): Date? {
    val time = this.toMillis()
    if (time == 0L) {
        return null
    }
    // Formatting and then reparsing with the pattern drops every field the pattern does not show.
    // With "yyyy-MM-dd", the result is midnight of that day in the default time zone.
    val format = SimpleDateFormat(pattern, Locale.CHINA)
    return try {
        format.parse(format.format(Date(time)))
    } catch (error: Exception) {
        error.logException()
        null
    }
}

fun String.logWithTag(msg: String?) {
    AppLog.logError(this, msg ?: "null")
}

fun Throwable?.logException() {
    this?.let { AppLog.logThrowable(it) }
}

fun drawCenteredText(
    canvas: Canvas?,
    textPaint: Paint, textBounds: Rect,
    text: String, width: Int, height: Int
) {
    val fmi = textPaint.fontMetricsInt
    textPaint.getTextBounds(text, 0, text.length, textBounds)
    val centerX = (width - textBounds.width()) / 2.0f
    // The baseline is placed so the font's top-to-bottom box is vertically centered; fmi.top is
    // negative, so subtracting it moves down. For example, height 100, top -40 and bottom 10 give
    // (100-10-40)/2+40 = 65.
    val centerY = (height - fmi.bottom + fmi.top) / 2.0f - fmi.top
    canvas?.drawText(text, centerX, centerY, textPaint)
}

fun View.attachBelow(viewIndicator: View) {
    attachBelowId(viewIndicator.id)
}

fun View.attachBelowId(id: Int) {
    // The parent must be a ConstraintLayout, or this cast throws.
    val constraintView = parent as ConstraintLayout
    val constraintEditor = ConstraintEditor()
    constraintEditor.clone(constraintView)
    // constrain the view with the given id to the sides of this view
    constraintEditor.connect(id, 1, this.id, 1)
    constraintEditor.connect(id, 2, this.id, 2)
    constraintEditor.connect(id, 3, this.id, 4)
    constraintEditor.applyTo(constraintView)
}
