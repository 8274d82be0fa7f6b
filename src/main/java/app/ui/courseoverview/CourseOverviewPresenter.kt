/*
 * Drives a course overview screen. Each network call runs on the io scheduler, is observed on the
 * ui scheduler and is added to the shared compositeDisposable, and its handler hides the loader
 * and passes the outcome to the view. A purchase starts with checkoutCart, whose order id comes
 * back through onOrderCreated, and then purchaseCourse subscribes the cart. Failed bundle fetches
 * and purchases go to handleError with a tag and a Bundle of their arguments, and onRetry reads
 * that Bundle back by tag to repeat the same call. Coupon and price data are fetched by posting a
 * query string together with its variables.
 */
package app.ui.courseoverview

import android.os.Bundle
import app.data.DataManager
import app.utils.rx.SchedulerProvider
import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * V lets a more specific CourseOverviewView be used, and the three injected collaborators are
 * handed straight to BasePresenter, which exposes them to every method here.
 */
class CourseOverviewPresenter<V : CourseOverviewView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), OverviewPresenter<V> {



    /**
     * Shows the overview states already held by dataManager at once, with no network call and no
     * loading indicator.
     */
    override fun loadCourseOverview() {
        this.mvpView.showOverview(this.dataManager.overviewStates)
    }


    override fun checkoutCart(
        courseIds: HashSet<Int?>,
        orderId: String?,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int
    ) {
        // With no attached view this returns before the loader is shown, so no cart request is
        // sent.
        if (!isViewAttached) return
        mvpView.showLoading()
        // The request body is built on the calling thread before subscription. Success goes to
        // onCartCreated and any error goes to onCartError.
        compositeDisposable.add(
            dataManager.createCart(
                dataManager.accessToken,
                buildCartRequest(
                    courseIds,
                    orderId,
                    redemptionId,
                    currentAmount,
                    couponCode,
                    isCouponApplied
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onCartCreated(it) },
                    { onCartError(it) }
                )
        )
    }

    /**
     * A GraphQL query for the user's region, language and course prices, whether the student has
     * any coupon at all (limit 1), and the claimed redemptions with their coupons. It is followed
     * by a mapper script that passes these to courseOverview and, when a redemption exists, copies
     * the first redemption's id into the label and into the first coupon. The dollar signs are
     * escaped so Kotlin does not read them as string templates, and their values come from
     * buildCouponVariables.
     */
    private val coursePriceQuery =
        "query (\$token: String!, \$courseIds:[String], \$primaryCourseId: String, \$isBundlingCourse: Boolean) {\n" +
                " withAuth(token:\$token) {\n" +
                "user {\n" +
                "  region\n" +
                "  language\n" +
                "  coursePrice(courseIds: \$courseIds , primaryCourseId:\$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n" +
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
                "  redeems(courseIds: \$courseIds, state: CLAIMED){ \n" +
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
                "     totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
                "     redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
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

    /**
     * The courseId is also passed to the error path, so a retry can request the same course.
     */
    override fun fetchBundleCourse(courseId: String?) {
        this.mvpView.showLoading()
        this.compositeDisposable.add(
            this.dataManager.getBundleCourses(
                this.dataManager.accessToken,
                courseId
            ).subscribeOn(
                this.schedulerProvider.io()
            ).observeOn(
                this.schedulerProvider.ui()
            ).subscribe(
                { onBundleFetched(it) },
                {
                    onBundleFetchError(courseId, it)
                }
            )
        )
    }


