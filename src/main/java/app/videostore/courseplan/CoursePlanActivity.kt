/*
 * Builds a course's pricing screen by hand from views: plan rows, GST radio buttons,
 * parent-category buttons, sub-category buttons and a capsule list of chosen sub-categories. The
 * presenter holds the plans, so every plan change goes through it and then showPlans redraws the
 * whole list from its state. The view callbacks showOverview, showGstOptions,
 * showInitialCategories and showCategories each fill their own container. On save, the visible
 * plans, the checked GST option, the capsule ids and the installment count are gathered into one
 * JSON object and handed to presenter.updateCoursePlan.
 */
package app.videostore.courseplan

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import app.ui.utils.ValidationUtils
import co.classplus.app.R
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.base.TaxGstModel
import co.classplus.app.data.model.videostore.categories.CategoryResponseModel
import co.classplus.app.data.model.videostore.course.MultipleValidityModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Edits a course's validity plans, GST option and categories, and saves the course. */
class CoursePlanActivity : BaseActivity(), CoursePlanView, RemovableCapsuleAdapter.DeleteItemListener {
    lateinit var presenter: CoursePlanPresenterImpl<CoursePlanView>
    lateinit var capsules: RemovableCapsuleAdapter
    private var courseId = 0
    /**
     * Taken from the course overview; until showOverview runs, plans made by addPlan carry 1.
     */
    private var handlingFactor = 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_plan)
        courseId = intent.getIntExtra(EXTRA_COURSE_ID, DEFAULT_COURSE_ID)
        val appComponent = component
        presenter = CoursePlanPresenterImpl(appComponent.dataManager, appComponent.schedulerProvider, appComponent.compositeDisposable())
        presenter.onAttach(this)
        presenter.updateDeleteStatus()
        showPlans()
        findViewById<RecyclerView>(R.id.rv_capsules).layoutManager = LinearLayoutManager(this)
        // Starts with an empty capsule list under no parent (-1) until a parent category is
        // tapped.
        showCapsules(-1)
        findViewById<Button>(R.id.btn_save).setOnClickListener { save() }
        presenter.getCourseOverview(courseId, false)
        presenter.getGstOptions()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /**
     * A button that runs onClick on each tap; every action and category button here is made with
     * it.
     */
    private fun button(label: String, onClick: () -> Unit) = Button(this).apply {
        text = label
        setOnClickListener { onClick() }
    }

    /** One row per plan with its Promote and Remove actions; the placeholder is the Add button. */
    private fun showPlans() {
        val list = findViewById<LinearLayout>(R.id.ll_plans)
        list.removeAllViews()
        presenter.getAllPlans().forEach { plan ->
            if (plan.viewType == 1) {
                list.addView(button(getString(R.string.course_plan_add)) { addPlan() })
                return@forEach
            }
            val row = LinearLayout(this)
            row.addView(TextView(this).apply {
                text = if (ValidationUtils.isPromoted(plan.isPromoted)) getString(R.string.course_plan_promoted, plan.text)
                else plan.text
            })
            // Promote sends the plan rebuilt with all its own values but 1 as the sixth argument,
            // where addPlan passes 0, then redraws.
            row.addView(button(getString(R.string.course_plan_promote)) {
                presenter.updatePlan(MultipleValidityModel(plan.text, plan.price, plan.discount, plan.validity,
                    plan.validityType, 1, plan.handlingFactor, plan.id, plan.viewType))
                showPlans()
            })
            // Remove is greyed out for plans marked deleteDisabled; after a removal the list is
            // redrawn from the presenter.
            row.addView(button(getString(R.string.course_plan_remove)) {
                presenter.removePlan(plan)
                showPlans()
            }.apply { isEnabled = !plan.deleteDisabled })
            list.addView(row)
        }
    }

    private fun addPlan() {
        // Non-numeric months or price end the call silently and add nothing; e.g. months "6" and
        // price "499.5" make a plan labelled with 6 and the raw text "499.5", amount 499.5f,
        // validity 6, validity type 2 and no discount.
        val months = findViewById<EditText>(R.id.et_months).text.toString().toIntOrNull() ?: return
        val price = findViewById<EditText>(R.id.et_price).text.toString()
        val amount = price.toFloatOrNull() ?: return
        presenter.addPlan(MultipleValidityModel(getString(R.string.course_plan_plan, months, price), amount, 0f,
            months, 2, 0, handlingFactor, 0, 0))
        showPlans()
    }

    /** The chosen sub-categories of [parentId], as removable capsules; at least one stays. */
    private fun showCapsules(parentId: Int) {
        // Each call drops the chosen sub-categories, so picking another parent category starts an
        // empty selection.
        capsules = RemovableCapsuleAdapter(parentId, ArrayList(), true, 1, this)
        findViewById<RecyclerView>(R.id.rv_capsules).adapter = capsules
    }

    override fun onItemRemoved(context: Context, parentCategoryId: Int, index: Int) {
        // the adapter has already taken it out of the list that save() reads
    }

    private fun save() {
        val model = JsonObject()
        model.addProperty("courseId", courseId)
        // Only the presenter's visible plans are saved, serialised by Gson field by field.
        model.add("plans", Gson().toJsonTree(presenter.getVisiblePlans()))
        val group = findViewById<RadioGroup>(R.id.rg_gst)
        // The checked button's tag is the GST option id set in showGstOptions; with none checked
        // the lookup finds no view and the property is JSON null.
        model.addProperty("gstOptionId", group.findViewById<RadioButton>(group.checkedRadioButtonId)?.tag as Int?)
        model.add("subCategoryIds", JsonArray().apply { capsules.getItems().forEach { add(it.id) } })
        // An installment count that is blank or not a whole number is passed as null.
        presenter.updateCoursePlan(model, courseId, findViewById<EditText>(R.id.et_installment).text.toString().toIntOrNull())
    }

    override fun showGstOptions(gstOptions: ArrayList<TaxGstModel>) {
        val group = findViewById<RadioGroup>(R.id.rg_gst)
        group.removeAllViews()
        gstOptions.forEach {
            // Each button gets a fresh id so the RadioGroup can keep exactly one checked; the tag
            // carries the option id that save reads.
            group.addView(RadioButton(this).apply { id = View.generateViewId(); text = it.name; tag = it.id })
        }
    }

    override fun showOverview(overviewModel: GetOverviewModel.OverViewModel) {
        findViewById<TextView>(R.id.tv_course).text = overviewModel.name
        // Kept here for new plans and passed to the presenter as well.
        handlingFactor = overviewModel.handlingFactor
        presenter.setHandlingFactor(handlingFactor)
    }

    override fun showInitialCategories(categories: ArrayList<CategoryResponseModel.CategoryResponse>?) {
        val list = findViewById<LinearLayout>(R.id.ll_categories)
        list.removeAllViews()
        categories?.forEach { category ->
            list.addView(button(category.name.orEmpty()) {
                // Tapping a parent resets the capsules to that parent, then asks the presenter for
                // its sub-categories.
                showCapsules(category.id)
                presenter.fetchCategories(category.id)
            })
        }
    }

    override fun showCategories(categories: ArrayList<CategoryResponseModel.CategoryResponse>?) {
        val list = findViewById<LinearLayout>(R.id.ll_sub_categories)
        list.removeAllViews()
        categories?.forEach { category ->
            list.addView(button(category.name.orEmpty()) {
                // A sub-category already chosen (same id) is not added twice; the adapter gets a
                // new list with the new one appended.
                if (capsules.getItems().none { it.id == category.id }) {
                    capsules.replaceItems(ArrayList(capsules.getItems() + NameId(category.id, category.name)))
                }
            })
        }
    }

    companion object {
        /**
         * Intent key for the course id read in onCreate.
         */
        const val EXTRA_COURSE_ID = "PARAM_COURSE_ID"

        /** The seeded course, edited when the home screen opens this without an id. */
        private const val DEFAULT_COURSE_ID = 21
    }
}
