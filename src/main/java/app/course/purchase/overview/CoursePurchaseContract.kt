/*
 * Declares the presenter side of a course purchase screen that sends its results back through
 * CoursePurchaseView. It covers loading the overview, the payment gateways, cart checkout and
 * update, a signed payment payload, and the final subscribe call. Implementations are bound to a
 * view type V that must be a CoursePurchaseView.
 */
package app.course.purchase.overview

import app.base.MvpPresenter
import java.util.ArrayList

interface CoursePurchaseContract<V : CoursePurchaseView> : MvpPresenter<V> {
    fun fetchOverview(courseId: Int, isSubscription: Boolean)
    fun fetchCourseOverview(courseId: Int)
    fun fetchPaymentGateways(courseId: Int?, state: String?)
    fun checkoutCourse(gatewayCode: String?, courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?,
                       isCouponApplied: Int, deliveryAddressId: Int?, state: String?, installmentId: Int?, installmentNumbers: ArrayList<Int>?)
    fun updateCart(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int,
                   deliveryAddressId: Int?, installmentId: Int?)
    fun fetchSignedPayload(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int,
                           orderId: String?, deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?)
    /**
     * Kotlin callers may leave out the two installment arguments, which then default to null; Java
     * callers get no overload and must pass all eleven.
     */
    fun subscribeCourse(orderId: String, transId: String, amount: Long, setDefaultState: Boolean, selStateName: String, selStateKey: String?,
                        isCouponApplied: Int, redemptionId: String?, couponCode: String?,
                        installmentNumbers: ArrayList<Int>? = null, installmentId: Int? = null)
}
