/*
 * Shows a test's name and two fields for its opening and closing times. In edit mode the fields
 * start with the test's present times, but only on a first create, so text restored after a
 * configuration change is kept. Save parses each non-empty field in the device's default time zone
 * and sends the epoch milliseconds through saveAndFinish.
 */
package co.classplus.app.ui.common.freeresources.freetest.addtests

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import app.base.BaseActivity
import co.classplus.app.R
import co.classplus.app.data.model.freeresources.TestFolderListItem
import co.classplus.app.ui.common.freeresources.saveAndFinish
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Sets when the test param_test_folder_list_item opens and closes; param_test_edit_type fills in its present times. */
class ImportTestTimelineActivity : BaseActivity() {
    /**
     * Lenient parsing is off, so an out-of-range month, hour or minute fails to parse instead of
     * rolling over into the next unit.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).apply { isLenient = false }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import_test_timeline)
        val item = intent.getSerializableExtra("param_test_folder_list_item") as TestFolderListItem
        val start = findViewById<EditText>(R.id.et_start_time)
        val end = findViewById<EditText>(R.id.et_end_time)
        findViewById<TextView>(R.id.tv_timeline_test_name).text = item.name
        if (savedInstanceState == null && intent.getBooleanExtra("param_test_edit_type", false)) {
            // A stored time of zero or less counts as unset and leaves the field empty.
            item.epochStartTime?.takeIf { it > 0 }?.let { start.setText(format.format(Date(it))) }
            item.epochEndTime?.takeIf { it > 0 }?.let { end.setText(format.format(Date(it))) }
        }
        findViewById<android.view.View>(R.id.btn_save_timeline).setOnClickListener {
            // an empty field leaves that bound open
            val body = JsonObject()
            for ((key, field) in listOf("epochStartTime" to start, "epochEndTime" to end)) {
                val text = field.text.toString().trim()
                if (text.isEmpty()) continue
                // A parse failure (an exception or a null result) ends the whole save with a toast
                // showing the expected pattern. Nothing is sent while either non-empty field is
                // malformed, even if the other field parsed.
                val time = runCatching { format.parse(text)!!.time }.getOrNull()
                    ?: return@setOnClickListener showToast(getString(R.string.tf_enter_time_as, format.toPattern()))
                body.addProperty(key, time)
            }
            val dataManager = component.dataManager
            saveAndFinish(dataManager.updateFreeTestTimeline(dataManager.accessToken, item.id, body))
        }
    }
}
