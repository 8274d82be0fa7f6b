package app.helpers.download

/** The outcome of one file download, reported on the main thread. */
interface DownloadListener {
    /** The file could not be fetched (no connection, broken transfer). */
    fun onDownloadError(errorMessage: String)

    /** The server refused the file. */
    fun onDownloadFailed(errorMessage: String)

    fun onDownloadSuccess(downloadFilePath: String)
}
