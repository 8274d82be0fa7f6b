package app.utils

object AppConstants {
    enum class ContentType(val value: Int) { VIDEO(1), DOCUMENT(2) }

    /** The home cards' types: the type a card has in the home list, also the tag of its failed fetch. */
    enum class CardType(val type: String) {
        ACTION_CAROUSEL("ACTION_CAROUSEL"),
        BANNER_CAROUSEL("BANNER_CAROUSEL"),
        CAROUSEL_CARDS_WITH_TEXT_1("CAROUSEL_CARDS_WITH_TEXT_1"),
        CAROUSEL_EVENTS("CAROUSEL_EVENTS"),
        CONTINUE("CONTINUE"),
        COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG("COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG"),
        COURSE_IMAGE_CAROUSEL_NEW("COURSE_IMAGE_CAROUSEL_NEW"),
        COURSE_LISTING_FILTER_SORT_1("COURSE_LISTING_FILTER_SORT_1"),
        EMPTY_RESOURCE("EMPTY_RESOURCE"),
        EZ_CREDIT("EZ_CREDIT"),
        FEEDBACK_CONTENT_RATING("FEEDBACK_CONTENT_RATING"),
        FEEDBACK_STAR("FEEDBACK_STAR"),
        FIXED("FIXED"),
        FOCUS_CONTENT("FOCUS_CONTENT"),
        GAMES_LISTING("GAMES_LISTING"),
        INFO_1("INFO_1"),
        JW_INLINE_LIST("JW_INLINE_LIST"),
        LISTING_VIDEOS("LISTING_VIDEOS"),
        LISTING_WITHOUT_FILTER_SORT("LISTING_WITHOUT_FILTER_SORT"),
        LIVE("LIVE"),
        ONBOARDING_PROGESS("ONBOARDING_PROGESS"),
        PAYMENT_CAROUSEL_CARDS("PAYMENT_CAROUSEL_CARDS"),
        PURCHASE_COURSE_DESIGN_CARD("PURCHASE_COURSE_DESIGN_CARD"),
        SHARE("SHARE"),
        SHARE_APP_NEW("SHARE_APP_NEW"),
        SIMPLE_CTA_HEADING("SIMPLE_CTA_HEADING"),
        STAGGERED_TEXT("STAGGERED_TEXT"),
        STATS("STATS"),
        STATS_TILES_CARD("STATS_TILES_CARD"),
        TEXT_LIST("TEXT_LIST"),
        UPCOMING_LIVE_CLASSES("UPCOMING_LIVE_CLASSES"),
        WEB_VIEW("WEB_VIEW"),
        DYNAMIC_SCHEDULE("DYNAMIC_SCHEDULE"),
        SAFETY_NET("SAFETY_NET")
    }
    enum class LiveClassType(val liveClassType: Int) { AGORA(1) }
    enum class YesNo(val value: Int) { NO(0), YES(1) }
    /** The list orders the server knows: newest first, or by name */
    enum class SortOrder(val value: String) { CREATED_AT("createdAt"), NAME("name") }
}
