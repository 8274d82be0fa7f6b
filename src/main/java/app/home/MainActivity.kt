/*
 * Shows who is signed in, a button for each entry in screens, and a column of home cards whose
 * content arrives one card at a time. onCreate fetches the card list through the presenter only
 * when there is an access token. The presenter answers with showCards, which makes one empty slot
 * per card and asks for each card by its type. The presenter's later show method or showError then
 * fills the slot at the same position. cards and cardViews therefore share indexes, and fill
 * relies on showCards having built the slot first.
 */
package app.home

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseActivity
import app.data.DataManager
import app.home.dynamiccards.DynamicCardsPresenter
import app.home.dynamiccards.DynamicCardsView
import app.utils.AppConstants.CardType
import co.classplus.app.R
import co.classplus.app.data.model.dynamiccards.cards.CardDataModel
import co.classplus.app.data.model.dynamiccards.cards.DynamicCardsModel

/** The home screen: the signed-in user, the way to every other screen, and the user's dynamic cards. */
class MainActivity : BaseActivity(), DynamicCardsView {
    /**
     * Filled by component.inject in onCreate; as it is lateinit, reading it earlier throws.
     */
    lateinit var dataManager: DataManager
    /**
     * Built by hand in onCreate rather than injected, and attached to this view there.
     */
    lateinit var presenter: DynamicCardsPresenter<DynamicCardsView>
    /**
     * The last list passed to showCards, or empty for null; showError and showDynamicSchedule read
     * a card's type or query from it by position.
     */
    private var cards: List<DynamicCardsModel> = emptyList()
    /**
     * One vertical container per card, in the same order as cards, so a single position picks both
     * the card and its slot.
     */
    private val cardViews = mutableListOf<LinearLayout>()

    /** The screens a user reaches from here: label and the activity that opens. */
    private val screens: List<Pair<String, Class<out Activity>>> = listOf(
        "Course plans" to app.videostore.courseplan.CoursePlanActivity::class.java,
        "Chat participants" to app.chat.participants.ChatParticipantsActivity::class.java,
        "Choose batches" to app.batch.select.BatchSelectActivity::class.java,
        "Course details" to app.course.CourseDetailsActivity::class.java,
        "Buy a course" to app.course.purchase.overview.CoursePurchaseActivity::class.java,
        "Course with bundle" to app.ui.courseoverview.CourseOverviewActivity::class.java,
        "Online course" to app.course.purchase.overview.OnlineOverviewActivity::class.java,
        "Course content" to app.videostore.content.ContentActivity::class.java,
        "Posters" to app.grow.posters.PostersActivity::class.java,
        "Live session" to client.android.app.ui.screens.live.session.LiveSessionActivity::class.java,
        "Free tests" to co.classplus.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity::class.java,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Injection has to come before the dataManager reads below.
        component.inject(this)
        // Maps the stored user type to its label; a type not in the map has no label, because the
        // lookup gives null.
        val userTypes = mapOf(DataManager.USER_TYPE_TUTOR to "tutor", DataManager.USER_TYPE_STUDENT to "student",
            DataManager.USER_TYPE_PARENT to "parent")
        // Without an access token only the not-signed-in text shows, and no cards are requested
        // further down.
        findViewById<TextView>(R.id.tv_user).text = if (dataManager.accessToken == null) getString(R.string.not_signed_in)
        else getString(R.string.signed_in_as, dataManager.userName, userTypes[dataManager.userType])
        val list = findViewById<LinearLayout>(R.id.ll_screens)
        // One button per entry, in list order; each click starts that entry's activity with no
        // extras.
        screens.forEach { (label, screen) ->
            list.addView(Button(this).apply {
                text = label
                setOnClickListener { startActivity(Intent(this@MainActivity, screen)) }
            })
        }
        // Attached right after construction, before the first fetch is made.
        presenter = DynamicCardsPresenter(dataManager, component.schedulerProvider, component.compositeDisposable())
        presenter.onAttach(this)
        // Example: a signed-out user sees the screen buttons and an empty card column, since
        // showCards isn't triggered from here.
        if (dataManager.accessToken != null) presenter.fetchHomeCards(HOME_CARDS_QUERY)
    }

    /** The downloads count is current whenever the screen comes back (e.g. from Course content). */
    override fun onResume() {
        super.onResume()
        // onResume also runs after onCreate on first start, so the presenter is already built when
        // it is read.
        findViewById<TextView>(R.id.tv_item_count).text = getString(R.string.downloads_count, presenter.getItemCount())
    }

