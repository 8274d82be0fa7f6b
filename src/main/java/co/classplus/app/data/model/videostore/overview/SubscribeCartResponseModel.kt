package co.classplus.app.data.model.videostore.overview

import co.classplus.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The reply to a course purchase. */
class SubscribeCartResponseModel(@SerializedName("data") val subscribeCartDataModel: SubscribeCartData?) : BaseResponseModel() {
    /** showMessage 1: the server asks the app to show messageText. */
    class SubscribeCartData(val showMessage: Int?, val messageText: String?)
}
