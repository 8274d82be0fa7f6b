/*
 * Tests CourseOverviewActivity under Robolectric, signed in as a student whose saved default state
 * is Karnataka. They check the state, bundle and price lines, buying a course with its bundle,
 * retrying after a server outage, and the request bodies the presenter builds. Every test opens
 * the screen through open, which signs in, saves the state and waits for the price and bundle
 * text. Assertions therefore read settled views. Results are read back from the stub server's
 * purchaseOrders and purchaseSubscriptions arrays. The @After hook resets PaymentStandIn, so a
 * markPaid in one test does not carry into the next.
 */
package app.purchase

import app.TestApp
import app.ui.courseoverview.CourseOverviewActivity
import app.ui.courseoverview.CourseOverviewActivity.Companion.EXTRA_COURSE_ID
import co.classplus.app.ClassplusApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.PaymentStandIn
import stubs.SignInStandIn.UserType

@RunWith(RobolectricTestRunner::class)
class CourseOverviewTest {
    @After
    fun unpaid() = PaymentStandIn.reset()

    /**
     * The default course 11 has a bundle, so its price and bundle lines both fill in.
     */
    private fun open(courseId: Int = 11, priced: Boolean = true): CourseOverviewActivity {
        TestApp.signIn(UserType.STUDENT)
        ClassplusApplication.instance.component.dataManager.setDefaultState("KA", "Karnataka")
        val screen = openFromMain("Course with bundle", CourseOverviewActivity::class.java, EXTRA_COURSE_ID to courseId)
        // Passing priced = false skips this wait for a course with no price or bundle, such as the
        // course 99 error case that waits for a toast instead.
        if (priced) TestApp.awaitUntil { screen.price.text.isNotEmpty() && screen.bundle.text.isNotEmpty() }
        return screen
    }

    /**
     * single() fails the test if there is no order or more than one; sorting keeps the comparison
     * independent of the cart set's order.
     */
    private fun orderCourseIds() = objects("purchaseOrders").single()["courseIds"].asJsonArray.map { it.asInt }.sorted()

    @Test
    fun showsSavedState() {
        assertEquals("Saved state: Karnataka", open().state.text.toString())
    }

    @Test
    fun showsBundleOrEmptyStateOrError() {
        assertEquals("Bundle: Geometry, Trigonometry", open().bundle.text.toString())
        assertEquals("No bundle for this course", open(courseId = 12).bundle.text.toString())
        open(courseId = 99, priced = false)
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "no such course" }
    }

    @Test
    fun showsPriceAndClaimedCouponOfCourseAndBundle() {
        assertEquals("Price 2400, discount 200, to pay 2200 (coupon WELCOME50)", open().price.text.toString())
        assertEquals("Price 800, discount 0, to pay 800 (coupon -)", open(courseId = 12).price.text.toString())
    }

    @Test
    fun cartEndsAtUnpaidStandInThenPaidSubscribes() {
        val screen = open()
        screen.buy.performClick()
        TestApp.awaitUntil { screen.status.text == "Payment not completed" }
        // Course 11's order carries its two bundled courses as well, three ids paid together at
        // 2200: the 2400 price minus the 200 discount shown before.
        assertEquals(listOf(11, 12, 13), orderCourseIds())
        assertEquals(2200, objects("purchaseOrders").single()["amount"].asInt)
        assertTrue(objects("purchaseSubscriptions").isEmpty())

        // The second Buy runs the same flow once payment reports as paid, so it ends in
        // subscriptions for all three courses and an order carrying the saved state.
        PaymentStandIn.markPaid()
        screen.buy.performClick()
        TestApp.awaitUntil { screen.status.text == "Subscribed" }
        assertEquals(listOf(11, 12, 13), objects("purchaseSubscriptions").map { it["courseId"].asInt }.sorted())
        assertEquals("Karnataka", objects("purchaseOrders").last()["state"].asString)
    }

    @Test
    fun retriesFailedBundleFetchAndPurchase() {
        val screen = open()
        retryAfterOutage { screen.presenter.fetchBundleCourse("12") }
        TestApp.awaitUntil { screen.bundle.text == "No bundle for this course" }

        // Checks out a one-course cart directly, with 800 as the amount, after the bundle fetch
        // has been retried.
        screen.presenter.checkoutCart(hashSetOf(12), null, null, 800, null, 0)
        TestApp.awaitUntil { screen.status.text == "Payment not completed" }
        val orderId = objects("purchaseOrders").single()["id"].asString
        PaymentStandIn.markPaid()
        // The transaction id from paying the created order is what purchaseCourse then sends under
        // an outage and again through Retry.
        val transactionId = PaymentStandIn.pay(orderId, 800)!!
        retryAfterOutage { screen.presenter.purchaseCourse(orderId, transactionId, 800, "Karnataka", 0, null, null) }
        TestApp.awaitUntil { screen.status.text == "Subscribed" }
        assertEquals(12, objects("purchaseSubscriptions").single()["courseId"].asInt)
    }

    @Test
    fun requestBodyRules() {
        val screen = open()
        // The null in the set is dropped; ids come out as strings, course 12 first, then 5.
        val variables = screen.presenter.buildOverviewRequest("12", hashSetOf(5, null))["variables"].asJsonObject
        assertEquals("[\"12\",\"5\"]", variables["courseIds"].toString())
        assertEquals(true, variables["isBundlingCourse"].asBoolean)
        // This cart holds 13, null and 11; the order keeps only 11 and 13.
        screen.presenter.checkoutCart(hashSetOf(13, null, 11), null, null, null, null, 0)
        TestApp.awaitUntil { objects("purchaseOrders").isNotEmpty() }
        assertEquals(listOf(11, 13), orderCourseIds())
    }
}
