/*
 * Runs the course purchase screen. Each public action builds a JSON request body, sends it through
 * the data manager on the io scheduler, and observes the result on the ui scheduler. Every
 * subscription goes into the shared CompositeDisposable. Results go to a matching success or error
 * handler. Most handlers return early when the view is detached; otherwise they hide the loader
 * and pass data or a message to the view. A failed purchase confirmation or overview load stores
 * its arguments in a Bundle under a tag and passes them to handleError. onRetry later reads that
 * Bundle and repeats the call.
 */
package app.course.purchase.overview

import android.os.Bundle
import co.april2019.ead.R
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import app.data.DataManager
import app.ui.utils.ValidationUtils
import app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import java.net.HttpURLConnection
import java.util.ArrayList
import javax.inject.Inject

/**
 * V is bound to CoursePurchaseView so that view callbacks are type-checked. The injected data
 * manager, scheduler provider and disposable container are handed straight to BasePresenter, which
 * supplies view, getDataManager(), getSchedulerProvider(), getCompositeDisposable() and
 * handleError to every method below.
 */
class CoursePurchasePresenter<V : CoursePurchaseView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable)
    : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CoursePurchaseContract<V> {

    /**
     * These keys are written by onPurchaseError and read back by onRetry, so both
     * sides must use the same constants.
     */
    companion object {
        const val PARAM_ORDER_ID = "PARAM_ORDER_ID"
        const val PARAM_TRANSACTION_ID = "PARAM_TRANSACTION_ID"
        const val PARAM_AMOUNT = "PARAM_AMOUNT"
        const val PARAM_SET_DEF = "PARAM_SET_DEF"
        const val PARAM_SELECTED_STATE_NAME = "PARAM_SELECTED_STATE_NAME"
        const val PARAM_SELECTED_STATE_KEY = "PARAM_SELECTED_STATE_KEY"
        const val PARAM_IS_COUPON_APPLIED = "PARAM_IS_COUPON_APPLIED"
        const val PARAM_REDEMPTION_ID = "PARAM_REDEMPTION_ID"
        const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
        /**
         * Unlike the other keys, this one is written by onOverviewError and read by the
         * API_GET_OVERVIEW branch of onRetry.
         */
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
    }

    // GraphQL query for the course price, the student's coupons and the claimed redeems
    val overviewQuery =
        "query (\$token: String!, \$courseId:String!, \$primaryCourseId: String, \$isBundlingCourse: Boolean) {\n" +
                " withAuth(token:\$token) {\n" +
                "user {\n" +
                "  region\n" +
                "  language\n" +
                "  coursePrice(courseIds: [\$courseId], primaryCourseId: \$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n" +
                "   id\n" +
                "   handlingFactor\n" +
                "   ifFeeHandledByTutor\n" +
                "   redeemableAmount\n" +
                "   discount\n" +
                "   price\n" +
                "   name\n" +
                "  }\n" +
                "  student{\n" +
                "     hashCoupons : coupons(limit:1,offset: 0){\n" +
                "       id\n" +
                "      }\n" +
                "   }\n" +
                "  redeems(courseIds: [\$courseId], state: CLAIMED){ \n" +
                "    id\n" +
                "   coupon{\n" +
                "     id\n" +
                "     code\n" +
                "     name\n" +
                "     amount\n" +
                "     discountType\n" +
                "     couponType\n" +
                "     maxAmount\n" +
                "     totalLimit\n" +
                "     userLimit\n" +
                "     startDateTime\n" +
                "     endDateTime\n" +
                "     courseIds\n" +
                "      totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
                "      redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
                "     isApplicableToAllCourses\n" +
                "    }\n" +
                "   }\n" +
                " }}}\n" +
                "mapper<safejs-  \n" +
                "const hashCoupon = data.withAuth.user.student.hashCoupons.length > 0;\n" +
                "const coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? [data.withAuth.user.redeems[0].coupon] : null;\n" +
                "const redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0].id : null;\n" +
                "data = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon, null, 0, data.withAuth.user.region, data.withAuth.user.language);\n" +
                "if (redeemId) {\n" +
                "data.label.redeemId = redeemId ;\n" +
                "data.coupons[0].coupon.redeemId = redeemId }\n" +
                "-js>\n"

    fun onCartSuccess(cartResponse: CartResponseModel) {
        // The response can arrive after the screen has detached. Returning first keeps view from
        // being touched, and it also skips hideLoading, which is pointless without a view.
        if (!isViewAttached()) { return }
        view.hideLoading()
        // Reached only from checkoutCourse. The cart data goes to the view unchanged.
        view.onCheckoutCart(cartResponse.data)
    }

    /**
     * A throwable that is not a RetrofitException gives error as null, so the toast receives a null
     * message.
     */
    fun onCartError(throwable: Throwable) {
        if (!isViewAttached()) { return }
        view.hideLoading()
        val error = throwable as? RetrofitException
        // An error response is shown as a toast; nothing is stored for a retry.
        view.showToast(error?.getErrorMessage())
    }

    fun onGatewaysSuccess(response: GatewaysPayloadResponse) {
        if (!isViewAttached()) { return }
        view.hideLoading()
        // Reached only from fetchPaymentGateways. The whole response object goes to the view, not
        // just its data field.
        view.onGatewaysFetched(response)
    }

    fun onGatewaysError(throwable: Throwable) {
        if (!isViewAttached()) { return }
        view.hideLoading()
        val error = throwable as? RetrofitException
        view.showToast(error?.getErrorMessage())
    }

    /**
     * Reached from fetchCourseOverview with the GraphQL result, which can carry an errors list
     * even when the call itself succeeded.
     */
    fun onCouponsResponse(result: CourseCouponsModel?) {
        if (!isViewAttached()) { return }
        view.hideLoading()
        val errors = result?.errors
        // This branch runs only when both the result and its errors are present. A null result, or
        // a result with no errors, goes to onCouponsFetched as it stands, so the view can receive
        // null.
        if (result != null && errors != null) {
            // A missing message becomes the text "null". The test below then compares
            // case-insensitively, so a message of "Null" or "NULL" is treated the same way. In
            // that case no toast appears and onCouponsFetched is not called either.
            val message = errors[0].getMessage() ?: "null"
            if (!message.equals("null", true)) {
                view.showToast(message)
            }
        } else {
            view.onCouponsFetched(result)
        }
    }

    fun onCouponsError(throwable: Throwable) {
        if (!isViewAttached()) { return }
        view.hideLoading()
        // The throwable is ignored. The view always gets the same generic text, taken from the
        // application context, through showError rather than a toast.
        view.showError(ClassplusApplication.context.getString(R.string
            .something_went_wrong))
    }

    /**
     * setDefaultState and selStateKey are not part of the subscribe request. subscribeCourse
     * forwards them here so the chosen state is saved only after the server accepts the
     * subscription.
     */
    fun onSubscribeCartSuccess(setDefaultState: Boolean, selStateKey: String?, selStateName: String, response: SubscribeCartResponseModel) {
        if (!isViewAttached()) { return }
        view.hideLoading()
        // The state is saved before the message check, so it is stored even when the server
        // replies with a message instead of success.
        if (setDefaultState) { getDataManager().setDefaultState(selStateKey, selStateName) }
        val subRes = response.subscribeCartDataModel
        // When ValidationUtils.isEnabled accepts showMessage, the server text is shown and
        // onSubscribeSuccess is not called. Any other value, including a null
        // subscribeCartDataModel, counts as success.
        if (ValidationUtils.isEnabled(subRes?.showMessage)) {
            view.showToast(response.subscribeCartDataModel?.messageText)
        } else {
            view.onSubscribeSuccess()
        }
    }

    /**
     * Stores every subscribe argument under the companion keys so onRetry can repeat
     * the call. The tag "API_PURCHASE_COURSE" must match the branch there. Installment values are
     * not stored.
     */
    fun onPurchaseError(orderId: String, transId: String, amount: Long, setDefaultState: Boolean, selStateName: String, selStateKey: String?,
                        isCouponApplied: Int, redemptionId: String?, couponCode: String?, throwable: Throwable) {
        if (!isViewAttached()) { return }
        view.hideLoading()

        // Keys must match the reads in onRetry. A Bundle read with a default returns that default
        // for a stored null, so a null redemptionId or coupon code comes back as null.
        val bundle = Bundle()
        bundle.putString(PARAM_ORDER_ID, orderId)
        bundle.putString(PARAM_TRANSACTION_ID, transId)
        bundle.putLong(PARAM_AMOUNT, amount)
        bundle.putBoolean(PARAM_SET_DEF, setDefaultState)
        bundle.putString(PARAM_SELECTED_STATE_NAME, selStateName)
        bundle.putString(PARAM_SELECTED_STATE_KEY, selStateKey)
        bundle.putInt(PARAM_IS_COUPON_APPLIED, isCouponApplied)
        bundle.putString(PARAM_REDEMPTION_ID, redemptionId)
        bundle.putString(PARAM_COUPON_CODE, couponCode)

        val error = throwable as? RetrofitException
        // error can be null for a non-Retrofit throwable. handleError still receives the bundle
        // and tag, so a retry remains possible.
        handleError(error, bundle, "API_PURCHASE_COURSE")
    }

    fun onSignedPayloadSuccess(response: SignedPayloadResponse) {
        if (!isViewAttached()) { return }
        view.hideLoading()
        // When response.data is null, the elvis branch shows a generic payment error from the view
        // context instead of calling onSignedPayloadReceived.
        response.data?.let {
            view.onSignedPayloadReceived(it)
        } ?: view.showPaymentError(view.getViewContext().getString(R.string.some_error))
    }

    fun onSignedPayloadError(throwable: Throwable) {
        if (!isViewAttached()) { return }
        view.hideLoading()
        val error = throwable as? RetrofitException
        // Payment failures use showPaymentError, not the plain toast used by the cart and gateway
        // handlers.
        view.showPaymentError(error?.getErrorMessage())
    }

    fun onOverviewSuccess(response: GetOverviewModel) {
        if (!isViewAttached()) { return }
        view.hideLoading()
        // The overview and the list of states kept by the data manager reach the view together in
        // a single call.
        val states = getDataManager().getOverviewStates()
        view.onOverviewFetched(response.overviewModel, states)
    }

    fun onOverviewError(courseId: Int, throwable: Throwable) {
        if (!isViewAttached()) { return }
        view.hideLoading()
        // A non-Retrofit throwable makes error null. Null is not 406, so it still reaches
        // handleError.
        val error = throwable as? RetrofitException

        // A 406 response is not passed on to the error handler
        if (error?.getCode() != HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
            // Only the course id is kept. onRetry refetches with isSubscription false, whatever
            // value the first call used.
            val bundle = Bundle()
            bundle.putInt(PARAM_COURSE_ID, courseId)
            handleError(error, bundle,"API_GET_OVERVIEW")
        }
    }

    fun onCheckoutError(throwable: Throwable) {
        if (!isViewAttached()) { return }
        view.hideLoading()
        val error = throwable as? RetrofitException
        view.showToast(error?.getErrorMessage())
    }

    /**
     * Despite its name, this is the success path of updateCart (createOrder), not checkoutCourse.
     */
    fun onCheckoutSuccess(response: CartResponseModel) {
        if (!isViewAttached()) { return }
        view.hideLoading()
        // The three order fields are read from response.data without null checks and handed to the
        // view for the payment step.
        view.onOrderCreated(response.data.orderId,response.data.gatewayOrderId, response.data.gatewayTimeout)
    }

    /**
     * Builds the body for subscribeCart. Nullable values such as redemptionId and couponCode are
     * still added; Gson stores a null argument as JSON null.
     */
    fun buildSubscribePayload(orderId: String, transId: String, amount: Long, selStateName: String,
                              isCouponApplied: Int, redemptionId: String?, couponCode: String?, installmentNumbers: ArrayList<Int>?, installmentId: Int?): JsonObject {
        val payload = JsonObject()

        payload.addProperty("orderId", orderId)
        payload.addProperty("paymentTransactionId", transId)
        payload.addProperty("totalAmount", amount)
        payload.addProperty("state", selStateName)
        payload.addProperty("isCouponApplied", isCouponApplied)
        payload.addProperty("redemptionId", redemptionId)
        payload.addProperty("couponCode", couponCode)

        // Installment data is sent only when both parts are present. For example, installmentId 7
        // with numbers [1, 2] adds "installmentId": 7 and "installmentNumbers": [1, 2]. If either
        // part is null, both are left out.
        if (installmentId != null && installmentNumbers != null) {
            payload.addProperty("installmentId", installmentId)

            val installmentsNumArr = JsonArray()
            for(i in installmentNumbers) {
                installmentsNumArr.add(i)
            }
            payload.add("installmentNumbers", installmentsNumArr)
        }
        return payload
    }

    /**
     * Builds a checkout body that includes the gateway code and state, posts it to checkoutCart,
     * and ends in onCartSuccess or onCartError.
     */
    override fun checkoutCourse(gatewayCode: String?, courseId: Int, redemptionId: String?,
                                currentAmount: Long?, couponCode: String?, isCouponApplied: Int,
                                deliveryAddressId: Int?, state: String?, installmentId: Int?, installmentNumbers: ArrayList<Int>?) {
        if (!isViewAttached()) {
            return
        }
        view.showLoading()
        val checkoutPayload = buildCheckoutPayload(
            courseId, redemptionId, currentAmount, couponCode,
            isCouponApplied, deliveryAddressId, installmentId, installmentNumbers, gatewayCode, state
        )
        getCompositeDisposable().add(getDataManager().checkoutCart(getDataManager().getAccessToken(), checkoutPayload)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ cartResponse ->
                onCartSuccess(cartResponse)
            }, { throwable ->
                onCartError(throwable)
            }))
    }

    /**
     * Sends the GraphQL body from buildOverviewQuery, not a REST call. The reply is handled by
     * onCouponsResponse, so errors in the body are checked there.
     */
    override fun fetchCourseOverview(courseId: Int) {
        if (!isViewAttached()) { return }
        view.showLoading()
        getCompositeDisposable().add(getDataManager().getCourseCoupons(buildOverviewQuery(courseId))
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ result -> onCouponsResponse(result) },
                { throwable -> onCouponsError(throwable) }))
    }

    /**
     * REST overview request. courseId is passed to the error handler so onOverviewError can store
     * it for a retry.
     */
    override fun fetchOverview(courseId: Int, isSubscription: Boolean) {
        view.showLoading()

        getCompositeDisposable().add(getDataManager().getCourseOverview(getDataManager().getAccessToken(), courseId, isSubscription)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                onOverviewSuccess(response)
            }, { throwable ->
                onOverviewError(courseId, throwable)
            }
            ))
    }

    /**
     * Passes true as the course flag, so the verify body also carries orderId and paymentType
     * "orderId".
     */
    override fun fetchSignedPayload(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?,
                   isCouponApplied: Int, orderId: String?, deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?) {
        if (!isViewAttached()) { return }
        view.showLoading()
        val verifyPayload = buildVerifyPayload(
            true, courseId, redemptionId, currentAmount, couponCode,
            isCouponApplied, orderId, deliveryAddressId, installmentId, installmentNumbers
        )
        getCompositeDisposable().add(getDataManager().getSignedPayload(getDataManager().getAccessToken(), verifyPayload)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response -> onSignedPayloadSuccess(response) },
                { throwable -> onSignedPayloadError(throwable) }))
    }

    /**
     * courseId and state may be null and are passed to the data manager unchanged.
     */
    override fun fetchPaymentGateways(courseId: Int?, state: String?) {
        if (!isViewAttached()) { return }
        view.showLoading()
        getCompositeDisposable().add(getDataManager().getPaymentGateways(getDataManager().getAccessToken(), courseId, state)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                onGatewaysSuccess(response)
            }, { throwable ->
                onGatewaysError(throwable)
            }))
    }

    /**
     * Passes false as the course flag and null installment numbers, so the body has no orderId,
     * paymentType or installmentNumbers. The reply goes to onCheckoutSuccess, which reports the
     * created order.
     */
    override fun updateCart(courseId: Int, redemptionId: String?, currentAmount: Long?,
                            couponCode: String?, isCouponApplied: Int, deliveryAddressId: Int?, installmentId: Int?) {
        if (!isViewAttached()) { return }
        view.showLoading()
        val verifyPayload = buildVerifyPayload(
            false, courseId, redemptionId, currentAmount, couponCode,
            isCouponApplied, null, deliveryAddressId, installmentId, null
        )
        getCompositeDisposable().add(getDataManager().createOrder(getDataManager().getAccessToken(), verifyPayload)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ cartResponse ->
                onCheckoutSuccess(cartResponse)
            }, { throwable ->
                onCheckoutError(throwable)
            }))
    }

    /**
     * The error lambda below captures every argument except the installment values and hands them
     * to onPurchaseError for storage.
     */
    override fun subscribeCourse(orderId: String, transId: String, amount: Long, setDefaultState: Boolean, selStateName: String, selStateKey: String?,
                                 isCouponApplied: Int, redemptionId: String?, couponCode: String?, installmentNumbers: ArrayList<Int>?, installmentId: Int?) {
        view.showLoading()
        val subscribePayload = buildSubscribePayload(orderId, transId, amount, selStateName, isCouponApplied,
            redemptionId, couponCode, installmentNumbers, installmentId)

        getCompositeDisposable().add(getDataManager().subscribeCart(getDataManager().getAccessToken(), subscribePayload)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                onSubscribeCartSuccess(setDefaultState, selStateKey, selStateName, it)
            }, { throwable ->
                onPurchaseError(orderId, transId, amount, setDefaultState,
                    selStateName, selStateKey, isCouponApplied, redemptionId, couponCode, throwable)
            }
            ))
    }


    /**
     * Shared by fetchSignedPayload (course true) and updateCart (course false). The flag only
     * decides whether orderId and paymentType are added at the end.
     */
    fun buildVerifyPayload(course: Boolean, courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?,
                           isCouponApplied: Int, orderId: String?, deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?): JsonObject {
        val verifyPayload = JsonObject()

        verifyPayload.add("courseList", buildCourseList(courseId))

        verifyPayload.addProperty("redemptionId", redemptionId)
        verifyPayload.addProperty("currentAmount", currentAmount)
        verifyPayload.addProperty("couponCode", couponCode)
        verifyPayload.addProperty("isCouponApplied", isCouponApplied)

        // deliveryAddressId and installmentId are added only when ValidationUtils.isValid accepts
        // them; otherwise the key is absent rather than null.
        if (ValidationUtils.isValid(deliveryAddressId)) {
            verifyPayload.addProperty("deliveryAddressId", deliveryAddressId)
        }

        if (ValidationUtils.isValid(installmentId)) {
            verifyPayload.addProperty("installmentId", installmentId)
        }

        // Unlike buildSubscribePayload, this check does not depend on installmentId. A non-null
        // empty list still adds an empty array.
        if (installmentNumbers != null) {
            val installmentsNumArr = JsonArray()
            for(i in installmentNumbers) {
                installmentsNumArr.add(i)
            }
            verifyPayload.add("installmentNumbers", installmentsNumArr)
        }

        if (course) {
            verifyPayload.addProperty("orderId", orderId)
            verifyPayload.addProperty("paymentType", "orderId")
        }
        return verifyPayload
    }

    /**
     * Has the same base fields as buildVerifyPayload, but never adds orderId or paymentType. It
     * adds the gateway code, a fixed checkoutPayload flag of 1, and the state.
     */
    fun buildCheckoutPayload(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?,
                              isCouponApplied: Int, deliveryAddressId: Int?, installmentId: Int?,
                              installmentNumbers: ArrayList<Int>?, gatewayCode: String?, state: String?): JsonObject {

        val checkoutPayload = JsonObject()
        checkoutPayload.add("courseList", buildCourseList(courseId))

        checkoutPayload.addProperty("redemptionId", redemptionId)
        checkoutPayload.addProperty("currentAmount", currentAmount)
        checkoutPayload.addProperty("couponCode", couponCode)
        checkoutPayload.addProperty("isCouponApplied", isCouponApplied)

        // gatewayCode is added only when ValidationUtils.isNotEmpty accepts it, so the key can be
        // missing entirely.
        if (ValidationUtils.isNotEmpty(gatewayCode)) {
            checkoutPayload.addProperty("gatewayCode", gatewayCode)
        }

        if (ValidationUtils.isValid(deliveryAddressId)) {
            checkoutPayload.addProperty("deliveryAddressId", deliveryAddressId)
        }

        if (ValidationUtils.isValid(installmentId)) {
            checkoutPayload.addProperty("installmentId", installmentId)
        }

        if (installmentNumbers != null) {
            val installmentsNumArr = JsonArray()
            for(i in installmentNumbers) {
                installmentsNumArr.add(i)
            }
            checkoutPayload.add("installmentNumbers", installmentsNumArr)
        }

        checkoutPayload.addProperty("checkoutPayload", 1)
        // state is always added, even when null, in which case Gson writes JSON null.
        checkoutPayload.addProperty("state", state)

        return checkoutPayload
    }

    /**
     * Wraps a single id as an array. For example, course 42 becomes [42], the shape the courseList
     * field uses in both the checkout and verify bodies.
     */
    fun buildCourseList(courseId: Int): JsonArray {
        val courseListArray = JsonArray()
        courseListArray.add(courseId)
        return courseListArray
    }

    /**
     * Produces the standard GraphQL body shape, {"query": overviewQuery, "variables": {...}}.
     */
    fun buildOverviewQuery(courseId: Int): JsonObject {
        val query = JsonObject()
        query.addProperty("query", overviewQuery)
        query.add("variables", buildOverviewVariables(courseId))

        return query
    }

    fun buildOverviewVariables(courseId: Int): JsonObject {
        val variables = JsonObject()
        // The token is read each time the body is built, so every request carries the current
        // access token.
        variables.addProperty("token", getDataManager().getAccessToken())
        // The query declares courseId as String!, so the int is sent as text. For example, 42
        // becomes "42". The same text is reused as primaryCourseId, and isBundlingCourse is always
        // false.
        variables.addProperty("courseId", "" + courseId)
        variables.addProperty("primaryCourseId", "" + courseId)
        variables.addProperty("isBundlingCourse", false)
        return variables
    }

    // Repeats the purchase call whose parameters onPurchaseError stored in the bundle, or the
    // overview of the course id that onOverviewError stored
    override fun onRetry(bundle: Bundle?, tag: String?) {
        // Any other tag does nothing here.
        when (tag) {
            "API_GET_OVERVIEW" -> if (bundle != null) fetchOverview(bundle.getInt(PARAM_COURSE_ID), false)
            "API_PURCHASE_COURSE" -> {
                if (bundle != null) {
                    // These defaults apply only when a key is missing or holds null. Because
                    // onPurchaseError writes every key, the stored values normally come back as
                    // they were given.
                    val orderId = bundle.getString(PARAM_ORDER_ID, "")
                    val transactionId = bundle.getString(PARAM_TRANSACTION_ID, "")
                    val amount = bundle.getLong(PARAM_AMOUNT, 0)
                    val setDef = bundle.getBoolean(PARAM_SET_DEF, false)
                    val selStateName = bundle.getString(PARAM_SELECTED_STATE_NAME, "")
                    val selStateKey = bundle.getString(PARAM_SELECTED_STATE_KEY, null)
                    val isCouponApplied = bundle.getInt(PARAM_IS_COUPON_APPLIED, 0)
                    val redemptionId = bundle.getString(PARAM_REDEMPTION_ID, null)
                    val couponCode = bundle.getString(PARAM_COUPON_CODE, null)

                    // The retry goes back through subscribeCourse, so another failure stores a
                    // fresh bundle under the same tag and can be retried again.
                    subscribeCourse(orderId, transactionId, amount, setDef, selStateName, selStateKey,
                        isCouponApplied, redemptionId, couponCode)
                }
            }
        }
    }
}
