package co.classplus.app.data.model.videostore.overview

import co.classplus.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The reply of the course overview call. */
class GetOverviewModel : BaseResponseModel() {
    @SerializedName("data")
    lateinit var overviewModel: OverViewModel

    class OverViewModel(val id: Int, val name: String?, val handlingFactor: Float)
}
