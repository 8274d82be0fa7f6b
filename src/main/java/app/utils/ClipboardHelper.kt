package app.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object ClipboardHelper {
    @JvmStatic
    fun getDrawable(resId: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, resId)

    /** "HH:MM:SS", "MM:SS" or plain seconds to milliseconds; throws on anything else. */
    @JvmStatic
    fun parseDuration(duration: String?): Long =
        duration!!.trim().split(":").fold(0L) { total, part -> total * 60 + part.toLong() } * 1000
}
