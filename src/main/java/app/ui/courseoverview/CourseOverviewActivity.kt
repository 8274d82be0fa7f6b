/*
 * Loads a course's overview and bundle, then the coupons for the course plus every bundled course,
 * and buys them together. The buy button starts checkoutCart with the first coupon. onOrderCreated
 * pays through PaymentStandIn.pay and hands the order and transaction ids to purchaseCourse, and
 * onSubscribed reports the end. Later steps send what earlier callbacks received, so those values
 * are kept in fields.
 */
package app.ui.courseoverview

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseActivity
import co.classplus.app.R
import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import stubs.PaymentStandIn

/** A course with its bundle: saved state, bundled courses, their price; buys them all (cart -> payment -> subscribe). */
class CourseOverviewActivity : BaseActivity(), CourseOverviewView {
    lateinit var presenter: CourseOverviewPresenter<CourseOverviewView>
    val state by lazy { TextView(this) }
    val bundle by lazy { TextView(this) }
    val price by lazy { TextView(this) }
    val buy by lazy { Button(this).apply { setText(R.string.purchase_buy) } }
    val status by lazy { TextView(this) }
    private var courseId = 0
    private var stateName: String? = null
    /**
     * A set, so a bundled id equal to courseId counts once; it starts out holding courseId alone.
     */
    private val courseIds = HashSet<Int?>()
    /**
     * Null until showCoupons; the buy button and onOrderCreated read the first coupon and the
     * total from it.
     */
    private var coupons: CourseCouponsModel.CouponsData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 11 when the intent has no EXTRA_COURSE_ID.
        courseId = intent.getIntExtra(EXTRA_COURSE_ID, 11)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            listOf(state, bundle, price, buy, status).forEach { addView(it) }
        })
        val appComponent = component
        presenter = CourseOverviewPresenter(appComponent.dataManager, appComponent.schedulerProvider, appComponent.compositeDisposable())
        presenter.onAttach(this)
        courseIds.add(courseId)
        buy.setOnClickListener {
            val coupon = coupons?.couponsList?.firstOrNull()?.coupon
            // Before coupons arrive this sends a null redeem id, total and code, with 0 as the
            // coupon flag; with a coupon the flag is 1.
            presenter.checkoutCart(courseIds, null, coupon?.redeemId, coupons?.label?.total, coupon?.code, if (coupon != null) 1 else 0)
        }
        presenter.loadCourseOverview()
        presenter.fetchBundleCourse(courseId.toString())
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun showOverview(states: GetOverviewModel.States) {
        stateName = states.defaultName
        state.text = getString(R.string.overview_state, states.defaultName ?: "-")
    }

    override fun showBundle(bundleModel: BaseBundleModel) {
        val courses = bundleModel.data.orEmpty().values
        courseIds.addAll(courses.map { it.id })
        bundle.text = getString(R.string.overview_bundle, courses.joinToString { it.name ?: it.id.toString() })
        // Coupons are requested only once the bundle ids are in the set, so the request carries
        // the whole set.
        presenter.fetchCourseCoupons(courseId.toString(), courseIds)
    }

    override fun showEmptyState() {
        bundle.setText(R.string.overview_no_bundle)
        // Without a bundle, the coupon request carries no course id set.
        presenter.fetchCourseCoupons(courseId.toString(), null)
    }

    override fun showCoupons(courseCouponsModel: CourseCouponsModel?) {
        coupons = courseCouponsModel?.data
        // No data or no label leaves the price text unchanged.
        val label = coupons?.label ?: return
        price.text = getString(R.string.purchase_price, label.price, label.discount, label.total, coupons?.couponsList?.firstOrNull()?.coupon?.code ?: "-")
    }

    override fun onOrderCreated(orderId: String?, status: String) {
        val coupon = coupons?.couponsList?.firstOrNull()?.coupon
        val amount = coupons?.label?.total ?: 0
        // A missing order id, or a null result from pay, ends here with the not-completed text.
        // this.status names the TextView, because the parameter status hides it.
        val transactionId = orderId?.let { PaymentStandIn.pay(it, amount) }
            ?: return this.status.setText(R.string.purchase_payment_not_completed)
        presenter.purchaseCourse(orderId, transactionId, amount, stateName, if (coupon != null) 1 else 0, coupon?.redeemId, coupon?.code)
    }

    override fun onSubscribed() {
        status.setText(R.string.purchase_subscribed)
    }

    companion object {
        const val EXTRA_COURSE_ID = "courseId"
    }
}
