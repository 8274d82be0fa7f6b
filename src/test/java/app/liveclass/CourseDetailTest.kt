/*
 * Tests the course card that LiveSessionActivity shows, opened with the intent the home screen
 * builds for "Live session" and optionally with a session id extra. State is read through the
 * LiveSessionViewModel obtained from a ViewModelProvider on the activity, so the test sees the
 * instance the activity itself uses. open waits until that model's loading state is false. Tests
 * cover the card's texts and its Glide-loaded images, the offer group hidden when there is no
 * coupon emblem, and a tap that posts the course details and shows a dialog. They also cover
 * joining the trial and how a reload toggles the engagement views and the card background.
 */
package app.liveclass

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.TestApp
import app.home.MainActivity
import client.android.app.ui.screens.live.session.LiveSessionActivity
import client.android.app.ui.screens.live.session.viewmodel.LiveSessionViewModel
import co.classplus.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CourseDetailTest {
    private lateinit var activity: LiveSessionActivity
    /**
     * A provider built on each read still returns the activity's stored model, not a new one.
     */
    private val viewModel get() = ViewModelProvider(activity)[LiveSessionViewModel::class.java]

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun view(id: Int) = activity.findViewById<View>(id)
    /**
     * Visibility of the three engagement views, always in this order.
     */
    private fun engagementViews() = listOf(R.id.flJoinTrialEngagement, R.id.llEngagementText, R.id.trialEngagementContainer).map { view(it).visibility }
    /**
     * A null loading value, meaning nothing has been posted yet, does not count as loaded; only
     * false does.
     */
    private fun loaded() = viewModel.getLoadingState().value == false

    /** Opens a live session from MainActivity; [sessionId] as the caller's extra when given. */
    private fun open(sessionId: Int? = null) {
        TestApp.signIn()
        val intent = TestApp.intentFromMain("Live session")
        // Without an id no extra is added and the default session opens; session 2 leads to a
        // different course.
        sessionId?.let { intent.putExtra(LiveSessionActivity.EXTRA_SESSION_ID, it) }
        activity = Robolectric.buildActivity(LiveSessionActivity::class.java, intent).setup().get()
        TestApp.awaitUntil { loaded() }
    }

    @Test
    fun courseCardShowsTheSessionsCourse() {
        open()
        assertEquals("Algebra Masterclass", text(R.id.txtCourseTitle))
        assertEquals("By Asha Rao, 12 years of teaching maths", text(R.id.txtInstructorDetails))
        assertEquals("12 weeks", text(R.id.txtCourseDuration))
        assertEquals("Course duration", text(R.id.txtDurationSubHeading))
        assertEquals("48 videos", text(R.id.txtVideoCount))
        assertEquals("20 documents", text(R.id.txtVideoSubHeading))
        assertEquals(View.VISIBLE, view(R.id.offerGroup).visibility)
        assertEquals("20% OFF", text(R.id.txtAlphaCouponPercentage))
        // the images come from the stub server through Glide
        for (id in listOf(R.id.imgInstuctorProfileImage, R.id.txtCourseDurationIcon, R.id.txtVideoIcon, R.id.imgAlphaCoupon)) {
            // Glide loads the images asynchronously, so each view is awaited until it holds a
            // bitmap.
            TestApp.awaitUntil { activity.findViewById<ImageView>(id).drawable is BitmapDrawable }
        }
    }

    @Test
    fun courseWithoutCouponEmblemHidesTheOfferGroup() {
        open(sessionId = 2)
        assertEquals("Physics Foundations", text(R.id.txtCourseTitle))
        assertEquals("8 weeks", text(R.id.txtCourseDuration))
        assertEquals(View.GONE, view(R.id.offerGroup).visibility)
    }

    @Test
    fun tappingTheImagePostsTheCourseAndOpensItsDetails() {
        open()
        view(R.id.imageContainer).performClick()
        TestApp.awaitUntil { viewModel.getCourseDetailsClick().value != null }
        // assertSame proves that the click posts the very object getCourseDetails holds, not a
        // copy.
        assertSame(viewModel.getCourseDetails(), viewModel.getCourseDetailsClick().value)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The dialog's message is the instructor line shown on the card.
        assertEquals("By Asha Rao, 12 years of teaching maths", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun joiningTheTrialRecordsTheTagAndHidesTheCard() {
        open()
        view(R.id.flJoinTrialEngagement).performClick()
        TestApp.awaitUntil { true }
        // Joining records the trial tag and hides the whole course detail frame.
        assertEquals("@@TrialCourseLiveClass", viewModel.actionTag)
        assertEquals(View.GONE, view(R.id.fl_course_detail).visibility)
    }

    @Test
    fun loadingHidesTheEngagementAndTurnsTheCardWhite() {
        open()
        val card = view(R.id.crdInstructorProofile)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), engagementViews())
        assertTrue(card.background is GradientDrawable)

        // Starting a load at once hides all three engagement views and swaps the card's gradient
        // for plain white. Both are restored when loading ends.
        viewModel.loadCourseDetails(1)
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), engagementViews())
        assertEquals(Color.WHITE, (card.background as ColorDrawable).color)

        TestApp.awaitUntil { loaded() }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), engagementViews())
        assertTrue(card.background is GradientDrawable)
    }

    @Test
    fun loadingChangesNothingWhileTheEngagementIsHidden() {
        open()
        view(R.id.flJoinTrialEngagement).performClick()
        TestApp.awaitUntil { true }
        // Once the trial has been joined, a reload leaves both the views' visibility and the
        // gradient background as they were.
        viewModel.loadCourseDetails(1)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), engagementViews())
        assertNotNull(view(R.id.crdInstructorProofile).background as? GradientDrawable)
        TestApp.awaitUntil { loaded() }
    }
}
