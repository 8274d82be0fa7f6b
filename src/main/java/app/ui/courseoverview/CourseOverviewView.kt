/*
 * Declares the callbacks the course overview presenter uses to push results to the screen:
 * overview states, coupons, a bundle or empty state, a created order and a completed subscription.
 */
package app.ui.courseoverview

import app.base.BaseMvpView
import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel

interface CourseOverviewView : BaseMvpView {
    fun showOverview(states: GetOverviewModel.States)
    fun showCoupons(courseCouponsModel: CourseCouponsModel?)
    fun showEmptyState()
    fun onOrderCreated(orderId: String?, status: String)
    fun showBundle(bundleModel: BaseBundleModel)
    fun onSubscribed()
}
