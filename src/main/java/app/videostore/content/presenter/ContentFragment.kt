package app.videostore.content.presenter

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.base.BaseActivity
import app.base.BaseFragment
import app.helpers.download.Downloader
import co.classplus.app.R
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.content.GetBatchContentModel
import okhttp3.HttpUrl
import stubs.PaymentStandIn

/** A course's or folder's content list: pages, search, free filter, downloads, documents and purchase. */
class ContentFragment : BaseFragment(), OfflineContentView {
    lateinit var presenter: OfflineContentPresenterImpl<OfflineContentView>
    private lateinit var host: ContentHost
    lateinit var list: LinearLayout
    lateinit var search: EditText
    lateinit var freeOnly: CheckBox
    lateinit var loadMore: Button
    lateinit var buy: Button
    lateinit var state: EditText
    lateinit var setDefault: CheckBox
    var courseId: Int? = null
        private set
    private var price = 0L
    private val progressViews = mutableMapOf<String, TextView>()
    private val ticker = Handler(Looper.getMainLooper())

    override fun onAttach(context: Context) {
        super.onAttach(context)
        host = context as ContentHost
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val appComponent = component()
        presenter = OfflineContentPresenterImpl(appComponent.dataManager, appComponent.schedulerProvider, appComponent.compositeDisposable())
        presenter.onAttach(this)
        courseId = host.getCurrentCourseId()?.toInt()
        val ctx = requireContext()
        val root = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        search = EditText(ctx).apply { hint = getString(R.string.search) }
        freeOnly = CheckBox(ctx).apply { setText(R.string.free_only); setOnCheckedChangeListener { _, _ -> reload() } }
        state = EditText(ctx).apply { hint = getString(R.string.state) }
        setDefault = CheckBox(ctx).apply { setText(R.string.set_default_state) }
        buy = Button(ctx).apply { visibility = View.GONE; setOnClickListener { buyCourse() } }
        list = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        loadMore = Button(ctx).apply { setText(R.string.load_more); setOnClickListener { loadNextPage() } }
        listOf(search, button(R.string.search) { presenter.setSearchQuery(search.text.toString()); reload() },
            freeOnly, state, setDefault, buy, list, loadMore).forEach { root.addView(it) }
        return ScrollView(ctx).apply { addView(root) }
    }

    override fun setupUi(view: View?) {
        setLoaded(true)
        load()
    }

    override fun onDestroyView() {
        ticker.removeCallbacksAndMessages(null)
        presenter.onDetach()
        super.onDestroyView()
    }

    fun getFolderId(): Int = arguments?.getInt(PARAM_FOLDER_ID, -1) ?: -1

    private fun load() = presenter.loadContent(getFolderId(), courseId, if (freeOnly.isChecked) 1 else 0)

    override fun loadNextPage() {
        if (!presenter.isLoading() && presenter.hasMoreContent()) load()
    }

    /** From the first page again, keeping the query; also repeats a course event that failed silently. */
    fun reload() {
        presenter.retrySilentFailure()
        presenter.resetPaging()
        list.removeAllViews()
        progressViews.clear()
        load()
    }

    override fun showContent(batchContentModel: GetBatchContentModel.BatchContentModel) {
        if (courseId == null) courseId = batchContentModel.courseId
        price = batchContentModel.coursePrice
        buy.text = getString(R.string.buy_course, price)
        buy.visibility = if (batchContentModel.isPurchased == 1) View.GONE else View.VISIBLE
        batchContentModel.contentList.forEach { addRow(it) }
        loadMore.visibility = if (presenter.hasMoreContent()) View.VISIBLE else View.GONE
    }

    private fun addRow(model: ContentBaseModel) {
        val position = list.childCount
        val row = LinearLayout(requireContext()).apply { orientation = LinearLayout.HORIZONTAL }
        row.addView(TextView(requireContext()).apply { text = model.name })
        row.addView(button(R.string.open) { open(position, model) })
        if (model.contentType != TYPE_FOLDER) {
            val id = model.id.toString()
            row.addView(button(R.string.download) { download(model) })
            row.addView(button(R.string.cancel_download) { presenter.cancelDownload(id); showProgressOf(id) })
            progressViews[id] = TextView(requireContext()).also { row.addView(it) }
        }
        list.addView(row)
    }

    private fun button(text: Int, onClick: () -> Unit) =
        Button(requireContext()).apply { setText(text); setOnClickListener { onClick() } }

    private fun open(position: Int, model: ContentBaseModel) {
        if (model.contentType == TYPE_FOLDER) {
            host.openCourseContent(model.id, getFolderId().toLong(), model.contentType, model.name)
            return
        }
        val course = courseId ?: return
        presenter.logCourseContentView(course, model.id, model.contentType)
        presenter.postCourseEvent(course, model.id, model.contentType, getFolderId())
        if (model.contentType == TYPE_DOCUMENT) {
            val url = HttpUrl.get(presenter.getDataManager().getBaseUrl()).resolve(model.url!!).toString()
            presenter.getDataManager().startDownload(presenter.toContentEntity(model, course, model.url),
                DownloadCallback(requireContext(), model, this, Attachment(url)))
        } else {
            host.openContent(position, model, getFolderId().toLong(), course.toString())
        }
    }

    private fun download(model: ContentBaseModel) {
        val warning = when {
            !host.hasDownloadPermission() -> R.string.no_download_permission
            !host.canDownload() -> R.string.no_connection
            !host.isDownloadAllowed() -> R.string.downloads_not_allowed
            else -> null
        }
        if (warning != null) return host.showWarning(getString(warning), true)
        presenter.downloadContent(model, courseId ?: return, if (model.contentType == TYPE_DOCUMENT) model.url else null)
        tick(model.id.toString())
    }

    /** Shows the download's progress every half second until it ends; a failed one says so. */
    private fun tick(id: String) {
        val progress = showProgressOf(id)
        val status = presenter.getDataManager().getContent(id)?.downloadStatus
        if (status == Downloader.STATUS_FAILED) progressViews[id]?.setText(R.string.downloading_failed_try_again)
        if (progress in 0..99 && status == Downloader.STATUS_DOWNLOADING) {
            ticker.postDelayed({ tick(id) }, 500)
        }
    }

    private fun showProgressOf(id: String): Int = presenter.getContentProgress(id).also {
        progressViews[id]?.text = getString(R.string.progress_percent, it)
    }

    private fun buyCourse() {
        val course = courseId ?: return
        val orderId = "course-$course-order-${System.currentTimeMillis()}"
        val transactionId = PaymentStandIn.pay(orderId, price)
            ?: return host.showDialog(getString(R.string.payment_not_completed), true)
        val stateName = state.text.toString()
        presenter.purchaseCourse(orderId, transactionId, price, setDefault.isChecked, stateName, stateName)
    }

    /** Called once a purchase went through: the list is shown again, now bought. */
    override fun hideProgress() {
        host.hideProgress()
        showToast(getString(R.string.course_purchased))
        host.refreshList()
    }

    override fun showMessage(message: String?) = showToast(message)

    override fun getViewContext(): Context = requireContext()

    override fun showRetry(message: String?, onRetry: () -> Unit) = (activity as BaseActivity).showRetry(message, onRetry)

    companion object {
        const val PARAM_FOLDER_ID = "PARAM_FOLDER_ID"
        const val TYPE_DOCUMENT = 2
        const val TYPE_FOLDER = 3

        fun newInstance(folderId: Int) = ContentFragment().apply {
            arguments = Bundle().apply { putInt(PARAM_FOLDER_ID, folderId) }
        }
    }
}
