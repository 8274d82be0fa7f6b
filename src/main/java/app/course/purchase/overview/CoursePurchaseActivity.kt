/*
 * Runs one course purchase as a chain of presenter calls and callbacks. The overview picks a state
 * and asks for gateways, the price load fills label, coupon and amount, and Buy starts checkout.
 * Each later callback makes the next call with the held values: the cart amount goes to
 * updateCart, an order id to fetchSignedPayload, and the signed payload to PaymentStandIn.pay,
 * whose transaction id goes to subscribeCourse. The views are built in code and stacked in one
 * vertical layout.
 */
package app.course.purchase.overview

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.base.BaseActivity
import co.classplus.app.R
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import stubs.PaymentStandIn

/** Buys a course: overview (its states to choose from), price and gateways, then checkout -> order -> payment -> subscribe. */
class CoursePurchaseActivity : BaseActivity(), CoursePurchaseView {
    lateinit var presenter: CoursePurchasePresenter<CoursePurchaseView>
    val overview by lazy { TextView(this) }
    val states by lazy { Spinner(this) }
    val price by lazy { TextView(this) }
    val gateways by lazy { TextView(this) }
    val setDefault by lazy { CheckBox(this).apply { setText(R.string.purchase_set_default) } }
    val buy by lazy { Button(this).apply { setText(R.string.purchase_buy) } }
    val status by lazy { TextView(this) }
    private var courseId = 0
    private var state: GetOverviewModel.State? = null
    private var label: CourseCouponsModel.Label? = null
    private var coupon: CourseCouponsModel.Coupon? = null
    private var gatewayCode: String? = null
    /**
     * Starts as the label total and is replaced by the cart amount after checkout.
     */
    private var amount: Long? = null

    /**
     * 1 while a coupon is held, else 0; it is sent with checkout, cart, payload and subscribe.
     */
    private val applied get() = if (coupon != null) 1 else 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read from EXTRA_COURSE_ID, with 11 when the extra is missing.
        courseId = intent.getIntExtra(EXTRA_COURSE_ID, 11)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            listOf(overview, states, price, gateways, setDefault, buy, status).forEach { addView(it) }
        })
        val appComponent = component
        presenter = CoursePurchasePresenter(appComponent.dataManager, appComponent.schedulerProvider, appComponent.compositeDisposable())
        presenter.onAttach(this)
        buy.setOnClickListener {
            // Before the price and gateways arrive, gatewayCode, amount and the coupon values are
            // still null.
            presenter.checkoutCourse(gatewayCode, courseId, label?.redeemId, amount, coupon?.code, applied, null, state?.key, null, null)
        }
        presenter.fetchOverview(courseId, false)
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onOverviewFetched(overview: GetOverviewModel.OverViewModel, states: GetOverviewModel.States) {
        if (label == null) presenter.fetchCourseOverview(courseId) // the price: on the first overview, or on one a Retry brings back
        val list = overview.states.orEmpty()
        val choose = { chosen: GetOverviewModel.State? ->
            state = chosen
            this.overview.text = getString(R.string.purchase_overview, overview.name, chosen?.name)
            presenter.fetchPaymentGateways(courseId, chosen?.key)
        }
        // The first state chosen is the one whose key equals defaultKey, else the first state,
        // else null for an empty list; choosing it also fetches gateways for its key.
        choose(list.firstOrNull { it.key == states.defaultKey } ?: list.firstOrNull())
        this.states.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, list.map { it.name })
        this.states.setSelection(list.indexOf(state))
        // Set after setSelection. The spinner's own first selection event names the state already
        // chosen, and the inequality check keeps that event from fetching gateways a second time.
        this.states.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (list[position] != state) choose(list[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onCouponsFetched(coupons: CourseCouponsModel?) {
        label = coupons?.data?.label
        coupon = coupons?.data?.couponsList?.firstOrNull()?.coupon
        // The amount to pay starts as the label's total; the price text shows - when there is no
        // coupon.
        amount = label?.total
        label?.let { price.text = getString(R.string.purchase_price, it.price, it.discount, it.total, coupon?.code ?: "-") }
    }

    override fun onGatewaysFetched(gateways: GatewaysPayloadResponse) {
        // The first gateway's code is the one checkout uses; in the listed text, a gateway without
        // a name shows its code.
        gatewayCode = gateways.data?.firstOrNull()?.code
        this.gateways.text = gateways.data.orEmpty().joinToString { it.name ?: it.code }
    }

    override fun onCheckoutCart(cart: CartResponseModel.CartData) {
        amount = cart.amount
        presenter.updateCart(courseId, label?.redeemId, amount, coupon?.code, applied, null, null)
    }

    override fun onOrderCreated(orderId: String, gatewayOrderId: String?, gatewayTimeout: Long?) {
        status.text = getString(R.string.purchase_order, orderId)
        presenter.fetchSignedPayload(courseId, label?.redeemId, amount, coupon?.code, applied, orderId, null, null, null)
    }

    override fun onSignedPayloadReceived(data: SignedPayloadData) {
        // A null transaction id stops the chain with the not-completed message instead of
        // subscribing.
        val transactionId = PaymentStandIn.pay(data.orderId, data.amount)
            ?: return showPaymentError(getString(R.string.purchase_payment_not_completed))
        // A missing state sends an empty name and a null key.
        presenter.subscribeCourse(data.orderId, transactionId, data.amount, setDefault.isChecked, state?.name ?: "", state?.key,
            applied, label?.redeemId, coupon?.code)
    }

    override fun showPaymentError(message: String?) {
        // A null message falls back to some_error.
        status.text = message ?: getString(R.string.some_error)
    }

    override fun onSubscribeSuccess() {
        status.setText(R.string.purchase_subscribed)
    }

    companion object {
        const val EXTRA_COURSE_ID = "courseId"
    }
}
