package app.videostore.content

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import app.base.BaseActivity
import app.videostore.content.presenter.ContentFragment
import app.videostore.content.presenter.ContentHost
import co.classplus.app.R
import co.classplus.app.data.model.videostore.content.ContentBaseModel

/**
 * Hosts a course's or folder's content list (PARAM_COURSE_ID, PARAM_FOLDER_ID; without a course the
 * server's first course for the user) and answers its ContentHost requests.
 */
class ContentActivity : BaseActivity(), ContentHost {
    lateinit var fragment: ContentFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(intent.getStringExtra(PARAM_NAME) ?: getString(R.string.course_content))
        setContentView(FrameLayout(this).apply { id = R.id.content_container })
        fragment = ContentFragment.newInstance(intent.getIntExtra(PARAM_FOLDER_ID, -1))
        supportFragmentManager.beginTransaction().replace(R.id.content_container, fragment).commitNow()
    }

    override fun canDownload(): Boolean =
        (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    /** The opener may turn downloads off for the course (PARAM_DOWNLOAD_ALLOWED). */
    override fun isDownloadAllowed(): Boolean = intent.getBooleanExtra(PARAM_DOWNLOAD_ALLOWED, true)

    override fun openContent(position: Int, contentBaseModel: ContentBaseModel, parentId: Long, courseId: String?) =
        showToast(getString(R.string.opening, contentBaseModel.name))

    override fun openCourseContent(id: Int, parentId: Long, type: Int, name: String?) {
        startActivity(Intent(this, ContentActivity::class.java)
            .putExtra(PARAM_COURSE_ID, (fragment.courseId ?: -1).toLong())
            .putExtra(PARAM_FOLDER_ID, id)
            .putExtra(PARAM_NAME, name))
    }

    override fun closeActivity() = finish()

    override fun hideProgress() = hideLoading()

    override fun getCurrentCourseId(): Long? =
        intent.getLongExtra(PARAM_COURSE_ID, -1L).takeIf { it != -1L }

    override fun showDialog(message: String, isOneButton: Boolean) = alert(null, message, isOneButton)

    override fun showWarning(message: String, isOneButton: Boolean) = alert(getString(R.string.warning), message, isOneButton)

    private fun alert(title: String?, message: String, isOneButton: Boolean) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null)
            .apply { if (!isOneButton) setNegativeButton(android.R.string.cancel, null) }.show()
    }

    /** App-private files need no storage permission. */
    override fun hasDownloadPermission(): Boolean = true

    override fun refreshList() = fragment.reload()

    companion object {
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_FOLDER_ID = "PARAM_FOLDER_ID"
        const val PARAM_NAME = "PARAM_NAME"
        const val PARAM_DOWNLOAD_ALLOWED = "PARAM_DOWNLOAD_ALLOWED"
    }
}
