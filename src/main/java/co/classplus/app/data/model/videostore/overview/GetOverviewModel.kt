package co.classplus.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

/** A course's overview for buying it; States is the state saved as default in preferences. */
class GetOverviewModel(@SerializedName("data") val overviewModel: OverViewModel) {
    class OverViewModel(val id: Int, val name: String?, val price: Long, val states: List<State>?)
    class State(val key: String, val name: String)
    class States(val defaultKey: String?, val defaultName: String?)
}
