/*
 * Declares the callbacks a course details presenter makes on its screen, one for each load or
 * action result. CourseDetailsActivity implements them all, and its live pages come through this
 * same view from a second presenter.
 */
package app.course.presenter

import app.base.BaseMvpView
import co.classplus.app.data.model.liveclasses.LiveSessionModel
import co.classplus.app.data.model.videostore.course.CourseListModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.MaxDiscountCouponModel

/** What the course details presenter shows on its screen. */
interface CourseDetailsView : BaseMvpView {
    fun onOverviewLoaded(overviewModel: GetOverviewModel.OverViewModel?, states: GetOverviewModel.States)
    fun showNotAcceptableError(message: String?)
    fun onCoursePriceLoaded(courseCouponsModel: CourseCouponsModel?)
    /**
     * CourseDetailsActivity treats this and onCouponsLoaded alike: it replaces its list when the
     * flag it reads (isTutor here, isOverviewEvent there) is true.
     */
    fun onCourseCouponsLoaded(isTutor: Boolean, courseCouponsModel: CourseCouponsModel?, tutorId: Int)
    fun onCouponsLoaded(isTutor: Boolean, courseCouponsModel: CourseCouponsModel?, isOverviewEvent: Boolean)
    fun onMaxDiscountCouponLoaded(model: MaxDiscountCouponModel?)
    fun onCouponApplied(couponCode: String, redeemId: String?)
    fun onCouponRemoved(couponCode: String, redeemId: String?)
    /**
     * isTutor true makes the screen replace its list instead of appending to it.
     */
    fun onUpcomingLivesLoaded(isTutor: Boolean, lives: ArrayList<LiveSessionModel.LiveSession>?)
    fun onLiveSessionLoaded(session: LiveSessionModel.LiveSession, opensStudio: Boolean)
    fun onLiveSessionEnded()
    fun onLikeStatusUpdated(status: Int)
    fun onCourseAddedToLibrary()
    fun onCourseListLoaded(position: Int, courseList: ArrayList<CourseListModel.CourseItem>?)
}
