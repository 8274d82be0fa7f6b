/*
 * Fills the screen with a WebView that loads PARAM_CMS_URL, or an empty URL when the extra is
 * missing.
 */
package co.classplus.app.ui.student.cms.web

import android.os.Bundle
import android.webkit.WebView
import app.base.BaseActivity

/** Shows the web page given as PARAM_CMS_URL. */
class CMSWebviewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra("PARAM_CMS_URL").orEmpty()) })
    }
}
