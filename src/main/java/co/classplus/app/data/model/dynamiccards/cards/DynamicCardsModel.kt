package co.classplus.app.data.model.dynamiccards.cards

import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.dynamiccards.courseIn.SubCategoryModel

/** One card of the home list: its type, and the query and cache key that fetch its content. */
class DynamicCardsModel {
    var type: String? = null
    var query: String? = null
    var cacheKey: String? = null
}

/** The home card list: data.withAuth.cards. */
class FetchCardsResponseModel {
    var data: Data? = null

    class Data {
        var withAuth: WithAuth? = null
        var isFromRenderedData: Int? = null
    }

    class WithAuth {
        var cards: ArrayList<DynamicCardsModel>? = null
    }
}

/** The reply for one card: its content and where the server places it. */
open class CardResponseModel {
    var data: CardDataModel? = null
    var newPosition: Int? = null
}

/** What a card shows: a title and its lines; a card offering category subscription carries those too. */
class CardDataModel {
    var title: String? = null
    var items: ArrayList<String>? = null
    var deeplink: DeeplinkModel? = null
    var subCategory: SubCategoryModel? = null
}
