/*
 * Robolectric tests open the course details screen as a tutor, a student or a parent. They check
 * its overview, price, coupons, live classes, likes, library and content items against what the
 * server's JSON store holds. open reaches course 1 through the main screen's button and any other
 * course through an intent carrying its id. Because the screen loads its parts by itself, each
 * test polls with TestApp.awaitUntil until the text it needs appears. Small extension helpers read
 * view texts and click views by id or by label, and some tests change the store or call the
 * presenter directly to reach cases the views do not trigger.
 */
package app.coursedetails

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.TestApp
import app.course.CourseDetailsActivity
import app.data.prefs.AppPreferencesHelper
import co.classplus.app.ClassplusApplication
import co.classplus.app.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.SignInStandIn.UserType

@RunWith(RobolectricTestRunner::class)
class CourseDetailsTest {
    private val store get() = TestApp.server.store

    /** Opens course 1 from MainActivity's button, any other course with the id in the intent. */
    private fun open(courseId: Int = 1): CourseDetailsActivity {
        // Ids other than 1 go straight into the intent as an extra.
        val intent = if (courseId == 1) TestApp.intentFromMain("Course details") else Intent(RuntimeEnvironment.getApplication(), CourseDetailsActivity::class.java).putExtra(CourseDetailsActivity.EXTRA_COURSE_ID, courseId)
        return Robolectric.buildActivity(CourseDetailsActivity::class.java, intent).setup().get()
    }

    private fun CourseDetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Each child is cast to TextView, so the layouts read this way must hold text rows only.
     */
    private fun CourseDetailsActivity.texts(id: Int) = findViewById<LinearLayout>(id).let { l ->
        (0 until l.childCount).map { (l.getChildAt(it) as TextView).text.toString() }
    }
    private fun CourseDetailsActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Buttons are matched by exact label, and first throws if none matches.
     */
    private fun CourseDetailsActivity.clickIn(list: Int, text: String) =
        findViewById<LinearLayout>(list).let { l -> (0 until l.childCount).map { l.getChildAt(it) as Button } }
            .first { it.text == text }.performClick()

    /**
     * Returns the store's named array as objects; the array must exist.
     */
    private fun objects(name: String) = store.getAsJsonArray(name).map { it.asJsonObject }

    @Test
    fun courseShowsItsOverviewStoredStateAndRowCourses() {
        TestApp.signIn(UserType.TUTOR)
        // The default state is saved before the screen opens, so the screen finds it when it
        // starts.
        AppPreferencesHelper(RuntimeEnvironment.getApplication()).setDefaultState("KA", "Karnataka")
        val screen = open()
        // The rows count as loaded once the first one holds a colon, which separates its label
        // from the course names.
        TestApp.awaitUntil { screen.text(R.id.tv_cd_name) == "Algebra Basics" && screen.texts(R.id.ll_cd_rows).first().contains(":") }
        assertEquals("State: Karnataka", screen.text(R.id.tv_cd_state))
        // The single row lists the tutor's courses, the one shown included.
        assertEquals(listOf("More from this tutor: Algebra Basics, Geometry, Trigonometry, Free notes"), screen.texts(R.id.ll_cd_rows))
    }

