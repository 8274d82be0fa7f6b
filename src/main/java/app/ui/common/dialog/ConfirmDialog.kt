/*
 * Builds an AlertDialog from its fields on each show call and routes button taps to the listener,
 * tagged with which.
 */
package app.ui.common.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Asks the user to confirm an action; [which] comes back to the listener to tell the dialogs apart. */
class ConfirmDialog(
    private val context: Context,
    private val which: Int,
    private val iconRes: Int,
    private val title: String,
    private val message: String,
    private val positiveText: String,
    private val listener: ConfirmDialogListener,
    private val showNegative: Boolean,
    private val negativeText: String,
    private val cancelable: Boolean,
    private val hideIcon: Boolean = false,
    /** a note shown under the message */
    private val info: String? = null
) {
    /**
     * onCancel comes only from the negative button; dismissing a cancelable dialog with back or an
     * outside tap calls neither.
     */
    interface ConfirmDialogListener {
        fun onConfirm(which: Int)
        fun onCancel(which: Int)
    }

    fun show(): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(listOf(message, info.orEmpty()).filter { it.isNotEmpty() }.joinToString("\n\n"))
            .setCancelable(cancelable)
            .setPositiveButton(positiveText) { _, _ -> listener.onConfirm(which) }
        if (!hideIcon) builder.setIcon(iconRes)
        if (showNegative) builder.setNegativeButton(negativeText) { _, _ -> listener.onCancel(which) }
        return builder.show()
    }
}
