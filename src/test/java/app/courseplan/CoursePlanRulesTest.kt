/*
 * Checks the plan-list rules of CoursePlanPresenterImpl and the removal rule of
 * RemovableCapsuleAdapter under Robolectric, with no screen involved. JUnit builds a fresh test
 * instance for each test, so every test starts from the presenter's initial list. Assertions read
 * that whole list back through getAllPlans, where id -1 and viewType 1 mark the placeholder row.
 * The plan helper builds models that differ only in months and promotion, so the checks turn on
 * ids, view types, deleteDisabled and isPromoted. The capsule test inflates one adapter row into a
 * FrameLayout and drives its remove icon directly.
 */
package app.courseplan

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.videostore.courseplan.CoursePlanPresenterImpl
import app.videostore.courseplan.CoursePlanView
import app.videostore.courseplan.RemovableCapsuleAdapter
import co.classplus.app.ClassplusApplication
import co.classplus.app.R
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.videostore.course.MultipleValidityModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The plan-list rules the plan editing rests on, and the capsules' minimum. */
@RunWith(RobolectricTestRunner::class)
class CoursePlanRulesTest {
    private val presenter = ClassplusApplication.instance.component.let {
        CoursePlanPresenterImpl<CoursePlanView>(it.dataManager, it.schedulerProvider, it.compositeDisposable())
    }

    /**
     * Every plan passes id 0 as the eighth argument, so the ids asserted later are the ones the
     * presenter assigns. For example, a third plan added to the initial list comes back with id 2.
     */
    private fun plan(months: Int, promoted: Int = 0) = MultipleValidityModel("$months months", 1f, 0f, months, 2, promoted, 1f, 0, 0)
    private fun ids() = presenter.getAllPlans().map { it.id }
    private fun locked() = presenter.getAllPlans().map { it.deleteDisabled }
    private fun promoted() = presenter.getAllPlans().map { it.isPromoted }

    @Test
    fun startsWithTwoLockedPlansAndThePlaceholder() {
        // The initial list holds two real plans, both locked, and an unlocked placeholder;
        // getVisiblePlans leaves the placeholder out, so its size is 2.
        presenter.updateDeleteStatus()
        assertEquals(listOf(0, 1, -1), ids())
        assertEquals(listOf(0, 0, 1), presenter.getAllPlans().map { it.viewType })
        assertEquals(2, presenter.getVisiblePlans().size)
        assertEquals(listOf(true, true, false), locked())
    }

    @Test
    fun addsUpToFourPlansWithIdsOfTheirOwnAndTheirPlaceholderComesBackOnRemoval() {
        val third = plan(9)
        presenter.addPlan(third)
        assertEquals(listOf(0, 1, 2, -1), ids())
        // four entries: all may be deleted but the promoted plan
        assertEquals(listOf(false, true, false, false), locked())
        // With a fourth real plan the placeholder is dropped: there is no -1 left, and all four
        // entries are visible.
        presenter.addPlan(plan(12))
        assertEquals(listOf(0, 1, 2, 3), ids())
        assertEquals(4, presenter.getVisiblePlans().size)
        // Removing the plan with id 2 brings the placeholder back at the end, and the other ids
        // are kept rather than renumbered.
        presenter.removePlan(third)
        assertEquals(listOf(0, 1, 3, -1), ids())
        // a plan added after a removal takes an id no other plan has
        presenter.addPlan(plan(18))
        assertEquals(listOf(0, 1, 3, 4), ids())
        // After the first removal the list is [1, 3, 4, -1], so index 1 is now id 3. That leaves
        // [1, 4, -1], and with only two plans left both are locked again.
        presenter.removePlan(presenter.getAllPlans()[0])
        presenter.removePlan(presenter.getAllPlans()[1])
        assertEquals(listOf(1, 4, -1), ids())
        assertEquals(listOf(true, true, false), locked())
    }

    @Test
    fun onePromotedPlanAtATimeAndItIsLocked() {
        // Adding a plan marked as promoted places it at index 2, ahead of the placeholder.
        presenter.addPlan(plan(12, promoted = 1))
        assertEquals(listOf(0, 0, 1, 0), promoted())
        val first = presenter.getAllPlans()[0]
        // The model carries the first plan's own id together with a new price of 5 and promotion
        // 1. Afterwards only that plan is promoted, the earlier flag at index 2 is cleared, and
        // among four entries only the promoted one stays locked.
        presenter.updatePlan(MultipleValidityModel(first.text, 5f, 0f, 3, 2, 1, 1f, first.id, 0))
        assertEquals(listOf(1, 0, 0, 0), promoted())
        assertEquals(5f, presenter.getAllPlans()[0].price)
        assertEquals(listOf(true, false, false, false), locked())
    }

    @Test
    fun setPlansKeepsFourAtMostAndTheFactorReachesEveryEntry() {
        // Four plans fill the list, so no placeholder row (viewType 1) is added and none of the
        // four is locked.
        presenter.setPlans(arrayListOf(plan(1), plan(2), plan(3), plan(4)))
        assertEquals(listOf(0, 0, 0, 0), presenter.getAllPlans().map { it.viewType })
        assertEquals(listOf(false, false, false, false), locked())
        presenter.setPlans(arrayListOf(plan(1)))
        assertEquals(listOf(0, -1), ids())
        // The factor reaches the placeholder as well: both entries report 1.5.
        presenter.setHandlingFactor(1.5f)
        assertEquals(listOf(1.5f, 1.5f), presenter.getAllPlans().map { it.handlingFactor })
    }

    @Test
    fun capsuleRemoveIconHidesAtTheMinimumAndARemovalTellsCategoryAndIndex() {
        val items = arrayListOf(NameId(11, "Physics"), NameId(12, "Chemistry"))
        val removed = mutableListOf<Pair<Int, Int>>()
        // The listener only records each (category, index) pair, so the assertion can check
        // exactly what a removal reports.
        val adapter = RemovableCapsuleAdapter(1, items, true, 1, object : RemovableCapsuleAdapter.DeleteItemListener {
            override fun onItemRemoved(context: Context, parentCategoryId: Int, index: Int) {
                removed += parentCategoryId to index
            }
        })
        val parent = FrameLayout(ClassplusApplication.instance)
        // Binding position 1 shows the second item, which is why the row's name reads Chemistry.
        val row = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, 1) }
        assertEquals("Chemistry", row.itemView.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(View.VISIBLE, row.getRemoveIcon().visibility)
        // The click removes the item from the same list that was passed to the adapter and reports
        // the pair (1, 1).
        row.getRemoveIcon().performClick()
        assertEquals(listOf(1 to 1), removed)
        assertEquals(listOf("Physics"), items.map { it.name })
        // Rebinding to the one remaining item hides the remove icon, so a single capsule is the
        // floor.
        adapter.onBindViewHolder(row, 0)
        assertEquals(View.GONE, row.getRemoveIcon().visibility)
    }
}
