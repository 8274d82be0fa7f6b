package co.classplus.app.ui.base;

import android.os.Bundle;

import app.base.BaseMvpView;
import app.base.MvpPresenter;
import app.data.DataManager;
import app.utils.rx.SchedulerProvider;
import co.classplus.app.data.network.retrofit.RetrofitException;
import io.reactivex.disposables.CompositeDisposable;
import kotlin.Unit;

/** Holds the view while attached, the data layer, schedulers and subscriptions of one presenter. */
public class BasePresenter<V extends BaseMvpView> implements MvpPresenter<V> {
    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    private final CompositeDisposable compositeDisposable;
    protected V mView;

    public BasePresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                         CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onAttach(V mvpView) {
        mView = mvpView;
    }

    @Override
    public void onDetach() {
        compositeDisposable.clear();
        mView = null;
    }

    /** Java, not an interface member, so that Kotlin callers may write isViewAttached() or isViewAttached. */
    public boolean isViewAttached() {
        return mView != null;
    }

    public V getView() {
        return mView;
    }

    public V getMvpView() {
        return mView;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public boolean isStudentLoggedIn() {
        return dataManager.getUserType() == DataManager.USER_TYPE_STUDENT;
    }

    public boolean isTutorLoggedIn() {
        return dataManager.getUserType() == DataManager.USER_TYPE_TUTOR;
    }

    /**
     * Shows the failure. Where the call can be repeated (its arguments and tag are given and the
     * failure is retryable) the view offers Retry, which reaches {@link #onRetry}.
     */
    public void handleError(RetrofitException error, Bundle bundle, String tag) {
        if (!isViewAttached()) return;
        String message = error == null || error.getErrorMessage() == null
                ? mView.getViewContext().getString(co.classplus.app.R.string.something_went_wrong)
                : error.getErrorMessage();
        if (canRetry(error, bundle, tag)) {
            mView.showRetry(message, () -> {
                onRetry(bundle, tag);
                return Unit.INSTANCE;
            });
        } else {
            mView.showError(message);
        }
    }

    /** Like handleError, but shows nothing: the failed call is only kept for a retry. */
    public void handleSilentError(RetrofitException error, Bundle bundle, String tag) {
        if (canRetry(error, bundle, tag)) {
            lastFailedBundle = bundle;
            lastFailedTag = tag;
        }
    }

    private Bundle lastFailedBundle;
    private String lastFailedTag;

    /** Repeats the call that failed silently, if any. */
    public void retrySilentFailure() {
        if (lastFailedTag == null) return;
        Bundle bundle = lastFailedBundle;
        String tag = lastFailedTag;
        lastFailedBundle = null;
        lastFailedTag = null;
        onRetry(bundle, tag);
    }

    private static boolean canRetry(RetrofitException error, Bundle bundle, String tag) {
        return bundle != null && tag != null && (error == null || error.isRetryable());
    }

    @Override
    public void onRetry(Bundle bundle, String tag) {
    }

    /** handleError without a retry tag: shows the failure, offers no Retry. */
    public void handleError(RetrofitException error, Bundle bundle) {
        handleError(error, bundle, null);
    }

    /** The source setting in preferences. */
    public boolean isSourceEnabled() {
        return dataManager.isSourceEnabled();
    }
}
