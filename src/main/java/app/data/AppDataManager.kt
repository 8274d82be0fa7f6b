/*
 * Presents the API, preferences and database helpers as one DataManager through Kotlin interface
 * delegation, so their calls go straight through, while the three download calls are forwarded to
 * the downloader.
 */
package app.data

import app.data.db.DbHelper
import app.data.db.entity.ContentItem
import app.helpers.download.DownloadListener
import app.helpers.download.Downloader
import app.data.network.ApiHelper
import app.data.prefs.PreferencesHelper

class AppDataManager(
    api: ApiHelper,
    prefs: PreferencesHelper,
    db: DbHelper,
    private val downloader: Downloader
) : DataManager, ApiHelper by api, PreferencesHelper by prefs, DbHelper by db {
    override fun startDownload(item: ContentItem, listener: DownloadListener?) = downloader.start(item, listener)

    override fun cancelDownload(id: String) = downloader.cancel(id)

    override fun getDownloadProgress(id: String): Int = downloader.progress(id)
}
