/*
 * Declares what the course plan screen can ask of its presenter: reading the full or visible plan
 * list, editing that list, setting a handling factor on every plan and refreshing delete flags. It
 * also starts the requests for GST options, the course overview, a course update and the active
 * installment.
 */
package app.videostore.courseplan

import co.classplus.app.data.model.videostore.course.MultipleValidityModel

import app.base.MvpPresenter
import app.base.BaseMvpView

import com.google.gson.JsonObject

interface CoursePlanPresenter<V : BaseMvpView> : MvpPresenter<V> {

    fun getAllPlans(): ArrayList<MultipleValidityModel>

    fun getVisiblePlans(): ArrayList<MultipleValidityModel>

    fun setHandlingFactor(handlingFactor: Float)

    fun setPlans(plans: ArrayList<MultipleValidityModel>)

    fun updatePlan(currentCoursePlan: MultipleValidityModel)

    fun removePlan(plan: MultipleValidityModel)

    fun getGstOptions()

    fun updateDeleteStatus()

    fun addPlan(plan: MultipleValidityModel)

    fun getCourseOverview(courseId: Int,ignoreCheck : Boolean)

    fun updateCoursePlan(updateModel : JsonObject, courseId : Int?, activeInstallmentId : Int?)

    fun saveInstallments(courseId : Int?, activeInstallmentId : Int?)
}
