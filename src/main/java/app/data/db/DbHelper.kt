package app.data.db

import app.data.db.entity.ContentItem

/** The local database: download records and cached ids. */
interface DbHelper {
    fun saveContent(contentItem: ContentItem)
    fun getContent(id: String): ContentItem?
    fun cacheId(uniqueId: String)
    /** where the id stands among the cached ones, -1 when it isn't cached */
    fun getIdPosition(uniqueId: String): Int

    /** how many download records are kept */
    fun getItemCount(): Int
}
