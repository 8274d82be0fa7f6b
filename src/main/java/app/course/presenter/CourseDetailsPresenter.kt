/*
 * Drives a course-details screen by sending network and local-store calls through DataManager and
 * handing the results to a CourseDetailsView. Each remote call runs on the io scheduler, delivers
 * on the ui scheduler and is added to the shared CompositeDisposable. Each result or error handler
 * checks isViewAttached before touching the view, except the one in loadMaxDiscountCoupon. Coupon,
 * price and redeem calls send one JsonObject made of a "query" string taken from the GraphQL
 * fields below and a "variables" object. Coupon listing and upcoming lives share one
 * offset/hasMore pager with 20 items per page. Failures reported with a tag and a Bundle can be
 * replayed through onRetry.
 */
package app.course.presenter

import android.os.Build
import android.os.Bundle

import co.april2019.ead.R
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter

import app.data.DataManager
import app.data.db.entity.ContentItem
import app.ui.utils.ValidationUtils
import app.utils.AppConstants
import app.utils.ClipboardHelper
import app.utils.rx.SchedulerProvider

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import java.net.HttpURLConnection
import javax.inject.Inject

/**
 * The injected collaborators go to BasePresenter, and this class reaches them through
 * getDataManager(), getSchedulerProvider() and getCompositeDisposable().
 */
class CourseDetailsPresenter<V : CourseDetailsView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CourseDetailsContract<V> {

    /**
     * Start index of the next page, sent as the offset. A full page moves it forward by pageSize
     * and resetPagination sets it back to zero. Coupon loading and upcoming-lives loading share
     * it, so using both moves one cursor.
     */
    private var offset = 0
    /**
     * Set to true when a coupon or upcoming-lives request starts. It is part of the contract so
     * callers can read it.
     */
    override var isLoading: Boolean = false
    /**
     * Cleared when a page comes back shorter than pageSize. A page of 20 keeps it true and a page
     * of 7 sets it false.
     */
    override var hasMore: Boolean = true
    /**
     * Used both as the limit variable of a request and as the size that counts as a full page.
     */
    private var pageSize = 20

    // GraphQL documents, each followed by a JS mapper block
    private var couponsOverviewQuery = "query (\$token: String!, \$limit: Int, \$offset: Int ,\$courseId:String!, \$ocvmId: Int) {\n withAuth(token:\$token) {\n" +
            "user {\n" +
            "   region\n" +
            "   language\n" +
            "  coursePrice(courseIds : [\$courseId], primaryCourseId:\"\", isBundlingCourse: false, ocvmId: \$ocvmId){\n" +
            "   name\n" +
            "   id\n" +
            "   ifFeeHandledByTutor\n" +
            "   handlingFactor\n" +
            "   redeemableAmount\n" +
            "   discount\n" +
            "   price\n" +
            "   taxGSTValue\n" +
            "   igst\n" +
            "   isTaxEnabled\n" +
            "  }\n" +
            "  tutor {\n" +
            "   id\n" +
            "   hashCoupons : coupons(limit:1, offset:0){\n" +
            "    id \n" +
            "   }\n" +
            "   coupons(limit:\$limit, offset:\$offset, courseIds:[\$courseId]) {\n" +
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
            "     isApplicableToAllCourses\n" +
            "      totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
            "      redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
            "}}}}}\n" +
            "mapper<safejs-  \n" +
            "if (data) {\n" +
            "const hashCoupon = data.withAuth.user.tutor.hashCoupons.length > 0;\n" +
            "const totalCount = data[\"tutor_\"+data.withAuth.user.tutor.id+\"_coupons_total\"]\n" +
            "data = courseOverview(data.withAuth.user.tutor.coupons, data.withAuth.user.coursePrice, totalCount, false, hashCoupon,\"primaryCourseId\", 0, data.withAuth.user.region, data.withAuth.user.language);\n" +
            "if (data) {\n" +
            "data.totalCount = totalCount; }}\n" +
            "-js>\n"

