/*
 * Robolectric tests open the course content screen as a tutor or a student and exercise its paged
 * list, search, free-only filter, downloads, document opening, view logging, purchase and folder
 * navigation. show builds the activity through a controller kept in screen, so a test can pause
 * and resume it, and it waits for the fragment's presenter to stop loading before any row is read.
 * Rows are read by child index: child 0 is the name, children 1, 2 and 3 open, download and cancel
 * as the tests use them, and child 4 is the progress or status text. Results are checked in three
 * places: the views, the local records the data manager keeps, and the server's JSON store.
 */
package app.content

import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.TestApp
import app.TestApp.awaitUntil
import app.data.prefs.AppPreferencesHelper
import app.helpers.download.Downloader
import app.videostore.content.ContentActivity
import app.videostore.content.presenter.ContentFragment
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.ui.common.pdfview.PdfViewerActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.PaymentStandIn
import stubs.SignInStandIn.UserType
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ContentTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Local content records come from the application's dependency component, and the download
     * tests read their results there.
     */
    private val dataManager get() = (app as ClassplusApplication).component.dataManager
    private lateinit var fragment: ContentFragment
    private lateinit var screen: ActivityController<ContentActivity>

    @After
    fun tearDown() {
        // Undoes markPaid, so a later test starts with the payment not completed.
        PaymentStandIn.reset()
    }

    private fun open(type: UserType, intent: Intent? = null): ContentActivity {
        TestApp.signIn(type)
        return show(intent ?: TestApp.intentFromMain("Course content"))
    }

    private fun show(intent: Intent): ContentActivity {
        screen = Robolectric.buildActivity(ContentActivity::class.java, intent).setup()
        val activity = screen.get()
        fragment = activity.fragment
        // Each test therefore starts with the first page either fully loaded or failed.
        awaitUntil { !fragment.presenter.isLoading() }
        return activity
    }

    private fun rows() = (0 until fragment.list.childCount).map { fragment.list.getChildAt(it) as LinearLayout }
    private fun names() = rows().map { (it.getChildAt(0) as TextView).text.toString() }
    private fun row(name: String) = rows().first { (it.getChildAt(0) as TextView).text == name }
    private fun click(name: String, button: Int) = row(name).getChildAt(button).performClick()
    /**
     * Reads the message of the latest alert dialog and throws if none has been shown.
     */
    private fun dialogText() = (ShadowAlertDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
    private fun store(key: String) = TestApp.server.store.getAsJsonArray(key).map { it.asJsonObject }
    /**
     * Started activities are read from the application's shadow, and each call takes the next one
     * off its queue.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun pagesSearchesAndFiltersFreeContent() {
        open(UserType.TUTOR)
        // a pause and resume loads no page
        screen.pause().resume()
        awaitUntil { !fragment.presenter.isLoading() }
        // Still 20 rows, so the resume did not load a second page.
        assertEquals(20, rows().size)
        // a full page moves the offset on
        assertEquals(20, fragment.presenter.pageOffset)
        assertTrue(fragment.presenter.hasMoreContent())
        // The second page holds 4 items: 20 + 4 = 24 rows.
        fragment.loadMore.performClick()
        awaitUntil { rows().size == 24 }
        // a short page stops paging and leaves the offset
        assertEquals(20, fragment.presenter.pageOffset)
        assertFalse(fragment.presenter.hasMoreContent())
        assertEquals("Lecture 20", names().last())
        fragment.search.setText("formula")
        // The search button is the second child of the layout that holds the search field.
        fragment.search.parent.let { (it as LinearLayout).getChildAt(1).performClick() }
        awaitUntil { rows().size == 1 }
        assertEquals("Formula sheet", names().single())
        assertEquals("formula", fragment.presenter.searchQuery)
        fragment.search.setText("")
        // Both the field and the presenter's query are cleared, so the filter reload below runs
        // without the search term.
        fragment.presenter.setSearchQuery(null)
        // Checking the box reloads the list on its own, leaving the 4 free items.
        fragment.freeOnly.isChecked = true
        awaitUntil { !fragment.presenter.isLoading() && rows().size == 4 }
        assertEquals(listOf("Formula sheet", "Lecture 1", "Lecture 2", "Lecture 3"), names())
    }

    @Test
    fun unavailableCourseShowsItsMessageAndOtherFailuresOfferRetry() {
        // Course 2 fails with a message of its own, shown as a toast and with no Retry dialog.
        open(UserType.TUTOR, Intent(app, ContentActivity::class.java).putExtra(ContentActivity.PARAM_COURSE_ID, 2L))
        assertEquals("This course is not available", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestDialog())
        TestApp.serverDown {
            show(Intent(app, ContentActivity::class.java).putExtra(ContentActivity.PARAM_COURSE_ID, 1L))
            // With the server down the first page fails and no rows appear; the Retry dialog is
            // answered once the block ends.
            assertEquals(0, rows().size)
        }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Retry reloads course 1 and brings back its full first page of 20.
        awaitUntil { rows().size == 20 }
    }

    @Test
    fun downloadsVideosWithProgressAndCancels() {
        open(UserType.TUTOR)
        click("Lecture 1", 2)
        // Waits on the status in the local record rather than on the row's text.
        awaitUntil { dataManager.getContent("1")?.downloadStatus == Downloader.STATUS_DOWNLOADED }
        val record = dataManager.getContent("1")!!
        assertEquals(200000L, File(record.filePath).length())
        assertEquals(100, fragment.presenter.getContentProgress("1"))
        assertEquals(660000L, record.duration)
        assertEquals(1, record.courseId)
        click("Lecture 21", 2)
        // Cancel follows the start with no wait, so the download is stopped while it is still
        // running.
        click("Lecture 21", 3)
        val cancelled = dataManager.getContent("21")!!
        assertEquals(Downloader.STATUS_CANCELLED, cancelled.downloadStatus)
        assertEquals(0, fragment.presenter.getContentProgress("21"))
        // The row's progress text goes back to 0%.
        assertEquals("0%", (row("Lecture 21").getChildAt(4) as TextView).text)
        // Gives any download work still running time to end, then runs what it posted, so a late
        // write cannot undo the cancel.
        Thread.sleep(300)
        awaitUntil { true }
        assertEquals(Downloader.STATUS_CANCELLED, dataManager.getContent("21")!!.downloadStatus)
        // The folder must hold no partial file for item 21, which is found by the "21-" name
        // prefix.
        assertTrue(File(app.filesDir, "downloads").listFiles()!!.none { it.name.startsWith("21-") })
    }

    @Test
    fun recordsCarryTheRestrictionFlags() {
        open(UserType.TUTOR)
        click("Lecture 1", 2) // max count -1, max duration -1
        click("Lecture 2", 2) // max count 5
        awaitUntil { listOf("1", "2").all { dataManager.getContent(it)?.downloadStatus == Downloader.STATUS_DOWNLOADED } }
        // A limit of -1 leaves its flag at 0, while a set limit such as a count of 5 turns the
        // count flag on.
        assertEquals(0, dataManager.getContent("1")!!.countRestricted)
        assertEquals(0, dataManager.getContent("1")!!.durationRestricted)
        assertEquals(1, dataManager.getContent("2")!!.countRestricted)
        // A model with only a duration set gets both flags on, keeps its duration and is given
        // content type "2".
        val bare = fragment.presenter.toContentEntity(ContentBaseModel().apply { durationInMiliSecond = 42 }, 1, "doc.pdf")
        assertEquals(1, bare.countRestricted)
        assertEquals(1, bare.durationRestricted)
        assertEquals(42L, bare.duration)
        assertEquals("2", bare.contentType)
    }

    @Test
    fun opensDocumentsInTheViewerOrOutsideAndLogsViews() {
        val activity = open(UserType.TUTOR)
        click("Formula sheet", 1)
        // Opening a document that is not yet saved downloads it first and opens it afterwards.
        awaitUntil { dataManager.getContent("22")?.downloadStatus == Downloader.STATUS_DOWNLOADED }
        awaitUntil { ShadowToast.getTextOfLatestToast() == "File downloaded successfully" }
        val viewer = nextStarted()
        // The download opens in the app's PDF viewer, which is handed the local file path.
        assertEquals(PdfViewerActivity::class.java.name, viewer.component!!.className)
        val file = viewer.getStringExtra("PARAM_DOC_FILE")!!
        val record = dataManager.getContent("22")!!
        assertEquals(record.filePath, file)
        // the record carries its course and the size the download wrote
        assertEquals(1, record.courseId)
        // fileSize is stored as text and must equal the length of the written file.
        assertEquals(File(file).length().toString(), record.fileSize)
        // "%PDF" is the header that PDF files start with, so this checks the file's content and
        // not just that the file exists.
        assertTrue(File(file).readText().startsWith("%PDF"))
        assertEquals("All formulas", viewer.getStringExtra("PARAM_DOC_DESCRIPTION"))
        click("Past paper", 1) // may be opened outside the app
        // The check runs inside the wait, so it fails as soon as an intent with another action is
        // started.
        awaitUntil { nextStarted()?.also { assertEquals(Intent.ACTION_VIEW, it.action) } != null }
        click("Lecture 3", 1)
        // Each of the three opens logs one course event and one content view.
        awaitUntil { store("courseEvents").size == 3 && store("contentViews").size == 3 }
        assertEquals("Opening Lecture 3", ShadowToast.getTextOfLatestToast())
        val view = store("contentViews").last()
        assertEquals(listOf(1, 3, 1), listOf("courseId", "contentId", "contentType").map { view[it].asInt })
        // Items at the top of the course are logged with folder -1.
        assertEquals(-1, store("courseEvents").last()["folderId"].asInt)
        // a failed event is kept silently and sent again on refresh
        TestApp.serverDown {
            // Posted straight through the presenter; no toast or dialog is expected for this
            // failure.
            fragment.presenter.postCourseEvent(1, 5, 1, -1)
            // The sleep lets the failed request end while the server is still down.
            Thread.sleep(500)
            awaitUntil { true }
        }
        // The refresh sends the kept event, which arrives as the fourth event, with content id 5.
        activity.refreshList()
        awaitUntil { store("courseEvents").size == 4 }
        // On failure the message prints the whole event list.
        assertEquals(store("courseEvents").toString(), 5, store("courseEvents").last()["contentId"].asInt)
    }

    @Test
    fun aRefusedDocumentOpensOnlineAndARefusedVideoSaysSo() {
        open(UserType.STUDENT)
        // The student is refused this video, and the row shows the failure text.
        click("Lecture 4", 2)
        awaitUntil {
            // Each poll advances the main looper by 500 ms, so delayed messages run before the row
            // text is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            (row("Lecture 4").getChildAt(4) as TextView).text == "Downloading failed, try again"
        }
        click("Past paper", 1)
        // A refused document shows the same message but still opens, by URL.
        awaitUntil { ShadowToast.getTextOfLatestToast() == "Downloading failed, try again" }
        val viewer = nextStarted()
        // The viewer is given the server's file URL in place of a local path.
        assertEquals(TestApp.server.baseUrl + "v2/course/content/23/file", viewer.getStringExtra("PARAM_DOC_URL"))
        assertEquals(Downloader.STATUS_FAILED, dataManager.getContent("23")!!.downloadStatus)
        val shown = Robolectric.buildActivity(PdfViewerActivity::class.java, viewer).setup().get()
        // The viewer loads exactly that URL in its web view.
        assertEquals(viewer.getStringExtra("PARAM_DOC_URL"), shadowOf(shown.webView).lastLoadedUrl)
    }

    @Test
    fun buysTheCourseAndSavesTheDefaultState() {
        open(UserType.STUDENT)
        fragment.buy.performClick()
        // Buying before payment shows this message and stores no purchase.
        assertEquals("Payment was not completed", dialogText())
        PaymentStandIn.markPaid()
        fragment.state.setText("Karnataka")
        fragment.setDefault.isChecked = true
        TestApp.serverDown {
            fragment.buy.performClick()
            // Waits for a dialog other than the payment message, which is the Retry for the failed
            // purchase.
            awaitUntil { ShadowAlertDialog.getLatestDialog()?.isShowing == true && dialogText() != "Payment was not completed" }
        }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A visibility other than 0 (View.VISIBLE) means the buy button was hidden after the
        // purchase.
        awaitUntil { store("contentPurchases").isNotEmpty() && !fragment.presenter.isLoading() && fragment.buy.visibility != 0 }
        val purchase: JsonObject = store("contentPurchases").single()
        assertEquals("Karnataka", purchase["state"].asString)
        // The total is stored as a whole number, 49900 here.
        assertEquals(49900L, purchase["totalAmount"].asLong)
        val prefs = app.getSharedPreferences(AppPreferencesHelper.PREF_NAME, 0)
        // With setDefault checked, the chosen state is also saved as the default in shared
        // preferences.
        assertEquals("Karnataka", prefs.getString(AppPreferencesHelper.KEY_DEFAULT_STATE_NAME, null))
    }

    @Test
    fun hostOpensFoldersAndWarnsWhenDownloadsAreOff() {
        open(UserType.TUTOR, Intent(app, ContentActivity::class.java).putExtra(ContentActivity.PARAM_DOWNLOAD_ALLOWED, false))
        click("Lecture 1", 2)
        // With downloads off, the download button warns and no local record is made.
        assertEquals("Downloads are not allowed for this course", dialogText())
        assertNull(dataManager.getContent("1"))
        click("Mechanics", 1)
        val folder = nextStarted()
        // The folder id travels in an intent extra; the 0 is only the fallback used when that
        // extra is missing.
        assertEquals(24, folder.getIntExtra(ContentActivity.PARAM_FOLDER_ID, 0))
        // Showing the started intent opens the folder, whose screen lists only that folder's
        // items.
        show(folder)
        assertEquals(listOf("Newton's laws", "Friction notes"), names())
    }
}
