/*
 * Drives the server calls behind an online course overview screen: purchase confirmation, checkout
 * and gateway lookup, signed payment payloads, free orders, installment choice, shared
 * permissions, publish and featured status, deletion and batch tab loading. Each public action
 * builds a Gson payload with the build* helpers or PayloadFactory, calls DataManager with the
 * access token, runs on the io scheduler, and delivers the result on the ui scheduler to a private
 * post* handler; every subscription goes into the shared CompositeDisposable. Several error
 * handlers store the call's arguments in a Bundle under an "API_*" tag and pass them to
 * handleError, and onRetry reads that Bundle back to repeat the call. Checkout, gateway, signed
 * payload and free order calls pair showProgress with hideProgress, while the rest use showLoading
 * and hideLoading.
 */
package app.course.purchase.overview

import android.os.Bundle
import app.data.DataManager
import app.ui.common.hasText
import app.ui.common.isFilled
import app.ui.common.isValidId
import app.utils.rx.SchedulerProvider
import co.april2019.ead.R
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse
import co.classplus.app.data.model.videostore.overview.PublishUnpublishResponseModel
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import java.net.HttpURLConnection
import java.util.ArrayList
import javax.inject.Inject

/**
 * Generic over the view type so any OnlineOverviewView can be driven; the injected DataManager,
 * SchedulerProvider and CompositeDisposable go to BasePresenter and are read back through its
 * getters in every call below.
 */
class OnlineOverviewPresenter<V : OnlineOverviewView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), OnlineOverviewContract<V> {

