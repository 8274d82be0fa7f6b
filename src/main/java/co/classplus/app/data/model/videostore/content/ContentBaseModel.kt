package co.classplus.app.data.model.videostore.content

/** One entry of a course's content: a video, a document or a folder. */
class ContentBaseModel {
    var id: Int = 0
    var name: String? = null
    var description: String? = null
    var status: Int? = null
    /** 1 video, 2 document, 3 folder */
    var contentType: Int = 0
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
