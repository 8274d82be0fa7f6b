/*
 * Robolectric tests drive the chat participants screen through its own views, then check both what
 * it shows and what the test server's JSON store holds afterwards. Each test starts signed in,
 * with the screen opened from the main screen. It then calls open to load a conversation's first
 * page and uses row or rows to reach visible items by the name they show. Waiting is done by
 * polling await, which advances the main looper in 20 ms steps so that posted work and layout
 * passes run between checks. Failures come from TestApp.serverDown, and the Retry dialog they
 * raise is answered after that block ends, once the server replies again.
 */
package app.chat

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.TestApp
import app.chat.participants.ChatParticipantsActivity
import co.classplus.app.R
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h900dp")
class ChatParticipantsTest {
    private lateinit var screen: ChatParticipantsActivity
    /**
     * Looked up on every access rather than kept, so it follows whichever activity the screen
     * field holds at the time.
     */
    private val list get() = screen.findViewById<RecyclerView>(R.id.rv_participants)
    /**
     * Counts loaded adapter items, not the rows currently laid out, which are all that rows() can
     * see.
     */
    private val count get() = list.adapter!!.itemCount

    @Before
    fun openFromHome() {
        TestApp.signIn()
        screen = Robolectric.buildActivity(ChatParticipantsActivity::class.java, TestApp.intentFromMain("Chat participants")).setup().get()
    }

    /** Runs the main looper (frames included) until [done] holds. */
    private fun await(done: () -> Boolean) = TestApp.awaitUntil {
        // Idling for 20 ms also runs delayed messages and frame callbacks due in that time, which
        // a plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        done()
    }

    private fun open(id: String = "c1") {
        screen.findViewById<EditText>(R.id.et_conversation_id).setText(id)
        screen.findViewById<Button>(R.id.btn_open).performClick()
        // Waits for a non-empty list and for loading to end, so a page that is still arriving is
        // not taken as the result.
        await { count > 0 && !screen.presenter.isLoading() }
    }

    /** The rows on screen, by the name they show. */
    private fun rows() = (0 until list.childCount).map { list.getChildAt(it) }
        .associateBy { it.findViewById<TextView>(R.id.tv_name).text.toString() }

    private fun row(name: String): android.view.View {
        // Matches by prefix because a name can carry a suffix such as " (replies off)"; the wait
        // covers rows that are still being bound.
        await { rows().keys.any { it.startsWith(name) } }
        return rows().entries.first { it.key.startsWith(name) }.value
    }

    /**
     * Reads the server's stored conversation directly, so assertions check what was saved rather
     * than what is drawn.
     */
    private fun conversation(id: String) = TestApp.server.store.getAsJsonArray("chatConversations")
        .map { it.asJsonObject }.first { it["id"].asString == id }

