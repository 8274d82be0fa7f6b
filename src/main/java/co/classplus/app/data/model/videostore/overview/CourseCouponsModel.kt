package co.classplus.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

/** The coupon endpoint's reply: a course's price label with its applied coupon, or a page of coupons; or errors. */
class CourseCouponsModel(val data: CouponsData?, val errors: List<ErrorModel>?) {
    class CouponsData(val label: Label?, @SerializedName("coupons") val couponsList: List<CouponItem>?)
    class Label(val price: Long, val discount: Long, val total: Long, val redeemId: String?)
    class CouponItem(val coupon: Coupon)
    class Coupon(val code: String?, val name: String?, val amount: Long, val redeemId: String?)
}
