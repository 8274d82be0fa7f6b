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

    /** Puts [text] on the system clipboard. */
    @JvmStatic
    fun copyToClipboard(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(text, text))
    }
}
