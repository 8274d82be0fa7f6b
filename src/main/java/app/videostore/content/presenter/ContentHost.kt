/*
 * Declares what a content screen's host supplies: download checks, opening content or course
 * items, dialogs and warnings, progress hiding, list refresh and the current course id.
 */
package app.videostore.content.presenter

import co.classplus.app.data.model.videostore.content.ContentBaseModel

interface ContentHost {
    fun canDownload(): Boolean
    fun isDownloadAllowed(): Boolean
    fun openContent(position: Int, contentBaseModel: ContentBaseModel, parentId: Long, courseId: String?)
    fun openCourseContent(id: Int, parentId: Long, type: Int, name: String?)
    fun closeActivity()
    fun hideProgress()
    fun getCurrentCourseId(): Long?
    fun showDialog(message: String, isOneButton: Boolean)
    fun showWarning(message: String, isOneButton: Boolean)
    fun hasDownloadPermission(): Boolean
    fun refreshList()

}
