package co.classplus.app.data.model.liveclasses

import com.google.gson.annotations.SerializedName

/** One page of a course's upcoming live classes. */
class UpcomingLivesModel {
    @SerializedName("data")
    var upcomingDataModel: UpcomingDataModel? = null

    class UpcomingDataModel {
        @SerializedName("lives")
        var upcomingLiveModelList: ArrayList<LiveSessionModel.LiveSession>? = null
    }
}
