/*
 * Drives CoursePlanActivity end to end under Robolectric and checks both the views and what the
 * server stored. Each test signs in through TestApp and opens the screen with the intent the home
 * screen builds for "Course plans". It then types into fields, presses buttons, and reads the
 * course stored under coursePlanCourses. Most lookups go through buttons, which walks a view tree
 * depth first and collects every Button, so texts and click address buttons by their label inside
 * a container id. Saves are awaited by toast text. Outage tests run the failing call inside
 * TestApp.serverDown, then press the dialog's positive button once the server is back.
 */
package app.courseplan

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.TestApp
import app.videostore.courseplan.CoursePlanActivity
import co.classplus.app.R
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The course-plan screen as a tutor reaches it from the home screen, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class CoursePlanScreenTest {
    /**
     * Set only by open, so every test calls open before any helper that reads the screen.
     */
    private lateinit var screen: CoursePlanActivity

    /** Opens the screen from the home screen; [await] signs in first and waits for its loads. */
    private fun open(await: Boolean = true) {
        // Without await there is neither a sign-in nor a wait, so retriesAFailedOverview can sign
        // in itself and let the first load fail.
        if (await) TestApp.signIn()
        val intent = TestApp.intentFromMain("Course plans")
        screen = Robolectric.buildActivity(CoursePlanActivity::class.java, intent).setup().get()
        // The screen counts as loaded only once both the category list and the GST group hold
        // buttons.
        if (await) TestApp.awaitUntil { texts(R.id.ll_categories).isNotEmpty() && texts(R.id.rg_gst).isNotEmpty() }
    }

    /**
     * Children are visited in order, so a plan row's first button is Promote and its last is
     * Remove. RadioButton is a Button subclass, so the GST group's options are collected too.
     */
    private fun buttons(view: View): List<Button> =
        if (view is Button) listOf(view) else if (view is ViewGroup) (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) } else emptyList()

    private fun texts(id: Int) = buttons(screen.findViewById(id)).map { it.text.toString() }
    /**
     * first throws when no button has the label, so a missing label fails the test at this call.
     */
    private fun click(id: Int, label: String) = buttons(screen.findViewById(id)).first { it.text == label }.performClick()
    /**
     * Reads the first course from the server on each call, so it reflects the latest save.
     */
    private fun course(): JsonObject = TestApp.server.array("coursePlanCourses")[0].asJsonObject
    /**
     * Each plan row is a direct child of ll_plans; the tests treat child 0 of a row as its label.
     */
    private fun planRows() = screen.findViewById<LinearLayout>(R.id.ll_plans).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    @Test
    fun editsPlans() {
        open()
        // Two plans, each with Promote and Remove, followed by the Add plan button.
        assertEquals(listOf("Promote", "Remove", "Promote", "Remove", "Add plan"), texts(R.id.ll_plans))
        // The first plan's Remove button starts disabled, because with only two plans both are
        // locked.
        assertFalse(buttons(planRows()[0]).last().isEnabled)
        screen.findViewById<EditText>(R.id.et_months).setText("12")
        screen.findViewById<EditText>(R.id.et_price).setText("999")
        // Add plan builds the plan from the months and price fields, and the new row lands after
        // the two existing ones at index 2.
        click(R.id.ll_plans, "Add plan")
        val newRow = planRows()[2] as ViewGroup
        assertEquals("12 months \u2022\u00a0\u20b9999", (newRow.getChildAt(0) as TextView).text.toString())
        buttons(newRow).first().performClick()
        assertEquals("12 months \u2022\u00a0\u20b9999 (promoted)", ((planRows()[2] as ViewGroup).getChildAt(0) as TextView).text.toString())
        // the course's handling factor is on every plan
        assertEquals(listOf(1.02f, 1.02f, 1.02f, 1.02f), screen.presenter.getAllPlans().map { it.handlingFactor })
        // Removing the first row (id 0) leaves ids [1, 2, -1].
        buttons(planRows()[0]).last().performClick()
        assertEquals(listOf(1, 2, -1), screen.presenter.getAllPlans().map { it.id })
        // a plan added after a removal keeps its own id: promoting it changes only it
        screen.findViewById<EditText>(R.id.et_months).setText("24")
        click(R.id.ll_plans, "Add plan")
        // Promoting the new 24-month row moves the promotion off the 12-month plan. The saved
        // course therefore has validities [6, 12, 24] with only the last one promoted.
        buttons(planRows()[2]).first().performClick()
        screen.findViewById<Button>(R.id.btn_save).performClick()
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "Course updated" }
        val saved = course()["plans"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf(6, 12, 24), saved.map { it["validity"].asInt })
        assertEquals(listOf(0, 0, 1), saved.map { it["isPromoted"].asInt })
    }

    @Test
    fun showsGstOptions() {
        open()
        assertEquals(listOf("Price includes GST", "GST added to price"), texts(R.id.rg_gst))
    }

    @Test
    fun showsOverviewCategoriesAndSubCategories() {
        open()
        assertEquals("Physics for Class 12", screen.findViewById<TextView>(R.id.tv_course).text.toString())
        assertEquals(listOf("Science", "Commerce"), texts(R.id.ll_categories))
        // Sub-categories arrive only after a category is clicked, hence the wait.
        click(R.id.ll_categories, "Science")
        TestApp.awaitUntil { texts(R.id.ll_sub_categories).isNotEmpty() }
        assertEquals(listOf("Physics", "Chemistry", "Biology"), texts(R.id.ll_sub_categories))
    }

    /**
     * The RecyclerView creates its child rows only when measured and laid out, so without layOut
     * its childCount would stay 0.
     */
    private fun chooseCapsules(vararg names: String): RecyclerView {
        click(R.id.ll_categories, "Science")
        TestApp.awaitUntil { texts(R.id.ll_sub_categories).isNotEmpty() }
        names.forEach { click(R.id.ll_sub_categories, it) }
        return screen.findViewById<RecyclerView>(R.id.rv_capsules).also { layOut(it) }
    }

    private fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 800, 800)
    }

    @Test
    fun removesCapsulesDownToTheMinimum() {
        open()
        val capsules = chooseCapsules("Physics", "Chemistry")
        assertEquals(2, capsules.childCount)
        // Removes the Physics capsule through its own row's icon.
        capsules.getChildAt(0).findViewById<View>(R.id.iv_remove).performClick()
        assertEquals(listOf("Chemistry"), screen.capsules.getItems().map { it.name })
        // Laying out again rebinds the remaining row, which is what hides its icon now that only
        // one capsule is left.
        layOut(capsules)
        assertEquals(View.GONE, capsules.getChildAt(0).findViewById<View>(R.id.iv_remove).visibility)
    }

    @Test
    fun savesTheCourse() {
        open()
        chooseCapsules("Biology")
        // Checking the second GST option makes the server store gstOptionId 2, and choosing
        // Biology stores sub-category 13.
        screen.findViewById<RadioGroup>(R.id.rg_gst).check(buttons(screen.findViewById(R.id.rg_gst))[1].id)
        screen.findViewById<Button>(R.id.btn_save).performClick()
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "Course updated" }
        assertEquals(2, course()["plans"].asJsonArray.size())
        assertEquals(2, course()["gstOptionId"].asInt)
        assertEquals(13, course()["subCategoryIds"].asJsonArray[0].asInt)
        // With no installment typed, the save leaves activeInstallmentId as JSON null.
        assertEquals(true, course()["activeInstallmentId"].isJsonNull)
    }

    @Test
    fun savesATypedInstallmentNext() {
        open()
        // A typed installment changes the save's toast to "Installment saved" and stores 5 as the
        // active installment.
        screen.findViewById<EditText>(R.id.et_installment).setText("5")
        screen.findViewById<Button>(R.id.btn_save).performClick()
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "Installment saved" }
        assertEquals(5, course()["activeInstallmentId"].asInt)
    }

    /** [failing] runs with the server down; then Retry is pressed with the server back. */
    private fun retryAfterOutage(failing: () -> Unit) {
        // The failing call and the wait for its dialog both happen inside serverDown, so the Retry
        // click runs only after the server is back.
        TestApp.serverDown {
            failing()
            TestApp.awaitUntil { ShadowAlertDialog.getLatestDialog() != null }
        }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun retriesAFailedOverview() {
        TestApp.signIn()
        // The overview cannot load during the outage, so open must not wait for it; the test waits
        // for the course title instead.
        retryAfterOutage { open(await = false) }
        TestApp.awaitUntil { screen.findViewById<TextView>(R.id.tv_course).text.isNotEmpty() }
        assertEquals("Physics for Class 12", screen.findViewById<TextView>(R.id.tv_course).text.toString())
    }

    @Test
    fun retriesAFailedUpdateWithItsModel() {
        open()
        // The retried save sends the same model, so the course is stored with the same two plans.
        retryAfterOutage { screen.findViewById<Button>(R.id.btn_save).performClick() }
        TestApp.awaitUntil { ShadowToast.getTextOfLatestToast() == "Course updated" }
        assertEquals(2, course()["plans"].asJsonArray.size())
    }
}
