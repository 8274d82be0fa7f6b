/*
 * Tests TestFolderFragment inside MultilevelFolderDetailsActivity for tutor, student and parent
 * accounts. It covers paging, search, sort, swipe refresh, deleting, editing, importing, sharing
 * and opening tests and folders. show builds the host activity from an intent and waits until the
 * list's laid-out rows match an expected count; the view and row helpers then read whichever host
 * show built last. Screens that the fragment starts for a result are built from the recorded
 * intent by finishWithResult, and their RESULT_OK is handed back to the host. Data changes are
 * checked against the stub server's freeTestItems array and the total shown above the list.
 */
package app.testfolder

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.TestApp
import app.home.MainActivity
import app.ui.freeresources.testfolder.TestFolderFragment
import app.ui.freeresources.testfolder.daterange.TestDateRangeDialog
import app.utils.DateFormatter
import co.classplus.app.R
import co.classplus.app.data.model.freeresources.TestFolderListItem
import co.classplus.app.ui.common.freeresources.freetest.addtests.ImportFreeTestActivity
import co.classplus.app.ui.common.freeresources.freetest.addtests.ImportTestTimelineActivity
import co.classplus.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stubs.SignInStandIn.UserType

@RunWith(RobolectricTestRunner::class)
class TestFolderTest {
    /**
     * Set by show and replaced on each call, so a second open or a folder opened in the same test
     * moves every helper to the new host.
     */
    private lateinit var host: Activity

    /** Signs in, opens "Free tests" from MainActivity and waits for the first page. */
    private fun open(type: UserType, rows: Int = 20): TestFolderFragment {
        // Sign-in comes first so the host activity starts as the chosen user type.
        TestApp.signIn(type)
        return show(TestApp.intentFromMain("Free tests"), rows)
    }

    private fun show(intent: Intent, rows: Int): TestFolderFragment {
        host = Robolectric.buildActivity(MultilevelFolderDetailsActivity::class.java, intent).setup().get()
        awaitRows(rows)
        return fragment()
    }

    /**
     * single() fails if the host holds more than one fragment.
     */
    private fun fragment() = (host as MultilevelFolderDetailsActivity).supportFragmentManager.fragments.single() as TestFolderFragment
    private fun <T : View> view(id: Int): T = fragment().requireView().findViewById(id)
    /**
     * Only rows attached to the RecyclerView are listed, not every adapter item.
     */
    private fun rows() = view<RecyclerView>(R.id.recycler_view).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun name(row: View) = row.findViewById<TextView>(R.id.tv_row_name).text.toString()
    private fun row(name: String) = rows().first { name(it) == name }
    private fun text(id: Int) = view<TextView>(id).text.toString()
    /**
     * Waits until the adapter count, a finished layout and the attached row count all equal n, so
     * rows() sees the whole page; with n = 0 this also means an empty list.
     */
    private fun awaitRows(n: Int) = TestApp.awaitUntil {
        val rv = view<RecyclerView>(R.id.recycler_view)
        rv.adapter!!.itemCount == n && !rv.isLayoutRequested && rows().size == n
    }
    private fun search(query: String, rows: Int) {
        // The query is set without submitting, so the search goes out on text change.
        view<SearchView>(R.id.search_view).setQuery(query, false)
        awaitRows(rows)
    }
    private fun confirm() = (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    /**
     * Each of these calls takes the next recorded start from the host's queue, so calls must match
     * the order the fragment started screens.
     */
    private fun startedForResult() = shadowOf(host).nextStartedActivityForResult.intent
    private fun started() = shadowOf(host).nextStartedActivity
    /**
     * Returns null once a record is gone, which the delete tests rely on.
     */
    private fun store(id: Int) = TestApp.server.array("freeTestItems").map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }

    /** Builds [screen] from the intent the folder sent, lets [act] work in it, and hands its RESULT_OK back. */
    private fun <A : Activity> finishWithResult(intent: Intent, screen: Class<A>, act: (A) -> Unit) {
        // Fails if the folder started some other screen than expected.
        assertEquals(screen.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        act(activity)
        // The action in act has to make the screen finish, or this wait does not end.
        TestApp.awaitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Delivers RESULT_OK to the host as if the started screen had returned.
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, null)
    }

