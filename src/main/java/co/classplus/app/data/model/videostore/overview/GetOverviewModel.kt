package co.classplus.app.data.model.videostore.overview

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import com.google.gson.annotations.SerializedName

/** A course's overview: what it is, its price, its states, its rows of related courses and its contents; States is the state saved as default in preferences. */
class GetOverviewModel(@SerializedName("data") val overviewModel: OverViewModel) : BaseResponseModel() {
    class OverViewModel(
        val id: Int, val name: String?, val handlingFactor: Float, val isLiked: Int, val price: Long,
        val states: List<State>?, val rows: List<Row>?, val contents: List<ContentBaseModel>?
    )
    class State(val key: String, val name: String)
    /** A list of courses shown under the overview, fetched from its url. */
    class Row(val title: String?, val url: String?)
    class States(val defaultKey: String?, val defaultName: String?)
}
