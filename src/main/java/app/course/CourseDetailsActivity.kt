/*
 * Drives the course details screen from two CourseDetailsPresenter instances attached to it.
 * presenter serves the overview, price, coupons and every action, while livePager serves only
 * pages of upcoming live classes, so each keeps its own isLoading and hasMore. onCreate starts the
 * first loads, and each result arrives through a CourseDetailsView callback that fills a plain
 * view. Applying or removing a coupon updates appliedCode and redeemId and then reloads the price,
 * which redraws the applied coupon. Ending a live class reloads the upcoming list.
 */
package app.course

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseActivity
import app.course.presenter.CourseDetailsPresenter
import app.course.presenter.CourseDetailsView
import app.data.DataManager
import app.utils.AppConstants
import co.classplus.app.R
import co.classplus.app.data.model.liveclasses.LiveSessionModel
import co.classplus.app.data.model.videostore.course.CourseListModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.MaxDiscountCouponModel

/** One course: overview, price and coupons, likes and library, upcoming and live classes, contents. */
class CourseDetailsActivity : BaseActivity(), CourseDetailsView {
    lateinit var presenter: CourseDetailsPresenter<CourseDetailsView>
    /** The live classes page on a presenter of their own, so that coupon paging doesn't move their offset. */
    private lateinit var livePager: CourseDetailsPresenter<CourseDetailsView>
    /**
     * Read from EXTRA_COURSE_ID, with 1 when the extra is missing.
     */
    private var courseId = 0
    private var isTutor = false
    /**
     * Stays -1 unless the user is a tutor; it is passed with every coupon load.
     */
    private var tutorId = -1
    /**
     * 1 when liked; the like button sends YES from any other value and NO from 1.
     */
    private var liked = 0
    /**
     * Set from the price label when a coupon is already redeemed, or by onCouponApplied;
     * onCouponRemoved clears it together with redeemId.
     */
    private var appliedCode: String? = null
    private var redeemId: String? = null
    /**
     * Set by onLiveSessionLoaded; the end button that reads it is shown only after that, and only
     * to a tutor.
     */
    private var session: LiveSessionModel.LiveSession? = null
    /**
     * Row titles by position, kept in step with the children of rowList, so onCourseListLoaded can
     * label the row whose list arrived.
     */
    private val rowTitles = mutableListOf<String?>()

    private val couponList by lazy { findViewById<LinearLayout>(R.id.ll_cd_coupons) }
    private val liveList by lazy { findViewById<LinearLayout>(R.id.ll_cd_lives) }
    private val rowList by lazy { findViewById<LinearLayout>(R.id.ll_cd_rows) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_details)
        val appComponent = component
        presenter = CourseDetailsPresenter(appComponent.dataManager, appComponent.schedulerProvider, appComponent.compositeDisposable())
        presenter.onAttach(this)
        // Attached to this same view, so its live pages arrive through onUpcomingLivesLoaded like
        // any other callback.
        livePager = CourseDetailsPresenter(appComponent.dataManager, appComponent.schedulerProvider, appComponent.compositeDisposable())
        livePager.onAttach(this)
        courseId = intent.getIntExtra(EXTRA_COURSE_ID, 1)
        isTutor = appComponent.dataManager.userType == DataManager.USER_TYPE_TUTOR
        if (isTutor) tutorId = appComponent.dataManager.userId

        // With first set to false this is not a restart, so the page is added under the current
        // coupons.
        findViewById<Button>(R.id.btn_cd_more_coupons).setOnClickListener { loadCoupons(false) }
        // Sends the typed code with any redeemId already held, which is null when no coupon is
        // applied.
        findViewById<Button>(R.id.btn_cd_apply).setOnClickListener {
            presenter.redeemCoupon(findViewById<EditText>(R.id.et_cd_coupon_code).text.toString().trim(), courseId, redeemId)
        }
        findViewById<Button>(R.id.btn_cd_remove).setOnClickListener { presenter.reverseCoupon(appliedCode!!, redeemId!!) }
        findViewById<Button>(R.id.btn_cd_like).setOnClickListener {
            presenter.updateCourseStatus(courseId, (if (liked == 1) AppConstants.YesNo.NO else AppConstants.YesNo.YES).value)
        }
        findViewById<Button>(R.id.btn_cd_library).setOnClickListener { presenter.addCourseToLibrary(courseId) }
        // isTutor false: the next page, not a restart
        findViewById<Button>(R.id.btn_cd_more_lives).setOnClickListener { livePager.loadUpcomingLives(false, courseId, false) }
        findViewById<Button>(R.id.btn_cd_end_live).setOnClickListener {
            presenter.setLiveClassType(session!!.type)
            presenter.endLiveSession(session!!.id)
        }

