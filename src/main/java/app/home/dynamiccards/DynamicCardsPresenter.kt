/*
 * Builds a request for each home-screen card, sends it, and passes the answer to the view for that
 * card's slot; when a request fails, it records what is needed to retry it. Every card fetch posts
 * a query-plus-variables JSON body from buildQueryRequest, together with a cache key, through a
 * DataManager call. The call runs on the io scheduler and delivers to a private companion handler
 * on the ui scheduler. Success handlers hide loading, then either render the card or mark its
 * position as an error when the payload is null. Failure handlers mark the position, pack query,
 * cache key and position into a Bundle, and hand it to handleError with a tag string that onRetry
 * maps back to the fetch that failed. The schedule fetch reports through a caller-supplied
 * callback instead of a card slot, and keeps that callback in scheduleCallback for its retry.
 */
package app.home.dynamiccards

import android.os.Bundle

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.dynamiccards.ActionCarousel.ActionCarouselBaseResponseModel
import co.classplus.app.data.model.dynamiccards.CarouselCardsWithText.CarouselCardsWithTextBaseResponseModel
import co.classplus.app.data.model.dynamiccards.CarouselEvents.CarouselEventsBaseResponseModel
import co.classplus.app.data.model.dynamiccards.CarouselFeaturedCard.CarouselFeaturedCardBaseResponseModel
import co.classplus.app.data.model.dynamiccards.ContentCarousel.ContentCarouselBaseResponseModel
import co.classplus.app.data.model.dynamiccards.Continue.ContinueBaseResponseModel
import co.classplus.app.data.model.dynamiccards.CourseListingCard.CourseListingCardBaseResponseModel
import co.classplus.app.data.model.dynamiccards.EmptyResource.EmptyResourceBaseResponseModel
import co.classplus.app.data.model.dynamiccards.Feedback.FeedbackBaseResponseModel
import co.classplus.app.data.model.dynamiccards.Fixed.FixedBaseResponseModel
import co.classplus.app.data.model.dynamiccards.FocusContent.FocusContentBaseResponseModel
import co.classplus.app.data.model.dynamiccards.Info.InfoBaseResponseModel
import co.classplus.app.data.model.dynamiccards.ListingWithoutFilter.ListingWithoutFilterBaseResponseModel
import co.classplus.app.data.model.dynamiccards.PaymentCarousel.PaymentCarouselBaseResponseModel
import co.classplus.app.data.model.dynamiccards.ShareCard.ShareCardBaseResponseModel
import co.classplus.app.data.model.dynamiccards.StaggeredText.StaggeredTextBaseResponseModel
import co.classplus.app.data.model.dynamiccards.StatsCard.StatsCardBaseResponseModel
import co.classplus.app.data.model.dynamiccards.TextList.TextListBaseResponseModel
import co.classplus.app.data.model.dynamiccards.cards.DynamicCardsModel
import co.classplus.app.data.model.dynamiccards.cards.FetchCardsResponseModel
import co.classplus.app.data.model.dynamiccards.carouselFeaturedNew.CarouselCardNewResponse
import co.classplus.app.data.model.dynamiccards.courseIn.SubCategoryModel
import co.classplus.app.data.model.dynamiccards.coursefeedback.CourseFeedbackBaseResponseModel
import co.classplus.app.data.model.dynamiccards.ezcred.EzCredCardResposeModel
import co.classplus.app.data.model.dynamiccards.gamesListing.GamesCardResposeModel
import co.classplus.app.data.model.dynamiccards.inlineVideo.InlineVideoResponseModel
import co.classplus.app.data.model.dynamiccards.kycVideos.KycVideoCardResposeModel
import co.classplus.app.data.model.dynamiccards.liveClasses.LiveClassesMainResponseModel
import co.classplus.app.data.model.dynamiccards.liveClasses.LiveClassesNewResponseModel
import co.classplus.app.data.model.dynamiccards.onboarding.OnboardingProcessModel
import co.classplus.app.data.model.dynamiccards.purchaseCourse.PurchaseCourseResponseModel
import co.classplus.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel
import co.classplus.app.data.model.dynamiccards.revampModels.DynamicScheduleCardResponseModel
import co.classplus.app.data.model.dynamiccards.revampModels.ItemYourScheduleCardResponseModel
import co.classplus.app.data.model.dynamiccards.safetynet.SafetyNetBaseResponseModel
import co.classplus.app.data.model.dynamiccards.statsTilesCards.StatsTilesResponseModel
import co.classplus.app.data.model.dynamiccards.webview.WebViewBaseResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter

import app.utils.AppConstants.CardType
import app.utils.SafetyNetHelper
import app.data.DataManager
import app.utils.rx.SchedulerProvider

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

/**
 * Loads each dynamic home card on its own, keyed by its position in the list, and loads the home
 * card list itself. Card requests post the body from buildQueryRequest together with a cache key.
 * On failure, the card's query, cache key and position go into a Bundle tagged with the card type,
 * so onRetry can rerun the same fetch.
 */
class DynamicCardsPresenter<V : DynamicCardsView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), DynamicCardsPresenterContract<V> {

    /** The callback of the schedule fetch that failed last: its Retry hands the new answer to it. */
    private var scheduleCallback: ((itemYourScheduleCardResponseModel: ItemYourScheduleCardResponseModel) -> Unit)? = null

    /**
     * Produces the body every fetch in this class posts. For example, query "q" gives
     * {"query":"q","variables":{"token":<access token>}}, with "studentId" added inside variables
     * for a logged-in student. A null query still adds the "query" key, as JSON null. The card
     * fetches reject null and empty queries before they get here, but fetchYourSchedule and
     * fetchHomeCards pass their query straight through.
     */
    fun buildQueryRequest(query: String?): JsonObject {
        val request = JsonObject()
        request.addProperty("query", query)
        request.add("variables", buildTokenRequest())
        return request
    }

    /**
     * Builds a new variables object on each call, so a retried request reads the access token
     * DataManager holds at retry time, not the one from the failed attempt. studentId is written
     * as a string, so id 42 is sent as "42". It is added only when isStudentLoggedIn() returns
     * true; otherwise the key is absent rather than null.
     */
    fun buildTokenRequest(): JsonObject {
        return JsonObject().apply {
            addProperty("token", dataManager.getAccessToken())
            if (isStudentLoggedIn()) addProperty("studentId", dataManager.getStudentId().toString())
        }
    }

