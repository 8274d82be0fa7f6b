package co.classplus.app.data.model.videostore.overview

/** The price query's reply: the price label and the claimed coupon, or errors. */
class CourseCouponsModel(val data: CouponsData?, val errors: List<ErrorModel>?) {
    class CouponsData(val label: Label?, val coupons: List<CouponItem>?)
    class Label(val price: Long, val discount: Long, val total: Long, val redeemId: String?)
    class CouponItem(val coupon: Coupon)
    class Coupon(val code: String?, val name: String?, val amount: Long, val redeemId: String?)
}
