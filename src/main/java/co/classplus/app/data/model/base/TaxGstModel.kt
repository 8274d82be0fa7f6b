package co.classplus.app.data.model.base

/** One GST option a course price can be set with. */
class TaxGstModel(val id: Int, val name: String?) {

    /** The reply of the GST options call. */
    class Response : BaseResponseModel() {
        val data: Data? = null
    }

    class Data(val gstOptionValue: ArrayList<TaxGstModel>?)
}
