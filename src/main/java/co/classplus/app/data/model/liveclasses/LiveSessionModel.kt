package co.classplus.app.data.model.liveclasses

/** A live class session of a course. */
class LiveSessionModel {
    var data: LiveSession? = null

    class LiveSession {
        var id: Int = 0
        var title: String? = null
        /** AppConstants.LiveClassType value */
        var type: Int = -1
    }
}