    private fun onBundleFetched(bundleModel: BaseBundleModel?) {
        if (!this.isViewAttached) {
            return
        }
        this.mvpView.hideLoading()
        if (bundleModel != null) {
            // A response carrying errors shows only the first error's message and returns before
            // the empty check.
            if (bundleModel.errors != null) {
                this.mvpView.showMessage(bundleModel.errors[0].message)
                return
            }
        }
        // isEmpty() != false is true when the model, its data or its keys are null, as well as
        // when the keys are empty. For example, a null model gives null != false, which is true,
        // so the empty state is shown. The else branch therefore only runs for a non-null model
        // whose data has keys.
        if (bundleModel?.data?.keys?.isEmpty() != false) {
            mvpView.hideLoading()
            mvpView.showEmptyState()
        } else if (bundleModel != null) {
            mvpView.showBundle(bundleModel)
        }
    }

    private fun onBundleFetchError(courseId: String?, throwable: Throwable) {
        mvpView.hideLoading()
        val bundle = Bundle()
        bundle.putSerializable(
            API_FETCH_BUNDLE_COURSE,
            courseId
        )
        // The course id is stored under the same tag that onRetry checks, and the safe cast turns
        // any error that is not a RetrofitException into null.
        handleError(throwable as? RetrofitException, bundle, API_FETCH_BUNDLE_COURSE)
    }

    /**
     * The tag names which call to repeat. The purchase values are read from the bundle written
     * in onPurchaseFailure, and missing strings fall back to "".
     */
    override fun onRetry(bundle: Bundle?, tag: String?) {
        // The base handling runs first, and then the tag picks the call to repeat. A null bundle
        // still retries the bundle fetch with a null course id, while a purchase is only repeated
        // when a bundle exists.
        super.onRetry(bundle, tag)
        if (API_FETCH_BUNDLE_COURSE == tag) {
            fetchBundleCourse(bundle?.getSerializable(API_FETCH_BUNDLE_COURSE) as String?)
        } else if (API_PURCHASE_COURSE == tag && bundle != null) {
            // getLong and getInt return 0 when their key is missing from the bundle.
            purchaseCourse(
                bundle.getString(PARAM_ORDER_ID, ""),
                bundle.getString(PARAM_TRANSACTION_ID, ""),
                bundle.getLong(PARAM_AMOUNT),
                bundle.getString(PARAM_SELECTED_STATE_NAME, ""),
                bundle.getInt(PARAM_IS_COUPON_APPLIED),
                bundle.getString(PARAM_REDEMPTION_ID, ""),
                bundle.getString(PARAM_COUPON_CODE, ""),
            )
        }
    }

    /**
     * Builds the createCart body. addProperty with a null value stores a JSON null under that key
     * rather than leaving the key out.
     */
    private fun buildCartRequest(
        courseIds: HashSet<Int?>,
        orderId: String?,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int
    ): JsonObject {

        val requestBody = JsonObject()
        requestBody.add(PARAM_COURSE_LIST, buildCourseList(courseIds))
        requestBody.addProperty("redemptionId", redemptionId)
        requestBody.addProperty(PARAM_CURRENT_AMOUNT, currentAmount)
        requestBody.addProperty("couponCode", couponCode)
        requestBody.addProperty("isCouponApplied", isCouponApplied)
        requestBody.addProperty("orderId", orderId)
        return requestBody
    }

    /**
     * On failure, every argument is saved so onRetry can repeat this exact purchase.
     */
    override fun purchaseCourse(
        orderId: String?,
        razorpayTransactionId: String,
        totalAmount: Long,
        state: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
    ) {
        // Success goes to onSubscribeSuccess. On error, the throwable and every argument go to
        // onPurchaseFailure.
        this.mvpView.showLoading()
        this.compositeDisposable.add(
            this.dataManager.subscribeCart(
                this.dataManager.accessToken,
                buildPurchaseRequest(
                    orderId,
                    razorpayTransactionId,
                    totalAmount,
                    state,
                    isCouponApplied,
                    redemptionId,
                    couponCode
                )
            ).subscribeOn(
                this.schedulerProvider.io()
            ).observeOn(
                this.schedulerProvider.ui()
            ).subscribe(
                { onSubscribeSuccess(it) },
                {
                    onPurchaseFailure(
                        orderId,
                        razorpayTransactionId,
                        totalAmount,
                        state, isCouponApplied,
                        redemptionId,
                        couponCode,
                        it
                    )
                }
            )
        )
    }

