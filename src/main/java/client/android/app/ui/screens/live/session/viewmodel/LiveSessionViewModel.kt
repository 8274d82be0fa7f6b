/*
 * Loads a live session's course card over the network and exposes it to the hosting screen as
 * LiveData, along with its loading flag, errors, card taps and card visibility. loadCourseDetails
 * runs the request on the io scheduler and publishes on the ui scheduler. Every subscription goes
 * into one CompositeDisposable that onCleared disposes. The component is read from the application
 * when the view model is created, so the application's onCreate must already have run.
 */
package client.android.app.ui.screens.live.session.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.liveclass.CourseDetailsModel
import co.classplus.app.data.model.liveclass.CourseDetailsResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import io.reactivex.disposables.CompositeDisposable

/**
 * A live session screen's shared state (activity-scoped, made by the default factory): the session's
 * course card, its loading state, taps on the course and whether the card shows.
 */
class LiveSessionViewModel : ViewModel() {
    private val component = ClassplusApplication.instance.component
    private val dataManager = component.dataManager
    private val compositeDisposable = CompositeDisposable()

    private val courseDetailsResponse = MutableLiveData<CourseDetailsResponseModel>()
    private val courseDetailsClick = MutableLiveData<CourseDetailsModel?>()
    private val loadingState = MutableLiveData<Boolean>()
    /**
     * Starts true, so the card shows until updateCourseDetailVisibility says otherwise.
     */
    private val courseDetailVisibility = MutableLiveData(true)
    private val error = MutableLiveData<String?>()
    /**
     * Set only through setCourseDetails; the loaded response does not fill it.
     */
    private var courseDetails: CourseDetailsModel? = null

    /** What the user last did on the card, e.g. "@@TrialCourseLiveClass". */
    var actionTag: String? = null
        private set

    fun loadCourseDetails(sessionId: Int) {
        // Loading turns off on both success and failure; a failure's message goes to error and the
        // response keeps its last value.
        loadingState.value = true
        compositeDisposable.add(dataManager.getLiveSessionCourseDetails(dataManager.accessToken, sessionId)
            .subscribeOn(component.schedulerProvider.io())
            .observeOn(component.schedulerProvider.ui())
            .subscribe({
                courseDetailsResponse.value = it
                loadingState.value = false
            }, {
                loadingState.value = false
                error.value = RetrofitException.from(it).errorMessage
            }))
    }

    fun getCourseDetailsResponse(): LiveData<CourseDetailsResponseModel> = courseDetailsResponse

    /**
     * Returned mutable so other code can post course taps into it.
     */
    fun getCourseDetailsClick(): MutableLiveData<CourseDetailsModel?> = courseDetailsClick

    fun getLoadingState(): LiveData<Boolean> = loadingState

    fun getCourseDetailVisibility(): LiveData<Boolean> = courseDetailVisibility

    fun getError(): LiveData<String?> = error

    fun getCourseDetails(): CourseDetailsModel? = courseDetails

    fun setCourseDetails(course: CourseDetailsModel?) {
        courseDetails = course
    }

    fun setActionTag(tag: String) {
        actionTag = tag
    }

    fun updateCourseDetailVisibility(visible: Boolean) {
        courseDetailVisibility.value = visible
    }

    /** The trial engagement is hidden together with the course card. */
    fun isEngagementHidden(): Boolean = courseDetailVisibility.value == false

    override fun onCleared() {
        compositeDisposable.dispose()
    }
}
