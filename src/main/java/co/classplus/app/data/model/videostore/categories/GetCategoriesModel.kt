package co.classplus.app.data.model.videostore.categories

import co.classplus.app.data.model.base.BaseResponseModel

/** The reply of the categories call. */
class GetCategoriesModel : BaseResponseModel() {
    val data: Data? = null

    class Data(val categories: ArrayList<CategoryResponseModel.CategoryResponse>?)
}
