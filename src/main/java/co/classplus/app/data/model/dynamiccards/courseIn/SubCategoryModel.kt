package co.classplus.app.data.model.dynamiccards.courseIn

/** The categories a card offers to subscribe to. */
class SubCategoryModel {
    var addCategory: Int? = null
    var addSubCategory: Int? = null
    var editScreenName: String? = null
    var subCategoryList: ArrayList<SubCategoryItem>? = null

    class SubCategoryItem {
        var id: Int? = null
        var parentId: Int? = null
    }
}
