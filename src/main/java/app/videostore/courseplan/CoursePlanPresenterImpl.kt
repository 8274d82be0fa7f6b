/*
 * Keeps the editable list of course plans for one screen and runs that screen's network calls,
 * reporting results to the attached CoursePlanView. addPlan, updatePlan, removePlan and setPlans
 * change the list in place. Each of them ends by recomputing every plan's deleteDisabled flag
 * through updateDeleteStatus. Each request shows loading, runs on the io scheduler, delivers on
 * the ui scheduler and is added to the shared CompositeDisposable. Results go to private companion
 * helpers that take the presenter as an argument. A loaded overview chains a category fetch, and a
 * course update that carries both ids chains saveInstallments.
 */
package app.videostore.courseplan

import android.os.Bundle

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.videostore.categories.GetCategoriesModel
import co.classplus.app.data.model.videostore.course.MultipleValidityModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter

import app.data.DataManager
import app.ui.utils.ValidationUtils
import app.utils.rx.SchedulerProvider

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import io.reactivex.disposables.CompositeDisposable

import java.net.HttpURLConnection
import javax.inject.Inject

/**
 * V is bound to CoursePlanView, so the mView inherited from BasePresenter offers the show methods
 * that the companion helpers call.
 */
class CoursePlanPresenterImpl<V : CoursePlanView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    CoursePlanPresenter<V> {

    /**
     * Backing list of plans. When the placeholder from addDefaultPlan (id -1, viewType 1) is
     * present, it sits last. It is dropped whenever the list grows past four entries, so a full
     * list holds only real plans.
     */
    private var plans = ArrayList<MultipleValidityModel>()

    /**
     * Starts with two preset plans followed by the placeholder. updateDeleteStatus is not called
     * here, so their deleteDisabled flags stay as the model constructs them.
     */
    init {
        plans.add(MultipleValidityModel("3 months \u2022\u00a0\u20b91", 1f, 0f, 3, 2, 0, 1f, 0, 0))
        plans.add(MultipleValidityModel("6 months \u2022\u00a0\u20b91", 1f, 0f, 6, 2, 1, 1f, 1, 0))
        addDefaultPlan()
    }

    /**
     * Returns the live list, placeholder included, so changes a caller makes to it change the
     * presenter's state.
     */
    override fun getAllPlans(): ArrayList<MultipleValidityModel> {
        return plans
    }

    /**
     * Builds a new list without the placeholder (viewType 1); for example, [A, B, placeholder]
     * gives [A, B].
     */
    override fun getVisiblePlans(): ArrayList<MultipleValidityModel> {
        return plans.filter {
            it.viewType != 1
        } as ArrayList<MultipleValidityModel>
    }

    /**
     * The old list is cleared, then the caller's list object itself is adopted rather than copied
     * and the placeholder is appended to it, so the caller's list changes too. If the list then
     * holds five or more entries, the placeholder is removed again. For example, four real plans
     * become [four plans, placeholder], which is trimmed back to the four plans.
     */
    override fun setPlans(plans: ArrayList<MultipleValidityModel>) {
        this.plans.clear()
        this.plans = plans
        addDefaultPlan()
        if (this.plans.size > 4) {
            if (this.plans.last().viewType == 1) {
                this.plans.removeLast()
            }
        }
        updateDeleteStatus()
    }

    /**
     * Sets the same factor on every entry, the placeholder included.
     */
    override fun setHandlingFactor(handlingFactor: Float) {
        plans.forEach {
            it.handlingFactor = handlingFactor
        }
    }

    /**
     * A promoted incoming plan first clears isPromoted on every plan, so afterwards it is the only
     * promoted one. The plan then replaces the entry with the same id, and that id must already be
     * in the list, since indexOfFirst returns -1 otherwise.
     */
    override fun updatePlan(currentCoursePlan: MultipleValidityModel) {
        if(ValidationUtils.isPromoted(currentCoursePlan.isPromoted)){
            plans.forEach {
                it.isPromoted = 0
            }
        }
        val index = plans.indexOfFirst {
            it.id == currentCoursePlan.id
        }
        plans[index] = currentCoursePlan
        this.updateDeleteStatus()
    }

