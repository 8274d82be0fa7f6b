/*
 * Checks the dynamic cards that MainActivity shows under ll_cards for tutor, student and parent
 * users. A card is read as the flat list of its TextView texts in tree order. home signs in as the
 * given user type, starts the activity and waits until the cards up to a position have loaded.
 * Failures are produced by running a presenter fetch inside TestApp.serverDown: the failed card
 * then shows one text ending "could not load", and an AlertDialog offers a Retry that repeats the
 * fetch. Further tests cover request building, subscription saving, integrity settings and the
 * downloads count after the activity comes back.
 */
package app.dynamiccards

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.TestApp
import app.data.db.entity.ContentItem
import app.home.MainActivity
import app.home.dynamiccards.DynamicCardsPresenter
import app.utils.SafetyNetHelper
import co.classplus.app.ClassplusApplication
import co.classplus.app.R
import co.classplus.app.data.model.dynamiccards.revampModels.ItemYourScheduleCardResponseModel
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.SignInStandIn.UserType

@RunWith(RobolectricTestRunner::class)
class DynamicCardsTest {
    private lateinit var activity: MainActivity

    /** Signs in, opens the home screen and waits until the cards up to [last] are shown, [last] with [text]. */
    private fun home(type: UserType, last: Int, text: String) {
        TestApp.signIn(type)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // silent is the number of blank cards expected among positions 0..last, one for a tutor
        // and none otherwise.
        val silent = if (type == UserType.TUTOR) 1 else 0 // the tutor's safety-net card shows nothing
        // The wait needs three things: enough children, the text in card last, and exactly silent
        // blank cards. A card still blank because it is loading therefore keeps the wait going.
        TestApp.awaitUntil { cards().childCount > last && text in card(last) && (0..last).count { card(it).isEmpty() } == silent }
    }

    private fun cards() = activity.findViewById<LinearLayout>(R.id.ll_cards)

    /**
     * getChildAt returns null past the end, and collect then adds nothing, so a missing card reads
     * as an empty list.
     */
    private fun card(position: Int): List<String> = mutableListOf<String>().also { collect(cards().getChildAt(position), it) }

