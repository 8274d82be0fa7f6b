/*
 * Drives PostersActivity under Robolectric, opened with the intent the home screen builds for
 * "Posters" and optionally with an initial category id. State is read from PostersViewModel
 * through the application component's view-model factory. Tags fill tagsRecyclerView, and the
 * selected tag's posters fill a two-column grid. loaded means the posters resource has reached
 * SUCCESS and the swipe spinner has stopped. Tests cover the initial tag choice, tag picks, paging
 * at the end of the list, swipe refresh, and sign-in failures produced by storing an empty
 * sessions object on the server.
 */
package app.posters

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.TestApp
import app.base.ResourceStatus
import app.grow.posters.PostersActivity
import app.grow.posters.fragment.viewmodel.PostersViewModel
import app.home.MainActivity
import co.classplus.app.ClassplusApplication
import co.classplus.app.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PostersTest {
    private lateinit var activity: PostersActivity

    /**
     * Passing the component's factory returns the same model instance the activity uses.
     */
    private val viewModel get() = ViewModelProvider(activity, ClassplusApplication.instance.component.viewModelFactory)[PostersViewModel::class.java]
    private val tags get() = activity.findViewById<RecyclerView>(R.id.tagsRecyclerView)
    private val posters get() = activity.findViewById<RecyclerView>(R.id.postersRecyclerView)
    private val empty get() = activity.findViewById<View>(R.id.emptyLayout)
    private val swipe get() = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
    private fun selectedId() = viewModel.selectedTag()?.id
    /**
     * Counts 0 while the grid has no adapter yet.
     */
    private fun posterCount() = posters.adapter?.itemCount ?: 0
    /**
     * Both conditions are needed: a refresh can still be spinning after an earlier SUCCESS value.
     */
    private fun loaded() = viewModel.posters.value?.status == ResourceStatus.SUCCESS && !swipe.isRefreshing

    /** Opens posters as MainActivity does (no extras), or with [initialId] as the caller's id. */
    private fun open(initialId: Int? = null, signedIn: Boolean = true) {
        TestApp.signIn()
        // Gson's add replaces the sessions entry with an empty object, so requests after the
        // sign-in fail with "sign in first".
        if (!signedIn) TestApp.server.store.add("sessions", JsonObject())
        val intent = TestApp.intentFromMain("Posters")
        // Confirms that the home screen's intent targets this activity before any extra is added.
        assertEquals(PostersActivity::class.java.name, intent.component!!.className)
        initialId?.let { intent.putExtra(PostersActivity.PARAM_INITIAL_CATEGORY_ID, it) }
        activity = Robolectric.buildActivity(PostersActivity::class.java, intent).setup().get()
    }

    /**
     * setRefreshing(true) does not notify the listener, so the private listener is read by
     * reflection and called directly, as a swipe would.
     */
    private fun refresh() {
        swipe.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun visibleTags(): IntRange {
        val manager = tags.layoutManager as LinearLayoutManager
        return manager.findFirstCompletelyVisibleItemPosition()..manager.findLastCompletelyVisibleItemPosition()
    }

    @Test
    fun openingShowsTagsAndFirstTagsPostersInTwoColumns() {
        open()
        TestApp.awaitUntil { loaded() }
        // 16 tags, with the first (id 1) selected and its first page of 20 posters.
        assertEquals(16, tags.adapter!!.itemCount)
        assertEquals(1, selectedId())
        assertEquals(20, posterCount())
        assertEquals(2, (posters.layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.VISIBLE, tags.visibility)
        assertEquals(View.GONE, empty.visibility)
    }

    @Test
    fun initialTagIsTheCallersIdElseTheFirst() {
        open(initialId = 14)
        TestApp.awaitUntil { loaded() }
        assertEquals(14, selectedId())
        assertEquals(1, posterCount())
        // Tag positions run one below ids, so id 14 sits at position 13, which the row has
        // scrolled into view.
        assertTrue(13 in visibleTags())

        // An id with no matching tag falls back to the first tag.
        open(initialId = 99)
        TestApp.awaitUntil { loaded() }
        assertEquals(1, selectedId())
        assertEquals(20, posterCount())

        // no tags at all: no initial tag and no posters asked for
        TestApp.server.store.add("posterTags", JsonArray())
        activity = Robolectric.buildActivity(PostersActivity::class.java, activity.intent).setup().get()
        // Posters are never requested here, so the wait is on the tag load.
        TestApp.awaitUntil { viewModel.filterState.value?.status == ResourceStatus.SUCCESS }
        assertEquals(0, tags.adapter!!.itemCount)
        assertNull(selectedId())
        assertNull(viewModel.posters.value)
    }

    @Test
    fun pickingATagReplacesThePostersAndScrollsTheRowToIt() {
        open()
        TestApp.awaitUntil { loaded() }
        // Position 1 is tag id 2, which has 3 posters.
        tags.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        TestApp.awaitUntil { loaded() && posterCount() == 3 }
        assertEquals(2, selectedId())

        // Picking position 4 (id 5) scrolls the row so that this tag is its first fully visible
        // item.
        tags.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        TestApp.awaitUntil { loaded() && selectedId() == 5 }
        assertEquals(4, visibleTags().first)
        assertEquals(1, posterCount())
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageOnceWhileMoreRemain() {
        open()
        TestApp.awaitUntil { loaded() }
        // Reaching the last of the 20 posters loads the next page: 25 in all, after which nothing
        // more remains.
        posters.scrollToPosition(19)
        TestApp.awaitUntil { loaded() && posterCount() == 25 }
        assertFalse(viewModel.canLoadMore())

        val shown = viewModel.posters.value
        // At the end of the last page no further request is made, and the posters value stays the
        // same object.
        posters.scrollToPosition(24)
        TestApp.awaitUntil { true }
        assertEquals(shown, viewModel.posters.value)
        assertEquals(25, posterCount())
    }

    @Test
    fun pagingGuardHoldsWhileLoadingAndAfterTheLastPage() {
        open()
        TestApp.awaitUntil { loaded() }
        assertTrue(viewModel.canLoadMore())
        // isLoading turns true as soon as the call is made, and the finished page holds only the
        // remaining 5 posters.
        viewModel.loadPosters(1, false)
        assertTrue(viewModel.isLoading())
        TestApp.awaitUntil { !viewModel.isLoading() }
        assertEquals(5, viewModel.posters.value!!.data!!.data.size)
        assertFalse(viewModel.canLoadMore())
        // Passing true marks the result toClear and makes more pages loadable again.
        viewModel.loadPosters(1, true)
        TestApp.awaitUntil { !viewModel.isLoading() }
        assertTrue(viewModel.posters.value!!.data!!.toClear)
        assertTrue(viewModel.canLoadMore())
    }

    @Test
    fun swipeToRefreshReloadsTheSelectedTag() {
        open(initialId = 2)
        TestApp.awaitUntil { loaded() }
        assertEquals(3, posterCount())
        // A new poster for tag 2 on the server shows up after the refresh, and tag 2 stays
        // selected.
        TestApp.server.array("posters").add(JsonObject().apply {
            addProperty("id", 100); addProperty("tagId", 2); addProperty("colour", "#000000")
        })
        refresh()
        TestApp.awaitUntil { loaded() && posterCount() == 4 }
        assertEquals(2, selectedId())
    }

    @Test
    fun failedTagsShowTheMessageAndTheEmptyView() {
        // When tags fail to load, the toast shows the message and only the empty view stays
        // visible.
        open(signedIn = false)
        TestApp.awaitUntil { viewModel.filterState.value?.status == ResourceStatus.ERROR }
        assertEquals("sign in first", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, tags.visibility)
        assertEquals(View.GONE, posters.visibility)
    }

    /** A refresh of the shown tag fails: its message, and the empty view where the list has no posters. */
    private fun failRefresh() {
        // Breaks sign-in on the server, then waits for both the ERROR state and the spinner to
        // stop.
        TestApp.server.store.add("sessions", JsonObject())
        refresh()
        TestApp.awaitUntil { viewModel.posters.value?.status == ResourceStatus.ERROR && !swipe.isRefreshing }
        assertEquals("sign in first", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, tags.visibility)
    }

    @Test
    fun failedPostersKeepAShownListAndShowTheEmptyViewOverNone() {
        open()
        TestApp.awaitUntil { loaded() }
        // An error over 20 shown posters keeps the list and leaves the empty view hidden.
        failRefresh()
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, posters.visibility)
        assertEquals(20, posterCount())

        // Tag 16 has one poster; after it is removed from the server and the tag is refreshed to
        // 0, a failed refresh shows the empty view instead of the list.
        open(initialId = 16)
        TestApp.awaitUntil { loaded() && posterCount() == 1 }
        val all = TestApp.server.array("posters")
        all.remove(all.indexOfFirst { it.asJsonObject["tagId"].asInt == 16 })
        refresh()
        TestApp.awaitUntil { loaded() && posterCount() == 0 }
        failRefresh()
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, posters.visibility)
    }
}