    /**
     * Confirms a finished payment with the server through subscribeCart. The installment arguments
     * reach only the request payload; the error path keeps the other arguments for a retry.
     */
    override fun purchaseCourse(
        orderId: String,
        razorpayTransactionId: String,
        paidAmount: Long,
        shouldSetDefault: Boolean,
        selectedState: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        couponRedemptionId: String?,
        couponCode: String?,
        userPaidInstallmentId: Int?,
        installmentData: ArrayList<Int>?
    ) {
        getView().showLoading()

        // Installment fields enter the payload only when both userPaidInstallmentId and
        // installmentData are non-null; see buildPurchaseRequest.
        val requestPayload = buildPurchaseRequest(
            orderId, razorpayTransactionId, paidAmount, selectedState,
            isCouponApplied, couponRedemptionId, couponCode,
            userPaidInstallmentId, installmentData
        )

        // The success callback receives shouldSetDefault and both state values, so the default
        // state is saved only after the server accepts the purchase.
        getCompositeDisposable().add(
            getDataManager().subscribeCart(getDataManager().getAccessToken(), requestPayload)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { postSubscribeCartLoaded(shouldSetDefault, selectedStateKey, selectedState, it) },
                    {
                        // Every argument except the two installment ones is handed on, so a retry
                        // from the stored Bundle rebuilds the request without installment data.
                        postPurchaseError(
                            orderId, razorpayTransactionId, paidAmount,
                            shouldSetDefault, selectedState, selectedStateKey, isCouponApplied,
                            couponRedemptionId, couponCode, it
                        )
                    }
                )
        )
    }

    /**
     * Sends the permissions as one flat JSON object for the course. The original list is kept for
     * the error handler so that a retry sends the same values.
     */
    override fun updateSharedPermissions(courseId: Int, sharedPermissions: ArrayList<ResellPermissionModel>) {
        if (!isViewAttached()) return
        getView().showLoading()

        val requestBody = buildSharedPermissionsRequest(sharedPermissions)

        getCompositeDisposable().add(
            getDataManager().updateSharedPermissions(getDataManager().getAccessToken(), courseId, requestBody)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { postSharedPermissionsUpdated(it) },
                    { postSharedPermissionsError(courseId, sharedPermissions, it) }
                )
        )
    }

    /**
     * Asks the server for cart data for one course with the chosen gateway and state. Success goes
     * to onCartLoaded; failures show only a toast, and no retry is registered.
     */
    override fun checkoutCourse(
        gatewayCode: String?,
        courseId: Int,
        couponId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        state: String?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ) {
        if (!isViewAttached()) return
        getView().showProgress()

        // The caller's state becomes stateCode. gatewayCode, deliveryAddressId and installmentId
        // reach the payload only when they pass the hasText or isValidId checks in
        // buildGatewayRequest.
        val requestPayload = buildGatewayRequest(
            courseId = courseId,
            couponId = couponId,
            currentAmount = currentAmount,
            couponCode = couponCode,
            isCouponApplied = isCouponApplied,
            deliveryAddressId = deliveryAddressId,
            installmentId = installmentId,
            installmentNumbers = installmentNumbers,
            gatewayCode = gatewayCode,
            stateCode = state
        )

        getCompositeDisposable().add(
            getDataManager().checkoutCart(getDataManager().getAccessToken(), requestPayload)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { postCartDataLoaded(it) },
                    { postCartDataError(it) }
                )
        )
    }

    /**
     * Tells the server which installment is active for the course, using the two-field payload
     * from PayloadFactory. A failure stores both ids under "API_SET_ACTIVE_INSTALLMENT" for
     * onRetry.
     */
    override fun setActiveInstallment(courseId: Int, activeInstallmentId: Int) {
        if (!isViewAttached()) return
        getView().showLoading()

        getCompositeDisposable().add(
            getDataManager().setActiveInstallment(
                getDataManager().getAccessToken(),
                PayloadFactory.createInstallmentPayload(courseId, activeInstallmentId)
            )
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { postActiveInstallmentSet(it) },
                    { postActiveInstallmentError(courseId, activeInstallmentId, it) }
                )
        )
    }

    /**
     * Requests a signed payment payload. It uses the same payload shape as placeFreeOrder, but
     * fetchSignedPayload = true also writes orderId and paymentType. Failures go to
     * showPaymentError instead of a toast.
     */
    override fun fetchSignedPayload(
        courseId: Int,
        couponId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ) {
        if (!isViewAttached()) return
        getView().showProgress()

        // couponId is written under the JSON key "redemptionId".
        val requestPayload = buildCheckoutRequest(
            fetchSignedPayload = true,
            courseId = courseId,
            redemptionId = couponId,
            currentAmount = currentAmount,
            couponCode = couponCode,
            isCouponApplied = isCouponApplied,
            orderId = orderId,
            deliveryAddressId = deliveryAddressId,
            installmentId = installmentId,
            installmentNumbers = installmentNumbers
        )

        getCompositeDisposable().add(
            getDataManager().getSignedPayload(getDataManager().getAccessToken(), requestPayload)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { postSignedPayloadLoaded(it) },
                    { postSignedPayloadError(it) }
                )
        )
    }

    /**
     * courseId and state are passed to the gateway lookup unchanged, nulls included. The response
     * object goes to the view whole.
     */
    override fun fetchGateways(courseId: Int?, state: String?) {
        if (!isViewAttached()) return
        getView().showProgress()

        getCompositeDisposable().add(
            getDataManager().getPaymentGateways(getDataManager().getAccessToken(), courseId, state)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { postGatewaysLoaded(it) },
                    { postGatewaysError(it) }
                )
        )
    }

    /**
     * Sends the same {"courseId","status"} payload that markFeatured uses, but to the status
     * endpoint. postPublishToggled then picks which view callback runs.
     */
    override fun updateCourseStatus(courseId: Int, status: Int) {
        if (!isViewAttached()) return
        getView().showLoading()

        getCompositeDisposable().add(
            getDataManager().updateCourseStatus(
                getDataManager().getAccessToken(),
                PayloadFactory.createStatusPayload(courseId, status)
            )
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { postPublishToggled(it) },
                    { postUpdateCourseStatusError(courseId, status, it) }
                )
        )
    }

    /**
     * Creates an order without a signed payload. Because fetchSignedPayload is false and
     * installmentNumbers is null, the payload has no orderId, no paymentType and no
     * installmentNumbers key.
     */
    override fun placeFreeOrder(
        courseId: Int,
        couponId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        installmentId: Int?
    ) {
        if (!isViewAttached()) return
        getView().showProgress()

        getCompositeDisposable().add(
            getDataManager().createCartOrder(getDataManager().getAccessToken(), buildCheckoutRequest(
                fetchSignedPayload = false,
                courseId = courseId,
                redemptionId = couponId,
                currentAmount = currentAmount,
                couponCode = couponCode,
                isCouponApplied = isCouponApplied,
                orderId = null,
                deliveryAddressId = deliveryAddressId,
                installmentId = installmentId,
                installmentNumbers = null
            ))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { postPurchaseCartLoaded(it) },
                    { postPurchaseCartError(it) }
                )
        )
    }

    /**
     * Loads the batch tab settings for a course. A failure stores the course id under
     * "API_GET_BATCH_TAB".
     */
    override fun fetchBatchTabs(courseId: Int) {
        if (!isViewAttached()) return

        getCompositeDisposable().add(
            getDataManager().getCourseBatchTabs(getDataManager().getAccessToken(), courseId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { postBatchTabsLoaded(it) },
                    { postBatchTabError(courseId, it) }
                )
        )
    }

    /**
     * Deletes the course. Success shows the server message and then calls onCourseDeleted; failure
     * stores the course id for a retry.
     */
    override fun deleteCourse(courseId: Int) {
        if (!isViewAttached()) return
        getView().showLoading()

        getCompositeDisposable().add(
            getDataManager().deleteCourse(getDataManager().getAccessToken(), courseId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { postCourseDeleted(it) },
                    { postDeleteCourseError(courseId, it) }
                )
        )
    }

    /**
     * Gson's addProperty stores JsonNull for a null String or Number, so null orderId, state,
     * redemptionId or couponCode still appear as keys with null values. For example, installment 3
     * with data [1, 2] adds "installmentId":3 and "installmentNumbers":[1,2].
     */
    fun buildPurchaseRequest(
        orderId: String?,
        razorpayTransactionId: String?,
        paidAmount: Long,
        state: String?,
        isCouponApplied: Int,
        couponRedemptionId: String?,
        couponCode: String?,
        userPaidInstallmentId: Int?,
        installmentData: ArrayList<Int>?
    ): JsonObject = JsonObject().apply {
        addProperty("orderId", orderId)
        addProperty("paymentTransactionId", razorpayTransactionId)
        addProperty("totalAmount", paidAmount)
        addProperty("state", state)
        addProperty("isCouponApplied", isCouponApplied)
        addProperty("redemptionId", couponRedemptionId)
        addProperty("couponCode", couponCode)
        // Both values must be non-null. With only one of them present, neither key is written. An
        // empty list writes "installmentNumbers":[].
        if (userPaidInstallmentId != null && installmentData != null) {
            addProperty("installmentId", userPaidInstallmentId)
            val numbers = JsonArray()
            for (item in installmentData) {
                numbers.add(item)
            }
            add("installmentNumbers", numbers)
        }
    }

    /**
     * Uses each permission's key as a JSON property name. A repeated key replaces the earlier
     * value in the JsonObject, so keys "a" with status 0 and then 1 produce {"a":1}. An empty list
     * produces {}.
     */
    fun buildSharedPermissionsRequest(sharedPermissions: ArrayList<ResellPermissionModel>): JsonObject {
        val requestBody = JsonObject()

        for (permission in sharedPermissions) {
            requestBody.addProperty(permission.key, permission.status)
        }

        return requestBody
    }

    /**
     * Builds the checkout body. courseList is a one-element array; redemptionId, currentAmount,
     * couponCode and state are written even when null, as JsonNull. installmentNumbers is left out
     * only when the list is null.
     */
    fun buildGatewayRequest(
        courseId: Int,
        couponId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?,
        gatewayCode: String?,
        stateCode: String?
    ): JsonObject = JsonObject().apply {
        add("courseList", buildCourseList(courseId))
        addProperty("redemptionId", couponId)
        addProperty("currentAmount", currentAmount)
        addProperty("couponCode", couponCode)
        addProperty("isCouponApplied", isCouponApplied)

        // When hasText rejects gatewayCode, the key is absent rather than null.
        if (gatewayCode.hasText()) {
            addProperty("gatewayCode", gatewayCode)
        }

        // deliveryAddressId and installmentId below are left out entirely unless isValidId accepts
        // them.
        if (deliveryAddressId.isValidId()) {
            addProperty("deliveryAddressId", deliveryAddressId)
        }

        if (installmentId.isValidId()) {
            addProperty("installmentId", installmentId)
        }

        if (installmentNumbers != null) {
            val numbers = JsonArray()
            for (item in installmentNumbers) {
                numbers.add(item)
            }
            add("installmentNumbers", numbers)
        }

        // checkoutPayload is written as the constant 1 on every gateway request, and state is
        // added after it.
        addProperty("checkoutPayload", 1)
        addProperty("state", stateCode)
    }

    /**
     * Shared by fetchSignedPayload and placeFreeOrder. Unlike buildGatewayRequest, it writes no
     * gatewayCode, checkoutPayload or state; the boolean flag decides whether payment order fields
     * are added.
     */
    fun buildCheckoutRequest(
        fetchSignedPayload: Boolean,
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ): JsonObject = JsonObject().apply {

        add("courseList", buildCourseList(courseId))

        addProperty("redemptionId", redemptionId)
        addProperty("currentAmount", currentAmount)
        addProperty("couponCode", couponCode)
        addProperty("isCouponApplied", isCouponApplied)

        if (deliveryAddressId.isValidId()) {
            addProperty("deliveryAddressId", deliveryAddressId)
        }

        if (installmentId.isValidId()) {
            addProperty("installmentId", installmentId)
        }

        if (installmentNumbers != null) {
            val numbers = JsonArray()
            for (item in installmentNumbers) {
                numbers.add(item)
            }
            add("installmentNumbers", numbers)
        }

        // Only the signed payload request carries these two keys. A null orderId with the flag set
        // is still written, as JsonNull.
        if (fetchSignedPayload) {
            addProperty("orderId", orderId)
            addProperty("paymentType", "orderId")
        }
    }

    /**
     * Wraps a single course id in an array for the "courseList" field, e.g. 42 becomes [42].
     */
    fun buildCourseList(courseId: Int): JsonArray {
        val courseList = JsonArray()
        courseList.add(courseId)
        return courseList
    }

    /**
     * Loads the tab order by batch code instead of course id. A failure stores the code under
     * "PARAM_BATCH_CODE" so onRetry can repeat it.
     */
    fun fetchBatchTabOrder(batchCode: String) {
        getView().showLoading()

        getCompositeDisposable().add(
            getDataManager().getBatchTabsOrder(getDataManager().getAccessToken(), batchCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { postBatchTabOrderLoaded(it) },
                    { postBatchTabOrderError(batchCode, it) }
                )
        )
    }

    /**
     * The tags and bundle keys read here must match the ones written by the post*Error handlers.
     * A null bundle, a null tag or an unknown tag do nothing.
     */
    override fun onRetry(bundle: Bundle?, tag: String?) {
        if (bundle != null && tag != null)
            when (tag) {
                "API_UPDATE_SHARED_PERM" -> {
                    val courseId = bundle.getInt("PARAM_COURSE_ID")
                    val sharedPermissions = bundle.getParcelableArrayList<ResellPermissionModel>("PARAM_SHARED_PERM")
                    // The !! throws if the Bundle has no "PARAM_SHARED_PERM" list;
                    // postSharedPermissionsError always stores one under this tag.
                    updateSharedPermissions(courseId, sharedPermissions!!)
                }

                "API_DEL_COURSE" -> {
                    deleteCourse(bundle.getInt("PARAM_COURSE_ID"))
                }

                "API_PURCHASE_COURSE" -> {
                    // String keys missing from the Bundle fall back to "" here. The installment
                    // arguments are null, so the repeated request carries no installment fields.
                    purchaseCourse(
                        orderId = bundle.getString("PARAM_ORDER_ID", ""),
                        razorpayTransactionId = bundle.getString("PARAM_TRANSACTION_ID", ""),
                        paidAmount = bundle.getLong("PARAM_AMOUNT"),
                        shouldSetDefault = bundle.getBoolean("PARAM_SET_DEF"),
                        selectedState = bundle.getString("PARAM_SELECTED_STATE_NAME", ""),
                        selectedStateKey = bundle.getString("PARAM_SELECTED_STATE_KEY"),
                        isCouponApplied = bundle.getInt("PARAM_IS_COUPON_APPLIED"),
                        couponRedemptionId = bundle.getString("PARAM_REDEMPTION_ID"),
                        couponCode = bundle.getString("PARAM_COUPON_CODE"),
                        userPaidInstallmentId = null,
                        installmentData = null
                    )
                }

                "API_MARK_FEATURED" -> {
                    markFeatured(bundle.getInt("PARAM_COURSE_ID"), bundle.getInt("PARAM_STATUS"))
                }

                "API_UPDATE_COURSE_STATUS" -> {
                    updateCourseStatus(bundle.getInt("PARAM_COURSE_ID"), bundle.getInt("PARAM_STATUS"))
                }

                "API_SET_ACTIVE_INSTALLMENT" -> {
                    setActiveInstallment(bundle.getInt("PARAM_COURSE_ID"), bundle.getInt("PARAM_INSTALLMENT_ID"))
                }

                "API_GET_BATCH_TAB" -> {
                    fetchBatchTabs(bundle.getInt("PARAM_COURSE_ID"))
                }

                "API_GET_BATCH_TAB_ORDER" -> {
                    // getString with a default returns "" when the key is missing or null, so
                    // fetchBatchTabOrder always gets a non-null code.
                    val batchCode = bundle.getString("PARAM_BATCH_CODE", "")
                    fetchBatchTabOrder(batchCode)
                }
            }
    }

    /**
     * Sends the {"courseId","status"} payload to the featured endpoint. Success passes the
     * server's message to onCourseFeatured; failure stores both values under "API_MARK_FEATURED".
     */
    override fun markFeatured(courseId: Int, status: Int) {
        getCompositeDisposable().add(
            getDataManager().markCourseFeatured(
                getDataManager().getAccessToken(),
                PayloadFactory.createStatusPayload(courseId, status)
            )
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { postMarkFeaturedSuccess(it) },
                    { postMarkFeaturedError(courseId, status, it) }
                )
        )
    }

    /**
     * Handles the result of setActiveInstallment. The response body is ignored,
     * and any success is reported as onActiveInstallmentSet(true).
     */
    private fun postActiveInstallmentSet(response: BaseResponseModel) {
        if (!isViewAttached()) return
        getView().hideLoading()
        getView().onActiveInstallmentSet(true)
    }

    private fun postMarkFeaturedSuccess(response: BaseResponseModel) {
        if (!isViewAttached()) return
        getView().hideLoading()
        getView().onCourseFeatured(response.message)
    }

    private fun postMarkFeaturedError(courseId: Int, status: Int, throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideLoading()
        // Errors that are not RetrofitException become null. The 406 check is then false, so
        // handleError receives a null error.
        val error = throwable as? RetrofitException
        // On HTTP 406 the handler stops here with loading already hidden: handleError is not
        // called and no retry Bundle is built. The handlers below that check 406 behave the same
        // way.
        if (error?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) return

        val bundle = Bundle().apply {
            putInt("PARAM_COURSE_ID", courseId)
            putInt("PARAM_STATUS", status)
        }
        // The tag and the two keys must match the "API_MARK_FEATURED" branch of onRetry, which
        // reads PARAM_COURSE_ID and PARAM_STATUS.
        handleError(error, bundle, "API_MARK_FEATURED")
    }

    private fun postDeleteCourseError(courseId: Int, throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideLoading()
        val error = throwable as? RetrofitException
        if (error?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) return

        val bundle = Bundle().apply {
            putInt("PARAM_COURSE_ID", courseId)
        }
        handleError(error, bundle, "API_DEL_COURSE")
    }

    /**
     * The toast with the server message is shown before onCourseDeleted is called.
     */
    private fun postCourseDeleted(response: BaseResponseModel) {
        if (!isViewAttached()) return
        getView().hideLoading()
        getView().showToast(response.message)
        getView().onCourseDeleted()
    }

    /**
     * Shows the server message, then asks the view to refresh through onCourseUpdated.
     */
    private fun postSharedPermissionsUpdated(response: BaseResponseModel) {
        if (!isViewAttached()) return
        getView().hideLoading()
        getView().showToast(response.message)
        getView().onCourseUpdated()
    }

    private fun postSharedPermissionsError(
        courseId: Int,
        sharedPermissions: ArrayList<ResellPermissionModel>,
        throwable: Throwable
    ) {
        if (!isViewAttached()) return
        getView().hideLoading()
        val error = throwable as? RetrofitException
        if (error?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) return

        val bundle = Bundle().apply {
            putInt("PARAM_COURSE_ID", courseId)
            // putParcelableArrayList needs ResellPermissionModel to be Parcelable; onRetry reads
            // the list back with getParcelableArrayList under the same key.
            putParcelableArrayList("PARAM_SHARED_PERM", sharedPermissions)
        }
        handleError(error, bundle, "API_UPDATE_SHARED_PERM")
    }

    private fun postUpdateCourseStatusError(courseId: Int, status: Int, throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideLoading()
        val error = throwable as? RetrofitException
        if (error?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) return

        val bundle = Bundle().apply {
            putInt("PARAM_COURSE_ID", courseId)
            putInt("PARAM_STATUS", status)
        }
        handleError(error, bundle, "API_UPDATE_COURSE_STATUS")
    }

    /**
     * When the response holds a publishUnpublishModel, its isOpenModal flag goes to
     * onPublishToggled; otherwise onCourseUpdated runs. The toast is shown in both cases.
     */
    private fun postPublishToggled(response: PublishUnpublishResponseModel) {
        if (!isViewAttached()) return
        getView().hideLoading()
        getView().showToast(response.message)
        response.publishUnpublishModel?.let {
            getView().onPublishToggled(it.isOpenModal)
        } ?: getView().onCourseUpdated()
    }

    /**
     * Passes the order id, gateway order id and gateway timeout from the response data to
     * onOrderCreated, in that order.
     */
    private fun postPurchaseCartLoaded(cartResponse: CartResponseModel) {
        if (!isViewAttached()) return
        getView().hideProgress()
        getView().onOrderCreated(
            cartResponse.data.orderId,
            cartResponse.data.gatewayOrderId,
            cartResponse.data.gatewayTimeout
        )
    }

    /**
     * A non-Retrofit failure gives showToast a null message. No retry Bundle is built for free
     * orders.
     */
    private fun postPurchaseCartError(throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideProgress()

        throwable.let {
            val error = it as? RetrofitException
            getView().showToast(error?.getErrorMessage())
        }
    }

    private fun postCartDataLoaded(cartResponseModel: CartResponseModel) {
        if (!isViewAttached()) return
        getView().hideProgress()
        // The whole data object from the cart response goes to the view unchanged.
        getView().onCartLoaded(cartResponseModel.data)
    }

    /**
     * Handles cart failures like postPurchaseCartError: a toast with the Retrofit message, or
     * null, and no retry.
     */
    private fun postCartDataError(throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideProgress()

        throwable.let {
            val error = it as? RetrofitException
            getView().showToast(error?.getErrorMessage())
        }
    }

    private fun postGatewaysLoaded(gatewaysPayloadResponse: GatewaysPayloadResponse) {
        if (!isViewAttached()) return
        getView().hideProgress()
        getView().onGatewaysLoaded(gatewaysPayloadResponse)
    }

    /**
     * Gateway lookup failures show only a toast. A non-Retrofit error passes null.
     */
    private fun postGatewaysError(throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideProgress()

        throwable.let {
            val error = it as? RetrofitException
            getView().showToast(error?.getErrorMessage())
        }
    }

    private fun postSignedPayloadLoaded(signedPayloadResponse: SignedPayloadResponse) {
        if (!isViewAttached()) return
        getView().hideProgress()
        // The response's data may be null even on success; that case is reported as a payment
        // error.
        val data: SignedPayloadData? = signedPayloadResponse.data

        if (data != null) {
            getView().onSignedPayloadLoaded(data)
        } else {
            // Uses the some_error string resource through the view's context, because the response
            // has no message to show.
            getView().showPaymentError(getView().getViewContext().getString(R.string.some_error))
        }
    }

    private fun postSignedPayloadError(throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideProgress()

        throwable.let {
            val error = it as? RetrofitException
            // Signed payload failures go through the payment error path. A non-Retrofit error
            // gives it a null message.
            getView().showPaymentError(error?.getErrorMessage())
        }
    }

    private fun postActiveInstallmentError(courseId: Int, activeInstallmentId: Int, throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideLoading()
        val error = throwable as? RetrofitException
        if (error?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) return

        val bundle = Bundle().apply {
            putInt("PARAM_COURSE_ID", courseId)
            putInt("PARAM_INSTALLMENT_ID", activeInstallmentId)
        }
        // Must match the "API_SET_ACTIVE_INSTALLMENT" branch of onRetry, which reads
        // PARAM_COURSE_ID and PARAM_INSTALLMENT_ID.
        handleError(error, bundle, "API_SET_ACTIVE_INSTALLMENT")
    }

    private fun postBatchTabsLoaded(batchTabsOrderSettings: BatchTabsOrderSettings) {
        if (!isViewAttached()) return
        getView().hideLoading()
        // Course batch tabs go to onCourseBatchTabsLoaded; the batch code request in
        // postBatchTabOrderLoaded uses the same model but a different callback.
        getView().onCourseBatchTabsLoaded(batchTabsOrderSettings)
    }

    private fun postBatchTabError(courseId: Int, throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideLoading()
        val error = throwable as? RetrofitException
        if (error?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) return

        val bundle = Bundle().apply {
            putInt("PARAM_COURSE_ID", courseId)
        }
        // The stored course id lets onRetry call fetchBatchTabs again.
        handleError(error, bundle, "API_GET_BATCH_TAB")
    }

    private fun postBatchTabOrderLoaded(batchTabsOrderSettings: BatchTabsOrderSettings) {
        if (!isViewAttached()) return
        getView().hideLoading()
        // Delivers the settings fetched by batch code to onBatchTabsOrderLoaded.
        getView().onBatchTabsOrderLoaded(batchTabsOrderSettings)
    }

    private fun postBatchTabOrderError(batchCode: String, throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideLoading()
        val error = throwable as? RetrofitException
        if (error?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) return

        val bundle = Bundle().apply {
            putString("PARAM_BATCH_CODE", batchCode)
        }
        // The batch code is stored as a String and read back with a "" default in onRetry.
        handleError(error, bundle, "API_GET_BATCH_TAB_ORDER")
    }

    /**
     * Finishes purchaseCourse. The default state is saved before the message check, so it is saved
     * even when a server message is shown instead of the success callback.
     */
    private fun postSubscribeCartLoaded(
        shouldSetDefault: Boolean,
        selectedStateKey: String?,
        selectedState: String,
        response: SubscribeCartResponseModel,
    ) {
        if (!isViewAttached()) return
        getView().hideLoading()

        if (shouldSetDefault) {
            getDataManager().setDefaultState(selectedStateKey, selectedState)
        }

        val subscribeCartDataModel = response.subscribeCartDataModel
        // When isFilled accepts showMessage, messageText is shown as a toast and onPurchaseSuccess
        // is not called. Only otherwise is success reported.
        if (subscribeCartDataModel?.showMessage.isFilled()) {
            getView().showToast(subscribeCartDataModel?.messageText)
        } else {
            getView().onPurchaseSuccess()
        }
    }

    /**
     * Unlike the other error handlers with a retry Bundle, this one has no HTTP 406 early return,
     * so handleError runs for every failure.
     */
    private fun postPurchaseError(
        orderId: String,
        razorpayTransactionId: String,
        paidAmount: Long,
        shouldSetDefault: Boolean,
        selectedState: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        couponRedemptionId: String?,
        couponCode: String?,
        throwable: Throwable
    ) {
        if (!isViewAttached()) return
        getView().hideLoading()

        // These keys must match the ones read in the "API_PURCHASE_COURSE" branch of
        // onRetry.
        val bundle = Bundle().apply {
            putString("PARAM_ORDER_ID", orderId)
            putString("PARAM_TRANSACTION_ID", razorpayTransactionId)
            putLong("PARAM_AMOUNT", paidAmount)
            putBoolean("PARAM_SET_DEF", shouldSetDefault)
            putString("PARAM_SELECTED_STATE_NAME", selectedState)
            putString("PARAM_SELECTED_STATE_KEY", selectedStateKey)
            putInt("PARAM_IS_COUPON_APPLIED", isCouponApplied)
            putString("PARAM_REDEMPTION_ID", couponRedemptionId)
            putString("PARAM_COUPON_CODE", couponCode)
        }

        // Non-Retrofit failures reach handleError as null, with the Bundle and tag still attached.
        handleError(throwable as? RetrofitException, bundle, "API_PURCHASE_COURSE")
    }

    /**
     * Named companion, so calls read PayloadFactory.createStatusPayload and
     * PayloadFactory.createInstallmentPayload. Each builds a fresh two-field JsonObject.
     */
    companion object PayloadFactory {

        /**
         * Shared by updateCourseStatus and markFeatured, e.g. (12, 1) gives
         * {"courseId":12,"status":1}.
         */
        fun createStatusPayload(courseId: Int, status: Int): JsonObject {
            val jsonObject = JsonObject()
            jsonObject.addProperty("courseId", courseId)
            jsonObject.addProperty("status", status)
            return jsonObject
        }

        /**
         * Used by setActiveInstallment, e.g. (12, 3) gives
         * {"courseId":12,"activeInstallmentId":3}.
         */
        fun createInstallmentPayload(courseId: Int, activeInstallmentId: Int): JsonObject {
            val jsonObject = JsonObject()
            jsonObject.addProperty("courseId", courseId)
            jsonObject.addProperty("activeInstallmentId", activeInstallmentId)
            return jsonObject
        }
    }
}
