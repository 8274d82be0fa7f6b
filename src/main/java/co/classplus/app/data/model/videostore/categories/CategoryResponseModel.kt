package co.classplus.app.data.model.videostore.categories

class CategoryResponseModel {
    /** One course category; a sub-category names its parent. */
    class CategoryResponse(val id: Int, val name: String?, val parentId: Int?)
}
