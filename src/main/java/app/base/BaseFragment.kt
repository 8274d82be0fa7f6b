package app.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.di.AppComponent
import co.classplus.app.ClassplusApplication

/** A screen part inside a BaseActivity: loading and messages go to the activity. */
open class BaseFragment : Fragment() {
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private var loaded = false

    fun component(): AppComponent = (requireActivity().application as ClassplusApplication).component

    fun getActivityComponent(): AppComponent = component()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady(view)
        setupUi(view)
    }

    /** Called once the view exists; sets up what the screen observes. */
    open fun onViewReady(view: View) {}

    /** Called after onViewReady; fills the views. */
    open fun setupUi(view: View?) {}

    open fun isNotRefreshing(): Boolean = true

    open fun getSearchQuery(): String = ""

    open fun loadNextPage() {}

    fun isLoaded() = loaded

    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    fun getFragmentContext(): Context = requireContext()

    open fun showLoading() {
        (activity as? BaseMvpView)?.showLoading()
    }

    open fun hideLoading() {
        (activity as? BaseMvpView)?.hideLoading()
    }

    fun showToast(message: String?) {
        (activity as? BaseMvpView)?.showToast(message)
    }

    fun showError(message: String?) {
        (activity as? BaseMvpView)?.showError(message)
    }

    /** The first load happens when the fragment first shows; loadNextPage marks it loaded. */
    override fun onResume() {
        super.onResume()
        if (!loaded) loadNextPage()
    }
}
