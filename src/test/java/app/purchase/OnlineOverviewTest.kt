/*
 * Tests OnlineOverviewActivity for a buyer and for the course's owner. For the buyer it covers
 * unpaid, paid, free and coupon purchases. For the owner it covers publish, featured, installment,
 * resell permission and delete actions, and tab lists with retries after outages. Buttons are
 * tapped through click, which finds a button by its label among the status view's siblings and
 * first checks that it shows whole on the default window. Outcomes are read from the status line,
 * toasts and the stub server's course, order and subscription records. PaymentStandIn is reset
 * after each test.
 */
package app.purchase

import android.graphics.Rect
import android.widget.Button
import android.widget.LinearLayout
import app.TestApp
import app.course.purchase.overview.OnlineOverviewActivity
import app.course.purchase.overview.OnlineOverviewActivity.Companion.EXTRA_COURSE_ID
import app.course.purchase.overview.OnlineOverviewPresenter
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.PaymentStandIn
import stubs.SignInStandIn.UserType

@RunWith(RobolectricTestRunner::class)
class OnlineOverviewTest {
    @After
    fun unpaid() = PaymentStandIn.reset()

    /**
     * Signs in as the given user type and opens course 11 unless another id is passed.
     */
    private fun open(type: UserType, courseId: Int = 11): OnlineOverviewActivity {
        TestApp.signIn(type)
        return openFromMain("Online course", OnlineOverviewActivity::class.java, EXTRA_COURSE_ID to courseId)
    }

    /** Scrolls to the button labelled [label] on the default window, checks that it shows whole, and taps it. */
    private fun OnlineOverviewActivity.click(label: String) {
        // The action buttons are siblings of the status view in one LinearLayout.
        val root = status.parent as LinearLayout
        // first throws if no button has this label, failing the test with no tap made.
        val button = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<Button>().first { it.text == label }
        // Asks the window to scroll the whole button into view at once, without animation.
        button.requestRectangleOnScreen(Rect(0, 0, button.width, button.height), true)
        val shown = Rect()
        // Fails, naming the label, if the button has no height or if less than its full height is
        // visible after scrolling.
        assertTrue(label, button.height > 0 && button.getGlobalVisibleRect(shown) && shown.height() == button.height)
        button.performClick()
    }

    private fun OnlineOverviewActivity.awaitStatus(text: String) = TestApp.awaitUntil { status.text == text }

    /**
     * Reads the stub server's record for the course, so owner actions can be checked on stored
     * fields.
     */
    private fun course(id: Int = 11) = objects("purchaseCourses").first { it["id"].asInt == id }

    @Test
    fun buyerEndsAtUnpaidStandInThenPaidPurchaseSubscribes() {
        val screen = open(UserType.STUDENT, courseId = 12)
        screen.click("Buy")
        screen.awaitStatus("Payment not completed")
        // The unpaid Buy still creates an order at the 800 price.
        assertEquals(800, objects("purchaseOrders").single()["amount"].asInt)
        PaymentStandIn.markPaid()
        screen.click("Buy")
        screen.awaitStatus("Subscribed")
        assertEquals(12, objects("purchaseSubscriptions").single()["courseId"].asInt)
    }

    @Test
    fun freeCourseIsOrderedAndSubscribedWithoutPayment() {
        // Course 14 is ordered at amount 0 and subscribed with no markPaid call.
        val screen = open(UserType.STUDENT, courseId = 14)
        screen.click("Buy")
        screen.awaitStatus("Subscribed")
        assertEquals(0, objects("purchaseOrders").single()["amount"].asInt)
        assertEquals(14, objects("purchaseSubscriptions").single()["courseId"].asInt)
    }

