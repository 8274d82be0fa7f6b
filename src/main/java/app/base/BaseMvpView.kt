package app.base

import android.content.Context

/** What every presenter may ask of any screen; BaseActivity does it for all of them. */
interface BaseMvpView {
    fun showLoading()
    fun hideLoading()
    fun showProgress() = showLoading()
    fun hideProgress() = hideLoading()
    fun hideDialogLoading() = hideLoading()
    fun showToast(message: String?)
    fun showMessage(message: String?)
    fun showMessage(resId: Int) = showMessage(getViewContext().getString(resId))
    fun showError(message: String?)
    fun getViewContext(): Context

    /** Shows the message with a Retry action that runs [onRetry]. */
    fun showRetry(message: String?, onRetry: () -> Unit)
}
