package co.classplus.app.data.model.videostore.overview

import co.classplus.app.data.model.videostore.content.ContentBaseModel
import com.google.gson.annotations.SerializedName

/** A course's overview: what it is, its rows of related courses and its contents. */
class GetOverviewModel {
    @SerializedName("data")
    var overviewModel: OverViewModel? = null

    class OverViewModel {
        var id: Int = 0
        var name: String? = null
        var isLiked: Int = 0
        var rows: ArrayList<Row>? = null
        var contents: ArrayList<ContentBaseModel>? = null
    }

    /** A list of courses shown under the overview, fetched from its url. */
    class Row {
        var title: String? = null
        var url: String? = null
    }

    /** The states saved in preferences: the default state (key and name). */
    class States(val defaultStateKey: String?, val defaultStateName: String?)
}
