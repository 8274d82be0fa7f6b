package app.ui.freeresources.testfolder.daterange

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.utils.DateFormatter
import co.classplus.app.R

/** Tells a member when a test that has not started yet opens and closes. */
class TestDateRangeDialog() : DialogFragment() {

    constructor(start: Long?, end: Long?) : this() {
        arguments = Bundle().apply {
            start?.let { putLong(PARAM_START, it) }
            end?.let { putLong(PARAM_END, it) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        fun time(key: String) = arguments?.takeIf { it.containsKey(key) }?.getLong(key)
            ?.let { DateFormatter.formatDate(it) } ?: getString(R.string.anytime)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.tf_test_not_started_yet)
            .setMessage(getString(R.string.tf_test_starts_ends, time(PARAM_START), time(PARAM_END)))
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        private const val PARAM_START = "PARAM_START"
        private const val PARAM_END = "PARAM_END"
    }
}