    /** Taps Add in the open folder and imports the first test the import screen lists. */
    private fun importFirstTest() {
        // Add in an open folder starts the import screen for a result.
        view<View>(R.id.btn_add).performClick()
        finishWithResult(startedForResult(), ImportFreeTestActivity::class.java) { screen ->
            TestApp.awaitUntil { screen.findViewById<LinearLayout>(R.id.ll_importable_tests).childCount == 3 }
            (screen.findViewById<LinearLayout>(R.id.ll_importable_tests).getChildAt(1) as Button).performClick()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    fun ownerSeesFirstPageTotalAndHeader() {
        open(UserType.TUTOR)
        assertEquals("Total: 24", text(R.id.tv_total))
        assertEquals("Weekly quiz", name(rows().first()))
        assertEquals(View.VISIBLE, view<View>(R.id.layout_header).visibility)
        // every button of an owner's test row shows its whole word on the default window
        for (id in listOf(R.id.btn_row_stats, R.id.btn_row_share, R.id.btn_row_link, R.id.btn_row_edit, R.id.btn_row_delete)) {
            val button = row("Weekly quiz").findViewById<Button>(id)
            // The button passes when its width covers the measured text plus its left and right
            // padding.
            assertTrue(button.text.toString(), button.width >= button.paint.measureText(button.text.toString()) + button.totalPaddingLeft + button.totalPaddingRight)
        }
    }

    @Test
    fun memberSeesTestsWithoutHeaderOrActions() {
        open(UserType.STUDENT)
        assertEquals(View.GONE, view<View>(R.id.layout_header).visibility)
        // Olympiad final has not started, so a member sees "upcoming" in its info line.
        assertEquals("upcoming", row("Olympiad final").findViewById<TextView>(R.id.tv_row_info).text)
        assertEquals(View.GONE, row("Weekly quiz").findViewById<View>(R.id.btn_row_delete).visibility)
    }

    @Test
    fun parentSeesOnlyTheChildAccountMessage() {
        // A parent gets no rows, and the search bar and section are hidden.
        open(UserType.PARENT, rows = 0)
        assertEquals(View.VISIBLE, view<View>(R.id.ll_no_resources).visibility)
        assertEquals("This will only be accessible from your child's account", text(R.id.tv_no_results))
        assertEquals(View.GONE, view<View>(R.id.ll_common_search_view).visibility)
        assertEquals(View.GONE, view<View>(R.id.layout_section).visibility)
    }

    @Test
    fun nextPageLoadsOnlyWhenScrolledToTheBottom() {
        open(UserType.TUTOR)
        // two quick sorts: the list holds one first page and pages on
        view<View>(R.id.ll_sort).performClick()
        for (id in listOf(R.id.sort_option_name, R.id.sort_option_recently_added))
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(id, 0)
        Thread.sleep(300)
        awaitRows(20)
        val scroll = view<NestedScrollView>(R.id.scroll_view)
        // The scroll offset at which the list's bottom edge reaches the bottom of the scroll view.
        val bottom = view<RecyclerView>(R.id.recycler_view).bottom - scroll.height
        // One pixel short of the bottom: after the pause the list still holds 20 rows.
        scroll.scrollTo(0, bottom - 1)
        TestApp.awaitUntil { true }
        Thread.sleep(300)
        awaitRows(20)
        scroll.scrollTo(0, bottom)
        // Reaching the bottom loads the other 4 of the 24 total; the name sort puts Algebra last
        // here.
        awaitRows(24)
        assertEquals("Algebra", name(rows().last()))
    }

    @Test
    fun searchSortAndSwipeRefresh() {
        open(UserType.TUTOR)
        // The query matches 10 items, and the total follows the search.
        search("mock test 1", 10)
        assertEquals("Total: 10", text(R.id.tv_total))
        search("zzz", 0)
        TestApp.awaitUntil { text(R.id.tv_no_results) == "No results found" } // rows go at once, the reply comes after
        assertEquals(View.VISIBLE, view<View>(R.id.ll_common_search_view).visibility)
        search("", 20)
        view<View>(R.id.ll_sort).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.sort_option_name, 0)
        TestApp.awaitUntil { rows().isNotEmpty() && name(rows().first()) == "Algebra" }
        // A folder named Aaa is put straight into the server store; only a refresh shows it.
        TestApp.server.array("freeTestItems").add(Gson().toJsonTree(mapOf("id" to 90, "type" to "folder", "name" to "Aaa",
            "parentId" to "", "createdAt" to 1)))
        val swipe = view<SwipeRefreshLayout>(R.id.swipe_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestApp.awaitUntil { rows().isNotEmpty() && name(rows().first()) == "Aaa" }
        // The total goes from 24 to 25 with the added folder, which the name sort puts first.
        assertEquals("Total: 25", text(R.id.tv_total))
    }

    @Test
    fun ownerDeletesAFolderAndATest() {
        open(UserType.TUTOR)
        row("Weekly quiz").findViewById<View>(R.id.btn_row_delete).performClick()
        confirm()
        // Deleting Weekly quiz, item 24, brings the total from 24 to 23.
        TestApp.awaitUntil { text(R.id.tv_total) == "Total: 23" }
        assertNull(store(24))
        search("algebra", 1)
        row("Algebra").findViewById<View>(R.id.btn_row_delete).performClick()
        confirm()
        awaitRows(0)
        // Both item 1 and item 25 are gone from the store once the Algebra folder is deleted.
        assertNull(store(1) ?: store(25))
    }

    @Test
    fun ownerEditsTimelineRenamesFolderAndImportsATest() {
        open(UserType.TUTOR)
        row("Mock test 20").findViewById<View>(R.id.btn_row_edit).performClick()
        finishWithResult(startedForResult(), ImportTestTimelineActivity::class.java) {
            it.findViewById<EditText>(R.id.et_start_time).setText("2030-01-01 10:00")
            it.findViewById<EditText>(R.id.et_end_time).setText("2030-01-01 12:00")
            it.findViewById<View>(R.id.btn_save_timeline).performClick()
        }
        // The saved start is read back from item 22, the record behind Mock test 20.
        val start = store(22)!!["epochStartTime"].asLong
        awaitRows(20)
        row("Mock test 20").findViewById<View>(R.id.btn_row_link).performClick()
        // The link sheet shows the new window: the 10:00 to 12:00 range set above ends 7_200_000
        // ms, two hours, after the stored start.
        assertEquals("${DateFormatter.formatDate(start)} - ${DateFormatter.formatDate(start + 7_200_000)}",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_time).text)

        importFirstTest()
        // The imported test raises the total to 25 and appears first in the list.
        TestApp.awaitUntil { text(R.id.tv_total) == "Total: 25" }
        awaitRows(20)
        assertEquals("Reasoning practice set", name(rows().first()))

        search("algebra", 1)
        row("Algebra").findViewById<View>(R.id.btn_row_edit).performClick()
        finishWithResult(startedForResult(), NewFolderActivity::class.java) {
            it.findViewById<EditText>(R.id.et_folder_name).setText("Algebra II")
            it.findViewById<View>(R.id.btn_save_folder).performClick()
        }
        // After the rename, the search list holds the one renamed folder.
        TestApp.awaitUntil { rows().size == 1 && name(rows()[0]) == "Algebra II" }
    }

    @Test
    fun openingAFolderShowsItsOwnTests() {
        open(UserType.TUTOR)
        search("algebra", 1)
        row("Algebra").performClick()
        // Tapping a folder starts a new host, and show rebuilds the fragment from that intent.
        show(started(), 1)
        assertEquals("Linear equations", name(rows()[0]))
        importFirstTest()
        awaitRows(2)
        // The test imported into the folder comes before the folder's own Linear equations.
        assertEquals("Reasoning practice set", name(rows()[0]))
        open(UserType.STUDENT)
        search("physics", 1)
        row("Physics").performClick()
        // A student opening Physics gets no rows and the folder's empty messages.
        show(started(), 0)
        assertEquals("No tests found", text(R.id.tv_no_results))
        assertEquals("Free tests which have not started yet will appear here", text(R.id.tv_empty))
    }

    @Test
    fun ownerSharesATestPageAndItsLink() {
        open(UserType.TUTOR)
        row("Weekly quiz").findViewById<View>(R.id.btn_row_share).performClick()
        // every start is kept for results too, newest first: wait for the page's
        TestApp.awaitUntil { shadowOf(host).peekNextStartedActivityForResult().intent.component!!.className == CMSWebviewActivity::class.java.name }
        val cms = startedForResult()
        // Share opens the CMS page for item 24.
        assertTrue(cms.getStringExtra("PARAM_CMS_URL")!!.endsWith("/cms/free-tests/24"))

        row("Weekly quiz").findViewById<View>(R.id.btn_row_link).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val url = sheet.findViewById<TextView>(R.id.tv_url).text.toString()
        // The URL in the link sheet is fetched and must serve the test's page.
        assertTrue(java.net.URL(url).readText().contains("<h1>Weekly quiz</h1>"))
        assertEquals("2", sheet.findViewById<TextView>(R.id.tv_attempts).text)
        sheet.findViewById<View>(R.id.ll_copy_link).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy link puts the same URL on the clipboard and confirms with a toast.
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Link copied to clipboard", ShadowToast.getTextOfLatestToast())
        sheet.findViewById<View>(R.id.ll_whatsapp_share).performClick()
        val whatsapp = started()
        assertEquals(Intent.ACTION_VIEW, whatsapp.action)
        // WhatsApp share starts a view intent whose text begins with the test name.
        assertTrue(whatsapp.dataString!!.startsWith("whatsapp://send?text=Weekly"))
    }

    @Test
    fun shareSheetTimeAndAttemptRules() {
        val fragment = open(UserType.TUTOR)
        // a and b are 3_600_000 ms, one hour, apart.
        val (a, b) = 1_900_000_000_000L to 1_900_003_600_000L
        fun sheet(start: Long?, end: Long?, attempts: Int?): Pair<String, String> {
            // The item is built by a Gson round trip through a map; Gson drops null values by
            // default, so those fields take the class defaults.
            val item = Gson().fromJson(Gson().toJson(mapOf("name" to "T", "type" to "test", "epochStartTime" to start,
                "epochEndTime" to end, "noOfAttempts" to attempts)), TestFolderListItem::class.java)
            fragment.showShareDialog(item)
            val dialog = ShadowDialog.getLatestDialog()
            return dialog.findViewById<TextView>(R.id.tv_time).text.toString() to dialog.findViewById<TextView>(R.id.tv_attempts).text.toString()
        }
        // -1 in every field shows Anytime and Unlimited.
        assertEquals("Anytime" to "Unlimited", sheet(-1, -1, -1))
        assertEquals("${DateFormatter.formatDate(a)} - ${DateFormatter.formatDate(b)}" to "Unlimited", sheet(a, b, null))
        // A start with no end shows Anytime, and a set attempt count shows as a number.
        assertEquals("Anytime" to "3", sheet(a, null, 3))
        assertEquals("Anytime - ${DateFormatter.formatDate(b)}", sheet(null, b, 1).first)
        // With neither start nor end the time reads "Not set".
        assertEquals("Not set", sheet(null, null, 1).first)
    }

    @Test
    fun previewStatsAndAMembersUpcomingTest() {
        open(UserType.TUTOR)
        row("Weekly quiz").performClick()
        // An owner tapping a row opens the preview page, and Stats opens the stats page with a
        // userType query.
        assertTrue(started().getStringExtra("PARAM_CMS_URL")!!.endsWith("/cms/free-tests/24/preview"))
        row("Weekly quiz").findViewById<View>(R.id.btn_row_stats).performClick()
        assertTrue(started().getStringExtra("PARAM_CMS_URL")!!.endsWith("/cms/free-tests/24/stats?userType=3"))
        row("Olympiad final").findViewById<View>(R.id.btn_row_stats).performClick()
        // Stats on the upcoming test give a toast rather than a page.
        assertEquals("Stats are not available yet", ShadowToast.getTextOfLatestToast())

        open(UserType.STUDENT)
        row("Weekly quiz").performClick()
        // A member tapping a row opens the stats page without the query.
        assertTrue(started().getStringExtra("PARAM_CMS_URL")!!.endsWith("/cms/free-tests/24/stats"))
        row("Olympiad final").performClick()
        TestApp.awaitUntil { fragment().childFragmentManager.findFragmentByTag("TestDateRangeDialog") is TestDateRangeDialog }
        // The upcoming test opens TestDateRangeDialog in the fragment and starts no activity.
        assertNull(shadowOf(host).peekNextStartedActivity())
    }
}
