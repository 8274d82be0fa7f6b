package app.course.presenter

import app.base.MvpPresenter
import co.classplus.app.data.model.videostore.content.ContentBaseModel

/** What the course details screen asks of its presenter. */
interface CourseDetailsContract<V : CourseDetailsView> : MvpPresenter<V> {
    /** a page of coupons or lives is on its way */
    var isLoading: Boolean
    /** the last page was full, so another may follow */
    var hasMore: Boolean

    fun loadOverview(id: Int, toStoreEvent: Boolean, tutorId: Int? = null)
    fun loadCoursePrice(id: Int)
    fun loadCourseCoupons(isTutor: Boolean, courseId: Int, isOverviewEvent: Boolean, tutorId: Int)
    fun loadMaxDiscountCoupon(id: Int)
    fun redeemCoupon(couponCode: String, id: Int, redeemId: String?)
    fun reverseCoupon(couponCode: String, redemptionId: String)
    fun loadUpcomingLives(isTutor: Boolean, id: Int, isBundle: Boolean?)
    fun loadAgoraSession(liveSessionId: Int, opensStudio: Boolean)
    fun setLiveClassType(type: Int)
    fun endLiveSession(liveSessionId: Int)
    fun updateCourseStatus(id: Int, status: Int)
    fun addCourseToLibrary(id: Int)
    fun loadCourseList(position: Int, url: String)
    fun logContentView(courseId: Int, contentId: Int, contentType: Int)
    fun saveContent(content: ContentBaseModel, id: Int, pdfLink: String?)
    fun cacheId(uniqueId: String)
    fun getIdPosition(uniqueId: String): Int
}