    /**
     * Every entry gets the same isSelected value. One call
     * therefore marks the whole list selected or the whole list unselected. With a null model the
     * three header fields are written as JSON null and no list is added.
     */
    fun buildSubCategoryRequest(
        subCategoryModel: SubCategoryModel?,
        isSelected: Int
    ): JsonObject {
        // The three header fields come straight from the model with no defaults, so a model whose
        // fields are null sends them as JSON null too, not as empty strings.
        val subCategoryRequest = JsonObject().apply {
            addProperty("addCategory", subCategoryModel?.addCategory)
            addProperty("addSubCategory", subCategoryModel?.addSubCategory)
            addProperty("editScreenName", subCategoryModel?.editScreenName)
        }

        // Each entry becomes its own object carrying id, parentId and the shared isSelected flag.
        // Two entries with isSelected 1 give
        // [{"id":a,"parentId":p,"isSelected":1},{"id":b,"parentId":q,"isSelected":1}]. Entries are
        // written in list order.
        val subCategoryListRequest = JsonArray().apply {
            subCategoryModel?.subCategoryList?.forEach { categoryItem ->
                val categoryRequest = JsonObject().apply {
                    addProperty("id", categoryItem.id)
                    addProperty("parentId", categoryItem.parentId)
                    addProperty("isSelected", isSelected)
                }
                this.add(categoryRequest)
            }
        }
        // A null or empty list leaves the "subCategoryList" key out altogether instead of sending
        // an empty array, so the server then sees only the three header fields.
        if (subCategoryListRequest.size() > 0) {
            subCategoryRequest.add("subCategoryList", subCategoryListRequest)
        }
        return subCategoryRequest
    }

