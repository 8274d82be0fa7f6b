/*
 * Reacts to the end of a document download for one content model. On failure it shows a toast and
 * opens the viewer on the attachment's remote URL. On success it shows a toast, marks the model,
 * stores the file path through the fragment's presenter and then opens the local file. Errors and
 * failures follow the same path.
 */
package app.videostore.content.presenter

import android.content.Context
import android.content.Intent
import android.widget.Toast

import app.ui.utils.ValidationUtils
import app.helpers.download.DownloadListener
import app.utils.FileUtils

import co.april2019.ead.R
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.ui.common.pdfview.PdfViewerActivity

import java.io.File

class DownloadCallback(
    private val context: Context,
    private val model: ContentBaseModel,
    private val fragment: ContentFragment,
    private val attachment: Attachment
) : DownloadListener {
    override fun onDownloadError(errorMessage: String) {
        // An error is handled exactly as a failure, so both show the same toast and use the same
        // fallback.
        onDownloadFailed(errorMessage)
    }

    override fun onDownloadFailed(errorMessage: String) {
        Toast.makeText(
            context,
            context.getString(R.string.downloading_failed_try_again),
            Toast.LENGTH_SHORT
        ).show()

        // The viewer gets the remote URL rather than a file, so the user can still read the
        // document without a local copy.
        context.startActivity(Intent(context, PdfViewerActivity::class.java).apply {
            putExtra("PARAM_DOC_URL", attachment.url)
        })
    }

    override fun onDownloadSuccess(downloadFilePath: String) {
        Toast.makeText(
            context,
            context.getString(R.string.file_successfully_downloaded_msg),
            Toast.LENGTH_SHORT
        ).show()

        // The status must be set before saving, because saveDownloadedDocument copies the model's
        // status into the stored record.
        model.status = 3
        fragment.presenter.saveDownloadedDocument(model, fragment.getFolderId(), downloadFilePath)

        // Open the downloaded document in the in-app viewer or with an external app
        if (ValidationUtils.isDisabled(model.isAllowOutSideAppPdfDownload)) {
            context.startActivity(Intent(context, PdfViewerActivity::class.java).apply {
                putExtra("PARAM_DOC_NAME", model.name)
                putExtra("PARAM_DOC_DESCRIPTION", model.description)
                putExtra("PARAM_DOC_FILE", downloadFilePath)
            })
        } else {
            FileUtils.openFile(
                context, File(downloadFilePath)
            )
        }
    }
}
