package co.classplus.app.data.model.videostore.course

import com.google.gson.annotations.SerializedName

/** A list of courses (a row of the overview). */
class CourseListModel {
    @SerializedName("data")
    var courseList: ArrayList<CourseItem>? = null

    class CourseItem {
        var id: Int = 0
        var name: String? = null
    }
}
