package co.classplus.app.data.model.freeresources

import java.io.Serializable

/** A folder or a test of a free tests folder; sent to other screens as an extra. */
class TestFolderListItem(
    val id: String?,
    val name: String?,
    /** "folder" or "test" */
    val type: String?,
    val testCategory: String?,
    val epochStartTime: Long?,
    val epochEndTime: Long?,
    val noOfAttempts: Int?,
    val testURL: String?,
    val sharedTestid: String?,
    val testPreview: TestAction?,
    val testStats: TestAction?,
    val whatsappShare: TestAction?
) : Serializable

/** Where an action on a test leads */
class TestAction(val deeplink: DeeplinkModel?) : Serializable

/** A link that DeeplinkHandler opens */
class DeeplinkModel(val url: String?) : Serializable