    /**
     * Student coupon listing: one page of coupons plus the hidden-coupon count and the CLAIMED
     * redeems for the course. The script uses only the first redeem and falls back to {coupon:
     * null, id: null} when there is none. It attaches totalCount and inVisibleCouponCount to the
     * result.
     */
    private var studentCouponsQuery = "query (\$token: String!, \$limit: Int, \$offset: Int ,\$courseId:String) {\n withAuth(token:\$token) {\n" +
            "user {\n" +
            "   region\n" +
            "   language\n" +
            "  id\n" +
            "  student {\n" +
            "   id\n" +
            "   inVisibleCouponCount(courseId: \$courseId)\n" +
            "   coupons(limit:\$limit, offset:\$offset, courseIds:[\$courseId]) {\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "     isApplicableToAllCourses\n" +
            "}}\n" +
            "  redeems(courseIds:[\$courseId], state: CLAIMED){ \n" +
            "   id\n" +
            "   coupon{\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "     isApplicableToAllCourses\n" +
            "    }\n" +
            "}}}}\n" +
            "mapper<safejs-  \n" +
            "const inVisibleCouponCount = data.withAuth.user.student.inVisibleCouponCount;\n" +
            "const redeems = data.withAuth.user.redeems &&  data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0] : {coupon: null, id: null};\n" +
            "const totalCount = data[\"student_\"+data.withAuth.user.student.id+\"_coupons_total\"];\n" +
            "data = couponApplyAndRemove(data.withAuth.user.student.coupons, redeems.coupon, redeems.id, totalCount, data.withAuth.user.region, 0, data.withAuth.user.language);\n" +
            "if (data) {\n" +
            "data.totalCount = totalCount;data.inVisibleCouponCount = inVisibleCouponCount; }\n-js>\n"

    /**
     * Price query. courseId and primaryCourseId are sent separately. The script wraps the first
     * CLAIMED redeem's coupon in a one-item list, or uses null, and passes 0 as the total and true
     * as the fourth courseOverview argument. When a redeem id exists it copies that id onto
     * data.label and onto the first coupon entry.
     */
    private var coursePriceQuery = "query (\$token: String!, \$courseId:String!, \$primaryCourseId: String, \$isBundlingCourse: Boolean) {\n withAuth(token:\$token) {\n" +
            "user {\n" +
            "   region\n" +
            "   language\n" +
            "  coursePrice(courseIds: [\$courseId], primaryCourseId: \$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n" +
            "   id\n" +
            "   handlingFactor\n" +
            "   ifFeeHandledByTutor\n" +
            "   redeemableAmount\n" +
            "   discount\n" +
            "   price\n" +
            "   name\n" +
            "   taxGSTValue\n" +
            "   igst\n" +
            "   isTaxEnabled\n" +
            "  }\n" +
            "  student{\n" +
            "     hashCoupons : coupons(limit:1,offset: 0){\n" +
            "       id\n" +
            "      }\n" +
            "      inVisibleCouponCount(courseId: \$courseId)\n" +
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
            "const inVisibleCouponCount = data.withAuth.user.student.inVisibleCouponCount;\n" +
            "const coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? [data.withAuth.user.redeems[0].coupon] : null;\n" +
            "const redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0].id : null;\n" +
            "data = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon, null, inVisibleCouponCount, data.withAuth.user.region, data.withAuth.user.language);\n" +
            "if (redeemId) {\n" +
            "data.label.redeemId = redeemId ;\n" +
            "data.coupons[0].coupon.redeemId = redeemId }\n" +
            "-js>\n"

    /**
     * Redeem mutation for a coupon code. The script unwraps the result to the redeem object with
     * its id, or to null when the coupon lookup by code returns nothing.
     */
    private var applyCouponMutation = "mutation(\$token: String!,\$code: String!, \$courseId: String, \$redeemId: String){\n" +
            "  mutationWithAuth(token:\$token){\n" +
            "    update{\n" +
            "      coupon(code:\$code){\n" +
            "        redeem(courseIds:[\$courseId],redemptionId: \$redeemId, isBundlingCourse: false){\n" +
            "        id\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}}\n" +
            "mapper<safejs-\n" +
            "data = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.redeem : null  ;\n" +
            "-js>"

