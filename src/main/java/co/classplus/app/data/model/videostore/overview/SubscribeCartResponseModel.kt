package co.classplus.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

class SubscribeCartResponseModel(@SerializedName("data") val subscribeCartDataModel: SubscribeCartData?) {
    /** showMessage 1: the server asks the app to show messageText. */
    class SubscribeCartData(val showMessage: Int?, val messageText: String?)
}