    /**
     * Removal matches by equals. If fewer than four entries remain and none of them is the
     * placeholder, the placeholder is added back. For example, removing D from [A, B, C, D] gives
     * [A, B, C, placeholder].
     */
    override fun removePlan(plan: MultipleValidityModel) {
        plans.remove(plan)
        if (plans.size < 4 && (!plans.any {
                it.viewType == 1
            })) {
            addDefaultPlan()
        }
        this.updateDeleteStatus()
    }

    // Placeholder entry (id -1, view type 1) shown at the end of the list
    fun addDefaultPlan() {
        plans.add(
            MultipleValidityModel("", 0f, 0f, 0, 0, 0, 0f, -1, 1))
    }

    /**
     * The rule counts all entries, placeholder included. Under four entries, every real plan is
     * locked against deletion and the placeholder is left as it is; at four or more, every entry
     * is unlocked. A promoted plan is locked in both cases. For example, [A, B, placeholder] locks
     * A and B, while [A, B, C, placeholder] unlocks all four unless one of them is promoted.
     */
    override fun updateDeleteStatus() {
        plans.forEach { plan ->
            if (plans.size < 4) {
                if (plan.id != -1) {
                    plan.deleteDisabled = true
                }
            } else {
                plan.deleteDisabled = false
            }
            if(ValidationUtils.isPromoted(plan.isPromoted)){
                plan.deleteDisabled = true
            }
        }
    }

    /**
     * On success, loading is hidden, and the GST option list reaches the view only when the
     * response carries one. Failures go to onGstOptionsError.
     */
    override fun getGstOptions() {
        mView.showLoading()
        getCompositeDisposable().add(
            dataManager.getTaxGstOptions(dataManager.getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    {
                        if (!isViewAttached()) return@subscribe
                        mView.hideLoading()
                        it.data?.gstOptionValue?.let {
                            mView.showGstOptions(it)
                        }
                    },
                    {
                        onGstOptionsError(this, it)
                    }
                ))
    }

