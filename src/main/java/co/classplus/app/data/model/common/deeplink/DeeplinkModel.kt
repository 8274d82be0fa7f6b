package co.classplus.app.data.model.common.deeplink

/** Where a card leads; paramOne names the category screen a subscription is for. */
class DeeplinkModel {
    var paramOne: String? = null
}
