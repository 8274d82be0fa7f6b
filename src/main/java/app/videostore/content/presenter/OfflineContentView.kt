/*
 * Receives each loaded page of content and any error messages from the content presenter.
 */
package app.videostore.content.presenter

import app.base.BaseMvpView
import co.classplus.app.data.model.videostore.content.GetBatchContentModel

interface OfflineContentView : BaseMvpView {
    override fun hideProgress()
    fun showContent(batchContentModel: GetBatchContentModel.BatchContentModel)

    override fun showError(message: String?)
}
