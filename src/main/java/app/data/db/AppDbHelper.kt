/*
 * Keeps download records and cached ids in a version 1 SQLite database, which SQLiteOpenHelper
 * creates on the first readableDatabase or writableDatabase access. A record is written whole as
 * Gson JSON, with a few fields copied into key columns, and is read back from the JSON alone.
 */
package app.data.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.data.db.entity.ContentItem
import com.google.gson.Gson

/** SQLite: one row per download record (the record kept as JSON beside its key columns) and the cached ids. */
class AppDbHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, 1), DbHelper {
    private val gson = Gson()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE content (id TEXT PRIMARY KEY, course_id INTEGER, content_type TEXT, download_status INTEGER, data TEXT NOT NULL)")
        // AUTOINCREMENT never reuses a position, so positions rise in the order ids were first
        // cached.
        db.execSQL("CREATE TABLE cached_ids (position INTEGER PRIMARY KEY AUTOINCREMENT, unique_id TEXT UNIQUE NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    override fun saveContent(contentItem: ContentItem) {
        val values = ContentValues().apply {
            put("id", contentItem.id)
            put("course_id", contentItem.courseId)
            put("content_type", contentItem.contentType)
            put("download_status", contentItem.downloadStatus)
            put("data", gson.toJson(contentItem))
        }
        // CONFLICT_REPLACE makes saving an existing id overwrite its whole row.
        writableDatabase.insertWithOnConflict("content", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun getContent(id: String): ContentItem? =
        readableDatabase.rawQuery("SELECT data FROM content WHERE id = ?", arrayOf(id)).use {
            if (it.moveToFirst()) gson.fromJson(it.getString(0), ContentItem::class.java) else null
        }

    override fun cacheId(uniqueId: String) {
        // CONFLICT_IGNORE keeps a repeated id at its first position.
        writableDatabase.insertWithOnConflict("cached_ids", null,
            ContentValues().apply { put("unique_id", uniqueId) }, SQLiteDatabase.CONFLICT_IGNORE)
    }

    /**
     * Counts the rows up to the id's position and subtracts one, giving a zero-based index. With
     * ids at positions 1, 2 and 3, the third gives 3 - 1 = 2. An uncached id makes the subquery
     * null and the count 0, so the result is -1.
     */
    override fun getIdPosition(uniqueId: String): Int =
        readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM cached_ids WHERE position <= (SELECT position FROM cached_ids WHERE unique_id = ?)",
            arrayOf(uniqueId)
        ).use { if (it.moveToFirst()) it.getInt(0) - 1 else -1 }

    companion object {
        const val DB_NAME = "app.db"
    }

    override fun getItemCount(): Int =
        readableDatabase.rawQuery("SELECT COUNT(*) FROM content", null).use { if (it.moveToFirst()) it.getInt(0) else 0 }
}