    /**
     * Shows the pattern every positioned card fetch follows. A null or empty query or cache key
     * marks the position as an error at once and sends nothing. That early path builds no Bundle,
     * so there is nothing for onRetry to rerun. Answers go to onStatsCardLoaded. Failures are
     * tagged STATS, and onRetry sends that tag back to this method with the saved values.
     */
    override fun fetchStatsCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        // Adding the subscription to the shared CompositeDisposable means disposing that composite
        // also cancels this request. subscribeOn puts the network call on the io scheduler.
        // observeOn delivers both callbacks on the ui scheduler, where the handlers touch the
        // view.
        compositeDisposable.add(dataManager.getStatsCard(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onStatsCardLoaded(this, position, it)
            }, {
                onStatsCardFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is rendered by onKycVideosLoaded through showKycVideos, a handler whose name
     * differs from this fetch. Failures are tagged LISTING_VIDEOS, which routes a retry back here.
     */
    override fun fetchListingVideos(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getListingVideos(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onKycVideosLoaded(this, position, it)
            }, {
                onListingVideosFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer goes to onCourseFeedbackLoaded and showCourseFeedback as a
     * CourseFeedbackBaseResponseModel. This is separate from fetchFeedbackStar, which renders
     * through showFeedback. Failures are tagged FEEDBACK_CONTENT_RATING.
     */
    override fun fetchFeedbackContent(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getFeedbackContent(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onCourseFeedbackLoaded(this, position, it)
            }, {
                onFeedbackContentRatingFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is rendered by showPaymentCarousel at this position. Failures are tagged
     * PAYMENT_CAROUSEL_CARDS, which onRetry maps back to this method.
     */
    override fun fetchPaymentCarousel(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getPaymentCarousel(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onPaymentCarouselLoaded(this, position, it)
            }, {
                onPaymentCarouselFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * Takes no position, so an empty query or cache key just returns without telling the view.
     * onSafetyNetFailed records no retry Bundle, so a failed SafetyNet setup is attempted again
     * only when some caller invokes this method again. On success the response is stored and
     * SafetyNetHelper is initialised.
     */
    override fun fetchSafetyNet(query: String?, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) return
        compositeDisposable.add(dataManager.getSafetyNet(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onSafetyNetLoaded(this, it)
            }, {
                onSafetyNetFailed(this, it)
            })
        )
    }

    /**
     * The answer is a ShareCardBaseResponseModel, the same model the share-card and
     * simple-CTA-heading fetches receive. Here it is rendered by showShareAppDetails. Failures are
     * tagged SHARE_APP_NEW.
     */
    override fun fetchShareApp(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getShareApp(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onShareAppLoaded(this, position, it)
            }, {
                onShareAppFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * Uses LiveClassesNewResponseModel and showLiveClassesNew. It is kept apart from
     * fetchLiveClasses, which reads a different model and is retried under the LIVE tag.
     */
    override fun fetchLiveClassesNew(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getLiveClassesNew(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onLiveClassesNewLoaded(this, position, it)
            }, {
                // Failures here are tagged UPCOMING_LIVE_CLASSES for retry.
                onLiveClassesNewFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * Loads LiveClassesMainResponseModel and renders it with showLiveClasses. Failures go through
     * onLiveFailed and are tagged LIVE, which onRetry routes back here rather than to
     * fetchLiveClassesNew.
     */
    override fun fetchLiveClasses(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getLiveClasses(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onLiveClassesLoaded(this, position, it)
            }, {
                onLiveFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is rendered by showFixed. Failures are tagged FIXED for retry through the
     * matching onRetry branch.
     */
    override fun fetchFixed(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getFixed(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onFixedLoaded(this, position, it)
            }, {
                onFixedFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer goes to onStatsTilesLoaded, which behaves like the other success handlers
     * although it branches with if/else. Failures are tagged STATS_TILES_CARD.
     */
    override fun fetchStatsTiles(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getStatsTiles(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onStatsTilesLoaded(this, position, it)
            }, {
                onStatsTilesFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is rendered by showPurchaseCourse at this position. Failures are tagged
     * PURCHASE_COURSE_DESIGN_CARD, which onRetry maps back to this method.
     */
    override fun fetchPurchaseCourse(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getPurchaseCourse(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onPurchaseCourseLoaded(this, position, it)
            }, {
                onPurchaseCourseFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is rendered by showInfo. Failures are tagged INFO_1, the tag onRetry checks for
     * this card.
     */
    override fun fetchInfo(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getInfo(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onInfoLoaded(this, position, it)
            }, {
                onInfoFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is rendered by showFocusContent. Failures are tagged FOCUS_CONTENT for retry.
     */
    override fun fetchFocusContent(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getFocusContent(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onFocusContentLoaded(this, position, it)
            }, {
                onFocusContentFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is rendered by showActionCarousel. Failures are tagged ACTION_CAROUSEL, which
     * routes a retry back here.
     */
    override fun fetchActionCarousel(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getActionCarousel(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onActionCarouselLoaded(this, position, it)
            }, {
                onActionCarouselFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * Success goes to onInlineVideoLoaded. Failure goes to onJwInlineListFailed, which tags it
     * JW_INLINE_LIST. onRetry maps that tag back to this method, so the two handler names differ
     * but describe the same card.
     */
    override fun fetchInlineVideo(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getInlineVideo(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onInlineVideoLoaded(this, position, it)
            }, {
                onJwInlineListFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is a CarouselCardNewResponse rendered by showCarouselCardNew at this position.
     */
    override fun fetchCarouselCardNew(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getCarouselCardNew(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onCarouselCardNewLoaded(this, position, it)
            }, {
                // Failures here are tagged COURSE_IMAGE_CAROUSEL_NEW, which also has a retry
                // branch in onRetry.
                onCourseImageCarouselNewFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer goes to onCourseListingCardLoaded and showCourseListingCard. Failures are tagged
     * COURSE_LISTING_FILTER_SORT_1, which onRetry maps back to this method.
     */
    override fun fetchCourseListingFilter(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getCourseListingFilter(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onCourseListingCardLoaded(this, position, it)
            }, {
                onCourseListingFilterFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is rendered by showStaggeredText. Failures are tagged STAGGERED_TEXT for retry.
     */
    override fun fetchStaggeredText(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getStaggeredText(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onStaggeredTextLoaded(this, position, it)
            }, {
                onStaggeredTextFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is rendered by showWebView. Failures are tagged WEB_VIEW, which onRetry routes
     * back here.
     */
    override fun fetchWebView(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getWebView(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onWebViewLoaded(this, position, it)
            }, {
                onWebViewFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * type plays no part in the request; it serves only as the retry tag. On failure,
     * onDynamicCardCommonFailed hands it to handleError. A type matching none of onRetry's named
     * branches falls into its else branch, which calls this method again with the tag as type. For
     * example, type "X" fails, is tagged "X", and is refetched here as "X". A null type gives a
     * null tag, and onRetry then does nothing.
     */
    override fun fetchDynamicCardCommon(type: String?, query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getDynamicCardCommon(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onDynamicCardCommonLoaded(this, position, it)
            }, {
                onDynamicCardCommonFailed(this, position, query, cacheKey, type, it)
            })
        )
    }

    /**
     * The answer is rendered by showGames. Failures are tagged GAMES_LISTING for retry.
     */
    override fun fetchGames(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getGames(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onGamesLoaded(this, position, it)
            }, {
                onGamesListingFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * This is the positioned schedule card, rendered by showDynamicSchedule and retried under
     * DYNAMIC_SCHEDULE. It does not share the callback path of fetchYourSchedule.
     */
    override fun fetchDynamicSchedule(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getDynamicSchedule(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onDynamicScheduleLoaded(this, position, it)
            }, {
                onDynamicScheduleFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is rendered by showEmptyResource. Failures are tagged EMPTY_RESOURCE, which
     * routes a retry back here.
     */
    override fun fetchEmptyResource(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getEmptyResource(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onEmptyResourceLoaded(this, position, it)
            }, {
                onEmptyResourceFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is rendered by showCarouselCardsWithText. Failures are tagged
     * CAROUSEL_CARDS_WITH_TEXT_1.
     */
    override fun fetchCarouselCardsWithText(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getCarouselCardsWithText(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onCarouselCardsWithTextLoaded(this, position, it)
            }, {
                onCarouselCardsWithTextFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is rendered by showContinue at this position. Failures are tagged CONTINUE for
     * retry.
     */
    override fun fetchContinue(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getContinue(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onContinueLoaded(this, position, it)
            }, {
                onContinueFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is rendered by showCarouselEvents. Failures are tagged CAROUSEL_EVENTS, which
     * onRetry maps back to this method.
     */
    override fun fetchCarouselEvents(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getCarouselEvents(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onCarouselEventsLoaded(this, position, it)
            }, {
                onCarouselEventsFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is a ShareCardBaseResponseModel rendered by onShareCardLoaded through
     * showShareCard. Despite those names, it is this fetch that uses them. Failures are tagged
     * SIMPLE_CTA_HEADING.
     */
    override fun fetchSimpleCtaHeading(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getSimpleCtaHeading(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onShareCardLoaded(this, position, it)
            }, {
                onSimpleCtaHeadingFailed(this, position, query, cacheKey, it)
            })
        )
    }


    /**
     * This fetch handles the SHARE tag. Its answer goes to onShareCardDetailsLoaded and
     * showShareCardDetails, not to onShareCardLoaded, which serves fetchSimpleCtaHeading.
     */
    override fun fetchShareCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getShareCard(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onShareCardDetailsLoaded(this, position, it)
            }, {
                onShareFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * The answer is a content-carousel model rendered through onContentCarouselLoaded and
     * showContentCarousel. Failures are tagged BANNER_CAROUSEL, which routes a retry back here.
     */
    override fun fetchBannerCarousel(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getBannerCarousel(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onContentCarouselLoaded(this, position, it)
            }, {
                onBannerCarouselFailed(this, position, query, cacheKey, it)
            })
        )
    }

    /**
     * Has no cache key and no empty-query check, so every call reaches the network. The result
     * goes to callback rather than to a card slot. While the view is attached, the callback always
     * receives a model: the server's with responseStatus 0 on success, or a new empty one with
     * responseStatus 1 on failure.
     */
    override fun fetchYourSchedule(
        query: String,
        callback: (itemYourScheduleCardResponseModel: ItemYourScheduleCardResponseModel) -> Unit
    ) {
        compositeDisposable.add(dataManager.getYourSchedule(buildQueryRequest(query))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onYourScheduleLoaded(this, callback, it)
            }, {
                onScheduleFetchFailed(this, callback, query, it)
            })
        )
    }

    /**
     * Shows the screen-wide loading state before the request is built. Both handlers hide it
     * again, provided the view is still attached. There is no empty-query guard here, so an empty
     * query from a retry is still sent.
     */
    override fun fetchHomeCards(query: String) {
        mvpView.showLoading()

        compositeDisposable.add(dataManager.getHomeCards(buildQueryRequest(query))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                onFetchCardsLoaded(this, response)
            }, {
                // The failure handler keeps only the query, under FETCH_HOME_QUERY, which
                // onRetry's home-cards branch reads back.
                onFetchHomeCardsFailed(this, query, it)
            }))
    }

    /**
     * The answer is rendered by showListingWithoutFilter. Failures are tagged
     * LISTING_WITHOUT_FILTER_SORT for retry.
     */
    override fun fetchListingWithoutFilter(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getListingWithoutFilter(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onListingWithoutFilterLoaded(this, position, it)
            }, {
                onListingWithoutFilterFailed(this, position, query, cacheKey, it)
            }))
    }

    /**
     * The answer goes to onFeedbackLoaded and showFeedback as a FeedbackBaseResponseModel.
     * Failures are tagged FEEDBACK_STAR, which onRetry maps back here.
     */
    override fun fetchFeedbackStar(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getFeedbackStar(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onFeedbackLoaded(this, position, it)
            }, {
                onFeedbackStarFailed(this, position, query, cacheKey, it)
            }))
    }

    /**
     * The answer is rendered by showEzCredit. Failures are tagged EZ_CREDIT for retry.
     */
    override fun fetchEzCredit(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getEzCredit(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onEzCreditLoaded(this, position, it)
            }, {
                onEzCreditFailed(this, position, query, cacheKey, it)
            }))
    }

    /**
     * The answer is an OnboardingProcessModel rendered by showOnboarding. Failures are tagged
     * ONBOARDING_PROGESS, the exact constant onRetry checks.
     */
    override fun fetchOnboarding(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getOnboarding(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onOnboardingLoaded(this, position, it)
            }, {
                onOnboardingFailed(this, position, query, cacheKey, it)
            }))
    }

    /**
     * The answer is rendered by showTextList. Failures are tagged TEXT_LIST, which routes a retry
     * back here.
     */
    override fun fetchTextList(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getTextList(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onTextListLoaded(this, position, it)
            }, {
                onTextListFailed(this, position, query, cacheKey, it)
            }))
    }

    /**
     * The answer goes to onCarouselFeaturedCardLoaded and showCarouselFeaturedCard. Failures are
     * tagged COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG, which onRetry maps back to this method.
     */
    override fun fetchCourseImageDescription(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.getCourseImageDescription(buildQueryRequest(query), cacheKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onCarouselFeaturedCardLoaded(this, position, it)
            }, {
                onCourseImageDescriptionFailed(this, position, query, cacheKey, it)
            }))
    }

    /**
     * Sends three things: the access token, deeplinkModel's paramOne (null when deeplinkModel is
     * null) and the body from buildSubCategoryRequest. The result is shown through the dialog
     * loading state and showSubscribeDone, not a card position. Because no Bundle is made, a
     * failed subscription is not replayed through onRetry.
     */
    override fun subscribeToCategories(
        deeplinkModel: DeeplinkModel?,
        subCategoryModel: SubCategoryModel?,
        isSelected: Int
    ) {
        compositeDisposable.add(dataManager.postCategorySubscription(
            dataManager.getAccessToken(),
            deeplinkModel?.paramOne,
            buildSubCategoryRequest(subCategoryModel, isSelected)
        )
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onSubscribeDone(this, it)
            }, {
                onSubscribeFailed(this, it)
            }))
    }

    /**
     * Holds no count of its own and returns whatever DataManager reports each time it is called.
     */
    override fun getItemCount(): Int {
        return dataManager.getItemCount()
    }

    /**
     * Reruns the fetch that failed, reading back the keys the failed handlers put in the bundle. A
     * null tag or a null bundle makes this a no-op.
     */
    override fun onRetry(bundle: Bundle?, tag: String?) {
        // A null tag arises when fetchDynamicCardCommon failed with a null type. Such a failure is
        // dropped here.
        tag ?: return
        bundle ?: return
        val query = bundle.getString("QUERY")
        // Bundle.getInt returns 0 when POSITION is absent, as in the home-cards and schedule
        // bundles. The branches for those two tags never use position.
        val position: Int = bundle.getInt("POSITION")
        // CACHE_KEY is null for home-cards and schedule retries, which do not use it. The
        // FETCH_YOUR_SCHEDULE branch passes query.orEmpty() to fetchYourSchedule with the stored
        // scheduleCallback, and runs nothing when no callback has been stored.
        val cacheKey = bundle.getString("CACHE_KEY")

        // Branches are keyed by the tag the failed handlers pass to handleError. Any other
        // tag is a card with no fetch of its own, which fetchDynamicCardCommon tagged.
        when (tag) {
            // Each named branch rebuilds the exact call that failed from the saved query, position
            // and cache key. If the retry fails again, its handler writes a new Bundle with the
            // same values, so a card can be retried any number of times.
            CardType.TEXT_LIST.type -> fetchTextList(query, position, cacheKey)
            CardType.INFO_1.type -> fetchInfo(query, position, cacheKey)
            CardType.STAGGERED_TEXT.type -> fetchStaggeredText(query, position, cacheKey)
            CardType.FEEDBACK_CONTENT_RATING.type -> fetchFeedbackContent(query, position, cacheKey)
            CardType.COURSE_LISTING_FILTER_SORT_1.type -> fetchCourseListingFilter(
                query,
                position,
                cacheKey
            )

            // The order of branches matters only if two constants share a value: the first
            // matching branch wins, and the else branch runs only when none match.
            CardType.CONTINUE.type -> fetchContinue(query, position, cacheKey)
            CardType.FOCUS_CONTENT.type -> fetchFocusContent(query, position, cacheKey)
            CardType.FIXED.type -> fetchFixed(query, position, cacheKey)
            CardType.SHARE.type -> fetchShareCard(query, position, cacheKey)
            CardType.FEEDBACK_STAR.type -> fetchFeedbackStar(query, position, cacheKey)
            CardType.COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG.type -> fetchCourseImageDescription(
                query,
                position,
                cacheKey
            )

            CardType.EMPTY_RESOURCE.type -> fetchEmptyResource(query, position, cacheKey)
            CardType.LISTING_WITHOUT_FILTER_SORT.type -> fetchListingWithoutFilter(
                query,
                position,
                cacheKey
            )

            CardType.CAROUSEL_CARDS_WITH_TEXT_1.type -> fetchCarouselCardsWithText(
                query,
                position,
                cacheKey
            )

            CardType.PAYMENT_CAROUSEL_CARDS.type -> fetchPaymentCarousel(query, position, cacheKey)

            CardType.STATS.type -> fetchStatsCard(query, position, cacheKey)
            CardType.CAROUSEL_EVENTS.type -> fetchCarouselEvents(query, position, cacheKey)
            CardType.BANNER_CAROUSEL.type -> fetchBannerCarousel(query, position, cacheKey)
            CardType.ACTION_CAROUSEL.type -> fetchActionCarousel(query, position, cacheKey)
            CardType.WEB_VIEW.type -> fetchWebView(query, position, cacheKey)
            "FETCH_YOUR_SCHEDULE" -> scheduleCallback?.let { fetchYourSchedule(query.orEmpty(), it) }
            "FETCH_HOME_CARDS_API" -> {
                // The home-cards bundle carries only FETCH_HOME_QUERY. If that key is missing, the
                // empty default still triggers fetchHomeCards with "" instead of skipping the
                // retry.
                val fetchHomeQuery: String =
                    bundle.getString("FETCH_HOME_QUERY", "")
                fetchHomeCards(fetchHomeQuery)
            }

            // These branches behave like the ones above. The tag each failed handler writes must
            // equal the constant checked here, or the retry falls into the else branch and is
            // refetched as a common card.
            CardType.EZ_CREDIT.type -> fetchEzCredit(query, position, cacheKey)
            CardType.ONBOARDING_PROGESS.type -> fetchOnboarding(query, position, cacheKey)
            CardType.SHARE_APP_NEW.type -> fetchShareApp(query, position, cacheKey)
            CardType.GAMES_LISTING.type -> fetchGames(query, position, cacheKey)
            CardType.SIMPLE_CTA_HEADING.type -> fetchSimpleCtaHeading(query, position, cacheKey)
            CardType.LISTING_VIDEOS.type -> fetchListingVideos(query, position, cacheKey)

            CardType.COURSE_IMAGE_CAROUSEL_NEW.type -> fetchCarouselCardNew(
                query,
                position,
                cacheKey
            )

            // STATS_TILES_CARD, LIVE, PURCHASE_COURSE_DESIGN_CARD and JW_INLINE_LIST each return
            // to the fetch whose handler wrote that tag. JW_INLINE_LIST, for example, maps to
            // fetchInlineVideo.
            CardType.STATS_TILES_CARD.type -> fetchStatsTiles(query, position, cacheKey)
            CardType.LIVE.type -> fetchLiveClasses(query, position, cacheKey)
            CardType.PURCHASE_COURSE_DESIGN_CARD.type -> fetchPurchaseCourse(query, position, cacheKey)
            CardType.JW_INLINE_LIST.type -> fetchInlineVideo(query, position, cacheKey)
            // UPCOMING_LIVE_CLASSES maps to fetchLiveClassesNew, and DYNAMIC_SCHEDULE maps to the
            // positioned schedule card, not to the callback-based schedule fetch.
            CardType.UPCOMING_LIVE_CLASSES.type -> fetchLiveClassesNew(query, position, cacheKey)
            CardType.DYNAMIC_SCHEDULE.type -> fetchDynamicSchedule(query, position, cacheKey)
            else -> fetchDynamicCardCommon(tag, query, position, cacheKey)
        }
    }

    /**
     * The handlers take the presenter as an explicit parameter rather than capturing it. Because
     * the companion sits inside the class, they can still read and set its private
     * scheduleCallback. Each one is invoked from a subscribe callback, so it runs on the ui
     * scheduler.
     */
    companion object {
        /*
            SafetyNet Section
        */
        private fun <V : DynamicCardsView> onSafetyNetLoaded(
            presenter: DynamicCardsPresenter<V>,
            response: SafetyNetBaseResponseModel
        ) {
            // The response can arrive after the view has detached, so nothing below runs in that
            // case: no response is stored and SafetyNet is not initialised.
            if (presenter.isViewAttached.not()) return

            presenter.mvpView.hideLoading()

            // A null data leaves the stored response untouched and skips initialisation, after
            // loading has already been hidden.
            response.data?.run {
                // The response is stored on the application instance before initSafetyNet is
                // called, so it is already set even if that call throws.
                ClassplusApplication.instance().safetyNetResponse = this

                // Null apiKey, nonce and projectId are replaced with empty strings.
                // isPlayIntegrityOn is passed through as the response gives it.
                SafetyNetHelper.initSafetyNet(
                    presenter.dataManager,
                    apiKey.orEmpty(),
                    nonce.orEmpty(),
                    isPlayIntegrityOn,
                    projectId.orEmpty()
                )
            }
        }

        private fun <V : DynamicCardsView> onSafetyNetFailed(
            presenter: DynamicCardsPresenter<V>,
            throwable: Throwable
        ) {
            // This check is the whole body, so a failed SafetyNet fetch shows nothing and records
            // no retry, whether or not the view is attached.
            if (presenter.isViewAttached.not()) return
        }

        /**
         * Shows the failure pattern every positioned card uses. showError(position) runs first,
         * before the attach check. hideLoading and the retry record are made only while the view
         * is attached. The tag written here, PURCHASE_COURSE_DESIGN_CARD, sends a retry to
         * fetchPurchaseCourse.
         */
        private fun <V : DynamicCardsView> onPurchaseCourseFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            // QUERY, CACHE_KEY and POSITION must match the keys read in onRetry, or a
            // retry would run with null or 0 values.
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            // Throwables that are not a RetrofitException reach handleError as null. The bundle
            // holds exactly the keys onRetry reads back, and the type chooses which
            // fetch a retry reruns.
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.PURCHASE_COURSE_DESIGN_CARD.type)
        }

        /**
         * On failure the web view card's slot is marked as an error, and a retry record tagged
         * WEB_VIEW is built for onRetry to send back to fetchWebView.
         */
        private fun <V : DynamicCardsView> onWebViewFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()

            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }

            presenter.handleError(throwable as? RetrofitException, bundle, CardType.WEB_VIEW.type)
        }

        /**
         * Records a games-listing failure under GAMES_LISTING. The saved query, cache key and
         * position let onRetry call fetchGames with exactly the failed values.
         */
        private fun <V : DynamicCardsView> onGamesListingFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.GAMES_LISTING.type)
        }

        /**
         * Records a positioned schedule-card failure under DYNAMIC_SCHEDULE. This is unrelated to
         * scheduleCallback, which only the callback-based schedule fetch uses.
         */
        private fun <V : DynamicCardsView> onDynamicScheduleFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.DYNAMIC_SCHEDULE.type)
        }

        /**
         * Records a listing-videos failure under LISTING_VIDEOS. The card's success handler is
         * onKycVideosLoaded, but retries go through fetchListingVideos.
         */
        private fun <V : DynamicCardsView> onListingVideosFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.LISTING_VIDEOS.type)
        }

        /**
         * Records a feedback-content failure under FEEDBACK_CONTENT_RATING, which routes the retry
         * to fetchFeedbackContent.
         */
        private fun <V : DynamicCardsView> onFeedbackContentRatingFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.FEEDBACK_CONTENT_RATING.type)
        }

        /**
         * Shows the success pattern most card handlers share. When data is null, the slot gets
         * showError(position). Otherwise the view receives data, the position the request was made
         * for, and newPosition as read from the response model. Loading is hidden in both cases.
         */
        private fun <V : DynamicCardsView> onWebViewLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            webViewBaseResponseModel: WebViewBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (webViewBaseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showWebView(
                    webViewBaseResponseModel.data!!,
                    position,
                    webViewBaseResponseModel.newPosition
                )
            }
        }

        /**
         * Renders a text-list card through showTextList, or marks the slot as an error when the
         * response has no data.
         */
        private fun <V : DynamicCardsView> onTextListLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            baseResponseModel: TextListBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (baseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showTextList(
                    baseResponseModel.data!!,
                    position,
                    baseResponseModel.newPosition
                )
            }
        }

        /**
         * Serves fetchCourseImageDescription. Its model is shown by showCarouselFeaturedCard, and
         * a null payload marks the slot as an error.
         */
        private fun <V : DynamicCardsView> onCarouselFeaturedCardLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            baseResponseModel: CarouselFeaturedCardBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (baseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showCarouselFeaturedCard(
                    baseResponseModel.data!!,
                    position,
                    baseResponseModel.newPosition
                )
            }
        }

        /**
         * Records a continue-card failure under CONTINUE. The bundle keys match what onRetry
         * reads, so the retry reuses the same position and cache key.
         */
        private fun <V : DynamicCardsView> onContinueFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.CONTINUE.type)
        }

        /**
         * Records a stats-card failure under STATS, which onRetry sends back to fetchStatsCard.
         */
        private fun <V : DynamicCardsView> onStatsCardFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.STATS.type)
        }

        /**
         * Records a share-card failure under SHARE, which onRetry sends back to fetchShareCard.
         */
        private fun <V : DynamicCardsView> onShareFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.SHARE.type)
        }

        /**
         * Records a carousel-events failure under CAROUSEL_EVENTS, which routes the retry to
         * fetchCarouselEvents.
         */
        private fun <V : DynamicCardsView> onCarouselEventsFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.CAROUSEL_EVENTS.type)
        }

        /**
         * Records a share-app failure under SHARE_APP_NEW, which routes the retry to
         * fetchShareApp.
         */
        private fun <V : DynamicCardsView> onShareAppFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.SHARE_APP_NEW.type)
        }

        /**
         * Handles failures of fetchLiveClassesNew and records them under the upcoming-live-classes
         * tag.
         */
        private fun <V : DynamicCardsView> onLiveClassesNewFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()

            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }

            presenter.handleError(throwable as? RetrofitException, bundle, CardType.UPCOMING_LIVE_CLASSES.type)
        }

        /**
         * Handles failures of fetchLiveClasses and records them under LIVE, so the retry reads
         * LiveClassesMainResponseModel again rather than the new live-classes model.
         */
        private fun <V : DynamicCardsView> onLiveFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()

            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }

            presenter.handleError(throwable as? RetrofitException, bundle, CardType.LIVE.type)
        }

        /**
         * Handles failures of fetchCarouselCardNew. The tag it writes has its own branch in
         * onRetry, which calls fetchCarouselCardNew again.
         */
        private fun <V : DynamicCardsView> onCourseImageCarouselNewFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.COURSE_IMAGE_CAROUSEL_NEW.type)
        }

        /**
         * Records a staggered-text failure under STAGGERED_TEXT for fetchStaggeredText to rerun.
         */
        private fun <V : DynamicCardsView> onStaggeredTextFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.STAGGERED_TEXT.type)
        }

        /**
         * Records a course-listing failure under COURSE_LISTING_FILTER_SORT_1, which onRetry maps
         * to fetchCourseListingFilter.
         */
        private fun <V : DynamicCardsView> onCourseListingFilterFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.COURSE_LISTING_FILTER_SORT_1.type)
        }

        /**
         * Unlike the card handlers, this does not turn missing data into an error. The list and
         * the rendered flag are passed on even when null, and showCards decides what to display.
         */
        private fun <V : DynamicCardsView> onFetchCardsLoaded(
            presenter: DynamicCardsPresenter<V>,
            fetchCardsResponseModel: FetchCardsResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()

            // The list is null when either data or withAuth is absent in the response. An empty
            // server list arrives as an empty list, not null.
            val list: ArrayList<DynamicCardsModel>? =
                fetchCardsResponseModel.data?.withAuth?.cards

            // Read from the same data object as the list, so it is null exactly when data is null,
            // whatever withAuth holds.
            val isRendered: Int? = fetchCardsResponseModel.data?.isFromRenderedData

            presenter.mvpView.showCards(list, isRendered)
        }


        /**
         * The home-cards request has no card position, so no showError runs. Only screen loading
         * is hidden and a retry record is made, and neither happens when the view is detached.
         */
        private fun <V : DynamicCardsView> onFetchHomeCardsFailed(
            presenter: DynamicCardsPresenter<V>,
            query: String,
            throwable: Throwable
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                // Only the query is kept, because there is no card position. FETCH_HOME_CARDS_API
                // matches the onRetry branch that reads FETCH_HOME_QUERY back.
                putString("FETCH_HOME_QUERY", query)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, "FETCH_HOME_CARDS_API")
        }

        /**
         * Records a listing-without-filter failure under LISTING_WITHOUT_FILTER_SORT, which routes
         * the retry to fetchListingWithoutFilter.
         */
        private fun <V : DynamicCardsView> onListingWithoutFilterFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.LISTING_WITHOUT_FILTER_SORT.type)
        }

        /**
         * Records a carousel-with-text failure under CAROUSEL_CARDS_WITH_TEXT_1 for
         * fetchCarouselCardsWithText to rerun.
         */
        private fun <V : DynamicCardsView> onCarouselCardsWithTextFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.CAROUSEL_CARDS_WITH_TEXT_1.type)
        }

        /**
         * Records an empty-resource failure under EMPTY_RESOURCE, which onRetry sends back to
         * fetchEmptyResource.
         */
        private fun <V : DynamicCardsView> onEmptyResourceFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()

            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }

            presenter.handleError(throwable as? RetrofitException, bundle, CardType.EMPTY_RESOURCE.type)
        }

        /**
         * Renders a carousel-events card through showCarouselEvents, or marks the slot as an error
         * when the response has no data.
         */
        private fun <V : DynamicCardsView> onCarouselEventsLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            baseResponseModel: CarouselEventsBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (baseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showCarouselEvents(
                    baseResponseModel.data!!,
                    position,
                    baseResponseModel.newPosition
                )
            }
        }

        /**
         * Renders a staggered-text card through showStaggeredText. A null payload marks the
         * requested position as an error.
         */
        private fun <V : DynamicCardsView> onStaggeredTextLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            baseResponseModel: StaggeredTextBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (baseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showStaggeredText(
                    baseResponseModel.data!!,
                    position,
                    baseResponseModel.newPosition
                )
            }
        }

        /**
         * Renders the continue card through showContinue. The view receives both the requested
         * position and the response's newPosition.
         */
        private fun <V : DynamicCardsView> onContinueLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            baseResponseModel: ContinueBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (baseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showContinue(
                    baseResponseModel.data!!,
                    position,
                    baseResponseModel.newPosition
                )
            }
        }

        /**
         * Renders the stats card through showStatsCard, or marks the slot as an error when data is
         * null.
         */
        private fun <V : DynamicCardsView> onStatsCardLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            baseResponseModel: StatsCardBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (baseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showStatsCard(
                    baseResponseModel.data!!,
                    position,
                    baseResponseModel.newPosition
                )
            }
        }

        /**
         * Serves fetchBannerCarousel, whose answer is a content-carousel model shown by
         * showContentCarousel.
         */
        private fun <V : DynamicCardsView> onContentCarouselLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            baseResponseModel: ContentCarouselBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (baseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showContentCarousel(
                    baseResponseModel.data!!,
                    position,
                    baseResponseModel.newPosition
                )
            }
        }

        /**
         * Renders a carousel of cards with text through showCarouselCardsWithText. A null payload
         * marks the slot as an error.
         */
        private fun <V : DynamicCardsView> onCarouselCardsWithTextLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            baseResponseModel: CarouselCardsWithTextBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (baseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showCarouselCardsWithText(
                    baseResponseModel.data!!,
                    position,
                    baseResponseModel.newPosition
                )
            }
        }

        /**
         * Renders the empty-resource card through showEmptyResource. A null payload still marks
         * the slot as an error, the same way a failed request does.
         */
        private fun <V : DynamicCardsView> onEmptyResourceLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            baseResponseModel: EmptyResourceBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (baseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showEmptyResource(
                    baseResponseModel.data!!,
                    position,
                    baseResponseModel.newPosition
                )
            }
        }

        /**
         * Renders the payment carousel through showPaymentCarousel, or marks the slot as an error
         * when data is null.
         */
        private fun <V : DynamicCardsView> onPaymentCarouselLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            baseResponseModel: PaymentCarouselBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (baseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showPaymentCarousel(
                    baseResponseModel.data!!,
                    position,
                    baseResponseModel.newPosition
                )
            }
        }

        /**
         * Renders the positioned schedule card through showDynamicSchedule. Its null-data case
         * marks the slot as an error, like the other card handlers.
         */
        private fun <V : DynamicCardsView> onDynamicScheduleLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: DynamicScheduleCardResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (response.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showDynamicSchedule(
                    response.data!!,
                    position,
                    response.newPosition,
                )
            }
        }

        /**
         * Does not call hideLoading, because fetchYourSchedule never showed loading. While the
         * view is detached the callback is not invoked at all, so the caller gets no answer for
         * that request.
         */
        private fun <V : DynamicCardsView> onYourScheduleLoaded(
            presenter: DynamicCardsPresenter<V>,
            callback: (itemYourScheduleCardResponseModel: ItemYourScheduleCardResponseModel) -> Unit,
            itemYourScheduleCardResponseModel: ItemYourScheduleCardResponseModel
        ) {
            if (!presenter.isViewAttached) return

            // The server's own model is modified in place, so any responseStatus it carried is
            // overwritten with 0 before the callback sees it.
            itemYourScheduleCardResponseModel.apply {
                // 0 marks a successful fetch
                responseStatus = 0
            }
            callback(itemYourScheduleCardResponseModel)
        }

        /**
         * While the view is attached, the callback first receives a status-1 model so its caller
         * can react to the failure. The callback is then stored for retry. A later failure from
         * another caller overwrites scheduleCallback, so onRetry refetches only for whichever
         * callback failed last.
         */
        private fun <V : DynamicCardsView> onScheduleFetchFailed(
            presenter: DynamicCardsPresenter<V>,
            callback: (itemYourScheduleCardResponseModel: ItemYourScheduleCardResponseModel) -> Unit,
            query: String,
            throwable: Throwable
        ) {
            if (!presenter.isViewAttached) return

            // A new model whose other fields keep their defaults, so the receiver should read only
            // responseStatus from it.
            val itemYourScheduleCardResponseModel = ItemYourScheduleCardResponseModel().apply {
                // 1 marks a failed fetch
                responseStatus = 1
            }
            callback(itemYourScheduleCardResponseModel)

            // A failed schedule fetch is retried as itself: the FETCH_YOUR_SCHEDULE branch of
            // onRetry fetches this query again for the same callback.
            presenter.scheduleCallback = callback
            // Only QUERY is stored. onRetry's schedule branch reads it with orEmpty, so a missing
            // key would refetch with "".
            val bundle = Bundle().apply { putString("QUERY", query) }
            presenter.handleError(throwable as? RetrofitException, bundle, "FETCH_YOUR_SCHEDULE")
        }

        /**
         * Same outcome as the when-based handlers, written with if/else: non-null data goes to
         * showStatsTiles with both positions, and null marks the slot as an error.
         */
        private fun <V : DynamicCardsView> onStatsTilesLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: StatsTilesResponseModel
        ) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()

            if (response.data != null) {
                presenter.mvpView.showStatsTiles(response.data!!, position, response.newPosition)
            } else {
                presenter.mvpView.showError(position)
            }
        }

        /**
         * Records a stats-tiles failure under STATS_TILES_CARD for fetchStatsTiles to rerun.
         */
        private fun <V : DynamicCardsView> onStatsTilesFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.STATS_TILES_CARD.type)
        }
        /**
         * Renders the purchase-course card through showPurchaseCourse, or marks the slot as an
         * error when data is null.
         */
        private fun <V : DynamicCardsView> onPurchaseCourseLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: PurchaseCourseResponseModel
        ) {
            if (!presenter.isViewAttached) {
                return
            }

            presenter.mvpView.hideLoading()
            when (response.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showPurchaseCourse(
                    response.data!!,
                    position,
                    response.newPosition
                )
            }
        }

        /**
         * The only failure handler whose tag comes from its caller. type is passed through
         * unchanged, so a null type reaches handleError as a null tag. A retry then stops at
         * onRetry's first check.
         */
        private fun <V : DynamicCardsView> onDynamicCardCommonFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            type: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }

            presenter.handleError(throwable as? RetrofitException, bundle, type)
        }

        /**
         * Renders any card served by fetchDynamicCardCommon through showDynamicCardCommon. The
         * card type is not needed here because the view receives the common model.
         */
        private fun <V : DynamicCardsView> onDynamicCardCommonLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: DynamicCardCommonResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (response.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showDynamicCardCommon(
                    response.data!!,
                    position,
                    response.newPosition,
                )
            }
        }

        /**
         * Records a focus-content failure under FOCUS_CONTENT, which routes the retry to
         * fetchFocusContent.
         */
        private fun <V : DynamicCardsView> onFocusContentFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.FOCUS_CONTENT.type)
        }

        /**
         * Renders the focus-content card through showFocusContent. A null payload marks the slot
         * as an error.
         */
        private fun <V : DynamicCardsView> onFocusContentLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            baseResponseModel: FocusContentBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (baseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showFocusContent(
                    baseResponseModel.data!!,
                    position,
                    baseResponseModel.newPosition
                )
            }
        }

        /**
         * Records a fixed-card failure under FIXED, which onRetry sends back to fetchFixed.
         */
        private fun <V : DynamicCardsView> onFixedFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.FIXED.type)
        }

        /**
         * Renders the fixed card through showFixed, or marks the slot as an error when data is
         * null.
         */
        private fun <V : DynamicCardsView> onFixedLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            baseResponseModel: FixedBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (baseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showFixed(
                    baseResponseModel.data!!,
                    position,
                    baseResponseModel.newPosition
                )
            }
        }

        /**
         * Records a star-feedback failure under FEEDBACK_STAR, which routes the retry to
         * fetchFeedbackStar.
         */
        private fun <V : DynamicCardsView> onFeedbackStarFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.FEEDBACK_STAR.type)
        }

        /**
         * Records an EZ_CREDIT failure. The bundle layout matches the other card handlers, so
         * onRetry reads it the same way.
         */
        private fun <V : DynamicCardsView> onEzCreditFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.EZ_CREDIT.type)

        }

        /**
         * Records an info-card failure under INFO_1 for fetchInfo to rerun.
         */
        private fun <V : DynamicCardsView> onInfoFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.INFO_1.type)
        }

        /**
         * Renders the info card through showInfo, or marks the slot as an error when data is null.
         */
        private fun <V : DynamicCardsView> onInfoLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            baseResponseModel: InfoBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (baseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showInfo(
                    baseResponseModel.data!!,
                    position,
                    baseResponseModel.newPosition
                )
            }
        }

        /**
         * Handles failures of fetchInlineVideo and tags them JW_INLINE_LIST, the constant onRetry
         * maps back to that fetch.
         */
        private fun <V : DynamicCardsView> onJwInlineListFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.JW_INLINE_LIST.type)
        }

        /**
         * Records a simple-CTA-heading failure under SIMPLE_CTA_HEADING, which routes the retry to
         * fetchSimpleCtaHeading.
         */
        private fun <V : DynamicCardsView> onSimpleCtaHeadingFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.SIMPLE_CTA_HEADING.type)
        }

        /**
         * Renders an inline video card through showInlineVideo. A null payload marks the slot as
         * an error.
         */
        private fun <V : DynamicCardsView> onInlineVideoLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: InlineVideoResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (response.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showInlineVideo(
                    response.data!!,
                    position,
                    response.newPosition
                )
            }
        }

        /**
         * Renders the new carousel card through showCarouselCardNew, or marks the slot as an error
         * when data is null.
         */
        private fun <V : DynamicCardsView> onCarouselCardNewLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: CarouselCardNewResponse
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (response.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showCarouselCardNew(
                    response.data!!,
                    position,
                    response.newPosition
                )
            }
        }

        /**
         * Records a banner-carousel failure under BANNER_CAROUSEL, which onRetry sends back to
         * fetchBannerCarousel.
         */
        private fun <V : DynamicCardsView> onBannerCarouselFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.BANNER_CAROUSEL.type)
        }

        /**
         * Renders the action carousel through showActionCarousel, or marks the slot as an error
         * when data is null.
         */
        private fun <V : DynamicCardsView> onActionCarouselLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            actionCarouselBaseResponseModel: ActionCarouselBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (actionCarouselBaseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showActionCarousel(
                    actionCarouselBaseResponseModel.data!!,
                    position,
                    actionCarouselBaseResponseModel.newPosition
                )
            }
        }

        /**
         * Renders onboarding progress through showOnboarding. A null payload marks the slot as an
         * error.
         */
        private fun <V : DynamicCardsView> onOnboardingLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: OnboardingProcessModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (response.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showOnboarding(
                    response.data!!,
                    position,
                    response.newPosition
                )
            }
        }

        /**
         * Records an action-carousel failure under ACTION_CAROUSEL for fetchActionCarousel to
         * rerun.
         */
        private fun <V : DynamicCardsView> onActionCarouselFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.ACTION_CAROUSEL.type)
        }

        /**
         * Records an onboarding failure under ONBOARDING_PROGESS. This constant must stay
         * identical to the one in onRetry for the retry to reach fetchOnboarding.
         */
        private fun <V : DynamicCardsView> onOnboardingFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.ONBOARDING_PROGESS.type)
        }


        /**
         * Records a payment-carousel failure under PAYMENT_CAROUSEL_CARDS, which routes the retry
         * to fetchPaymentCarousel.
         */
        private fun <V : DynamicCardsView> onPaymentCarouselFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.PAYMENT_CAROUSEL_CARDS.type)
        }

        /**
         * Hides the dialog loading state rather than the card loading state. It passes no bundle,
         * so even if this error ever reached onRetry, the null-bundle check would stop it there.
         */
        private fun <V : DynamicCardsView> onSubscribeFailed(
            presenter: DynamicCardsPresenter<V>,
            throwable: Throwable
        ) {
            presenter.mvpView.hideDialogLoading()
            presenter.handleError(throwable as? RetrofitException, null)
        }

        /**
         * The response model is not read. Any successful reply hides the dialog loading state and
         * reports the subscription as done.
         */
        private fun <V : DynamicCardsView> onSubscribeDone(
            presenter: DynamicCardsPresenter<V>,
            model: BaseResponseModel
        ) {
            presenter.mvpView.hideDialogLoading()
            presenter.mvpView.showSubscribeDone()
        }

        /**
         * Records a course-image-description failure under COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG,
         * which onRetry maps to fetchCourseImageDescription.
         */
        private fun <V : DynamicCardsView> onCourseImageDescriptionFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }

            presenter.handleError(
                throwable as? RetrofitException,
                bundle,
                CardType.COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG.type
            )
        }

        /**
         * Records a text-list failure under TEXT_LIST, which routes the retry to fetchTextList.
         */
        private fun <V : DynamicCardsView> onTextListFailed(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.showError(position)
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            val bundle = Bundle().apply {
                putString("QUERY", query)
                putString("CACHE_KEY", cacheKey)
                putInt("POSITION", position)
            }
            presenter.handleError(throwable as? RetrofitException, bundle, CardType.TEXT_LIST.type)
        }

        /**
         * Serves fetchCourseListingFilter. Its model is shown by showCourseListingCard, and a null
         * payload marks the slot as an error.
         */
        private fun <V : DynamicCardsView> onCourseListingCardLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            courseListingCardBaseResponseModel: CourseListingCardBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (courseListingCardBaseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showCourseListingCard(
                    courseListingCardBaseResponseModel.data!!,
                    position,
                    courseListingCardBaseResponseModel.newPosition
                )
            }
        }

        /**
         * Renders the listing-without-filter card through showListingWithoutFilter, or marks the
         * slot as an error when data is null.
         */
        private fun <V : DynamicCardsView> onListingWithoutFilterLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            listingWithoutFilterBaseResponseModel: ListingWithoutFilterBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (listingWithoutFilterBaseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showListingWithoutFilter(
                    listingWithoutFilterBaseResponseModel.data!!,
                    position,
                    listingWithoutFilterBaseResponseModel.newPosition
                )
            }
        }

        /**
         * Serves fetchListingVideos, whose KYC video model is shown by showKycVideos. A null
         * payload marks the slot as an error.
         */
        private fun <V : DynamicCardsView> onKycVideosLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: KycVideoCardResposeModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (response.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showKycVideos(
                    response.data!!,
                    position,
                    response.newPosition
                )
            }
        }

        /**
         * Renders the EZ credit card through showEzCredit, or marks the slot as an error when data
         * is null.
         */
        private fun <V : DynamicCardsView> onEzCreditLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: EzCredCardResposeModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (response.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showEzCredit(
                    response.data!!,
                    position,
                    response.newPosition
                )
            }

        }

        /**
         * Serves fetchFeedbackContent, whose course-feedback model is shown by showCourseFeedback.
         */
        private fun <V : DynamicCardsView> onCourseFeedbackLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            feedbackBaseResponseModel: CourseFeedbackBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (feedbackBaseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showCourseFeedback(
                    feedbackBaseResponseModel.data!!,
                    position,
                    feedbackBaseResponseModel.newPosition
                )
            }
        }

        /**
         * Serves fetchFeedbackStar, whose feedback model is shown by showFeedback. A null payload
         * marks the slot as an error.
         */
        private fun <V : DynamicCardsView> onFeedbackLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            feedbackBaseResponseModel: FeedbackBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (feedbackBaseResponseModel.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showFeedback(
                    feedbackBaseResponseModel.data!!,
                    position,
                    feedbackBaseResponseModel.newPosition
                )
            }
        }

        /**
         * Renders the upcoming live classes card through showLiveClassesNew, from the response of
         * fetchLiveClassesNew.
         */
        private fun <V : DynamicCardsView> onLiveClassesNewLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: LiveClassesNewResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (response.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showLiveClassesNew(
                    response.data!!,
                    position,
                    response.newPosition
                )
            }

        }

        /**
         * Renders the main live classes card through showLiveClasses, from the response of
         * fetchLiveClasses.
         */
        private fun <V : DynamicCardsView> onLiveClassesLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: LiveClassesMainResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (response.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showLiveClasses(
                    response.data!!,
                    position,
                    response.newPosition
                )
            }

        }

        /**
         * Renders the games listing through showGames, or marks the slot as an error when data is
         * null.
         */
        private fun <V : DynamicCardsView> onGamesLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: GamesCardResposeModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (response.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showGames(
                    response.data!!,
                    position,
                    response.newPosition
                )
            }

        }

        /**
         * Serves fetchSimpleCtaHeading. It shares the share-card model with the two share handlers
         * below, but renders through showShareCard.
         */
        private fun <V : DynamicCardsView> onShareCardLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: ShareCardBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (response.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showShareCard(
                    response.data!!,
                    position,
                    response.newPosition
                )
            }
        }

        /**
         * Serves fetchShareApp and renders the same share-card model through showShareAppDetails
         * instead.
         */
        private fun <V : DynamicCardsView> onShareAppLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: ShareCardBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (response.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showShareAppDetails(
                    response.data!!,
                    position,
                    response.newPosition
                )
            }
        }

        /**
         * Serves fetchShareCard and renders the share-card model through showShareCardDetails.
         * This is one of three view methods that receive ShareCardBaseResponseModel.
         */
        private fun <V : DynamicCardsView> onShareCardDetailsLoaded(
            presenter: DynamicCardsPresenter<V>,
            position: Int,
            response: ShareCardBaseResponseModel
        ) {
            if (!presenter.isViewAttached) return

            presenter.mvpView.hideLoading()
            when (response.data) {
                null -> presenter.mvpView.showError(position)
                else -> presenter.mvpView.showShareCardDetails(
                    response.data!!,
                    position,
                    response.newPosition
                )
            }

        }

    }
}
