/*
 * Streams one HTTP file per content item into a directory, recording each item's status in the
 * database at start, on completion, on failure and on cancel. start registers the call and a 0
 * percent entry in two shared maps, then enqueues it. OkHttp's background callback copies the body
 * through save, which updates the percentage, and finishes through the success block or fail.
 * cancel, fail and the success block all lock on the Downloader, so a cancel either lands before
 * completion is recorded or removes the finished file afterwards. Listener calls are posted to the
 * main thread.
 */
package app.helpers.download

import android.os.Handler
import android.os.Looper
import app.data.db.DbHelper
import app.data.db.entity.ContentItem
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads content files over HTTP into [dir], keeping each one's record in the database and its
 * progress (0..100) in memory while it runs. Relative urls are resolved against the server's base URL.
 */
class Downloader(
    private val dir: File,
    private val db: DbHelper,
    private val baseUrl: () -> String,
    private val token: () -> String?,
    private val client: OkHttpClient = OkHttpClient()
) {
    private val calls = ConcurrentHashMap<String, Call>()
    private val progress = ConcurrentHashMap<String, Int>()
    private val main = Handler(Looper.getMainLooper())

    fun start(item: ContentItem, listener: DownloadListener?) {
        // A documentUrl takes precedence over url, and an absolute value replaces the base. A
        // value that can't be resolved makes resolve return null, and the !! then throws.
        val url = HttpUrl.get(baseUrl()).resolve(item.documentUrl ?: item.url)!!
        // The id- prefix is what cancel searches for, so the file name must start with it.
        val file = File(dir, item.id + "-" + url.pathSegments().last())
        val call = client.newCall(Request.Builder().url(url).header("x-access-token", token() ?: "").build())
        // Registered before enqueue, so a cancel that arrives while the request is still queued
        // finds the call.
        calls[item.id] = call
        progress[item.id] = 0
        item.downloadStatus = STATUS_DOWNLOADING
        item.downloadProgress = 0
        db.saveContent(item)
        call.enqueue(object : Callback {
            // A cancel also arrives here as an IOException; fail then returns before reporting
            // anything.
            override fun onFailure(call: Call, e: IOException) = fail(item, call, file) { listener?.onDownloadError(e.toString()) }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!it.isSuccessful) return fail(item, call, file) { listener?.onDownloadFailed(it.message()) }
                    try {
                        save(item, it, file, call)
                    } catch (e: IOException) {
                        return fail(item, call, file) { listener?.onDownloadError(e.toString()) }
                    }
                }
                synchronized(this@Downloader) {
                    if (call.isCanceled()) { file.delete(); return }
                    calls.remove(item.id)
                    progress[item.id] = 100
                    item.downloadStatus = STATUS_DOWNLOADED
                    item.downloadProgress = 100
                    item.filePath = file.path
                    item.fileSize = file.length().toString()
                    db.saveContent(item)
                }
                listener?.let { l -> main.post { l.onDownloadSuccess(file.path) } }
            }
        })
    }

    private fun save(item: ContentItem, response: Response, file: File, call: Call) {
        val body = response.body()!!
        val total = body.contentLength()
        dir.mkdirs()
        var read = 0L
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    // Throwing routes a cancel mid-stream through the catch in onResponse to fail,
                    // which deletes the partial file.
                    if (call.isCanceled()) throw IOException("Canceled")
                    output.write(buffer, 0, n)
                    read += n
                    // a cancel removes the entry: it isn't brought back
                    if (total > 0) progress.computeIfPresent(item.id) { _, _ -> (read * 100 / total).toInt().coerceAtMost(99) }
                    item.downloadedBytes = read
                }
            }
        }
    }

    private fun fail(item: ContentItem, call: Call, file: File, report: () -> Unit) {
        synchronized(this) {
            file.delete()
            if (call.isCanceled()) return
            calls.remove(item.id)
            progress.remove(item.id)
            item.downloadStatus = STATUS_FAILED
            db.saveContent(item)
        }
        main.post(report)
    }

    /** Stops the download of [id] (or drops its finished file) and marks its record cancelled. */
    @Synchronized
    fun cancel(id: String) {
        calls.remove(id)?.cancel()
        progress.remove(id)
        val item = db.getContent(id) ?: return
        dir.listFiles { f -> f.name.startsWith("$id-") }?.forEach { it.delete() }
        item.downloadStatus = STATUS_CANCELLED
        item.downloadProgress = 0
        item.filePath = null
        db.saveContent(item)
    }

    fun progress(id: String): Int = progress[id] ?: db.getContent(id)?.downloadProgress ?: 0

    companion object {
        const val STATUS_DOWNLOADING = 1
        const val STATUS_FAILED = 2
        const val STATUS_DOWNLOADED = 3
        const val STATUS_CANCELLED = 4
    }
}
