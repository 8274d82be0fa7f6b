/*
 * The calls MainActivity makes on its presenter: fetchHomeCards for the card list, then one fetch
 * per card, and a few calls outside the card flow. Each card fetch carries the card's index in
 * that list, its own query and its cacheKey. Every fetch method except fetchYourSchedule returns
 * nothing, so their results are left to reach the screen through the view attached with onAttach.
 */
package app.home.dynamiccards

import app.base.MvpPresenter
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.dynamiccards.courseIn.SubCategoryModel
import co.classplus.app.data.model.dynamiccards.revampModels.ItemYourScheduleCardResponseModel

/** What the home screen asks of its presenter; a failed fetch is repeated through onRetry. */
interface DynamicCardsPresenterContract<V : DynamicCardsView> : MvpPresenter<V> {
    /**
     * MainActivity passes HOME_CARDS_QUERY, and only when an access token is stored.
     */
    fun fetchHomeCards(query: String)
    /**
     * position is the card's index in the list given to showCards; query and cacheKey come from
     * that card and may be null.
     */
    fun fetchStatsCard(query: String?, position: Int, cacheKey: String?)
    fun fetchListingVideos(query: String?, position: Int, cacheKey: String?)
    fun fetchFeedbackContent(query: String?, position: Int, cacheKey: String?)
    fun fetchPaymentCarousel(query: String?, position: Int, cacheKey: String?)
    fun fetchShareApp(query: String?, position: Int, cacheKey: String?)
    fun fetchLiveClassesNew(query: String?, position: Int, cacheKey: String?)
    fun fetchLiveClasses(query: String?, position: Int, cacheKey: String?)
    fun fetchFixed(query: String?, position: Int, cacheKey: String?)
    fun fetchStatsTiles(query: String?, position: Int, cacheKey: String?)
    fun fetchPurchaseCourse(query: String?, position: Int, cacheKey: String?)
    fun fetchInfo(query: String?, position: Int, cacheKey: String?)
    fun fetchFocusContent(query: String?, position: Int, cacheKey: String?)
    fun fetchActionCarousel(query: String?, position: Int, cacheKey: String?)
    fun fetchInlineVideo(query: String?, position: Int, cacheKey: String?)
    fun fetchCarouselCardNew(query: String?, position: Int, cacheKey: String?)
    fun fetchCourseListingFilter(query: String?, position: Int, cacheKey: String?)
    fun fetchStaggeredText(query: String?, position: Int, cacheKey: String?)
    fun fetchWebView(query: String?, position: Int, cacheKey: String?)
    fun fetchGames(query: String?, position: Int, cacheKey: String?)
    fun fetchDynamicSchedule(query: String?, position: Int, cacheKey: String?)
    fun fetchEmptyResource(query: String?, position: Int, cacheKey: String?)
    fun fetchCarouselCardsWithText(query: String?, position: Int, cacheKey: String?)
    fun fetchContinue(query: String?, position: Int, cacheKey: String?)
    fun fetchCarouselEvents(query: String?, position: Int, cacheKey: String?)
    fun fetchSimpleCtaHeading(query: String?, position: Int, cacheKey: String?)
    fun fetchShareCard(query: String?, position: Int, cacheKey: String?)
    fun fetchBannerCarousel(query: String?, position: Int, cacheKey: String?)
    fun fetchListingWithoutFilter(query: String?, position: Int, cacheKey: String?)
    fun fetchFeedbackStar(query: String?, position: Int, cacheKey: String?)
    fun fetchEzCredit(query: String?, position: Int, cacheKey: String?)
    fun fetchOnboarding(query: String?, position: Int, cacheKey: String?)
    fun fetchTextList(query: String?, position: Int, cacheKey: String?)
    fun fetchCourseImageDescription(query: String?, position: Int, cacheKey: String?)
    /**
     * Takes the type as well because it is the fallback for every type without its own method.
     */
    fun fetchDynamicCardCommon(type: String?, query: String?, position: Int, cacheKey: String?)
    /**
     * The one card fetch with no position parameter.
     */
    fun fetchSafetyNet(query: String?, cacheKey: String?)
    /**
     * Replies through the callback rather than the view; MainActivity treats a responseStatus of 0
     * as success.
     */
    fun fetchYourSchedule(query: String, callback: (itemYourScheduleCardResponseModel: ItemYourScheduleCardResponseModel) -> Unit)
    /**
     * isSelected is an Int; MainActivity's Subscribe button passes 1.
     */
    fun subscribeToCategories(deeplinkModel: DeeplinkModel?, subCategoryModel: SubCategoryModel?, isSelected: Int)
    /**
     * Shown as the downloads count each time MainActivity resumes.
     */
    fun getItemCount(): Int
}