    /**
     * Null once conversation c1 no longer lists that id, which is how a removal is checked.
     */
    private fun participant(id: Int): JsonObject? = conversation("c1")["participants"].asJsonArray
        .map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }

    private fun scrollToEnd() {
        // Scrolling to the last loaded item is what asks for the next page; the wait lets that
        // load finish or fail.
        list.scrollToPosition(count - 1)
        await { !screen.presenter.isLoading() }
    }

    @Test
    fun fullPageAdvancesShortPageStopsSearchStartsAgain() {
        open()
        // A full page is 20 rows, and a full page leaves hasMore true.
        assertEquals(20, count)
        assertTrue(screen.presenter.hasMore())
        // The load-more fails here; after Cancel, scrolling away and back must ask again, and that
        // brings the last 5 rows: 20 + 5 = 25.
        failThenCancelThenScroll { scrollToEnd() }
        await { count == 25 }
        // A page of 5, shorter than 20, ends paging, so the next scroll adds nothing.
        assertFalse(screen.presenter.hasMore())
        scrollToEnd()
        assertEquals(25, count)

        // a failed clearing load (Open, or a search), Cancel, then a scroll: the new list alone
        conversation("c2")["participants"].asJsonArray.add(JsonObject().apply { addProperty("id", 1); addProperty("canReply", 1) })
        screen.findViewById<EditText>(R.id.et_conversation_id).setText("c2")
        // Here Open itself fails; the scroll after Cancel must load c2 from its start, not page on
        // from c1's 25 rows.
        failThenCancelThenScroll { screen.findViewById<Button>(R.id.btn_open).performClick() }
        await { count != 25 }
        assertEquals(3, count)
        open()
        screen.findViewById<EditText>(R.id.et_search).setText("kumar")
        failThenCancelThenScroll { screen.findViewById<Button>(R.id.btn_search).performClick() }
        await { count != 20 }
        // After the failed search, Cancel and a scroll, only the 3 matching rows may remain, not
        // c1's 20.
        assertEquals(3, count)
        // Any " (" suffix is cut so the names compare whatever reply state they show; associateBy
        // keeps one view per shown name.
        assertEquals(listOf("Diya Kumar", "Rohan Kumar", "Aditya Kumar"), rows().keys.map { it.substringBefore(" (") })
    }

    /** [failing] runs with the server down; Cancel in the Retry dialog, then a scroll from the top to the end. */
    private fun failThenCancelThenScroll(failing: () -> Unit) {
        // The dialog must be showing before serverDown returns, so the Cancel below answers the
        // failure from this call.
        TestApp.serverDown {
            failing()
            await { ShadowAlertDialog.getLatestDialog()?.isShowing == true }
        }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        list.scrollToPosition(0)
        // Waits until the first laid-out row is position 0, so the scroll to the end is a real
        // move that can ask for a page again.
        await { list.getChildAdapterPosition(list.getChildAt(0)) == 0 }
        scrollToEnd()
    }

    @Test
    fun removeShowsMessageAndRefreshes() {
        open()
        row("Aarav Shah").findViewById<Button>(R.id.btn_remove).performClick()
        await { ShadowToast.getTextOfLatestToast() == "Participant removed" }
        assertEquals(null, participant(101))
        await { !screen.presenter.isLoading() && rows().keys.none { it.startsWith("Aarav") } }
        // 25 − 1 = 24 participants remain, so the refreshed first page is again a full 20 rows.
        assertEquals(20, count)
    }

    @Test
    fun repliesTurnOffAndOn() {
        open()
        row("Kabir Mehta").findViewById<Button>(R.id.btn_reply).performClick()
        await { ShadowToast.getTextOfLatestToast() == "Replies are turned off" }
        // The store keeps replies as an int flag: 0 is off and 1 is on.
        assertEquals(0, participant(103)!!["canReply"].asInt)
        // The name gains " (replies off)", and row() still finds it by prefix.
        await { row("Kabir Mehta").findViewById<TextView>(R.id.tv_name).text == "Kabir Mehta (replies off)" }
        row("Kabir Mehta").findViewById<Button>(R.id.btn_reply).performClick()
        await { ShadowToast.getTextOfLatestToast() == "Replies are turned on" }
        assertEquals(1, participant(103)!!["canReply"].asInt)
    }

    @Test
    fun renameShowsNewName() {
        open()
        screen.findViewById<Button>(R.id.btn_rename).performClick()
        // An empty name field gives this message and leaves the stored name as it was.
        await { ShadowToast.getTextOfLatestToast() == "enter a group name" }
        assertEquals("Physics 2026", conversation("c1")["name"].asString)
        screen.findViewById<EditText>(R.id.et_group_name).setText("Physics doubts")
        screen.findViewById<Button>(R.id.btn_rename).performClick()
        await { screen.findViewById<TextView>(R.id.tv_group_name).text == "Physics doubts" }
        assertEquals("Physics doubts", conversation("c1")["name"].asString)
    }

    @Test
    fun createGroupOpensNewConversation() {
        open()
        row("Kabir Mehta").findViewById<CheckBox>(R.id.cb_choose).performClick()
        open() // opening a conversation forgets the choices; searches keep them
        row("Aarav Shah").findViewById<CheckBox>(R.id.cb_choose).performClick()
        screen.findViewById<EditText>(R.id.et_search).setText("kumar")
        screen.findViewById<Button>(R.id.btn_search).performClick()
        // The search narrows the list to 3 rows, and the choice made before it is still held.
        await { rows().size == 3 }
        row("Diya Kumar").findViewById<CheckBox>(R.id.cb_choose).performClick()
        screen.findViewById<EditText>(R.id.et_group_name).setText("Study pair")
        screen.findViewById<Button>(R.id.btn_create_group).performClick()
        var next: Intent? = null
        // Keeps the first started intent, because nextStartedActivity takes each intent off the
        // queue as it returns it.
        await { shadowOf(screen).nextStartedActivity?.also { next = it } != null }
        val id = next!!.getStringExtra(ChatParticipantsActivity.EXTRA_CONVERSATION_ID)!!
        val created = conversation(id)
        assertEquals("Study pair", created["name"].asString)
        // The stored group holds id 1 first, then the two choices still held; the row chosen
        // before the reopen is absent.
        assertEquals(listOf(1, 101, 102), created["participants"].asJsonArray.map { it.asJsonObject["id"].asInt })

        // Reassigning screen makes list and count read the new activity, which must load the new
        // group's 3 participants.
        screen = Robolectric.buildActivity(ChatParticipantsActivity::class.java, next).setup().get()
        await { count == 3 }
    }

    @Test
    fun retryRepeatsFailedCallWithSameArguments() {
        open()
        TestApp.serverDown {
            screen.findViewById<EditText>(R.id.et_group_name).setText("Chemistry")
            screen.findViewById<Button>(R.id.btn_rename).performClick()
            await { ShadowAlertDialog.getLatestDialog() != null }
        }
        // Changing the field after the failure shows that Retry resends the name the failed call
        // used, not the field's current text.
        screen.findViewById<EditText>(R.id.et_group_name).setText("something else")
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { screen.findViewById<TextView>(R.id.tv_group_name).text == "Chemistry" }
        assertEquals("Chemistry", conversation("c1")["name"].asString)
    }
}