    @Test
    fun notAcceptableShowsItsMessageWithoutRetry() {
        TestApp.signIn(UserType.TUTOR)
        open(2)
        // Course 2 answers with a message of its own, shown as a toast, and no Retry dialog
        // follows.
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "This course has expired" }
        assertNull(ShadowAlertDialog.getLatestDialog())
    }

    @Test
    fun failedOverviewOffersRetryThatLoadsTheSameCourse() {
        TestApp.signIn(UserType.TUTOR)
        lateinit var screen: CourseDetailsActivity
        TestApp.serverDown {
            screen = open(3)
            // The failed overview opens the Retry dialog while the server is down.
            TestApp.awaitUntil { ShadowAlertDialog.getLatestDialog() != null }
        }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Retry asks again for course 3, whose name then appears.
        TestApp.awaitUntil { screen.text(R.id.tv_cd_name) == "Trigonometry" }
    }

    @Test
    fun studentSeesPriceOpenCouponsAndTheBestOne() {
        TestApp.signIn(UserType.STUDENT)
        val screen = open()
        // Price, coupons and best coupon arrive by separate requests, so the wait covers all
        // three.
        TestApp.awaitUntil { screen.text(R.id.tv_cd_best_coupon).isNotEmpty() && screen.texts(R.id.ll_cd_coupons).isNotEmpty() && screen.text(R.id.tv_cd_price).isNotEmpty() }
        assertEquals("Price 1000, discount 0, to pay 1000", screen.text(R.id.tv_cd_price))
        // A student sees three coupons, and the invite-only one is not among them.
        assertEquals(listOf("WELCOME10: Welcome offer", "FLAT200: Flat 200 off", "RAVI50: For Ravi"), screen.texts(R.id.ll_cd_coupons))
        // Of these, FLAT200 gives the largest saving on a price of 1000.
        assertEquals("Best coupon FLAT200 saves 200", screen.text(R.id.tv_cd_best_coupon))
        // a failed best-coupon request says so
        val toasts = ShadowToast.shownToastCount()
        TestApp.serverDown {
            // Called directly so the request runs while the server is down.
            screen.presenter.loadMaxDiscountCoupon(1)
            TestApp.awaitUntil { ShadowToast.shownToastCount() > toasts }
        }
    }

    @Test
    fun tutorSeesAllTheCourseCoupons() {
        TestApp.signIn(UserType.TUTOR)
        val screen = open()
        // A tutor gets four coupons, one more than a student, and no best-coupon line.
        TestApp.awaitUntil { screen.texts(R.id.ll_cd_coupons).size == 4 }
        assertTrue(screen.texts(R.id.ll_cd_coupons).contains("INVITE300: Invite only"))
        assertEquals("", screen.text(R.id.tv_cd_best_coupon))
    }

    @Test
    fun studentAppliesAndRemovesACoupon() {
        TestApp.signIn(UserType.STUDENT)
        val screen = open()
        TestApp.awaitUntil { screen.text(R.id.tv_cd_price).isNotEmpty() }
        // The code is typed in lower case, yet once applied the screen shows it as FLAT200.
        screen.findViewById<EditText>(R.id.et_cd_coupon_code).setText("flat200")
        screen.click(R.id.btn_cd_apply)
        // 1000 − 200 leaves 800 to pay.
        TestApp.awaitUntil { screen.text(R.id.tv_cd_price) == "Price 1000, discount 200, to pay 800" }
        assertEquals("Applied FLAT200 (redeem 1)", screen.text(R.id.tv_cd_applied))
        // Applying creates one redeem record marked CLAIMED.
        assertEquals("CLAIMED", objects("courseDetailsRedeems").single()["state"].asString)

        screen.click(R.id.btn_cd_remove)
        TestApp.awaitUntil { screen.text(R.id.tv_cd_price) == "Price 1000, discount 0, to pay 1000" }
        assertEquals("", screen.text(R.id.tv_cd_applied))
        // Removing marks that same single record REVERSED instead of adding a second one.
        assertEquals("REVERSED", objects("courseDetailsRedeems").single()["state"].asString)

        screen.findViewById<EditText>(R.id.et_cd_coupon_code).setText("INVITE300")
        screen.click(R.id.btn_cd_apply)
        // The invite-only code is refused for the student.
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "Invalid coupon code" }
    }

    @Test
    fun priceErrorShowsItsMessageButNotANullOne() {
        TestApp.signIn(UserType.STUDENT)
        val screen = open()
        TestApp.awaitUntil { screen.text(R.id.tv_cd_price).isNotEmpty() }
        // the calls run one after another on the test thread, so each reply is in before the next call
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            screen.presenter.loadCoursePrice(99)
            TestApp.awaitUntil { true }
            // Course 99 returns an error whose message is shown as it is.
            assertEquals("Course not found", ShadowToast.getTextOfLatestToast())
            val shown = ShadowToast.shownToastCount()
            screen.presenter.loadCoursePrice(4)
            TestApp.awaitUntil { true }
            // The count is unchanged, so the call for course 4 must add no toast.
            assertEquals(shown, ShadowToast.shownToastCount())
        } finally {
            // Resetting in finally restores the default schedulers even if an assertion fails, so
            // later tests are not affected.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun studentAndTutorPageThroughCouponsAndLiveClassesToTheEnd() {
        // Each user is paired with its coupon total: the 24 added here plus the 3 a student and
        // the 4 a tutor see in the tests above. n runs from 1 to 25, but coupons are added only
        // while n is below 25.
        for ((type, coupons) in listOf(UserType.STUDENT to 27, UserType.TUTOR to 28)) {
            TestApp.signIn(type)
            (1..25).forEach { n ->
                if (n < 25) store.getAsJsonArray("courseDetailsCoupons").add(JsonObject().apply {
                    addProperty("id", 100 + n); addProperty("code", "C$n"); addProperty("name", "Coupon $n"); addProperty("tutorId", 1)
                    // Each added coupon applies to course 1 with a flat discount of n.
                    add("courseIds", JsonArray().apply { add(1) }); addProperty("discountType", "FLAT"); addProperty("amount", n)
                })
                // Every n, 25 included, adds an upcoming live class of type 2 for course 1.
                store.getAsJsonArray("courseDetailsLives").add(JsonObject().apply {
                    addProperty("id", 100 + n); addProperty("courseId", 1); addProperty("title", "Live $n"); addProperty("type", 2); addProperty("status", "UPCOMING")
                })
            }
            val screen = open()
            // Both lists page the same way; the 27 live classes are the 25 added plus the 2 that
            // the tests below list.
            for ((list, more, total) in listOf(Triple(R.id.ll_cd_coupons, R.id.btn_cd_more_coupons, coupons), Triple(R.id.ll_cd_lives, R.id.btn_cd_more_lives, 27))) {
                // The first page shows 20 rows.
                TestApp.awaitUntil { screen.texts(list).size == 20 }
                assertEquals(View.VISIBLE, screen.findViewById<View>(more).visibility)
                screen.click(more)
                TestApp.awaitUntil { screen.texts(list).size == total }
                // Distinct texts equal to the total mean that no row appears twice across the two
                // pages.
                assertEquals(total, screen.texts(list).toSet().size)
                // The more button is hidden once the list is complete.
                assertEquals(View.GONE, screen.findViewById<View>(more).visibility)
            }
        }
    }

    @Test
    fun parentOpensTheCourseWithoutAnError() {
        TestApp.signIn(UserType.PARENT)
        val screen = open()
        // Waiting 300 ms past the server's last request lets every reply arrive before the check
        // that no toast was shown.
        TestApp.awaitUntil { screen.texts(R.id.ll_cd_lives).size == 2 && System.currentTimeMillis() - TestApp.server.lastRequestAt > 300 }
        assertEquals("Price 1000, discount 0, to pay 1000", screen.text(R.id.tv_cd_price))
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tutorOpensAndEndsLiveClassesByTheirOwnRoutes() {
        TestApp.signIn(UserType.TUTOR)
        val screen = open()
        TestApp.awaitUntil { screen.texts(R.id.ll_cd_lives) == listOf("Equations live", "Graphs live") }
        // Each pair names the class to open and end, with the classes expected to remain
        // afterwards.
        for ((title, left) in listOf("Equations live" to listOf("Graphs live"), "Graphs live" to listOf<String>())) {
            screen.clickIn(R.id.ll_cd_lives, title)
            TestApp.awaitUntil { screen.text(R.id.tv_cd_session) == "Live: $title" }
            screen.click(R.id.btn_cd_end_live)
            // Both the session text and the list are awaited, since the ended class leaves the
            // list.
            TestApp.awaitUntil { screen.text(R.id.tv_cd_session) == "Live class ended" && screen.texts(R.id.ll_cd_lives) == left }
            assertEquals("Live class ended", ShadowToast.getTextOfLatestToast())
        }
        // The store marks both classes ENDED.
        assertTrue(objects("courseDetailsLives").all { it["status"].asString == "ENDED" })
    }

    @Test
    fun studentLoadsALiveClassButCannotEndIt() {
        TestApp.signIn(UserType.STUDENT)
        val screen = open()
        TestApp.awaitUntil { screen.texts(R.id.ll_cd_lives).size == 2 }
        screen.clickIn(R.id.ll_cd_lives, "Graphs live")
        TestApp.awaitUntil { screen.text(R.id.tv_cd_session) == "Live: Graphs live" }
        // A student can open the class, but the end button stays hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_cd_end_live).visibility)
    }

    @Test
    fun likeUnlikeAndAddToLibrary() {
        TestApp.signIn(UserType.STUDENT)
        val screen = open()
        TestApp.awaitUntil { screen.text(R.id.tv_cd_name).isNotEmpty() }
        screen.click(R.id.btn_cd_like)
        // The label flips to Unlike only after the like has gone through.
        TestApp.awaitUntil { screen.text(R.id.btn_cd_like) == "Unlike" }
        assertEquals("Course liked", ShadowToast.getTextOfLatestToast())
        // Liking adds one record, and unliking removes it again.
        assertEquals(1, objects("courseDetailsLikes").size)
        screen.click(R.id.btn_cd_like)
        TestApp.awaitUntil { screen.text(R.id.btn_cd_like) == "Like" }
        assertEquals(0, objects("courseDetailsLikes").size)
        screen.click(R.id.btn_cd_library)
        TestApp.awaitUntil { screen.text(R.id.btn_cd_library) == "In your library" }
        // The single library record holds user id 2.
        assertEquals(2, objects("courseDetailsLibrary").single()["userId"].asInt)
    }

    @Test
    fun contentViewIsLoggedAndItemsAreSavedForOffline() {
        TestApp.signIn(UserType.STUDENT)
        val screen = open()
        // The content list holds four buttons, among them a view and a save for the lesson.
        TestApp.awaitUntil { screen.texts(R.id.ll_cd_contents).size == 4 }
        screen.clickIn(R.id.ll_cd_contents, "View Lesson 1: Equations")
        TestApp.awaitUntil { store.getAsJsonArray("courseDetailsContentViews").size() == 1 }
        // Viewing logs one record for item 101.
        assertEquals(101, objects("courseDetailsContentViews").single()["contentId"].asInt)

        screen.clickIn(R.id.ll_cd_contents, "Save Worksheet 1")
        // The cached number counts saves in order, starting at 0.
        assertEquals("Saved Worksheet 1 (cached #0)", screen.text(R.id.tv_cd_saved))
        screen.clickIn(R.id.ll_cd_contents, "Save Lesson 1: Equations")
        assertEquals("Saved Lesson 1: Equations (cached #1)", screen.text(R.id.tv_cd_saved))
        // Saved items land in the app's local records, read here through the application's data
        // manager.
        val dataManager = ClassplusApplication.instance.component.dataManager
        val document = dataManager.getContent("102")!!
        // The document is typed "2" and keeps its relative URL, while the video below is typed
        // "1".
        assertEquals("2", document.contentType)
        assertEquals("docs/102.pdf", document.documentUrl)
        val video = dataManager.getContent("101")!!
        assertEquals("1", video.contentType)
        assertEquals(750_000L, video.duration)
        // The video has a count limit but no duration limit, so only the count flag is set.
        assertEquals(1, video.countRestricted)
        assertEquals(0, video.durationRestricted)
        assertEquals("-1", video.filePath)
    }
}
