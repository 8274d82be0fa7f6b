package co.classplus.app.ui.common.freeresources

import android.app.Activity
import app.base.BaseActivity
import co.classplus.app.data.network.retrofit.RetrofitException
import io.reactivex.Observable

/** Sends [call]; on success the screen closes with RESULT_OK, on failure it shows why and stays. */
fun BaseActivity.saveAndFinish(call: Observable<*>) {
    showLoading()
    call.subscribeOn(component.schedulerProvider.io()).observeOn(component.schedulerProvider.ui())
        .subscribe({
            hideLoading()
            setResult(Activity.RESULT_OK)
            finish()
        }, {
            hideLoading()
            showError(RetrofitException.from(it).errorMessage)
        })
}
