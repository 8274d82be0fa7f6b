/*
 * Declares the presenter for the online course screen. It covers a buy chain (gateways, checkout,
 * a signed payload or a free order, then purchase) and owner actions on the course (status,
 * featured, delete, active installment, shared permissions, batch tabs). Its results reach an
 * OnlineOverviewView.
 */
package app.course.purchase.overview

import app.base.MvpPresenter
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import java.util.ArrayList

interface OnlineOverviewContract<V : OnlineOverviewView> : MvpPresenter<V> {
    fun fetchGateways(courseId: Int?, state: String?)
    fun checkoutCourse(gatewayCode: String?, courseId: Int, couponId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int,
                       deliveryAddressId: Int?, state: String?, installmentId: Int?, installmentNumbers: ArrayList<Int>?)
    fun fetchSignedPayload(courseId: Int, couponId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?,
                           deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?)
    fun placeFreeOrder(courseId: Int, couponId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int,
                       deliveryAddressId: Int?, installmentId: Int?)
    /**
     * In OnlineOverviewActivity, the transaction id is the payment result for paid orders and an
     * empty string after a free order.
     */
    fun purchaseCourse(orderId: String, razorpayTransactionId: String, paidAmount: Long, shouldSetDefault: Boolean, selectedState: String,
                       selectedStateKey: String?, isCouponApplied: Int, couponRedemptionId: String?, couponCode: String?,
                       userPaidInstallmentId: Int?, installmentData: ArrayList<Int>?)
    /**
     * OnlineOverviewActivity passes 1 to publish and 0 to unpublish; markFeatured is always sent 1
     * there.
     */
    fun updateCourseStatus(courseId: Int, status: Int)
    fun markFeatured(courseId: Int, status: Int)
    fun deleteCourse(courseId: Int)
    fun setActiveInstallment(courseId: Int, activeInstallmentId: Int)
    fun updateSharedPermissions(courseId: Int, sharedPermissions: ArrayList<ResellPermissionModel>)
    fun fetchBatchTabs(courseId: Int)
}
