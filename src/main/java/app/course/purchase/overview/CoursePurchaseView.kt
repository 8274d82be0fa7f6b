/*
 * Callbacks through which a course purchase presenter hands back each step's result, from the
 * loaded overview and coupons through gateways, cart, order and signed payload to subscribe
 * success, plus a payment error.
 */
package app.course.purchase.overview

import app.base.BaseMvpView
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel

interface CoursePurchaseView : BaseMvpView {
    fun onOverviewFetched(overview: GetOverviewModel.OverViewModel, states: GetOverviewModel.States)
    /**
     * coupons is nullable, so the view must cope with a call that carries no coupon data.
     */
    fun onCouponsFetched(coupons: CourseCouponsModel?)
    fun onGatewaysFetched(gateways: GatewaysPayloadResponse)
    fun onCheckoutCart(cart: CartResponseModel.CartData)
    fun onOrderCreated(orderId: String, gatewayOrderId: String?, gatewayTimeout: Long?)
    fun onSignedPayloadReceived(data: SignedPayloadData)
    fun showPaymentError(message: String?)
    fun onSubscribeSuccess()
}
