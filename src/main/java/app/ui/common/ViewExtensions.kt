package app.ui.common

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/** VISIBLE for true, GONE for false */
fun Boolean.toVisibility(): Int = if (this) View.VISIBLE else View.GONE

fun Boolean?.orFalse(): Boolean = this ?: false

fun Any?.isNull(): Boolean = this == null

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

fun String?.hasText(): Boolean = !isNullOrBlank()

/** A server flag that is set (not null, not 0). */
fun Int?.isFilled(): Boolean = this != null && this != 0

/** An id that is set (above 0). */
fun Int?.isValidId(): Boolean = this != null && this > 0
fun Int.isEqual(other: Int): Boolean = this == other
/** The same for a value that may be missing: VISIBLE only for true */
fun Boolean?.toVisibility(): Int = (this == true).toVisibility()

/** true for the server's "no bound" mark on a time (-1), as -1 attempts means unlimited */
fun Long?.isLong(): Boolean = this == -1L
