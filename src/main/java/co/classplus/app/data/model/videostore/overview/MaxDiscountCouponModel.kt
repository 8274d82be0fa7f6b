package co.classplus.app.data.model.videostore.overview

/** The coupon that saves a student the most on a course. */
class MaxDiscountCouponModel {
    var data: Data? = null

    class Data {
        var optimumCoupon: OptimumCoupon? = null
    }

    class OptimumCoupon {
        var coupon: CourseCouponsModel.Coupon? = null
        var maxDiscount: Long = 0
        var hasCoupon: Boolean = false
    }
}