    /**
     * Converts the ids to a JSON array of numbers and drops null entries. The order follows the
     * HashSet's iteration, not insertion order.
     */
    private fun buildCourseList(courseIds: HashSet<Int?>): JsonArray {
        val list = JsonArray()
        // For example, {5, null, 7} becomes [5, 7].
        courseIds.forEach { i ->
            if (i != null) {
                list.add(i)
            }
        }
        return list
    }

    /**
     * Builds the subscribeCart body. The keys paymentTransactionId and state come from the
     * request-body constants, which differ from the Bundle keys used for retry.
     */
    private fun buildPurchaseRequest(
        orderId: String?,
        paymentTransactionId: String,
        totalAmount: Long,
        state: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,

        ): JsonObject {
        val requestBody = JsonObject()
        requestBody.addProperty("orderId", orderId)
        requestBody.addProperty(PARAM_SELECTED_STATE, state)
        requestBody.addProperty(PARAM_PAYMENT_TRANSACTION_ID, paymentTransactionId)
        requestBody.addProperty("totalAmount", totalAmount)

        requestBody.addProperty("isCouponApplied", isCouponApplied)
        requestBody.addProperty("redemptionId", redemptionId)
        requestBody.addProperty("couponCode", couponCode)

        return requestBody
    }


    /**
     * Does nothing if the view has detached; otherwise it hands the new order id and the response
     * status to the view.
     */
    private fun onCartCreated(response: CartResponseModel) {
        if (!this.isViewAttached) {
            return
        }
        this.mvpView.hideLoading()
        mvpView.onOrderCreated(
            response.data.orderId, response.status
        )
    }

    private fun onCartError(throwable: Throwable) {
        if (!this.isViewAttached) {
            return
        }
        this.mvpView.hideLoading()
        // Only a RetrofitException supplies a message; any other error shows a null message.
        this.mvpView.showMessage(if (throwable is RetrofitException) throwable.errorMessage else null)
    }

    /**
     * The response body is not read, so reaching this handler alone counts as a completed
     * subscription.
     */
    private fun onSubscribeSuccess(data: SubscribeCartResponseModel) {
        if (!this.isViewAttached) {
            return
        }
        this.mvpView.hideLoading()
        mvpView.onSubscribed()
    }

    private fun onPurchaseFailure(
        orderId: String?,
        transactionId: String,
        amount: Long,
        state: String?, isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        throwable: Throwable
    ) {
        // If the view has detached, the failure is dropped and no retry bundle is saved.
        if (!this.isViewAttached) {
            return
        }
        this.mvpView.hideLoading()
        // These keys must match the ones read back in onRetry.
        val bundle = Bundle().apply {
            putString(
                PARAM_ORDER_ID,
                orderId
            )
            putString(
                PARAM_TRANSACTION_ID,
                transactionId
            )
            putLong(PARAM_AMOUNT, amount)
            putString(PARAM_SELECTED_STATE_NAME, state)


            putInt(PARAM_IS_COUPON_APPLIED, isCouponApplied)
            putString(PARAM_REDEMPTION_ID, redemptionId)
            putString(PARAM_COUPON_CODE, couponCode)

        }
        // The safe cast passes null for errors other than RetrofitException.
        handleError(
            throwable as? RetrofitException,
            bundle,
            API_PURCHASE_COURSE
        )
    }

    /**
     * Produces {"query": coursePriceQuery, "variables": {...}}, the body that fetchCourseCoupons
     * posts.
     */
    fun buildOverviewRequest(courseId: String?, courseIds: HashSet<Int?>?): JsonObject {
        val requestBody = JsonObject()
        requestBody.addProperty("query", coursePriceQuery)
        requestBody.add("variables", buildCouponVariables(courseId, courseIds))
        return requestBody
    }