    @Test
    fun buyerWithCouponIsSubscribedAtCouponPriceAndSeesServerMessage() {
        val screen = open(UserType.STUDENT, courseId = 12)
        screen.click("Buy")
        screen.awaitStatus("Payment not completed")
        PaymentStandIn.markPaid()
        // The coupon typed before the paid Buy brings the order down to 750 from 800.
        screen.coupon.setText("WELCOME50")
        screen.click("Buy")
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "Subscribed with coupon WELCOME50" }
        assertEquals("", screen.status.text.toString()) // the unpaid Buy's status is gone
        val sub = objects("purchaseSubscriptions").single()
        assertEquals(12, sub["courseId"].asInt)
        // There are two orders by now, the unpaid one and the coupon one, so the one named in the
        // subscription is picked out.
        assertEquals(750, objects("purchaseOrders").single { it["id"] == sub["orderId"] }["amount"].asInt)
    }

    @Test
    fun ownerPublishesFeaturesSetsInstallmentSharesAndDeletes() {
        val screen = open(UserType.TUTOR)
        screen.click("Publish")
        // The first Publish reports open sharing true; after Unpublish sets status 0, publishing
        // again reports false.
        screen.awaitStatus("Published (open sharing: true)")
        screen.click("Unpublish")
        screen.awaitStatus("Course updated")
        assertEquals(0, course()["status"].asInt)
        screen.click("Publish")
        screen.awaitStatus("Published (open sharing: false)")
        screen.click("Mark featured")
        screen.awaitStatus("Course marked featured")
        screen.installmentId.setText("2")
        screen.click("Set active installment")
        screen.awaitStatus("Installment set")
        assertEquals(2, course()["activeInstallmentId"].asInt)
        screen.allowResell.isChecked = true
        screen.click("Save permissions")
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "Permissions updated" }
        // Checking allowResell before saving stores it as 1 in the course's permissions.
        assertEquals(1, course()["permissions"].asJsonObject["allowResell"].asInt)
        assertEquals(1, course()["isFeatured"].asInt)
        screen.click("Delete course")
        screen.awaitStatus("Course deleted")
        // Deleting marks the stored course with a deleted key rather than removing the record.
        assertTrue(course().has("deleted"))
    }

    @Test
    fun showsCourseBatchTabsAndBatchTabOrder() {
        val screen = open(UserType.TUTOR)
        // The course's own tab list loads with the screen; the batch tab order is fetched only on
        // request.
        TestApp.awaitUntil { screen.tabs.text == "Tabs: Videos, Tests" }
        // The batch code is set and the request made during the outage; Retry then asks again and
        // shows that batch's tabs.
        retryAfterOutage { screen.batchCode.setText("ALG-A"); screen.click("Show batch tab order") }
        TestApp.awaitUntil { screen.tabs.text == "Tabs: Live, Notes" }
    }

    @Test
    fun notAcceptableEndsQuietlyOtherFailuresShowMessage() {
        val screen = open(UserType.TUTOR)
        // A subscription to course 11 is added straight to the server store before the owner's
        // Mark featured and Delete.
        TestApp.server.array("purchaseSubscriptions").add(JsonObject().apply { addProperty("userId", 2); addProperty("courseId", 11) })
        screen.click("Mark featured")
        screen.click("Delete course")
        TestApp.awaitUntil { !screen.isLoading() }
        // Sleeping then waiting on a condition that is already true gives late replies a chance to
        // show a toast or dialog before the asserts that none appeared.
        Thread.sleep(300)
        TestApp.awaitUntil { true }
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestDialog())
        // The delete did not go through, yet nothing was shown to the user.
        assertFalse(course().has("deleted"))

        val buyer = open(UserType.STUDENT)
        buyer.click("Publish")
        // A student trying an owner action gets the server's message as a toast and no Retry
        // dialog.
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "only the course's owner can do this" }
        assertNull(ShadowAlertDialog.getLatestDialog())
    }

    @Test
    fun failedRequestsRetryWithSavedArguments() {
        val screen = open(UserType.TUTOR)
        TestApp.awaitUntil { screen.tabs.text.isNotEmpty() } // the screen's own load is done before the outage
        // Each of these presenter calls fails under the outage, and Retry resends the same
        // arguments, so the stored values match what was first asked.
        retryAfterOutage { screen.presenter.updateSharedPermissions(11, arrayListOf(ResellPermissionModel("allowResell", 1))) }
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "Permissions updated" }
        assertEquals(1, course()["permissions"].asJsonObject["allowResell"].asInt)
        retryAfterOutage { screen.presenter.updateCourseStatus(11, 1) }
        screen.awaitStatus("Published (open sharing: true)")
        screen.installmentId.setText("2")
        // The installment id is read from the field during the failing tap; Retry still stores 2.
        retryAfterOutage { screen.click("Set active installment") }
        screen.awaitStatus("Installment set")
        assertEquals(2, course()["activeInstallmentId"].asInt)
    }

    @Test
    fun requestBodyRules() {
        val presenter = open(UserType.TUTOR).presenter
        // With the key "a" given twice, the later value wins, giving {"a":0}; an empty list gives
        // {}.
        val permissions = presenter.buildSharedPermissionsRequest(arrayListOf(ResellPermissionModel("a", 1), ResellPermissionModel("a", 0)))
        assertEquals("{\"a\":0}", permissions.toString())
        assertEquals("{}", presenter.buildSharedPermissionsRequest(arrayListOf()).toString())

        // Gateway, address and installment keys are left out here, while redemption and state are
        // written as JSON null.
        val gateway = presenter.buildGatewayRequest(5, null, null, null, 0, -1, 0, null, " ", null)
        assertFalse(gateway.has("gatewayCode") || gateway.has("deliveryAddressId") || gateway.has("installmentId"))
        assertTrue(gateway["redemptionId"].isJsonNull && gateway["state"].isJsonNull)
        assertEquals(1, gateway["checkoutPayload"].asInt)

        // With false, orderId is absent and a null installment list leaves out installmentNumbers,
        // but installmentId 3 is kept.
        val free = presenter.buildCheckoutRequest(false, 5, "r", 0, null, 0, "o", null, 3, null)
        assertFalse(free.has("orderId") || free.has("installmentNumbers"))
        assertEquals(3, free["installmentId"].asInt)
        // With true, orderId is written even when null, and paymentType is "orderId".
        val signed = presenter.buildCheckoutRequest(true, 5, "r", 0, null, 0, null, null, null, arrayListOf(1))
        assertTrue(signed["orderId"].isJsonNull)
        assertEquals("orderId", signed["paymentType"].asString)

        // A null installment list drops installmentId although 2 is passed; an empty list writes
        // "[]".
        assertFalse(presenter.buildPurchaseRequest("o", "t", 1, "KA", 0, null, null, 2, null).has("installmentId"))
        assertEquals("[]", presenter.buildPurchaseRequest("o", "t", 1, "KA", 0, null, null, 2, arrayListOf())["installmentNumbers"].toString())
        assertEquals("{\"courseId\":12,\"status\":1}", OnlineOverviewPresenter.createStatusPayload(12, 1).toString())
    }
}
