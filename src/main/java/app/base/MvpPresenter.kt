package app.base

import android.os.Bundle

interface MvpPresenter<V> {
    fun onAttach(mvpView: V)
    fun onDetach()
    /** Repeats the call that failed under [tag], with the arguments saved in [bundle]. */
    fun onRetry(bundle: Bundle?, tag: String?)
}
