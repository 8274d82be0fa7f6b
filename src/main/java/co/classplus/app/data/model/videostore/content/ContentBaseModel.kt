package co.classplus.app.data.model.videostore.content

/** One content item of a course (a video or a document) as the server describes it. */
class ContentBaseModel {
    var id: Int = 0
    var name: String? = null
    var description: String? = null
    var status: Int? = null
    /** AppConstants.ContentType value */
    var contentType: Int? = null
    var url: String? = null
    var vidKey: String? = null
    var duration: String? = null
    var durationInMiliSecond: Long = 0
    var courseName: String? = null
    var expiryDate: String? = null
    var host: String? = null
    var lastSeek: Long? = null
    var videoCountAvailable: Int? = null
    var videoDurationAvailable: Long? = null
    var videoMaxDuration: Long? = null
    var videoMaxCount: Int? = null
    var securedDownloads: Int? = null
    var isAllowOutSideAppPdfDownload: Int? = null
}
