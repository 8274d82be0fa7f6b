package co.classplus.app.data.model.dynamiccards.revampModels

import co.classplus.app.data.model.dynamiccards.cards.CardResponseModel

class DynamicCardCommonResponseModel : CardResponseModel()
class DynamicScheduleCardResponseModel : CardResponseModel()

/** The schedule card's items; responseStatus is set by the presenter: 0 fetched, 1 failed. */
class ItemYourScheduleCardResponseModel : CardResponseModel() {
    var responseStatus: Int = 0
}
