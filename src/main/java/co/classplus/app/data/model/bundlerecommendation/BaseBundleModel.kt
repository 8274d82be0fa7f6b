package co.classplus.app.data.model.bundlerecommendation

import co.classplus.app.data.model.videostore.overview.ErrorModel

/** The courses bundled with a course, by id, or errors. */
class BaseBundleModel(val data: LinkedHashMap<String, BundleCourse>?, val errors: List<ErrorModel>?) {
    class BundleCourse(val id: Int, val name: String?, val price: Long)
}