    /**
     * On success, onOverviewLoaded also starts fetchCategories(-1). On failure, onOverviewError
     * receives courseId so that a retry can repeat this call. ignoreCheck is passed to the data
     * manager unchanged.
     */
    override fun getCourseOverview(courseId: Int,ignoreCheck: Boolean) {
        mView.showLoading()
        getCompositeDisposable().add(
            dataManager.getCourseOverview(
                dataManager.getAccessToken(),
                courseId, ignoreCheck,

                )
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ onOverviewLoaded(this, it) }, { onOverviewError(this, courseId, it) })
        )
    }

    /**
     * courseId and activeInstallmentId are not part of the update request. They are only carried
     * to onUpdateCourseSuccess, which calls saveInstallments when both are non-null.
     */
    override fun updateCoursePlan(
        updateModel: JsonObject,
        courseId: Int?,
        activeInstallmentId: Int?
    ) {
        mView.showLoading()
        getCompositeDisposable().add(
            dataManager.updateCourse(dataManager.getAccessToken(), updateModel)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { onUpdateCourseSuccess(this, courseId, activeInstallmentId, it) },
                    { onUpdateCourseError(this, updateModel, it) }
                )
        )
    }

    /**
     * An id of -1 applies no parent filter and routes the result to showInitialCategories. Any
     * other id is sent as a one-element bracketed list and routes to showCategories.
     */
    fun fetchCategories(parentIdFilterId: Int) {
        mView.showLoading()
        getCompositeDisposable().add(
            dataManager.getCategories(dataManager.getAccessToken(), 0, formatIdFilter(parentIdFilterId))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    {
                        onCategoriesLoaded(this, parentIdFilterId, it)
                    },
                    {
                        onCategoriesError(this, it)
                    }
                ))
    }

    /**
     * Tags and bundle keys must match those written by onOverviewError and onUpdateCourseError;
     * any other tag does nothing.
     */
    override fun onRetry(bundle: Bundle?, tag: String?) {
        when (tag) {
            "API_GET_OVERVIEW" -> {
                // A null bundle skips the retry, and a bundle without the key retries with course
                // id -1.
                val courseId = bundle?.getInt("PARAM_COURSE_ID", -1)
                if (courseId != null) {
                    getCourseOverview(courseId,false)
                }
            }
            "API_UPDATE_COURSE" -> {
                // The stored text is parsed first. The call is repeated only when ValidationUtils
                // reports that text as non-empty, and always without course or installment ids, so
                // a retried update shows the response message instead of saving installments.
                val model =
                    JsonParser().parse(
                        bundle?.getString(
                            "PARAM_UPDATE_MODEL",
                            ""
                        )
                    )
                if (ValidationUtils.isNotEmpty(
                        bundle?.getString(
                            "PARAM_UPDATE_MODEL",
                            ""
                        )
                    )
                ) {
                    updateCoursePlan(model as JsonObject,null,null)
                }
            }
        }
    }

    /**
     * Sends the body built by buildInstallmentBody. Success shows the server's message. Any
     * failure goes to onSaveInstallmentsError.
     */
    override fun saveInstallments(courseId: Int?, activeInstallmentId: Int?) {
        mView.showLoading()
        getCompositeDisposable().add(
            dataManager.setActiveInstallment(
                dataManager.getAccessToken(),
                buildInstallmentBody(
                    courseId, activeInstallmentId
                )
            )
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    {
                        onSaveInstallmentsSuccess(this, it)
                    },
                    {
                        onSaveInstallmentsError(this, it)
                    }
                ))
    }

    /**
     * Gson stores a null argument as JSON null, so both keys are always present; for example, (12,
     * null) gives {"courseId":12,"activeInstallmentId":null}.
     */
    fun buildInstallmentBody(
        courseId: Int?,
        activeInstallmentId: Int?
    ): JsonObject {
        val model = JsonObject()
        model.addProperty(
            "courseId",
            courseId
        )
        model.addProperty(
            "activeInstallmentId",
            activeInstallmentId
        )
        return model
    }

    /**
     * For example, 7 gives "[7]" and -1 gives an empty string.
     */
    fun formatIdFilter(parentIdFilterId: Int): String {
        return if (parentIdFilterId != -1) {
            "[$parentIdFilterId]"
        } else ""
    }

    /**
     * Result handlers for every request. Each takes the presenter explicitly, and most of them
     * return early when the view is detached.
     */
    companion object {

        private fun onOverviewLoaded(
            presenter: CoursePlanPresenterImpl<*>,
            response: GetOverviewModel
        ) {
            if (!presenter.isViewAttached()) return
            // Loading is hidden here and shown again by fetchCategories, so the indicator stays up
            // until the categories arrive or fail.
            presenter.mView.hideLoading()
            presenter.fetchCategories(-1)
            presenter.mView.showOverview(response.overviewModel)
        }

        private fun onOverviewError(
            presenter: CoursePlanPresenterImpl<*>,
            courseId: Int,
            throwable: Throwable
        ) {
            if (!presenter.isViewAttached()) return
            presenter.mView.hideLoading()
            val error = throwable as? RetrofitException
            when {
                // For 406, the server's message is shown. Retryable errors are passed on with the
                // id so onRetry can repeat the call. Any other error shows nothing.
                error?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE -> {
                    presenter.mView.showError(error.getErrorMessage())
                }
                error?.isRetryable() == true -> {
                    val data = Bundle()
                    data.putInt(
                        "PARAM_COURSE_ID",
                        courseId
                    )
                    presenter.handleError(
                        error,
                        data,
                        "API_GET_OVERVIEW"
                    )
                }
            }
        }

        private fun onCategoriesLoaded(
            presenter: CoursePlanPresenterImpl<*>,
            parentIdFilterId: Int,
            response: GetCategoriesModel
        ) {
            if (!presenter.isViewAttached()) return
            presenter.mView.hideLoading()
            if (parentIdFilterId == -1) {
                presenter.mView.showInitialCategories(response.data?.categories)
            } else {
                presenter.mView.showCategories(response.data?.categories)
            }
        }

        private fun onCategoriesError(
            presenter: CoursePlanPresenterImpl<*>,
            throwable: Throwable
        ) {
            if (!presenter.isViewAttached()) return
            presenter.mView.hideLoading()
            // A failure that is not a RetrofitException leaves error null and falls to the else
            // branch. That branch hands it to handleError with an empty bundle and no tag.
            val error = throwable as? RetrofitException
            when {
                error?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE -> {
                    presenter.mView.showError(error.getErrorMessage())
                }
                else -> {
                    val data = Bundle()
                    presenter.handleError(error, data)
                }
            }
        }

        private fun onUpdateCourseSuccess(
            presenter: CoursePlanPresenterImpl<*>,
            courseId: Int?,
            activeInstallmentId: Int?,
            response: BaseResponseModel
        ) {
            if (!presenter.isViewAttached()) return
            presenter.mView.hideLoading()
            // Without both ids, the update ends with the server's message. With both, loading is
            // shown again by saveInstallments.
            if (courseId == null || activeInstallmentId == null) {
                presenter.mView.showMessage(response.message)
            } else {
                presenter.saveInstallments(courseId, activeInstallmentId)
            }
        }

        private fun onUpdateCourseError(
            presenter: CoursePlanPresenterImpl<*>,
            updateModel: JsonObject,
            throwable: Throwable
        ) {
            if (!presenter.isViewAttached()) return
            presenter.mView.hideLoading()
            val error = throwable as? RetrofitException
            when {
                // A 401 does nothing beyond hiding loading.
                error?.getCode() == 401 -> {
                }
                else -> {
                    // For a failure that is not a RetrofitException, the message passed is null
                    // and no retry is registered.
                    presenter.mView.showError(error?.getErrorMessage())
                    if (error?.isRetryable() == true) {
                        val bundle = Bundle()
                        // The key and tag must match those read in onRetry.
                        bundle.putString(
                            "PARAM_UPDATE_MODEL",
                            updateModel.toString()
                        )
                        presenter.handleError(
                            error,
                            bundle,
                            "API_UPDATE_COURSE"
                        )

                    }
                }
            }
        }

        private fun onSaveInstallmentsError(
            presenter: CoursePlanPresenterImpl<*>,
            throwable: Throwable
        ) {
            presenter.mView.hideLoading()
            // A failure that is not a RetrofitException is passed as null. With no tag given, it
            // cannot reach either branch of onRetry.
            presenter.handleError(
                throwable as? RetrofitException,
                null, null
            )
        }

        private fun onSaveInstallmentsSuccess(
            presenter: CoursePlanPresenterImpl<*>,
            response: BaseResponseModel
        ) {
            presenter.mView.hideLoading()
            presenter.mView.showMessage(response.message)
        }

        private fun onGstOptionsError(
            presenter: CoursePlanPresenterImpl<*>,
            throwable: Throwable
        ) {
            if (!presenter.isViewAttached()) return
            presenter.mView.hideLoading()
            // Same handling as onCategoriesError: 406 shows the server's message, and everything
            // else goes to handleError without a tag.
            val error = throwable as? RetrofitException
            when {
                error?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE -> {
                    presenter.mView.showError(error.getErrorMessage())
                }
                else -> {
                    val data = Bundle()
                    presenter.handleError(error, data)
                }
            }
        }
    }

    override fun addPlan(plan: MultipleValidityModel) {
        // A promoted new plan first clears isPromoted on any plan already promoted, so at most one
        // promoted plan remains.
        if(ValidationUtils.isPromoted(plan.isPromoted)){
            plans.forEach {
                if(ValidationUtils.isPromoted(it.isPromoted)){
                    it.isPromoted = 0
                }
            }
        }
        // Real plans are inserted before the placeholder, each with an id of its own: one more than
        // the largest id in the list, never the slot (a removal frees slots). For example,
        // [A 1, B 3, placeholder] gives the new plan id 4 at index 2. The list must not be empty.
        if (plans.last().viewType == 1) {
            val index = plans.lastIndex
            plan.id = plans.maxOf { it.id } + 1
            plans.add(index, plan)
        } else {
            // With no placeholder at the end, the plan is appended and its id is left unchanged.
            plans.add(plan)
        }
        // Past four entries, the placeholder is dropped; for example, [A, B, C, D, placeholder]
        // becomes [A, B, C, D].
        if (plans.size > 4) {
            if (plans.last().viewType == 1) {
                plans.removeLast()
            }
        }
        updateDeleteStatus()
    }
}
