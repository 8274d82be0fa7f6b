/*
 * Checks BasePresenter.handleError against a real activity in two cases. A retryable failure with
 * a bundle and tag shows a dialog whose positive button reaches onRetry with that same bundle and
 * tag. A client error from the server shows the server's message as a toast, with no dialog and no
 * retry.
 */
package app

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.base.BaseActivity
import app.base.BaseMvpView
import app.home.MainActivity
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class BasePresenterTest {
    /**
     * Attaches itself to the given activity at construction and records the arguments of the
     * latest onRetry call, so a test can see whether Retry reached it.
     */
    private class Probe(activity: BaseActivity) : BasePresenter<BaseMvpView>(
        ClassplusApplication.instance.component.dataManager, ClassplusApplication.instance.component.schedulerProvider,
        ClassplusApplication.instance.component.compositeDisposable()
    ) {
        init { onAttach(activity) }
        var retried: Pair<Bundle?, String?>? = null
        override fun onRetry(bundle: Bundle?, tag: String?) { retried = bundle to tag }
    }

    private fun failedCall(): RetrofitException {
        TestApp.signIn()
        val api = ClassplusApplication.instance.component.dataManager
        // Calls getMe with an unknown token against the running server and waits up to 5 s for its
        // single error, which is then wrapped.
        return RetrofitException.from(api.getMe("no-such-token").test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS).errors().single())
    }

    @Test
    fun failedCallWithBundleOffersRetryThatReachesOnRetry() {
        // An IOException maps to code 0 and retryable, so with a bundle and tag present,
        // handleError takes the Retry path.
        val error = RetrofitException.from(java.io.IOException("connection reset"))
        val probe = Probe(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        val bundle = Bundle().apply { putInt("id", 7) }
        probe.handleError(error, bundle, "TAG")
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Pumps the main looper until onRetry has been recorded, failing after 10 s.
        TestApp.awaitUntil { probe.retried != null }
        assertSame(bundle, probe.retried!!.first)
        assertEquals("TAG", probe.retried!!.second)
    }

    @Test
    fun clientErrorShowsServerMessageWithoutRetry() {
        val error = failedCall()
        // 401 is below 500 and is neither 408 nor 429, so it is marked not retryable, and
        // handleError shows a plain error even though a bundle and tag are given.
        assertEquals(401, error.code)
        val probe = Probe(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        probe.handleError(error, Bundle(), "TAG")
        assertEquals("sign in first", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestDialog())
        assertNull(probe.retried)
    }
}