    /**
     * Parents come before children, and Buttons are TextViews, so button labels appear in the list
     * in their layout order.
     */
    private fun collect(view: View?, out: MutableList<String>) {
        if (view is TextView) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    private fun retry() = (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /** Fetches the card at [position] with the server down, then taps Retry: the card comes back as it was. */
    private fun retried(position: Int, fetch: DynamicCardsPresenter<*>.() -> Unit) {
        // Takes a snapshot of the card before the failure so that the card after Retry can be
        // compared with it exactly.
        val shown = card(position)
        TestApp.serverDown {
            // fetch is an extension lambda on the presenter, so each caller passes its own fetch
            // call with its query, position and cache key.
            activity.presenter.fetch()
            TestApp.awaitUntil { card(position).any { it.endsWith("could not load") } }
        }
        retry()
        TestApp.awaitUntil { card(position) == shown }
    }

    @Test
    fun homeShowsEachCardOfTheUserByItsTypeAndMarksCardWithoutCacheKey() {
        home(UserType.TUTOR, 7, "Maths")
        // Eight cards, at positions 0 to 7.
        assertEquals(8, cards().childCount)
        assertEquals(listOf("This week", "12 classes taken", "48 students present"), card(1))
        assertEquals(listOf("Tips", "Post notes after class", "Remind absent students"), card(3))
        // Card 4 holds only the failure marker, and no dialog is shown for it, so it offers no
        // Retry.
        assertEquals(listOf("INFO_1 could not load"), card(4))
        assertEquals(listOf("Your courses", "Physics 101", "Algebra basics"), card(5))
        assertNull(ShadowAlertDialog.getLatestDialog())
        // a tutor's requests carry the token alone
        assertFalse(activity.presenter.buildTokenRequest().has("studentId"))
    }

    @Test
    fun studentRequestsCarryStudentIdAsTextAndCardWithoutDataIsMarked() {
        // For a student, card 3 is the one marked as failed, so the wait looks for its marker.
        home(UserType.STUDENT, 3, "FEEDBACK_STAR could not load")
        assertEquals(listOf("Live now", "Physics 101 with Asha Rao"), card(2))
        val variables = activity.presenter.buildQueryRequest("query { live }").getAsJsonObject("variables")
        // The student id goes into the query variables as the JSON string "21", not as a number.
        assertEquals(JsonParser.parseString("\"21\""), variables["studentId"])
    }

    @Test
    fun emptyQueryOrCacheKeyMarksTheCardWithoutAsking() {
        home(UserType.TUTOR, 7, "Maths")
        // An empty query (and, below, a null cache key) marks the card at once; no dialog appears
        // because nothing was requested.
        activity.presenter.fetchStatsCard("", 1, "tutor-stats")
        assertEquals(listOf("STATS could not load"), card(1))
        activity.presenter.fetchTextList("query { textList }", 3, null)
        assertEquals(listOf("TEXT_LIST could not load"), card(3))
        assertNull(ShadowAlertDialog.getLatestDialog())
    }

    @Test
    fun scheduleCardListsTheUsersScheduleAndRetryFetchesTheScheduleAgain() {
        home(UserType.TUTOR, 2, "Wed 16:00 Algebra basics")
        assertEquals(listOf("Your schedule", "Mon 10:00 Physics 101", "Wed 16:00 Algebra basics"), card(2))

        // This fetch reports through a callback, which the test keeps so it can check both the
        // failure and the result of the retry.
        var schedule: ItemYourScheduleCardResponseModel? = null
        TestApp.serverDown {
            activity.presenter.fetchYourSchedule("query { schedule }") { schedule = it }
            TestApp.awaitUntil { schedule != null && ShadowAlertDialog.getLatestDialog() != null }
        }
        // On failure the callback gets responseStatus 1 and no data; after Retry, status 0 carries
        // the items.
        assertEquals(1, schedule!!.responseStatus)
        assertNull(schedule!!.data)

        // Retry asks for the schedule again and hands it to the same callback; the home list stays
        retry()
        TestApp.awaitUntil { schedule!!.responseStatus == 0 }
        assertEquals(listOf("Mon 10:00 Physics 101", "Wed 16:00 Algebra basics"), schedule!!.data!!.items)
        assertEquals(listOf("Your schedule", "Mon 10:00 Physics 101", "Wed 16:00 Algebra basics"), card(2))
    }

    @Test
    fun failedCardOffersRetryThatFetchesTheSameCardAtTheSamePosition() {
        home(UserType.TUTOR, 7, "Maths")
        TestApp.serverDown {
            // The failed fetch uses the cache key "next-week" at position 1.
            activity.presenter.fetchStatsCard("query { stats }", 1, "next-week")
            TestApp.awaitUntil { ShadowAlertDialog.getLatestDialog() != null }
        }
        assertEquals(listOf("STATS could not load"), card(1))

        // The server gets a STATS entry with the same query and cache key. The retried fetch
        // showing its title "Next week" at position 1 shows that Retry reuses the query, key and
        // position.
        TestApp.server.store.getAsJsonObject("homeCards").getAsJsonArray("3").add(JsonParser.parseString(
            """{"type": "STATS", "query": "query { stats }", "cacheKey": "next-week", "data": {"title": "Next week"}}"""))
        retry()
        TestApp.awaitUntil { card(1) == listOf("Next week") }

        // each type's Retry runs its own fetch (the schedule's brings its items back too)
        retried(2) { fetchDynamicSchedule("query { schedule }", 2, "tutor-schedule") }
        // home signs in as another user type and starts a new MainActivity, which the activity
        // field now points to.
        home(UserType.STUDENT, 3, "FEEDBACK_STAR could not load")
        retried(2) { fetchLiveClasses("query { live }", 2, "student-live") }
        home(UserType.PARENT, 4, "Vote for the next topic")
        retried(1) { fetchLiveClassesNew("query { upcoming }", 1, "parent-upcoming") }
        retried(2) { fetchPurchaseCourse("query { purchase }", 2, "parent-purchase") }
        retried(3) { fetchInlineVideo("query { videos }", 3, "parent-videos") }
        retried(4) { fetchDynamicCardCommon("POLL", "query { poll }", 4, "parent-poll") } // a type with no fetch of its own
    }

    @Test
    fun subscribingFromACardSavesTheSelectedCategories() {
        home(UserType.TUTOR, 7, "Subscribe")
        // The Subscribe button is the last child of card 7.
        val button = (cards().getChildAt(7) as ViewGroup).let { it.getChildAt(it.childCount - 1) as Button }
        button.performClick()
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "Subscribed" }
        val saved = TestApp.server.store.getAsJsonArray("categorySubscriptions").map { it.asJsonObject }
        // Categories 11 and 12 are saved, each selected, for the "subjects" screen and user 1.
        assertEquals(listOf(11, 12), saved.map { it["id"].asInt })
        saved.forEach {
            assertEquals(1, it["isSelected"].asInt)
            assertEquals("subjects", it["screen"].asString)
            assertEquals(1, it["userId"].asInt)
        }
    }

    @Test
    fun integritySettingsAreKeptAndTheCheckStarted() {
        home(UserType.TUTOR, 7, "Maths")
        // The application keeps the safety-net response once it arrives. The helper's last request
        // carrying the same nonce, project id and flag shows that the check started with those
        // settings.
        TestApp.awaitUntil { ClassplusApplication.instance().safetyNetResponse != null }
        assertEquals("tutor-nonce-1", ClassplusApplication.instance().safetyNetResponse!!.nonce)
        val started = SafetyNetHelper.lastRequest!!
        assertEquals("tutor-nonce-1", started.nonce)
        assertEquals("stub-project", started.projectId)
        assertEquals(true, started.isPlayIntegrityOn)
    }

    @Test
    fun homeShowsHowManyDownloadRecordsAreKeptWhenItComesBack() {
        TestApp.signIn(UserType.PARENT)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = screen.get()
        val count = activity.findViewById<TextView>(R.id.tv_item_count)
        assertEquals("Downloads: 0", count.text.toString())
        // The activity is stopped before the two records are saved through the data manager, so
        // only its return can pick them up.
        screen.pause().stop() // another screen keeps two download records
        val data = ClassplusApplication.instance.component.dataManager
        listOf("a", "b").forEach { data.saveContent(ContentItem(it, it, null, 1, "VIDEO", null, 1, null, 0, null, null, 0, 0)) }
        // The count is read from the same view reference, so the label is updated on resume rather
        // than rebuilt by a new activity.
        screen.restart().start().resume()
        assertEquals(2, activity.presenter.getItemCount())
        assertEquals("Downloads: 2", count.text.toString())
    }
}
