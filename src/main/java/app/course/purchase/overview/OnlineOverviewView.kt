/*
 * Callbacks the online course presenter answers through: each step of the buy chain, the results
 * of owner actions, and the two batch tab queries, which share one settings type.
 */
package app.course.purchase.overview

import app.base.BaseMvpView
import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData

interface OnlineOverviewView : BaseMvpView {
    fun onGatewaysLoaded(gateways: GatewaysPayloadResponse)
    fun onCartLoaded(cart: CartResponseModel.CartData)
    /**
     * gatewayOrderId and gatewayTimeout may be null; OnlineOverviewActivity uses only orderId.
     */
    fun onOrderCreated(orderId: String, gatewayOrderId: String?, gatewayTimeout: Long?)
    fun onSignedPayloadLoaded(data: SignedPayloadData)
    fun showPaymentError(message: String?)
    fun onPurchaseSuccess()
    fun onPublishToggled(isOpenModal: Boolean)
    fun onCourseUpdated()
    fun onCourseFeatured(message: String?)
    fun onCourseDeleted()
    fun onActiveInstallmentSet(isSet: Boolean)
    fun onCourseBatchTabsLoaded(tabs: BatchTabsOrderSettings)
    fun onBatchTabsOrderLoaded(tabs: BatchTabsOrderSettings)
}
