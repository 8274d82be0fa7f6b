/*
 * Callbacks for the home screen, in the order it gets them. showCards comes first with the whole
 * card list. Then, for each card, either the show method for its type or showError arrives, both
 * addressed by the card's position. showSubscribeDone stands apart from the card flow.
 */
package app.home.dynamiccards

import app.base.BaseMvpView
import co.classplus.app.data.model.dynamiccards.cards.CardDataModel
import co.classplus.app.data.model.dynamiccards.cards.DynamicCardsModel

/** The home screen: the card list, then each card's content at its position, or that card failed. */
interface DynamicCardsView : BaseMvpView {
    /**
     * The list may be null; MainActivity treats that as empty and ignores isFromRenderedData.
     */
    fun showCards(cards: ArrayList<DynamicCardsModel>?, isFromRenderedData: Int?)
    /**
     * Only the position is given, so the view has to look up which card failed itself.
     */
    fun showError(position: Int)
    /**
     * Carries no data; MainActivity only shows a toast.
     */
    fun showSubscribeDone()
    /**
     * In each show method, position is the index from the showCards list, which MainActivity uses
     * to pick the slot. newPosition may be null, and MainActivity ignores it.
     */
    fun showActionCarousel(data: CardDataModel, position: Int, newPosition: Int?)
    fun showCarouselCardNew(data: CardDataModel, position: Int, newPosition: Int?)
    fun showCarouselCardsWithText(data: CardDataModel, position: Int, newPosition: Int?)
    fun showCarouselEvents(data: CardDataModel, position: Int, newPosition: Int?)
    fun showCarouselFeaturedCard(data: CardDataModel, position: Int, newPosition: Int?)
    fun showContentCarousel(data: CardDataModel, position: Int, newPosition: Int?)
    fun showContinue(data: CardDataModel, position: Int, newPosition: Int?)
    fun showCourseFeedback(data: CardDataModel, position: Int, newPosition: Int?)
    fun showCourseListingCard(data: CardDataModel, position: Int, newPosition: Int?)
    fun showDynamicCardCommon(data: CardDataModel, position: Int, newPosition: Int?)
    /**
     * MainActivity answers this one with a fetchYourSchedule call for the card's query.
     */
    fun showDynamicSchedule(data: CardDataModel, position: Int, newPosition: Int?)
    fun showEmptyResource(data: CardDataModel, position: Int, newPosition: Int?)
    fun showEzCredit(data: CardDataModel, position: Int, newPosition: Int?)
    fun showFeedback(data: CardDataModel, position: Int, newPosition: Int?)
    fun showFixed(data: CardDataModel, position: Int, newPosition: Int?)
    fun showFocusContent(data: CardDataModel, position: Int, newPosition: Int?)
    fun showGames(data: CardDataModel, position: Int, newPosition: Int?)
    fun showInfo(data: CardDataModel, position: Int, newPosition: Int?)
    fun showInlineVideo(data: CardDataModel, position: Int, newPosition: Int?)
    fun showKycVideos(data: CardDataModel, position: Int, newPosition: Int?)
    fun showListingWithoutFilter(data: CardDataModel, position: Int, newPosition: Int?)
    fun showLiveClasses(data: CardDataModel, position: Int, newPosition: Int?)
    fun showLiveClassesNew(data: CardDataModel, position: Int, newPosition: Int?)
    fun showOnboarding(data: CardDataModel, position: Int, newPosition: Int?)
    fun showPaymentCarousel(data: CardDataModel, position: Int, newPosition: Int?)
    fun showPurchaseCourse(data: CardDataModel, position: Int, newPosition: Int?)
    fun showShareAppDetails(data: CardDataModel, position: Int, newPosition: Int?)
    fun showShareCard(data: CardDataModel, position: Int, newPosition: Int?)
    fun showShareCardDetails(data: CardDataModel, position: Int, newPosition: Int?)
    fun showStaggeredText(data: CardDataModel, position: Int, newPosition: Int?)
    fun showStatsCard(data: CardDataModel, position: Int, newPosition: Int?)
    fun showStatsTiles(data: CardDataModel, position: Int, newPosition: Int?)
    fun showTextList(data: CardDataModel, position: Int, newPosition: Int?)
    fun showWebView(data: CardDataModel, position: Int, newPosition: Int?)
}
