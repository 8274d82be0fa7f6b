/*
 * Defines the presenter side of a content list: paged and searchable loading, starting, cancelling
 * and tracking downloads by id, and logging views and course events. The screen can call
 * hasMoreContent and isLoading before it asks for the next page.
 */
package app.videostore.content.presenter

import app.base.BaseMvpView
import app.base.MvpPresenter
import co.classplus.app.data.model.videostore.content.ContentBaseModel

interface OfflineContentPresenter<V : BaseMvpView?> : MvpPresenter<V> {
    val searchQuery: String?

    fun setSearchQuery(
        query: String?
    )

    fun logCourseContentView(courseId: Int, contentId: Int, contentType: Int)

    fun postCourseEvent(courseId: Int, contentId: Int, contentType: Int, folderId: Int)

    fun loadContent(
        folderId: Int,
        courseId: Int?,
        isFreeContent: Int?
    )

    fun resetPaging()

    fun cancelDownload(
        id: String
    )

    fun hasMoreContent(): Boolean

    fun downloadContent(
        contentBaseModel: ContentBaseModel,
        courseId: Int,
        documentUrl: String? = null
    )

    fun isLoading(): Boolean

    fun getContentProgress(
        id: String
    ): Int
}