    /**
     * courseIds starts with the primary id and then adds each non-null id from the set as a
     * string. For example, id "12" with the set {12, 30} gives ["12", "12", "30"], so the primary
     * id can appear twice, and a null id adds a JSON null.
     */
    private fun buildCouponVariables(
        id: String?,
        courseIds: HashSet<Int?>?
    ): JsonObject {
        val variables = JsonObject()
        variables.addProperty("token", dataManager.accessToken)
        variables.addProperty("primaryCourseId", id)
        variables.addProperty("isBundlingCourse", true)
        val jsonArray = JsonArray()
        jsonArray.add(id)

        if (courseIds != null) {
            val iterator = courseIds.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next != null) {
                    jsonArray.add(next.toString())
                }
            }
        }
        variables.add("courseIds", jsonArray)
        return variables
    }

    /**
     * Returns without a request when no view is attached. No separate token argument is passed
     * because the token travels inside the query variables.
     */
    override fun fetchCourseCoupons(courseId: String, courseIds: HashSet<Int?>?) {
        if (!this.isViewAttached) {
            return
        }
        this.mvpView.showLoading()
        this.compositeDisposable.add(
            this.dataManager.getCourseCoupons(
                buildOverviewRequest(courseId, courseIds)
            ).subscribeOn(
                this.schedulerProvider.io()
            ).observeOn(
                this.schedulerProvider.ui()
            ).subscribe(
                { onCouponsFetched(it) },
                { onCouponsError(it) }
            )
        )

    }

    private fun onCouponsFetched(courseCouponsModel: CourseCouponsModel?) {
        if (!this.isViewAttached) {
            return
        }
        this.mvpView.hideLoading()
        // A model with errors shows its first message. Otherwise the model, which may be null,
        // goes to showCoupons.
        if (courseCouponsModel?.errors != null) {
            this.mvpView.showMessage(courseCouponsModel.errors[0].message)
        } else {
            this.mvpView.showCoupons(courseCouponsModel)
        }
    }

    /**
     * Only hides the loader, so a failed coupon fetch shows no message.
     */
    private fun onCouponsError(throwable: Throwable) {
        if (!this.isViewAttached) {
            return
        }
        this.mvpView.hideLoading()
    }

    /**
     * Holds the retry tags and Bundle keys shared by handleError and onRetry, plus the JSON field
     * names for the cart and purchase bodies. The two tags must stay distinct so onRetry can tell
     * the calls apart.
     */
    companion object {

        private const val API_FETCH_BUNDLE_COURSE: String = "FETCH_BUNDLE_COURSE"

        private const val API_PURCHASE_COURSE: String = "API_PURCHASE_COURSE"
        private const val PARAM_TRANSACTION_ID: String = "PARAM_TRANSACTION_ID"
        private const val PARAM_AMOUNT: String = "PARAM_AMOUNT"
        private const val PARAM_ORDER_ID: String = "PARAM_ORDER_ID"
        private const val PARAM_SELECTED_STATE_NAME: String = "PARAM_SELECTED_STATE_NAME"

        private const val PARAM_REDEMPTION_ID: String = "PARAM_REDEMPTION_ID"
        /**
         * Unlike the other PARAM_ values, this one is a JSON field of the cart body, not a Bundle
         * key.
         */
        private const val PARAM_CURRENT_AMOUNT: String = "currentAmount"
        private const val PARAM_COUPON_CODE: String = "PARAM_COUPON_CODE"
        private const val PARAM_IS_COUPON_APPLIED: String = "PARAM_IS_COUPON_APPLIED"

        //purchase request body
        private const val PARAM_PAYMENT_TRANSACTION_ID: String = "paymentTransactionId"
        private const val PARAM_SELECTED_STATE: String = "state"
        private const val PARAM_COURSE_LIST = "courseList"
    }

}
