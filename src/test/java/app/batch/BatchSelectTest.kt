/*
 * Drives the batch selection screen opened from the home screen's "Choose batches" button. It taps
 * batch circles, select-all, unselect-all, capsule removal and clear, and checks that the batch
 * list's selected state and the recipient capsule list stay in step. After each action it polls
 * until both lists show the expected state.
 */
package app.batch

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.TestApp
import app.batch.select.BatchSelectActivity
import co.classplus.app.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BatchSelectTest {
    private lateinit var screen: BatchSelectActivity

    @Before
    fun openFromHome() {
        TestApp.signIn()
        // Opens the screen with the exact intent MainActivity sends, so the extras match what the
        // home screen sets, then waits for the three batches that the fresh store returns.
        screen = Robolectric.buildActivity(BatchSelectActivity::class.java, TestApp.intentFromMain("Choose batches")).setup().get()
        await { batches().size == 3 }
    }

    /**
     * Advances the main looper clock by 20 ms on each poll, so posted and delayed list updates run
     * between checks. TestApp.awaitUntil caps the wait at 10 s.
     */
    private fun await(done: () -> Boolean) = TestApp.awaitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        done()
    }

    /**
     * Reads only the rows the RecyclerView has laid out, in child order.
     */
    private fun rows(id: Int) = screen.findViewById<RecyclerView>(id).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tv_name).text.toString()

    /** Batch name to whether its circle shows selected. */
    private fun batches() = rows(R.id.rv_batches).associate { row ->
        name(row) to (shadowOf(row.findViewById<View>(R.id.rl_selected).background).createdFromResId == R.drawable.shape_circle_filled_green)
    }

    private fun capsules() = rows(R.id.rv_recipients).map { name(it) }

    private fun click(id: Int) = screen.findViewById<Button>(id).performClick()

    @Test
    fun selectOneByOneAndAll() {
        assertEquals(mapOf("Physics 11 A" to false, "Physics 12 B" to false, "Maths Crash Course" to false), batches())
        rows(R.id.rv_batches)[1].findViewById<View>(R.id.rl_selected).performClick()
        await { batches()["Physics 12 B"] == true && capsules() == listOf("Physics 12 B") }
        // A second tap on the same circle toggles the batch back off and drops its capsule.
        rows(R.id.rv_batches)[1].findViewById<View>(R.id.rl_selected).performClick()
        await { batches()["Physics 12 B"] == false && capsules().isEmpty() }
        click(R.id.btn_select_all)
        // After select-all, the capsules follow the batch list order.
        await { batches().values.all { it } && capsules() == listOf("Physics 11 A", "Physics 12 B", "Maths Crash Course") }
        click(R.id.btn_unselect_all)
        await { batches().values.none { it } && capsules().isEmpty() }
    }

    @Test
    fun capsulesRemoveOneAndClear() {
        rows(R.id.rv_batches)[0].findViewById<View>(R.id.rl_selected).performClick()
        rows(R.id.rv_batches)[2].findViewById<View>(R.id.rl_selected).performClick()
        await { capsules() == listOf("Physics 11 A", "Maths Crash Course") }
        // The remove icons stay GONE until the toggle button is pressed.
        val removeIcons = { rows(R.id.rv_recipients).map { it.findViewById<View>(R.id.iv_remove).visibility } }
        assertEquals(listOf(View.GONE, View.GONE), removeIcons())
        click(R.id.btn_toggle_remove)
        await { removeIcons() == listOf(View.VISIBLE, View.VISIBLE) }

        rows(R.id.rv_recipients)[0].findViewById<View>(R.id.iv_remove).performClick()
        // Removing a capsule also deselects its batch in the list, while the other selection
        // stays.
        await { capsules() == listOf("Maths Crash Course") && batches()["Physics 11 A"] == false }
        assertEquals(true, batches()["Maths Crash Course"])

        click(R.id.btn_clear)
        // Clear empties the capsules and deselects every batch.
        await { capsules().isEmpty() && batches().values.none { it } }
    }
}