        presenter.loadOverview(courseId, true)
        presenter.loadCoursePrice(courseId)
        // a parent has no coupons to ask for
        if (isTutor || presenter.isStudentLoggedIn()) loadCoupons(true)
        // Only a logged-in student asks for the best coupon.
        if (presenter.isStudentLoggedIn()) presenter.loadMaxDiscountCoupon(courseId)
        // For a tutor, this first page of live classes is a restart that replaces the list.
        livePager.loadUpcomingLives(isTutor, courseId, false)
    }

    override fun onDestroy() {
        presenter.onDetach()
        livePager.onDetach()
        super.onDestroy()
    }

    /** A tutor's load restarts paging only when it is the first one. */
    private fun loadCoupons(first: Boolean) = presenter.loadCourseCoupons(isTutor && first, courseId, first, tutorId)

    /**
     * Rebuilds the title, state, like label, rows and contents from scratch on each overview.
     * rowTitles is cleared along with the row views, so positions start again at 0 and each row
     * asks for its course list with its own index.
     */
    override fun onOverviewLoaded(overviewModel: GetOverviewModel.OverViewModel?, states: GetOverviewModel.States) {
        findViewById<TextView>(R.id.tv_cd_name).text = overviewModel?.name
        findViewById<TextView>(R.id.tv_cd_state).text = states.defaultName?.let { getString(R.string.cd_state, it) }
        showLiked(overviewModel?.isLiked ?: 0)
        rowList.removeAllViews()
        rowTitles.clear()
        overviewModel?.rows.orEmpty().forEachIndexed { position, row ->
            rowTitles += row.title
            rowList.addView(TextView(this).apply { text = row.title })
            presenter.loadCourseList(position, row.url!!)
        }
        val contents = findViewById<LinearLayout>(R.id.ll_cd_contents)
        val saved = findViewById<TextView>(R.id.tv_cd_saved)
        contents.removeAllViews()
        // Each content gets two buttons. The view button logs a view. The save button passes the
        // content's url only for a document, then caches the id and shows the position that
        // getIdPosition returns for it.
        overviewModel?.contents.orEmpty().forEach { content ->
            val type = content.contentType
            contents.addView(Button(this).apply {
                text = getString(R.string.cd_view, content.name)
                setOnClickListener { presenter.logContentView(courseId, content.id, type) }
            })
            contents.addView(Button(this).apply {
                text = getString(R.string.cd_save, content.name)
                setOnClickListener {
                    presenter.saveContent(content, courseId, if (type == AppConstants.ContentType.DOCUMENT.value) content.url else null)
                    presenter.cacheId(content.id.toString())
                    saved.text = getString(R.string.cd_saved, content.name, presenter.getIdPosition(content.id.toString()))
                }
            })
        }
    }

    override fun showNotAcceptableError(message: String?) = showError(message)

    override fun onCoursePriceLoaded(courseCouponsModel: CourseCouponsModel?) {
        // With no data or no label, the price, the applied coupon and the remove button stay as
        // they were.
        val data = courseCouponsModel?.data ?: return
        val label = data.label ?: return
        findViewById<TextView>(R.id.tv_cd_price).text = getString(R.string.cd_price, label.price, label.discount, label.total)
        // A label carrying redeemId means a coupon is already redeemed; its code is taken from the
        // first coupon in the list.
        if (label.redeemId != null) {
            appliedCode = data.couponsList?.firstOrNull()?.coupon?.code
            redeemId = label.redeemId
        }
        showApplied()
    }

    /** isTutor is true only for the tutor's first page (the restart). */
    override fun onCourseCouponsLoaded(isTutor: Boolean, courseCouponsModel: CourseCouponsModel?, tutorId: Int) =
        showCoupons(courseCouponsModel, isTutor)

    /**
     * Replaces the list when isOverviewEvent is true, and adds below it otherwise.
     */
    override fun onCouponsLoaded(isTutor: Boolean, courseCouponsModel: CourseCouponsModel?, isOverviewEvent: Boolean) =
        showCoupons(courseCouponsModel, isOverviewEvent)

    /** The first page replaces the list, a later one is added below it. */
    private fun showCoupons(model: CourseCouponsModel?, replace: Boolean) {
        if (replace) couponList.removeAllViews()
        model?.data?.couponsList.orEmpty().forEach {
            couponList.addView(TextView(this).apply { text = getString(R.string.cd_coupon, it.coupon.code, it.coupon.name) })
        }
        // Reads the main presenter's hasMore, so the more button hides once the coupon pages run
        // out.
        findViewById<Button>(R.id.btn_cd_more_coupons).visibility = if (presenter.hasMore) View.VISIBLE else View.GONE
    }

    override fun onMaxDiscountCouponLoaded(model: MaxDiscountCouponModel?) {
        val best = model?.data?.optimumCoupon
        // Shown only when the optimum coupon reports hasCoupon true; otherwise the text is
        // cleared.
        findViewById<TextView>(R.id.tv_cd_best_coupon).text =
            if (best?.hasCoupon == true) getString(R.string.cd_best_coupon, best.coupon?.code, best.maxDiscount) else null
    }

    override fun onCouponApplied(couponCode: String, redeemId: String?) {
        // The price reload is what redraws the applied code, through onCoursePriceLoaded and
        // showApplied.
        appliedCode = couponCode
        this.redeemId = redeemId
        presenter.loadCoursePrice(courseId)
    }

    override fun onCouponRemoved(couponCode: String, redeemId: String?) {
        // Clears the held coupon before the price reload, so showApplied then hides the remove
        // button.
        appliedCode = null
        this.redeemId = null
        presenter.loadCoursePrice(courseId)
    }

    private fun showApplied() {
        findViewById<TextView>(R.id.tv_cd_applied).text = appliedCode?.let { getString(R.string.cd_applied, it, redeemId) }
        // For example, a held code SAVE10 fills the applied text with SAVE10 and the redeemId and
        // shows the remove button; a null code empties the text and hides the button.
        findViewById<Button>(R.id.btn_cd_remove).visibility = if (appliedCode != null) View.VISIBLE else View.GONE
    }

    /** A tutor's restart (first load, or after a live class ends) replaces the list, a next page is added below it. */
    override fun onUpcomingLivesLoaded(isTutor: Boolean, lives: ArrayList<LiveSessionModel.LiveSession>?) {
        if (isTutor) liveList.removeAllViews()
        lives.orEmpty().forEach { live ->
            liveList.addView(Button(this).apply {
                text = live.title
                setOnClickListener { presenter.loadAgoraSession(live.id, false) }
            })
        }
        // Uses livePager's hasMore, since live pages are counted there.
        findViewById<Button>(R.id.btn_cd_more_lives).visibility = if (livePager.hasMore) View.VISIBLE else View.GONE
    }

    override fun onLiveSessionLoaded(session: LiveSessionModel.LiveSession, opensStudio: Boolean) {
        this.session = session
        findViewById<TextView>(R.id.tv_cd_session).text = getString(R.string.cd_live, session.title)
        findViewById<Button>(R.id.btn_cd_end_live).visibility = if (isTutor) View.VISIBLE else View.GONE
    }

    override fun onLiveSessionEnded() {
        findViewById<TextView>(R.id.tv_cd_session).setText(R.string.cd_live_ended)
        findViewById<Button>(R.id.btn_cd_end_live).visibility = View.GONE
        // Reloads the upcoming classes on livePager; for a tutor this is a restart that replaces
        // the list.
        livePager.loadUpcomingLives(isTutor, courseId, false)
    }

    override fun onLikeStatusUpdated(status: Int) = showLiked(status)

    private fun showLiked(status: Int) {
        liked = status
        findViewById<Button>(R.id.btn_cd_like).setText(if (status == 1) R.string.cd_unlike else R.string.cd_like)
    }

    override fun onCourseAddedToLibrary() {
        findViewById<Button>(R.id.btn_cd_library).apply {
            setText(R.string.cd_in_library)
            isEnabled = false
        }
    }

    /**
     * Fills the row at position with its title and the joined course names; a position with no
     * TextView child is ignored.
     */
    override fun onCourseListLoaded(position: Int, courseList: ArrayList<CourseListModel.CourseItem>?) {
        (rowList.getChildAt(position) as? TextView)?.text =
            getString(R.string.cd_row, rowTitles[position], courseList.orEmpty().joinToString { it.name.orEmpty() })
    }

    companion object {
        const val EXTRA_COURSE_ID = "PARAM_COURSE_ID"
    }
}
