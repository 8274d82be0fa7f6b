/*
 * Drives a content list screen through the data manager. loadContent fetches one page using the
 * current search query and offset, and its success handler advances the offset and records whether
 * another page may exist. A download starts by turning a content model into a stored ContentItem,
 * and saveDownloadedDocument later marks that record complete. Network calls run on the io
 * scheduler, report back on the ui scheduler and are held in the composite disposable. When one
 * fails, its arguments go into a Bundle under a tag so onRetry can repeat the same call. Call
 * resetPaging before loading a fresh list.
 */
package app.videostore.content.presenter

import android.os.Build
import android.os.Bundle

import app.data.DataManager
import app.data.db.entity.ContentItem
import app.helpers.download.Downloader
import app.utils.AppConstants
import app.utils.ClipboardHelper
import app.utils.rx.SchedulerProvider

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.content.GetBatchContentModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter

import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import java.net.HttpURLConnection
import javax.inject.Inject

class OfflineContentPresenterImpl<V : OfflineContentView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), OfflineContentPresenter<V> {
    /**
     * Offset of the next page to request. It moves forward only after a full page and is set back
     * to 0 only by resetPaging.
     */
    var pageOffset = 0
    /**
     * Search text sent with every page request. Changing it does not touch the offset, so callers
     * must reset paging themselves when the search changes.
     */
    private var query: String? = null
    /**
     * Set while a page request is in flight, so the screen can avoid starting a second one.
     */
    private var isLoading = false
    /**
     * A response with fewer items than this is taken to be the last page.
     */
    private val pageSize = 20
    /**
     * Starts true so the first page can be requested. After that it shows whether the last
     * response was a full page.
     */
    private var hasMoreContent = true

    override val searchQuery: String?
        get() = query

    /**
     * Builds the body for postCourseEvent. The course id is not in it; it goes as a separate
     * argument to the data manager call.
     */
    fun buildCourseEventParams(
        folderId: Int,
        contentId: Int,
        contentType: Int
    ): JsonObject {
        val params = JsonObject()
        params.addProperty("folderId", folderId)
        params.addProperty("contentId", contentId)
        params.addProperty("contentType", contentType)
        return params
    }

