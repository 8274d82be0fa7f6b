/*
 * Gives every screen one shared set of feedback tools: a spinner added to the window content on
 * first use and afterwards only shown or hidden, toasts for messages and errors, and a dialog that
 * offers Retry. Presenters reach these through BaseMvpView, and fragments forward to them through
 * their activity.
 */
package app.base

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.di.AppComponent
import co.classplus.app.ClassplusApplication
import co.classplus.app.R

/** Loading, messages, errors and the Retry offer for every screen. */
open class BaseActivity : AppCompatActivity(), BaseMvpView {
    /**
     * Created on the first showLoading and then kept, so repeated calls reuse one spinner.
     */
    private var progressBar: ProgressBar? = null

    val component: AppComponent get() = (application as ClassplusApplication).component

    override fun showLoading() {
        val content = findViewById<ViewGroup>(android.R.id.content)
        if (progressBar == null) {
            progressBar = ProgressBar(this).also {
                content.addView(it, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
        }
        progressBar?.visibility = android.view.View.VISIBLE
    }

    override fun hideLoading() {
        progressBar?.visibility = android.view.View.GONE
    }

    /**
     * True only while a spinner exists and is shown, so it is false before the first showLoading.
     */
    fun isLoading() = progressBar?.visibility == android.view.View.VISIBLE

    override fun showToast(message: String?) {
        // Null or empty text shows nothing.
        if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showMessage(message: String?) = showToast(message)

    /**
     * A null message falls back to the generic something_went_wrong text.
     */
    override fun showError(message: String?) = showToast(message ?: getString(R.string.something_went_wrong))

    override fun getViewContext(): Context = this

    override fun showRetry(message: String?, onRetry: () -> Unit) {
        AlertDialog.Builder(this)
            .setMessage(message ?: getString(R.string.something_went_wrong))
            .setPositiveButton(R.string.retry) { _, _ -> onRetry() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