    /**
     * Reverse mutation keyed by code and redemption id, sent with a fixed reason text. It is
     * unwrapped like the redeem mutation, down to id and state.
     */
    private var reverseCouponMutation = "mutation(\$token: String!,\$code: String!,\$redemptionId: String){\n" +
            "  mutationWithAuth(token:\$token){\n" +
            "    update {\n" +
            "      coupon(code:\$code){\n" +
            "        reverse(reason: \"Reverse by Android user\", redemptionId :\$redemptionId) {\n" +
            "        id\n" +
            "        state\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}}\n" +
            "mapper<safejs-\n" +
            "data = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.reverse : null  ;\n" +
            "-js>"

    /**
     * Best-coupon query across the given course ids. The script returns {data:null} if any level
     * from withAuth down to optimumCoupon is missing. Otherwise it lifts optimumCoupon to the top
     * of data and deletes withAuth.
     */
    private var optimumCouponQuery = "query (\$token: String!, \$courseIds: [String]!) {\n" +
            "  withAuth(token: \$token) {\n" +
            "    user {\n" +
            "      id\n" +
            "      student {\n" +
            "        id\n" +
            "        coupons(courseIds: \$courseIds) {\n" +
            "          name\n" +
            "          code\n" +
            "        }\n" +
            "        optimumCoupon(courseIds: \$courseIds) {\n" +
            "          coupon {\n" +
            "            code\n" +
            "            name\n" +
            "          }\n" +
            "          maxDiscount\n" +
            "          hasCoupon\n" +
            "        }\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}\n" +
            "mapper<safejs-\n" +
            "if(!(data && data.withAuth && data.withAuth.user && data.withAuth.user.student\n" +
            "&& data.withAuth.user.student.optimumCoupon)){\n" +
            "  return {data:null};\n" +
            "}\n" +
            "data.optimumCoupon = data.withAuth.user.student.optimumCoupon;\n" +
            "delete data.withAuth\n" +
            "-js>"


    /**
     * Goes back to the first page. Tutor coupon loads and tutor upcoming-lives loads call it, so
     * those always start at offset 0.
     */
    private fun resetPagination() {
        offset = 0
        hasMore = true
    }

    /**
     * Stays -1 until setLiveClassType is called. endLiveSession reads it to choose which end call
     * to make.
     */
    private var liveClassType = -1

    override fun setLiveClassType(type: Int) {
        liveClassType = type
    }

    /**
     * Request body for the general end-session call. The live class type is stored under
     * "isAgora", and a null value becomes JSON null through Gson's addProperty.
     */
    private fun buildAgoraParams(type: Int?): JsonObject {
        val params = JsonObject()
        params.addProperty("isAgora", type)
        return params
    }

