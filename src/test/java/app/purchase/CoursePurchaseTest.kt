/*
 * Tests CoursePurchaseActivity as a signed-in student: the overview line with the saved state, the
 * price with a claimed coupon, and the gateways for the chosen state. They follow buying through
 * an unpaid and a paid PaymentStandIn, failed calls and their Retry dialogs, and the JSON payloads
 * the presenter builds. The open helper waits for gateways and price to show before handing back
 * the activity. Other tests build the activity themselves when the opening load must fail first.
 * Orders, subscriptions and redeems are read from the stub server's store, and the default state
 * is read through the application's data manager.
 */
package app.purchase

import androidx.appcompat.app.AlertDialog
import app.TestApp
import app.course.purchase.overview.CoursePurchaseActivity
import app.home.MainActivity
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.PaymentStandIn
import stubs.SignInStandIn.UserType
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class CoursePurchaseTest {
    @After
    fun unpaid() = PaymentStandIn.reset()

    /**
     * A getter, so each use reads the application component as it is at that moment.
     */
    private val dataManager get() = ClassplusApplication.instance.component.dataManager

    /** Signs in a student and opens the purchase screen from MainActivity (course 1 unless [courseId]). */
    private fun open(courseId: Int? = null): CoursePurchaseActivity {
        TestApp.signIn(UserType.STUDENT)
        val intent = TestApp.intentFromMain("Buy a course")
        // The extra is only added when a course id is given; otherwise the intent carries none.
        courseId?.let { intent.putExtra(CoursePurchaseActivity.EXTRA_COURSE_ID, it) }
        val screen = Robolectric.buildActivity(CoursePurchaseActivity::class.java, intent).setup().get()
        // Gateways and price arrive after setup, so tests that read them right after open need
        // this wait.
        TestApp.awaitUntil { screen.gateways.text.isNotEmpty() && screen.price.text.isNotEmpty() }
        return screen
    }


    @Test
    fun showsOverviewWithSavedStateAndPriceWithClaimedCoupon() {
        val screen = open()
        assertEquals("Algebra Basics (state: Karnataka)", screen.overview.text.toString())
        assertEquals("Price 1000, discount 150, to pay 850 (coupon WELCOME50)", screen.price.text.toString())
    }

    @Test
    fun failedOverviewRetriesThenGatewaysFollowTheSavedDefaultStateAndPriceComesBack() {
        TestApp.signIn(UserType.STUDENT)
        // The saved default is set before the activity exists, so the overview and the state
        // spinner start from Maharashtra.
        dataManager.setDefaultState("MH", "Maharashtra")
        val intent = TestApp.intentFromMain("Buy a course")
        lateinit var screen: CoursePurchaseActivity
        // The activity is built while the server is down, so its first load fails and offers
        // Retry. lateinit lets the lambda hand the activity out for use after Retry.
        retryAfterOutage { screen = Robolectric.buildActivity(CoursePurchaseActivity::class.java, intent).setup().get() }
        TestApp.awaitUntil { screen.gateways.text.isNotEmpty() }
        assertEquals("Algebra Basics (state: Maharashtra)", screen.overview.text.toString())
        assertEquals("Maharashtra", screen.states.selectedItem)
        // Maharashtra lists one gateway, where Karnataka in purchaseEndsAtUnpaidStandIn lists
        // "Razorpay, UPI".
        assertEquals("Razorpay", screen.gateways.text.toString())
        // the price the failed open lost comes with the overview that Retry brings back, and Buy pays it with the coupon
        TestApp.awaitUntil { screen.price.text == "Price 1000, discount 150, to pay 850 (coupon WELCOME50)" }
        PaymentStandIn.markPaid()
        screen.buy.performClick()
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "Subscribed with coupon WELCOME50" }
        // 850 is the 1000 price minus the 150 coupon discount shown on the price line.
        assertEquals(850L, objects("purchaseOrders").single()["amount"].asLong)
        assertEquals("REDEEMED", objects("purchaseRedeems").single()["state"].asString)
    }

    @Test
    fun purchaseEndsAtUnpaidStandIn() {
        val screen = open()
        assertEquals("Razorpay, UPI", screen.gateways.text.toString())
        screen.buy.performClick()
        TestApp.awaitUntil { screen.status.text == "Payment not completed" }
        val order = objects("purchaseOrders").single()
        // With payment not marked paid, the order stays in created status at 850 for user 2, and
        // no subscription is made.
        assertTrue(order["amount"].asLong == 850L && order["status"].asString == "created" && order["userId"].asInt == 2)
        assertTrue(objects("purchaseSubscriptions").isEmpty())
    }

    @Test
    fun signedPayloadWithoutDataShowsPaymentError() {
        val screen = open()
        // A signed payload call that gets no data back ends in the generic error status, not a
        // subscription.
        screen.presenter.fetchSignedPayload(11, null, 850, null, 0, "order_99", null, null, null)
        TestApp.awaitUntil { screen.status.text == "Some error occurred" }
    }

    @Test
    fun paidPurchaseSubscribesSavesStateAndShowsServerMessage() {
        val screen = open()
        // Picking the second spinner entry (Maharashtra, per the later asserts) reloads the
        // gateways, hence the wait before buying.
        screen.states.setSelection(1, false)
        TestApp.awaitUntil { screen.gateways.text == "Razorpay" }
        PaymentStandIn.markPaid()
        // Checking setDefault makes the purchase store the chosen state as the new default,
        // asserted as MH and Maharashtra below.
        screen.setDefault.isChecked = true
        screen.buy.performClick()
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "Subscribed with coupon WELCOME50" }
        val sub = objects("purchaseSubscriptions").single()
        assertEquals(2, sub["userId"].asInt)
        assertEquals(11, sub["courseId"].asInt)
        assertEquals("REDEEMED", objects("purchaseRedeems").single()["state"].asString)
        assertEquals("Maharashtra", objects("purchaseOrders").single()["state"].asString)
        assertEquals("MH", dataManager.overviewStates.defaultKey)
        assertEquals("Maharashtra", dataManager.overviewStates.defaultName)
    }

    @Test
    fun paidPurchaseWithoutMessageEndsSubscribed() {
        val screen = open(courseId = 12)
        PaymentStandIn.markPaid()
        screen.buy.performClick()
        TestApp.awaitUntil { screen.status.text == "Subscribed" }
        assertEquals(12, objects("purchaseSubscriptions").single()["courseId"].asInt)
        // Without setDefault checked, no default state key gets stored.
        assertNull(dataManager.overviewStates.defaultKey)
    }

    @Test
    fun failedSubscribeOffersRetryWithSavedArguments() {
        val screen = open(courseId = 12)
        screen.buy.performClick()
        TestApp.awaitUntil { screen.status.text == "Payment not completed" }
        // the server refuses an unpaid order: its message, no Retry
        screen.presenter.subscribeCourse("order_1", "pay_bogus", 800, false, "Karnataka", "KA", 0, null, null)
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "payment not completed" }
        assertNull(ShadowAlertDialog.getLatestDialog())
        PaymentStandIn.markPaid()
        val transactionId = PaymentStandIn.pay("order_1", 800)!!
        // The same call failing with a connection error opens a Retry dialog. Its positive button
        // resends these saved arguments, now with a real transaction id and true in place of the
        // refused call's false, after which the default key is KA.
        screen.presenter.onPurchaseError("order_1", transactionId, 800, true, "Karnataka", "KA", 0, null, null,
            RetrofitException.from(IOException("connection reset")))
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestApp.awaitUntil { screen.status.text == "Subscribed" }
        assertEquals("order_1", objects("purchaseSubscriptions").single()["orderId"].asString)
        assertEquals("KA", dataManager.overviewStates.defaultKey)
    }

    @Test
    fun payloadRules() {
        val presenter = open().presenter
        // Null redemption and coupon are written as JSON null; with a null installment list the
        // installmentId key is left out even though 3 is passed.
        val subscribe = presenter.buildSubscribePayload("o1", "t1", 5, "KA", 0, null, null, null, 3)
        assertTrue(subscribe["redemptionId"].isJsonNull && subscribe["couponCode"].isJsonNull)
        assertFalse(subscribe.has("installmentId"))
        // An empty installment list keeps installmentId 3 and writes an empty installmentNumbers
        // array.
        val withInstallments = presenter.buildSubscribePayload("o1", "t1", 5, "KA", 0, null, null, arrayListOf(), 3)
        assertEquals(3, withInstallments["installmentId"].asInt)
        assertEquals(0, withInstallments["installmentNumbers"].asJsonArray.size())

        // The course id is wrapped in courseList; null amount and state stay as JSON nulls while
        // gateway, address and installment keys are absent.
        val checkout: JsonObject = presenter.buildCheckoutPayload(42, null, null, null, 0, 0, null, null, "", null)
        assertEquals("[42]", checkout["courseList"].toString())
        assertTrue(checkout["currentAmount"].isJsonNull && checkout["state"].isJsonNull)
        assertFalse(checkout.has("gatewayCode") || checkout.has("deliveryAddressId") || checkout.has("installmentId") || checkout.has("installmentNumbers"))
        assertEquals(1, checkout["checkoutPayload"].asInt)

        // With false as the first argument there is no orderId or paymentType; the address id and
        // installment numbers pass through.
        val order = presenter.buildVerifyPayload(false, 42, null, null, null, 0, "o1", 7, 2, arrayListOf(1, 2))
        assertFalse(order.has("orderId") || order.has("paymentType"))
        assertEquals(7, order["deliveryAddressId"].asInt)
        assertEquals("[1,2]", order["installmentNumbers"].toString())
        // With true, orderId is written even when null, and paymentType is the string "orderId".
        val signed = presenter.buildVerifyPayload(true, 42, null, null, null, 0, null, null, null, null)
        assertTrue(signed["orderId"].isJsonNull)
        assertEquals("orderId", signed["paymentType"].asString)

        // The overview query sends the course id as a string together with the current access
        // token.
        val variables = presenter.buildOverviewQuery(42)["variables"].asJsonObject
        assertEquals("42", variables["courseId"].asString)
        assertEquals(dataManager.accessToken, variables["token"].asString)
    }
}