    override fun onDestroy() {
        // The presenter is detached before the activity's own teardown in super.onDestroy.
        presenter.onDetach()
        super.onDestroy()
    }

    /** One view per card, in the list's order; then each card is fetched by its type. */
    override fun showCards(cards: ArrayList<DynamicCardsModel>?, isFromRenderedData: Int?) {
        // A null list becomes empty, which clears every slot and leaves none.
        this.cards = cards.orEmpty()
        val container = findViewById<LinearLayout>(R.id.ll_cards)
        // The old views go first, so a second card list replaces the first instead of adding to
        // it.
        container.removeAllViews()
        cardViews.clear()
        // Each slot is added before its fetch starts, so a result for this position finds its
        // container. Positions equal list indexes because cardViews was just cleared.
        this.cards.forEachIndexed { position, card ->
            cardViews += LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(0, 24, 0, 24) }
            container.addView(cardViews[position])
            fetchCard(card, position)
        }
    }

    /**
     * Chooses the presenter fetch for the card's type string and passes the card's position so the
     * reply can be drawn in its slot. Any type without its own branch goes to
     * fetchDynamicCardCommon, along with the type itself.
     */
    private fun fetchCard(card: DynamicCardsModel, position: Int) {
        val query = card.query
        val cacheKey = card.cacheKey
        when (card.type) {
            CardType.STATS.type -> presenter.fetchStatsCard(query, position, cacheKey)
            CardType.LISTING_VIDEOS.type -> presenter.fetchListingVideos(query, position, cacheKey)
            CardType.FEEDBACK_CONTENT_RATING.type -> presenter.fetchFeedbackContent(query, position, cacheKey)
            CardType.PAYMENT_CAROUSEL_CARDS.type -> presenter.fetchPaymentCarousel(query, position, cacheKey)
            CardType.SHARE_APP_NEW.type -> presenter.fetchShareApp(query, position, cacheKey)
            CardType.UPCOMING_LIVE_CLASSES.type -> presenter.fetchLiveClassesNew(query, position, cacheKey)
            CardType.LIVE.type -> presenter.fetchLiveClasses(query, position, cacheKey)
            CardType.FIXED.type -> presenter.fetchFixed(query, position, cacheKey)
            CardType.STATS_TILES_CARD.type -> presenter.fetchStatsTiles(query, position, cacheKey)
            CardType.PURCHASE_COURSE_DESIGN_CARD.type -> presenter.fetchPurchaseCourse(query, position, cacheKey)
            CardType.INFO_1.type -> presenter.fetchInfo(query, position, cacheKey)
            CardType.FOCUS_CONTENT.type -> presenter.fetchFocusContent(query, position, cacheKey)
            CardType.ACTION_CAROUSEL.type -> presenter.fetchActionCarousel(query, position, cacheKey)
            CardType.JW_INLINE_LIST.type -> presenter.fetchInlineVideo(query, position, cacheKey)
            CardType.COURSE_IMAGE_CAROUSEL_NEW.type -> presenter.fetchCarouselCardNew(query, position, cacheKey)
            CardType.COURSE_LISTING_FILTER_SORT_1.type -> presenter.fetchCourseListingFilter(query, position, cacheKey)
            CardType.STAGGERED_TEXT.type -> presenter.fetchStaggeredText(query, position, cacheKey)
            CardType.WEB_VIEW.type -> presenter.fetchWebView(query, position, cacheKey)
            CardType.GAMES_LISTING.type -> presenter.fetchGames(query, position, cacheKey)
            CardType.DYNAMIC_SCHEDULE.type -> presenter.fetchDynamicSchedule(query, position, cacheKey)
            CardType.EMPTY_RESOURCE.type -> presenter.fetchEmptyResource(query, position, cacheKey)
            CardType.CAROUSEL_CARDS_WITH_TEXT_1.type -> presenter.fetchCarouselCardsWithText(query, position, cacheKey)
            CardType.CONTINUE.type -> presenter.fetchContinue(query, position, cacheKey)
            CardType.CAROUSEL_EVENTS.type -> presenter.fetchCarouselEvents(query, position, cacheKey)
            CardType.SIMPLE_CTA_HEADING.type -> presenter.fetchSimpleCtaHeading(query, position, cacheKey)
            CardType.SHARE.type -> presenter.fetchShareCard(query, position, cacheKey)
            CardType.BANNER_CAROUSEL.type -> presenter.fetchBannerCarousel(query, position, cacheKey)
            CardType.LISTING_WITHOUT_FILTER_SORT.type -> presenter.fetchListingWithoutFilter(query, position, cacheKey)
            CardType.FEEDBACK_STAR.type -> presenter.fetchFeedbackStar(query, position, cacheKey)
            CardType.EZ_CREDIT.type -> presenter.fetchEzCredit(query, position, cacheKey)
            CardType.ONBOARDING_PROGESS.type -> presenter.fetchOnboarding(query, position, cacheKey)
            CardType.TEXT_LIST.type -> presenter.fetchTextList(query, position, cacheKey)
            CardType.COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG.type -> presenter.fetchCourseImageDescription(query, position, cacheKey)
            // The one branch that passes no position.
            CardType.SAFETY_NET.type -> presenter.fetchSafetyNet(query, cacheKey)
            else -> presenter.fetchDynamicCardCommon(card.type, query, position, cacheKey)
        }
    }

    /**
     * Builds a plain text row; a null text gives an empty row.
     */
    private fun line(text: String?) = TextView(this).apply { this.text = text }

    /** Shows the card's title and lines at its position; a card with categories offers to subscribe. */
    private fun fill(data: CardDataModel, position: Int): LinearLayout {
        // position must index a slot built by showCards; an index out of range throws here.
        val view = cardViews[position]
        // Clearing first makes a repeated result replace the slot's content rather than add to it.
        view.removeAllViews()
        view.addView(line(data.title).apply { textSize = 18f })
        data.items?.forEach { view.addView(line(it)) }
        // Example: a card with a subCategory gets a Subscribe button whose tap sends its deeplink,
        // its subCategory and 1 to subscribeToCategories.
        if (data.subCategory != null) view.addView(Button(this).apply {
            setText(R.string.subscribe)
            setOnClickListener { presenter.subscribeToCategories(data.deeplink, data.subCategory, 1) }
        })
        // Returned so showDynamicSchedule can add schedule rows below the card.
        return view
    }

    override fun showError(position: Int) {
        // Unknown positions are ignored here, unlike in fill.
        val view = cardViews.getOrNull(position) ?: return
        view.removeAllViews()
        // The red row names the failed card's type, taken from cards at the same position.
        view.addView(line(getString(R.string.card_failed, cards[position].type)).apply { setTextColor(Color.RED) })
    }

    override fun showSubscribeDone() = showToast(getString(R.string.subscribed))

    /** The schedule card, then its items from the user's schedule. */
    override fun showDynamicSchedule(data: CardDataModel, position: Int, newPosition: Int?) {
        // fill runs first, so the schedule rows go below the card's title and items.
        val view = fill(data, position)
        // A card with no query sends an empty string. In the callback, a responseStatus of 0
        // appends each item as a row, and any other value appends a red failure row.
        presenter.fetchYourSchedule(cards[position].query.orEmpty()) { schedule ->
            if (schedule.responseStatus == 0) schedule.data?.items?.forEach { view.addView(line(it)) }
            else view.addView(line(getString(R.string.schedule_failed)).apply { setTextColor(Color.RED) })
        }
    }

    /**
     * Each of these renders through fill alone, so every such type shows as a title, lines and
     * possibly a Subscribe button; newPosition is ignored.
     */
    override fun showActionCarousel(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showCarouselCardNew(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showCarouselCardsWithText(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showCarouselEvents(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showCarouselFeaturedCard(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showContentCarousel(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showContinue(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showCourseFeedback(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showCourseListingCard(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showDynamicCardCommon(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showEmptyResource(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showEzCredit(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showFeedback(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showFixed(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showFocusContent(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showGames(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showInfo(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showInlineVideo(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showKycVideos(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showListingWithoutFilter(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showLiveClasses(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showLiveClassesNew(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showOnboarding(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showPaymentCarousel(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showPurchaseCourse(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showShareAppDetails(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showShareCard(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showShareCardDetails(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showStaggeredText(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showStatsCard(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showStatsTiles(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showTextList(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }
    override fun showWebView(data: CardDataModel, position: Int, newPosition: Int?) { fill(data, position) }

    companion object {
        /**
         * Asks for each card's type, query and cacheKey, the three fields that fetchCard reads.
         */
        const val HOME_CARDS_QUERY = "query { withAuth { cards { type query cacheKey } } }"
    }
}
