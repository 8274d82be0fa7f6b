/*
 * Callbacks through which the course plan presenter hands results to the screen: GST options, the
 * overview, categories for the first unfiltered load and for later filtered loads. It also
 * re-declares showMessage and showError from BaseMvpView with nullable string parameters.
 */
package app.videostore.courseplan

import co.classplus.app.data.model.base.TaxGstModel
import co.classplus.app.data.model.videostore.categories.CategoryResponseModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel

import app.base.BaseMvpView

interface CoursePlanView : BaseMvpView {

    fun showGstOptions(gstOptions: ArrayList<TaxGstModel>)

    override fun showMessage(message : String?)

    fun showCategories(categories: ArrayList<CategoryResponseModel.CategoryResponse>?)

    fun showInitialCategories(categories: ArrayList<CategoryResponseModel.CategoryResponse>?)

    fun showOverview(overviewModel: GetOverviewModel.OverViewModel)

    override fun showError(message: String?)
}
