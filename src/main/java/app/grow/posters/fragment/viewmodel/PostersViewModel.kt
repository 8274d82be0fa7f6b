/*
 * Exposes two LiveData streams, one for the filter tags and one for pages of posters. Each is set
 * to loading before its request and to success or error on the UI scheduler afterwards. Posters
 * are paged by an offset that grows by each page's size, and a hard refresh drops the call in
 * flight and starts again at offset 0. isLoading and canLoadMore let a list ask whether to request
 * the next page, and onCleared disposes every subscription at once.
 */
package app.grow.posters.fragment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.base.ApiError
import app.base.ApiResource
import app.data.DataManager
import app.utils.rx.SchedulerProvider
import co.classplus.app.data.model.grow.common.MarketingFilterTag
import co.classplus.app.data.model.grow.common.PosterFilterTagsResponseModel
import co.classplus.app.data.model.grow.posters.PostersModel
import co.classplus.app.data.network.retrofit.RetrofitException
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/** The posters' filter tags, the selected tag and its posters, page by page. */
class PostersViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) : ViewModel() {
    private val _filterState = MutableLiveData<ApiResource<PosterFilterTagsResponseModel>>()
    val filterState: LiveData<ApiResource<PosterFilterTagsResponseModel>> get() = _filterState

    private val _posters = MutableLiveData<ApiResource<PostersModel>>()
    val posters: LiveData<ApiResource<PostersModel>> get() = _posters

    /**
     * Only stored and returned; loadPosters takes its tag id as an argument instead.
     */
    private var selectedTag: MarketingFilterTag? = null
    private var postersCall: Disposable? = null
    /**
     * Count of posters received since the last hard refresh, sent as the next request's offset.
     */
    private var offset = 0
    private var loading = false
    /**
     * False once a page comes back shorter than PAGE_SIZE.
     */
    private var moreLeft = true

    fun loadFilterTags() {
        _filterState.value = ApiResource.loading()
        compositeDisposable.add(dataManager.getPosterFilterTags(dataManager.accessToken)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ _filterState.value = ApiResource.success(it) },
                { _filterState.value = ApiResource.error(ApiError(RetrofitException.from(it))) }))
    }

    /** The next page of tag [id]'s posters, or its first page again when [isHardRefresh] (replacing a call in flight). */
    fun loadPosters(id: Int, isHardRefresh: Boolean) {
        if (isHardRefresh) {
            // A disposed call never reaches its callbacks, so an older page can't land after the
            // reset.
            postersCall?.dispose()
            offset = 0
            moreLeft = true
        }
        loading = true
        _posters.value = ApiResource.loading()
        postersCall = dataManager.getPosters(dataManager.accessToken, id, PAGE_SIZE, offset)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                // Example: a first page of 20 gives offset 20 and moreLeft true; a next page of 7
                // gives offset 27 and moreLeft false.
                offset += it.data.size
                moreLeft = it.data.size == PAGE_SIZE
                // The page itself carries whether it restarted the list, so the observer gets it
                // along with the data.
                it.toClear = isHardRefresh
                _posters.value = ApiResource.success(it)
            }, {
                loading = false
                _posters.value = ApiResource.error(ApiError(RetrofitException.from(it)))
            }).also { compositeDisposable.add(it) }
    }

    fun setSelectedTag(tag: MarketingFilterTag) {
        selectedTag = tag
    }

    fun selectedTag(): MarketingFilterTag? = selectedTag

    fun isLoading(): Boolean = loading

    fun canLoadMore(): Boolean = moreLeft

    override fun onCleared() {
        compositeDisposable.dispose()
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
