package app.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.classplus.app.data.model.freeresources.DeeplinkModel
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity

/** Opens a deeplink: a web page in CMSWebviewActivity, anything else (e.g. whatsapp://) with the app that handles it. */
object DeeplinkHandler {
    /** [userType], when given, tells the page whose view to show (a member's own results) */
    @JvmStatic
    fun handleDeeplink(context: Context, deeplink: DeeplinkModel, userType: Int?) {
        val url = deeplink.url ?: return
        val uri = Uri.parse(url)
        if (uri.scheme == "http" || uri.scheme == "https") {
            val page = userType?.let { uri.buildUpon().appendQueryParameter("userType", it.toString()).toString() } ?: url
            context.startActivity(Intent(context, CMSWebviewActivity::class.java).putExtra("PARAM_CMS_URL", page))
        } else {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
