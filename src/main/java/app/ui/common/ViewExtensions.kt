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

fun Int.isEqual(other: Int): Boolean = this == other
