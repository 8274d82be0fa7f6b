package app.ui.courseoverview

import app.base.MvpPresenter

interface OverviewPresenter<V : CourseOverviewView> : MvpPresenter<V> {
    fun loadCourseOverview()
    fun fetchBundleCourse(courseId: String?)
    fun fetchCourseCoupons(courseId: String, courseIds: HashSet<Int?>?)
    fun checkoutCart(courseIds: HashSet<Int?>, orderId: String?, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int)
    fun purchaseCourse(orderId: String?, razorpayTransactionId: String, totalAmount: Long, state: String?, isCouponApplied: Int,
                       redemptionId: String?, couponCode: String?)
}
