package co.classplus.app.data.model.videostore.overview

/** The reply to applying or removing a coupon: the redeem's id, or errors. */
class RedeemCouponModel {
    var errors: List<ErrorModel>? = null
    var data: RedeemData? = null

    class RedeemData {
        var id: String? = null
    }
}
