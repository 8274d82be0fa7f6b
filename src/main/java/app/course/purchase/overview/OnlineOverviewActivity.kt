/*
 * Builds the online course screen in code, links its buttons to presenter calls and shows each
 * result in the status or tabs text. Buying runs as a chain of callbacks. The buy tap asks for
 * gateways, and onGatewaysLoaded checks out with the first one. onCartLoaded then places a free
 * order when the amount is zero, or else fetches a signed payload and pays. Both endings call
 * purchase. courseId, couponCode and amount are fields because later steps need values set by
 * earlier ones.
 */
package app.course.purchase.overview

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.base.BaseActivity
import co.classplus.app.R
import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import stubs.PaymentStandIn

/** An online course: its owner publishes, features, sets an installment, shares and deletes it; a batch's tab order shows for its code; a buyer buys it, with a coupon if typed. */
class OnlineOverviewActivity : BaseActivity(), OnlineOverviewView {
    lateinit var presenter: OnlineOverviewPresenter<OnlineOverviewView>
    /**
     * The views are lazy so each is built on first use in onCreate, after the activity has its
     * context and resources.
     */
    val tabs by lazy { TextView(this) }
    val status by lazy { TextView(this) }
    val installmentId by lazy { EditText(this) }
    val allowResell by lazy { CheckBox(this).apply { setText(R.string.online_allow_resell) } }
    val batchCode by lazy { EditText(this).apply { setHint(R.string.online_batch_code) } }
    val coupon by lazy { EditText(this).apply { setHint(R.string.online_coupon) } }
    /**
     * A linked map keeps insertion order, so buttons appear in the order they are added below; the
     * string id is both key and label, so reusing an id replaces the earlier action.
     */
    private val buttons = linkedMapOf<Int, () -> Unit>()
    private var courseId = 0
    /**
     * Set from the cart in onCartLoaded and sent by purchase, so it stays 0 until a cart arrives.
     */
    private var amount = 0L
    private var couponCode: String? = null
    /**
     * 1 when a coupon was typed, else 0: an entry of only spaces trims to empty, becomes null and
     * gives 0.
     */
    private val couponApplied get() = if (couponCode == null) 0 else 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        courseId = intent.getIntExtra(EXTRA_COURSE_ID, 11)
        val appComponent = component
        presenter = OnlineOverviewPresenter(appComponent.dataManager, appComponent.schedulerProvider, appComponent.compositeDisposable())
        presenter.onAttach(this)
        buttons[R.string.online_publish] = { presenter.updateCourseStatus(courseId, 1) }
        buttons[R.string.online_unpublish] = { presenter.updateCourseStatus(courseId, 0) }
        buttons[R.string.online_feature] = { presenter.markFeatured(courseId, 1) }
        // A blank or non-numeric entry is sent as 0, and so is one with spaces such as " 5", since
        // the text isn't trimmed before parsing.
        buttons[R.string.online_set_installment] = { presenter.setActiveInstallment(courseId, installmentId.text.toString().toIntOrNull() ?: 0) }
        buttons[R.string.online_save_permissions] = {
            presenter.updateSharedPermissions(courseId, arrayListOf(ResellPermissionModel("allowResell", if (allowResell.isChecked) 1 else 0)))
        }
        buttons[R.string.online_tab_order] = { presenter.fetchBatchTabOrder(batchCode.text.toString().trim()) }
        buttons[R.string.online_delete] = { presenter.deleteCourse(courseId) }
        // Reads the coupon at tap time and clears any earlier status before the chain starts.
        buttons[R.string.purchase_buy] = {
            couponCode = coupon.text.toString().trim().ifEmpty { null }
            status.text = ""
            presenter.fetchGateways(courseId, null)
        }
        setContentView(ScrollView(this).apply {
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                listOf(tabs, status, installmentId, allowResell, batchCode, coupon).forEach { addView(it) }
                buttons.forEach { (label, action) -> addView(Button(context).apply { setText(label); setOnClickListener { action() } }) }
            })
        })
        presenter.fetchBatchTabs(courseId)
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onGatewaysLoaded(gateways: GatewaysPayloadResponse) {
        // Uses the first gateway's code, or null when the list is empty or missing, with the saved
        // default state key; the other ids stay null.
        presenter.checkoutCourse(gateways.data?.firstOrNull()?.code, courseId, null, null, couponCode, couponApplied, null,
            presenter.getDataManager().overviewStates.defaultKey, null, null)
    }

    override fun onCartLoaded(cart: CartResponseModel.CartData) {
        amount = cart.amount ?: 0
        // A missing amount counts as 0: a total of 0 goes to placeFreeOrder, while 499 goes to
        // fetchSignedPayload with the cart's orderId.
        if (amount == 0L) presenter.placeFreeOrder(courseId, null, 0, couponCode, couponApplied, null, null)
        else presenter.fetchSignedPayload(courseId, null, amount, couponCode, couponApplied, cart.orderId, null, null, null)
    }

    /**
     * A free order has no payment, so purchase gets an empty transaction id.
     */
    override fun onOrderCreated(orderId: String, gatewayOrderId: String?, gatewayTimeout: Long?) = purchase(orderId, "")

    override fun onSignedPayloadLoaded(data: SignedPayloadData) {
        // The payment call returns a transaction id, or null when payment didn't finish; in that
        // case ?: return returns showPaymentError's Unit, and purchase is skipped.
        purchase(data.orderId, PaymentStandIn.pay(data.orderId, data.amount)
            ?: return showPaymentError(getString(R.string.purchase_payment_not_completed)))
    }

    private fun purchase(orderId: String, transactionId: String) {
        val saved = presenter.getDataManager().overviewStates
        // Sends the cart amount, the saved default state name (empty when null) and its key,
        // shouldSetDefault false, and the coupon flag and code.
        presenter.purchaseCourse(orderId, transactionId, amount, false, saved.defaultName ?: "", saved.defaultKey, couponApplied, null, couponCode, null, null)
    }

    override fun showPaymentError(message: String?) {
        status.text = message ?: getString(R.string.some_error)
    }

    override fun onPurchaseSuccess() = status.setText(R.string.purchase_subscribed)

    override fun onPublishToggled(isOpenModal: Boolean) {
        status.text = getString(R.string.online_published, isOpenModal.toString())
    }

    override fun onCourseUpdated() = status.setText(R.string.online_updated)

    override fun onCourseFeatured(message: String?) {
        status.text = message
    }

    override fun onCourseDeleted() = status.setText(R.string.online_deleted)

    override fun onActiveInstallmentSet(isSet: Boolean) = status.setText(R.string.online_installment_set)

    override fun onCourseBatchTabsLoaded(tabs: BatchTabsOrderSettings) {
        // Each tab shows its name, or its key when the name is null; missing data gives an empty
        // list.
        this.tabs.text = getString(R.string.online_tabs, tabs.data.orEmpty().joinToString { it.name ?: it.key })
    }

    override fun onBatchTabsOrderLoaded(tabs: BatchTabsOrderSettings) = onCourseBatchTabsLoaded(tabs)

    companion object {
        const val EXTRA_COURSE_ID = "courseId"
    }
}
