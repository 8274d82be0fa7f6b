/*
 * Builds its layout in code: optional name and description rows above a WebView. A local file path
 * takes precedence over PARAM_DOC_URL; with neither extra, an empty URL is loaded.
 */
package co.classplus.app.ui.common.pdfview

import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseActivity
import java.io.File

/**
 * Shows a document: a downloaded file (PARAM_DOC_FILE, with PARAM_DOC_NAME and
 * PARAM_DOC_DESCRIPTION) or a remote one (PARAM_DOC_URL).
 */
class PdfViewerActivity : BaseActivity() {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        listOf("PARAM_DOC_NAME", "PARAM_DOC_DESCRIPTION").forEach { key ->
            intent.getStringExtra(key)?.let { layout.addView(TextView(this).apply { text = it }) }
        }
        webView = WebView(this).apply { settings.allowFileAccess = true }
        // A height of 0 with weight 1 makes the WebView fill whatever height the text rows leave.
        layout.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(layout)
        val file = intent.getStringExtra("PARAM_DOC_FILE")
        webView.loadUrl(if (file != null) Uri.fromFile(File(file)).toString() else intent.getStringExtra("PARAM_DOC_URL") ?: "")
    }
}
