package client.android.app.ui.screens.live.session

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.base.BaseActivity
import app.liveclass.coursedetail.CourseDetailFragment
import app.ui.common.toVisibility
import client.android.app.ui.screens.live.session.viewmodel.LiveSessionViewModel
import co.classplus.app.R

/**
 * A live session screen: hosts the course card (CourseDetailFragment) of the session in the intent
 * (EXTRA_SESSION_ID; MainActivity opens session 1), opens the course's details when the card's
 * image is tapped and hides the card when the fragment asks.
 */
class LiveSessionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_session)
        setTitle(R.string.live_session)
        val viewModel = ViewModelProvider(this)[LiveSessionViewModel::class.java]
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_course_detail, CourseDetailFragment.newInstance()).commit()
            viewModel.loadCourseDetails(intent.getIntExtra(EXTRA_SESSION_ID, 1))
        }
        viewModel.getCourseDetailsClick().observe(this) { course ->
            course?.details?.let {
                AlertDialog.Builder(this).setTitle(it.name).setMessage(it.description)
                    .setPositiveButton(android.R.string.ok, null).show()
            }
        }
        viewModel.getCourseDetailVisibility().observe(this) {
            findViewById<View>(R.id.fl_course_detail).visibility = it.toVisibility()
        }
        viewModel.getError().observe(this) { showError(it) }
    }

    companion object {
        const val EXTRA_SESSION_ID = "EXTRA_SESSION_ID"
    }
}
