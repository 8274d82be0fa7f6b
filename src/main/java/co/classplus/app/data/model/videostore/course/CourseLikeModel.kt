package co.classplus.app.data.model.videostore.course

import co.classplus.app.data.model.base.BaseResponseModel

/** The reply to liking or unliking a course: its like status now. */
class CourseLikeModel : BaseResponseModel() {
    var data: LikeData? = null

    class LikeData {
        var status: Int = 0
    }
}
