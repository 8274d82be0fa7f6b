package co.classplus.app.data.model.bundlerecommendation

import co.classplus.app.data.model.base.BaseResponseModel

/** A created cart or order: its ids at the payment gateway and the amount to pay. */
class CartResponseModel(val data: CartData) : BaseResponseModel() {
    class CartData(val orderId: String, val gatewayOrderId: String?, val gatewayTimeout: Long?, val amount: Long?)
}
