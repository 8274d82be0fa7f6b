package app.ui.freeresources.testfolder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.base.ApiError
import app.base.ApiResource
import app.data.DataManager
import app.utils.AppConstants
import app.utils.rx.SchedulerProvider
import co.classplus.app.data.model.freeresources.TestFolderListResponse
import co.classplus.app.data.network.retrofit.RetrofitException
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/** A free tests folder: its pages (20 at a time), search, sort, and the owner's deletes and shares. */
class TestViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) : ViewModel() {
    class LoggedInUser(val type: Int)

    private val folderResponse = MutableLiveData<ApiResource<Any>>()
    private val testListResponse = MutableLiveData<ApiResource<Any>>()
    private val refreshStatus = MutableLiveData<ApiResource<Any>>()
    private val listStatus = MutableLiveData<ApiResource<Any>>()
    private val shareTestResponse = MutableLiveData<ApiResource<Any>>()
    private val refreshFlag = MutableLiveData<Boolean>()
    private val searchSubject = PublishSubject.create<String>()

    /** The folder shown ("" for the top one); it holds the items the screen edits */
    var parentFolderId = ""
        private set
    private var searchText = ""
    private var sortBy = AppConstants.SortOrder.CREATED_AT.value
    private var offset = 0
    private var total = 0
    private var loading = false
    private var pageCall: Disposable? = null

    init {
        // typing settles for a moment before the list reloads with the new text
        compositeDisposable.add(searchSubject.debounce(SEARCH_DELAY_MS, TimeUnit.MILLISECONDS)
            .observeOn(schedulerProvider.ui())
            .subscribe {
                if (it != searchText) {
                    searchText = it
                    refreshFlag.value = true
                }
            })
    }

    fun getFolderResponse(): LiveData<ApiResource<Any>> = folderResponse
    fun getTestListResponse(): LiveData<ApiResource<Any>> = testListResponse
    fun getRefreshStatus(): LiveData<ApiResource<Any>> = refreshStatus
    fun getListStatus(): LiveData<ApiResource<Any>> = listStatus
    fun getShareTestResponse(): LiveData<ApiResource<Any>> = shareTestResponse
    fun getRefreshFlag(): LiveData<Boolean> = refreshFlag
    fun getSearchSubject(): PublishSubject<String> = searchSubject
    fun getSearchText() = searchText

    fun setFolderId(id: String) {
        parentFolderId = id
    }

    fun setSortBy(sortBy: String) {
        this.sortBy = sortBy
    }

    fun isOwnerUser() = dataManager.userType == DataManager.USER_TYPE_TUTOR
    fun isMemberUser() = dataManager.userType == DataManager.USER_TYPE_STUDENT
    fun isParent() = dataManager.userType == DataManager.USER_TYPE_PARENT

    /** Tutors own the free tests and may change them */
    fun hasEditPermission() = isOwnerUser()

    fun getLoggedInUser() = LoggedInUser(dataManager.userType)

    fun isLoading() = loading
    fun hasMoreItems() = offset < total

    /** The list starts again: a page call still in flight is dropped, so its reply isn't added too */
    fun resetPage() {
        pageCall?.dispose()
        offset = 0
        total = 0
    }

    fun loadOwnerTests() = loadPage(
        dataManager.getOwnerTestFolders(dataManager.accessToken, parentFolderId, searchText, sortBy, PAGE_SIZE, offset),
        folderResponse
    )

    fun loadMemberTests() = loadPage(
        dataManager.getMemberTestFolders(dataManager.accessToken, parentFolderId, searchText, sortBy, PAGE_SIZE, offset),
        testListResponse
    )

    private fun loadPage(call: Observable<TestFolderListResponse>, result: MutableLiveData<ApiResource<Any>>) {
        loading = true
        pageCall = request(call, result) {
            offset += it.data.testFolderList?.size ?: 0
            total = it.data.total
            it.data
        }
    }

    fun deleteFolder(id: String) = request(dataManager.deleteTestFolder(dataManager.accessToken, id), refreshStatus) { it }

    fun deleteTest(id: String?) = request(dataManager.deleteFreeTest(dataManager.accessToken, id), listStatus) { it }

    /** On success the data is the test's CMS page */
    fun shareTest(sharedTestId: String) = request(dataManager.shareFreeTest(dataManager.accessToken, sharedTestId), shareTestResponse) {
        it["data"].asJsonObject["url"].asString
    }

    private fun <T : Any> request(call: Observable<T>, result: MutableLiveData<ApiResource<Any>>, data: (T) -> Any): Disposable {
        result.value = ApiResource.loading()
        return call.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                result.value = ApiResource.success(data(it))
            }, {
                loading = false
                result.value = ApiResource.error(ApiError(RetrofitException.from(it)))
            }).also { compositeDisposable.add(it) }
    }

    override fun onCleared() {
        compositeDisposable.clear()
    }

    companion object {
        const val PAGE_SIZE = 20
        const val SEARCH_DELAY_MS = 500L
    }
}