    override fun endLiveSession(liveSessionId: Int) {
        getView().showLoading()
        // If the stored type equals the LiveClassType constant compared here, the dedicated end
        // call runs with no body. Any other value, including the initial -1, goes to
        // endLiveSession with that type in the body.
        val observable = if (liveClassType == AppConstants.LiveClassType.AGORA.liveClassType) {
            getDataManager().endAgoraSession(getDataManager().getAccessToken(), liveSessionId)
        } else {
            getDataManager().endLiveSession(getDataManager().getAccessToken(), liveSessionId, buildAgoraParams(liveClassType))
        }
        getCompositeDisposable().add(observable.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    getView().hideLoading()
                    getView().onLiveSessionEnded()
                    // onLiveSessionEnded runs on every success. The toast appears only when the
                    // response carries a valid message.
                    if (ValidationUtils.isValidString(it?.message))
                        getView().showToast(it?.message)
                }, {
                    if (!isViewAttached()) return@subscribe

                    getView().hideLoading()
                    // A failure that is not a RetrofitException passes a null message to
                    // showToast.
                    getView().showToast((it as? RetrofitException)?.getErrorMessage())
                })
        )
    }

    /**
     * Variables for both coupon queries. courseId is sent as a string because the queries declare
     * it as String. A tutorId of -1 leaves out ocvmId; for example, 7 adds "ocvmId": 7.
     */
    private fun buildCouponsVariables(id: Int, tutorId: Int): JsonObject {
        val variables = JsonObject()
        variables.addProperty("token", getDataManager().getAccessToken())
        variables.addProperty("limit", pageSize)
        variables.addProperty("offset", offset)
        variables.addProperty("courseId", id.toString())
        if (tutorId != -1)
            variables.addProperty("ocvmId", tutorId)
        return variables
    }

    /**
     * The query depends on the logged-in role. When the user is neither tutor nor student, the
     * request holds only "variables".
     */
    private fun buildCouponsRequest(id: Int, tutorId: Int): JsonObject {
        val request = JsonObject()
        if (isTutorLoggedIn()) {
            request.addProperty("query", couponsOverviewQuery)
        } else if (isStudentLoggedIn()) {
            request.addProperty("query", studentCouponsQuery)
        }
        request.add("variables", buildCouponsVariables(id, tutorId))
        return request
    }

    private fun buildCoursePriceRequest(id: Int): JsonObject {
        val request = JsonObject()
        request.addProperty("query", coursePriceQuery)
        request.add("variables", buildCoursePriceVariables(id))
        return request
    }

    /**
     * The same course id fills both course variables; for example, 42 sends "42" for courseId and
     * for primaryCourseId, with bundling set to false.
     */
    private fun buildCoursePriceVariables(id: Int): JsonObject {
        val variables = JsonObject()
        variables.addProperty("token", getDataManager().getAccessToken())
        variables.addProperty("courseId", id.toString())
        variables.addProperty("primaryCourseId", id.toString())
        variables.addProperty("isBundlingCourse", false)
        return variables
    }

    private fun buildRedeemRequest(id: Int, code: String?, redeemId: String?): JsonObject {
        val request = JsonObject()
        request.addProperty("query", applyCouponMutation)
        request.add("variables", buildRedeemVariables(id, code, redeemId))
        return request
    }

    private fun buildRedeemVariables(id: Int, code: String?, redeemId: String?): JsonObject {
        val variables = JsonObject()
        variables.addProperty("token", getDataManager().getAccessToken())
        variables.addProperty("courseId", id.toString())
        variables.addProperty("code", code)
        // A null, empty or whitespace-only redeemId leaves the variable out, so the mutation's
        // $redeemId is not supplied.
        if (redeemId != null && !redeemId.trim().isBlank())
            variables.addProperty("redeemId", redeemId)
        return variables
    }

    private fun buildReverseRequest(redemptionId: String?, couponCode: String?): JsonObject {
        val request = JsonObject()
        request.addProperty("query", reverseCouponMutation)
        request.add("variables", buildReverseVariables(redemptionId, couponCode))
        return request
    }

    /**
     * Both values are added even when null, and Gson writes them as JSON null.
     */
    private fun buildReverseVariables(redemptionId: String?, couponCode: String?): JsonObject {
        val variables = JsonObject()
        variables.addProperty("token", getDataManager().getAccessToken())
        variables.addProperty("redemptionId", redemptionId)
        variables.addProperty("code", couponCode)
        return variables
    }

    /**
     * Loads the course price without showing a loading indicator.
     */
    override fun loadCoursePrice(id: Int) {
        if (!isViewAttached()) return
        getCompositeDisposable().add(getDataManager().getCourseCoupons(buildCoursePriceRequest(id))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    // Only the first GraphQL error is looked at. A null message or the literal
                    // text "null" in any case shows no toast, and onCoursePriceLoaded is skipped
                    // whenever errors exist.
                    if (it?.errors != null) {
                        val error = it.errors[0].getMessage() ?: "null"
                        if (!error.equals("null", true))
                            getView().showToast(error)
                    } else {
                        getView().onCoursePriceLoaded(it)
                    }
                }, {
                    if (!isViewAttached()) return@subscribe
                    getView().showToast((it as? RetrofitException)?.getErrorMessage())
                })
        )
    }

    /**
     * Reverses a coupon redemption. On success the view receives the coupon code and the id from
     * the unwrapped mutation result.
     */
    override fun reverseCoupon(couponCode: String, redemptionId: String) {
        if (!isViewAttached()) return
        getView().showLoading()
        getCompositeDisposable().add(getDataManager().updateCoupon(buildReverseRequest(redemptionId, couponCode))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    getView().hideLoading()
                    if (it?.errors != null) {
                        // A GraphQL error shows the first message and does not call
                        // onCouponRemoved.
                        getView().showToast(it.errors!![0].getMessage())
                    } else {
                        getView().onCouponRemoved(couponCode, it?.data?.id)
                    }
                }, {
                    if (!isViewAttached()) return@subscribe
                    getView().hideLoading()
                    getView().showToast((it as? RetrofitException)?.getErrorMessage())
                }))
    }

    /**
     * Applies a coupon code to the course. redeemId is forwarded only when it is not blank (see
     * buildRedeemVariables).
     */
    override fun redeemCoupon(couponCode: String, id: Int, redeemId: String?) {
        if (!isViewAttached()) return
        getView().showLoading()
        getCompositeDisposable().add(getDataManager().updateCoupon(buildRedeemRequest(id, couponCode, redeemId))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    getView().hideLoading()
                    if (it?.errors != null) {
                        getView().showToast(it.errors!![0].getMessage())
                    } else {
                        // The returned redeem id goes to the view, and the view may pass it back
                        // later as redemptionId to reverseCoupon.
                        getView().onCouponApplied(couponCode, it?.data?.id)
                    }
                }, {
                    if (!isViewAttached()) return@subscribe
                    getView().hideLoading()
                    getView().showToast((it as? RetrofitException)?.getErrorMessage())
                }))
    }

    /**
     * Body for adding a course to the library. The status is always AppConstants.YesNo.YES.value.
     */
    private fun buildCourseStatusVariables(id: Int): JsonObject {
        val variables = JsonObject()
        variables.addProperty("courseId", id)
        variables.addProperty("status", AppConstants.YesNo.YES.value)
        return variables
    }

    /**
     * Loads the course overview while the loading indicator shows.
     */
    override fun loadOverview(id: Int, toStoreEvent: Boolean, tutorId: Int?) {
        if (!isViewAttached()) return

        getView().showLoading()
        getCompositeDisposable().add(getDataManager().getCourseOverview(getDataManager().getAccessToken(), id, toStoreEvent, tutorId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ model ->
                    if (!isViewAttached()) return@subscribe
                    getView().hideLoading()
                    // The overview states are read from DataManager when the result arrives and
                    // handed over together with the model.
                    val states = getDataManager().getOverviewStates()
                    getView().onOverviewLoaded(model.overviewModel, states)
                }, {
                    if (!isViewAttached()) return@subscribe
                    getView().hideLoading()
                    // An HTTP 406 shows the dedicated not-acceptable message. Any other failure
                    // goes to handleError with the course id and the tag that onRetry recognises.
                    if (it is RetrofitException && it.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        getView().showNotAcceptableError(it.getErrorMessage())
                    } else {
                        val bundle = Bundle()
                        bundle.putInt("PARAM_COURSE_ID", id)
                        handleError(it as? RetrofitException, bundle, "API_GET_OVERVIEW")
                    }
                }))
    }

    /**
     * Fetches a course list from the given url. position goes back to the view unchanged, and
     * failures are dropped without any view update.
     */
    override fun loadCourseList(position: Int, url: String) {
        getCompositeDisposable().add(getDataManager().getCourseList(getDataManager().getAccessToken(), url)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    getView().onCourseListLoaded(position, it?.courseList)
                }, {
                    if (!isViewAttached()) return@subscribe
                }))
    }

    override fun cacheId(uniqueId: String) {
        getDataManager().cacheId(uniqueId)
    }

    /**
     * Builds the local ContentItem record stored by saveContent. It starts as a video entry tied
     * to the course id.
     */
    private fun toContentItem(content: ContentBaseModel, id: Int, pdfLink: String?): ContentItem {
        // The duration text is parsed by ClipboardHelper. Any exception there falls back to the
        // stored millisecond value.
        val durationMillis: Long = try {
            ClipboardHelper.parseDuration(content.duration)
        } catch (e: Exception) {
            content.durationInMiliSecond
        }
        val contentItem = ContentItem(content.id.toString(), content.name, content.description, content.status
                ?: -1, AppConstants.ContentType.VIDEO.value.toString(), content.url, id,
                content.vidKey, durationMillis, content.courseName, content.expiryDate, 0, 0L)
        contentItem.setHost(content.host)
        contentItem.setLastSeek(content.lastSeek)
        contentItem.setVideoCountAvailable(content.videoCountAvailable ?: -1)
        contentItem.setVideoDurationAvailable(content.videoDurationAvailable)
        contentItem.setVideoMaxDuration(content.videoMaxDuration)
        contentItem.setVideoMaxCount(content.videoMaxCount)
        // Restriction flags are 1 unless the maximum is exactly -1. A max count of -1 gives 0, 5
        // gives 1 and null gives 1. The duration flag works the same way against -1L.
        contentItem.setCountRestricted(if (content.videoMaxCount == null || content.videoMaxCount != -1) 1 else 0)
        contentItem.setDurationRestricted(if (content.videoMaxDuration == null || content.videoMaxDuration != -1L) 1 else 0)
        contentItem.setSecuredDownloads(content.securedDownloads)
        // The download fields start at -1 or "-1", the values this item keeps before any download
        // data is filled in.
        contentItem.setDownloadStatus(-1)
        contentItem.setDownloadId(-1)
        contentItem.setFilePath("-1")
        contentItem.setFileSize("-1")
        contentItem.setThumbnailPath("-1")
        contentItem.setExtraData("-1")
        // A non-null pdfLink turns the item into a document: it replaces the VIDEO type set above,
        // stores the link and copies the outside-app PDF download flag.
        if (pdfLink != null) {
            contentItem.setDocumentUrl(pdfLink)
            contentItem.setContentType(AppConstants.ContentType.DOCUMENT.value.toString())
            contentItem.setAllowOutsideAppPdfDownload(content.isAllowOutSideAppPdfDownload)
        }
        return contentItem
    }

    override fun saveContent(content: ContentBaseModel, id: Int, pdfLink: String?) {
        getDataManager().saveContent(toContentItem(content, id, pdfLink))
    }

    override fun getIdPosition(uniqueId: String): Int {
        return getDataManager().getIdPosition(uniqueId)
    }

    /**
     * Loads coupons for a course with the role-specific query, using the shared pager.
     */
    override fun loadCourseCoupons(isTutor: Boolean, courseId: Int, isOverviewEvent: Boolean, tutorId: Int) {
        if (!isViewAttached()) return
        isLoading = true
        // Only tutor loads reset the pager. A student load continues from the current offset; for
        // example, after one full page the next call asks for offset 20.
        if (isTutor) resetPagination()
        getCompositeDisposable().add(getDataManager().getCourseCoupons(buildCouponsRequest(courseId, tutorId))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    if (it?.errors != null) {
                        val error = it.errors[0].getMessage() ?: "null"
                        if (!error.equals("null", true))
                            getView().showToast(error)
                    } else {
                        // The pager changes only when couponsList is present. 20 items move the
                        // offset up by 20 and keep hasMore true. 12 items set hasMore false and
                        // leave the offset where it was.
                        if (it?.data?.couponsList != null) {
                            if (it.data.couponsList.size < pageSize) {
                                hasMore = false
                            } else {
                                hasMore = true
                                offset += (pageSize)
                            }
                        }
                        // A real tutorId (not -1) sends the result to onCourseCouponsLoaded with
                        // that id. Otherwise it goes to onCouponsLoaded with the overview flag.
                        if (tutorId != -1)
                            getView().onCourseCouponsLoaded(isTutor, it, tutorId)
                        else
                            getView().onCouponsLoaded(isTutor, it, isOverviewEvent)
                    }
                }, {
                    if (!isViewAttached()) return@subscribe

                    // Every failure shows the generic string resource and never the server
                    // message.
                    getView().showError(ClassplusApplication.context.getString(R.string.something_went_wrong))
                }))
    }

    /**
     * Loads one page of upcoming live classes. isBundle is turned into an int by ValidationUtils,
     * and pageSize and the shared offset are passed as they are.
     */
    override fun loadUpcomingLives(isTutor: Boolean, id: Int, isBundle: Boolean?) {
        if (!isViewAttached()) return
        isLoading = true
        if (isTutor) resetPagination()
        getCompositeDisposable().add(getDataManager().getUpcomingLives(getDataManager().getAccessToken(), id, ValidationUtils.booleanToInt(isBundle), pageSize, offset)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    // A null response, model or list delivers nothing and leaves the pager
                    // unchanged.
                    if (it != null && it.upcomingDataModel != null && it.upcomingDataModel!!.upcomingLiveModelList != null) {
                        if (it.upcomingDataModel!!.upcomingLiveModelList!!.size < pageSize) {
                            hasMore = false
                        } else {
                            hasMore = true
                            offset += pageSize
                        }
                        getView().onUpcomingLivesLoaded(isTutor, it.upcomingDataModel!!.upcomingLiveModelList)
                    }
                }, {
                    if (!isViewAttached()) return@subscribe
                    // orEmpty turns a missing message into an empty string before showError.
                    getView().showError((it as? RetrofitException)?.getErrorMessage().orEmpty())
                }))
    }

    /**
     * courseIds is sent as a one-item string array; for example, 42 becomes ["42"], matching the
     * query's [String]! type.
     */
    private fun buildCourseIdsVariables(id: Int): JsonObject {
        val variables = JsonObject()
        variables.addProperty("token", getDataManager().getAccessToken())
        val array = JsonArray()
        array.add(id.toString())
        variables.add("courseIds", array)
        return variables
    }

    /**
     * The query text is added only for a logged-in student. The variables are always attached.
     */
    private fun buildOptimumCouponRequest(id: Int): JsonObject {
        val request = JsonObject()
        if (isStudentLoggedIn())
            request.addProperty("query", optimumCouponQuery)
        request.add("variables", buildCourseIdsVariables(id))
        return request
    }

    /**
     * Asks for the best available coupon and hands the result to the view without checking it.
     */
    override fun loadMaxDiscountCoupon(id: Int) {
        if (!isViewAttached()) return
        getCompositeDisposable().add(getDataManager().getMaxDiscountCoupon(buildOptimumCouponRequest(id))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    getView().onMaxDiscountCouponLoaded(it)

                }, {
                    handleError(it as? RetrofitException, null, null)
                }))
    }

    /**
     * Logs a content view, including the device model from Build.MODEL. Both callbacks are empty,
     * so success and failure are ignored.
     */
    override fun logContentView(courseId: Int, contentId: Int, contentType: Int) {
        val payload = JsonObject()
        payload.addProperty("courseId", courseId)
        payload.addProperty("contentId", contentId)
        payload.addProperty("deviceName", Build.MODEL)
        payload.addProperty("contentType", contentType)

        getCompositeDisposable().add(getDataManager().logContentView(getDataManager().getAccessToken(), payload)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({

                }, {
                }))
    }

    /**
     * Adds the course to the user's library. No loading indicator is shown first, but a failure
     * still calls hideLoading.
     */
    override fun addCourseToLibrary(id: Int) {
        getCompositeDisposable().add(getDataManager().addCourseToLibrary(getDataManager().getAccessToken(), buildCourseStatusVariables(id))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    getView().onCourseAddedToLibrary()
                }, {
                    if (!isViewAttached()) return@subscribe
                    getView().hideLoading()
                    val bundle = Bundle()
                    bundle.putInt("PARAM_COURSE_ID", id)
                    // The tag and course id let onRetry call addCourseToLibrary again with the
                    // same id.
                    handleError(it as? RetrofitException, bundle, "API_ADD_COURSE_TO_LIBRARY")
                }))
    }

    // Re-runs a failed request identified by its tag
    override fun onRetry(bundle: Bundle?, tag: String?) {
        // Each branch matches a tag passed to handleError in this class, and unknown tags do
        // nothing. The !! throws if the bundle is null.
        when (tag) {
            "API_ADD_COURSE_TO_LIBRARY" -> {
                addCourseToLibrary(bundle?.getInt("PARAM_COURSE_ID")!!)
            }
            "API_GET_OVERVIEW" -> {
                // The bundle built by loadOverview holds no PARAM_TO_STORE_EVENT, so a retry reads
                // the default false.
                loadOverview(bundle?.getInt("PARAM_COURSE_ID")!!, bundle.getBoolean("PARAM_TO_STORE_EVENT", false))
            }
            "GET_AGORA_SESSION" -> {
                loadAgoraSession(bundle?.getInt("PARAM_SESSION_ID")!!, bundle.getBoolean("PARAM_SESSION_SCD"))
            }
        }
    }

    /**
     * Sends a like status for the course. The response message is always shown as a toast.
     */
    override fun updateCourseStatus(id: Int, status: Int) {
        if (!isViewAttached()) return
        getCompositeDisposable().add(getDataManager().updateCourseLike(getDataManager().getAccessToken(), buildStatusVariables(id, status))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    getView().showToast(it.message)
                    // onLikeStatusUpdated runs only when the response data is present, and it
                    // receives the server's status.
                    if (it.data != null) getView().onLikeStatusUpdated(it.data!!.status)
                }, {
                    if (!isViewAttached()) return@subscribe
                    handleError(it as? RetrofitException, null, null)
                }))
    }

    private fun buildStatusVariables(id: Int, status: Int): JsonObject {
        val variables = JsonObject()
        variables.addProperty("courseId", id)
        variables.addProperty("status", status)
        return variables
    }

    private fun buildLiveSessionVariables(id: Int): JsonObject {
        val variables = JsonObject()
        variables.addProperty("liveSessionId", id)
        return variables
    }

    /**
     * Loads a live session through the student endpoint or the general one, depending on the role.
     * In both branches a 406 shows the dedicated message, and any other failure is tagged
     * "GET_AGORA_SESSION" with the id and opensStudio so onRetry repeats the same call.
     */
    override fun loadAgoraSession(liveSessionId: Int, opensStudio: Boolean) {
        if (isStudentLoggedIn()) {
            val observable = getDataManager().getStudentLiveSession(getDataManager().getAccessToken(), buildLiveSessionVariables(liveSessionId))

            getCompositeDisposable().add(observable
                    .subscribeOn(getSchedulerProvider().io())
                    .observeOn(getSchedulerProvider().ui())
                    .subscribe({ sessionResponseModel ->
                        if (!isViewAttached()) return@subscribe
                        // apply on a null-safe receiver skips the view call when the response has
                        // no data.
                        sessionResponseModel.data?.apply {
                            getView().onLiveSessionLoaded(this, opensStudio)
                        }
                    }, {
                        if (!isViewAttached()) return@subscribe
                        if (it is RetrofitException && it.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                            getView().showNotAcceptableError(it.getErrorMessage())
                        } else {
                            val bundle = Bundle()
                            bundle.putInt("PARAM_SESSION_ID", liveSessionId)
                            bundle.putBoolean("PARAM_SESSION_SCD", opensStudio)
                            handleError(it as? RetrofitException, bundle, "GET_AGORA_SESSION")
                        }
                    }))
        } else {
            val observable = getDataManager().getLiveSession(getDataManager().getAccessToken(), buildLiveSessionVariables(liveSessionId))

            getCompositeDisposable().add(observable
                    .subscribeOn(getSchedulerProvider().io())
                    .observeOn(getSchedulerProvider().ui())
                    .subscribe({ sessionResponseModel ->
                        if (!isViewAttached()) return@subscribe

                        // A null response or null data ends the handler without notifying the
                        // view.
                        val data = sessionResponseModel?.data
                        data ?: return@subscribe

                        getView().onLiveSessionLoaded(data, opensStudio)
                    }, {
                        if (!isViewAttached()) return@subscribe

                        if (it is RetrofitException && it.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                            getView().showNotAcceptableError(it.getErrorMessage())
                        } else {
                            val bundle = Bundle()
                            bundle.putInt("PARAM_SESSION_ID", liveSessionId)
                            bundle.putBoolean("PARAM_SESSION_SCD", opensStudio)
                            handleError(it as? RetrofitException, bundle, "GET_AGORA_SESSION")
                        }
                    }))
        }

    }

    companion object {
    }
}