    /**
     * Posts a course purchase for the given order and transaction. On success it stores the
     * selected state as the default when setDefault is true. On failure it saves every argument
     * under the purchase tag so onRetry can send the same purchase again.
     */
    fun purchaseCourse(
        orderId: String,
        razorpayTransactionId: String,
        amount: Long,
        setDefault: Boolean,
        selectedState: String,
        selectedStateKey: String?
    ) {
        getView().showLoading()

        getCompositeDisposable().add(
            getDataManager().postCoursePurchase(
                getDataManager().getAccessToken(),
                buildPurchaseParams(orderId, razorpayTransactionId, amount, selectedState)
            )
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ subscribeCartResponseModel: SubscribeCartResponseModel ->
                    run {
                        // A result that arrives after the view has detached is dropped, so no view
                        // methods run on a screen that is gone.
                        if (!isViewAttached()) {
                            return@subscribe
                        }
                        getView().hideLoading()
                        if (setDefault) {
                            getDataManager().setDefaultState(selectedStateKey, selectedState)
                        }
                        getView().hideProgress()
                    }
                }, { throwable: Throwable ->
                    run {
                        if (!isViewAttached()) {
                            return@subscribe
                        }
                        getView().hideLoading()
                        val bundle = Bundle()
                        bundle.putString("PARAM_ORDER_ID", orderId)
                        bundle.putString("PARAM_TRANSACTION_ID", razorpayTransactionId)
                        bundle.putLong("PARAM_AMOUNT", amount)
                        bundle.putBoolean("PARAM_SET_DEF", setDefault)
                        bundle.putString("PARAM_SELECTED_STATE_NAME", selectedState)
                        bundle.putString("PARAM_SELECTED_STATE_KEY", selectedStateKey)
                        // A throwable that is not a RetrofitException becomes null here, but
                        // handleError still receives the retry bundle.
                        handleError(throwable as? RetrofitException, bundle, "API_PURCHASE_COURSE")
                    }
                })
        )
    }

    override fun setSearchQuery(query: String?) {
        this.query = query
    }

    /**
     * Sends a view record that includes the device model name. Both the response and any error are
     * ignored, so a failed log is never shown or retried.
     */
    override fun logCourseContentView(courseId: Int, contentId: Int, contentType: Int) {
        val params = JsonObject()
        params.addProperty("courseId", courseId)
        params.addProperty("contentId", contentId)
        params.addProperty("deviceName", Build.MODEL)
        params.addProperty("contentType", contentType)
        getCompositeDisposable().add(
            getDataManager().logContentView(getDataManager().getAccessToken(), params)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ _: BaseResponseModel -> }) { _: Throwable -> }
        )
    }

    /**
     * Success is ignored. An error goes to handleSilentError with a retry bundle, but only while
     * the view is attached.
     */
    override fun postCourseEvent(courseId: Int, contentId: Int, contentType: Int, folderId: Int) {
        getCompositeDisposable().add(
            getDataManager().postCourseEvent(
                getDataManager().getAccessToken(),
                courseId,
                buildCourseEventParams(folderId, contentId, contentType)
            ).subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ _: BaseResponseModel -> }) { throwable: Throwable ->
                    if (isViewAttached()) {
                        val bundle = Bundle()
                        bundle.putInt("PARAM_COURSE_ID", courseId)
                        bundle.putInt("PARAM_FOLDER_ID", folderId)
                        bundle.putInt("PARAM_CONTENT_ID", contentId)
                        bundle.putInt("PARAM_CONTENT_TYPE", contentType)
                        handleSilentError(throwable as? RetrofitException, bundle, "API_POST_COURSE_EVENT")
                    }
                }
        )
    }

    /**
     * Requests pageSize items starting at pageOffset, using the current query. A folderId of -1 is
     * sent as no folder. isFreeContent is sent only when it equals 1, so 0 and null both mean no
     * filter.
     */
    override fun loadContent(folderId: Int, courseId: Int?, isFreeContent: Int?) {
        isLoading = true
        getView().showLoading()
        getCompositeDisposable().add(
            getDataManager().getBatchContents(getDataManager().getAccessToken(), if (folderId == -1) null else folderId, pageSize, pageOffset, query, courseId, if (isFreeContent == 1) isFreeContent else null)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ getBatchContentResponse: GetBatchContentModel ->
                    if (!isViewAttached()) {
                        return@subscribe
                    }
                    this.isLoading = false
                    getView().hideLoading()
                    // A short page means the list is exhausted. For example, 20 items gives true
                    // and moves the next offset from 0 to 20, while 12 items gives false and
                    // leaves the offset where it was.
                    hasMoreContent = getBatchContentResponse.batchContentModel.contentList.size >= pageSize
                    if (hasMoreContent) {
                        pageOffset += pageSize
                    }
                    getView().showContent(getBatchContentResponse.batchContentModel)
                }, { throwable: Throwable ->
                    if (!isViewAttached()) {
                        return@subscribe
                    }
                    this.isLoading = false
                    getView().hideLoading()
                    val exception = throwable as? RetrofitException
                    // A 406 response carries a message for the user, so it is shown directly and
                    // skips the generic handling with retry.
                    if (exception != null && exception.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        getView().showError(exception.getErrorMessage())
                    } else {
                        val bundle = Bundle()
                        bundle.putInt("PARAM_FOLDER_ID", folderId)
                        // Optional values are put in the bundle only when present, so onRetry can
                        // use containsKey to restore them as null.
                        if (courseId != null) {
                            bundle.putInt("PARAM_COURSE_ID", courseId)
                        }
                        if (isFreeContent != null) {
                            bundle.putInt("PARAM_IS_FREE_CONTENT", isFreeContent)
                        }
                        handleError(exception, bundle, "API_GET_CONTENT")
                    }
                })
        )

    }

    /**
     * Only the offset is reset here. hasMoreContent keeps its last value until the next response
     * arrives.
     */
    override fun resetPaging() {
        pageOffset = 0
    }

    override fun cancelDownload(id: String) {
        getDataManager().cancelDownload(id)
    }

    override fun hasMoreContent(): Boolean {
        return hasMoreContent
    }

    /**
     * Hands the converted record to the data manager. Its progress can then be read by the same id
     * through getContentProgress, and it can be stopped with cancelDownload.
     */
    override fun downloadContent(contentBaseModel: ContentBaseModel, courseId: Int, documentUrl: String?) {
        getDataManager().startDownload(toContentEntity(contentBaseModel, courseId, documentUrl))
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    override fun getContentProgress(id: String): Int {
        return getDataManager().getDownloadProgress(id)
    }

    /**
     * Builds the stored download record from a content model. The duration comes from parsing the
     * model's text duration and falls back to its millisecond value if parsing throws. The type
     * starts as video and changes to document only when a documentUrl is given.
     */
    fun toContentEntity(
        contentBaseModel: ContentBaseModel,
        courseId: Int,
        documentUrl: String?
    ): ContentItem {
        val duration: Long = try {
            ClipboardHelper.parseDuration(contentBaseModel.duration)
        } catch (e: Exception) {
            contentBaseModel.durationInMiliSecond
        }
        val contentItem = ContentItem(
            contentBaseModel.id.toString(),
            contentBaseModel.name,
            contentBaseModel.description,
            if (contentBaseModel.status == null) -1 else contentBaseModel.status,
            AppConstants.ContentType.VIDEO.value.toString(),
            contentBaseModel.url,
            courseId,
            contentBaseModel.vidKey,
            duration,
            contentBaseModel.courseName,
            contentBaseModel.expiryDate,
            0, 0L
        )
        contentItem.setHost(contentBaseModel.host)
        contentItem.setLastSeek(contentBaseModel.lastSeek)
        contentItem.setVideoCountAvailable(
            if (contentBaseModel.videoCountAvailable == null) -1 else contentBaseModel.videoCountAvailable
        )
        contentItem.setVideoDurationAvailable(contentBaseModel.videoDurationAvailable)
        contentItem.setVideoMaxDuration(contentBaseModel.videoMaxDuration)
        contentItem.setVideoMaxCount(contentBaseModel.videoMaxCount)
        // A count is marked restricted unless the limit is exactly -1, so a missing limit also
        // counts as restricted. For example, null gives 1, 5 gives 1 and -1 gives 0.
        contentItem.setCountRestricted(
            if (contentBaseModel.videoMaxCount == null || contentBaseModel.videoMaxCount != -1) 1 else 0
        )
        // Follows the same rule as the count: null or any value other than -1L gives 1, and only
        // -1L gives 0.
        contentItem.setDurationRestricted(
            if (contentBaseModel.videoMaxDuration == null || contentBaseModel.videoMaxDuration != -1L) 1 else 0
        )
        contentItem.setSecuredDownloads(contentBaseModel.securedDownloads)
        contentItem.setViewCount(-1)
        contentItem.setWatchedDuration(-1L)
        contentItem.setOfflineToken("-1")
        contentItem.setOfflineTokenExpiry("-1")
        contentItem.setLicenseUrl("-1")
        contentItem.setLicenseKey("-1")
        // Only document downloads get the URL, the document type and the flag for opening the file
        // outside the app.
        if (documentUrl != null) {
            contentItem.setDocumentUrl(documentUrl)
            contentItem.setContentType(AppConstants.ContentType.DOCUMENT.value.toString())
            contentItem.setAllowOutsideAppPdfDownload(contentBaseModel.isAllowOutSideAppPdfDownload)
        }
        return contentItem
    }

    /**
     * Records an opened document whose file is at [filePath] (opened in [folderId]): the record its
     * download made, with its course and file size, takes the model's status.
     */
    fun saveDownloadedDocument(contentBaseModel: ContentBaseModel, folderId: Int, filePath: String) {
        // Returns without saving anything when no stored record exists for the model's id.
        val contentItem = getDataManager().getContent(contentBaseModel.id.toString()) ?: return
        contentItem.setStatus(contentBaseModel.status)
        contentItem.setFilePath(filePath)
        contentItem.setDownloadStatus(Downloader.STATUS_DOWNLOADED)
        // Sets progress to 100 along with the downloaded status, so readers of the progress see
        // the item as finished.
        contentItem.setDownloadProgress(100)
        getDataManager().saveContent(contentItem)
    }

    /**
     * Builds the purchase request body. isCouponApplied is sent as 0 on every call.
     */
    fun buildPurchaseParams(
        orderId: String,
        paymentTransactionId: String,
        totalAmount: Long,
        state: String
    ): JsonObject {
        val params = JsonObject()
        params.addProperty("orderId", orderId)
        params.addProperty("paymentTransactionId", paymentTransactionId)
        params.addProperty("totalAmount", totalAmount)
        params.addProperty("state", state)
        params.addProperty("isCouponApplied", 0)
        return params
    }

    /**
     * Repeats the call named by the tag, using the arguments its error handler saved. An unknown
     * or null tag does nothing. The course-event and purchase branches skip a null bundle, and
     * missing purchase strings fall back to empty strings.
     */
    override fun onRetry(bundle: Bundle?, tag: String?) {
        if (tag != null) {
            when (tag) {
                "API_POST_COURSE_EVENT" -> if (bundle != null) {
                    postCourseEvent(
                        bundle.getInt("PARAM_COURSE_ID"),
                        bundle.getInt("PARAM_CONTENT_ID"),
                        bundle.getInt("PARAM_CONTENT_TYPE"),
                        bundle.getInt("PARAM_FOLDER_ID")
                    )
                }
                "API_PURCHASE_COURSE" -> if (bundle != null) {
                    purchaseCourse(
                        bundle.getString("PARAM_ORDER_ID", ""),
                        bundle.getString("PARAM_TRANSACTION_ID", ""),
                        bundle.getLong("PARAM_AMOUNT"),
                        bundle.getBoolean("PARAM_SET_DEF"),
                        bundle.getString("PARAM_SELECTED_STATE_NAME", ""),
                        bundle.getString("PARAM_SELECTED_STATE_KEY")
                    )
                }
                "API_GET_CONTENT" -> {
                    // containsKey tells an absent optional value apart from a stored 0, because
                    // Bundle.getInt returns 0 for a missing key.
                    loadContent(
                        bundle!!.getInt("PARAM_FOLDER_ID"),
                        if (bundle.containsKey("PARAM_COURSE_ID")) bundle.getInt(
                            "PARAM_COURSE_ID"
                        ) else null, if (bundle.containsKey("PARAM_IS_FREE_CONTENT")) bundle.getInt(
                            "PARAM_IS_FREE_CONTENT"
                        ) else null
                    )
                }
            }
        }
    }
}
