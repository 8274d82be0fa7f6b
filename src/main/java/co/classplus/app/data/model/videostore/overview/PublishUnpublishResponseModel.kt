package co.classplus.app.data.model.videostore.overview

import co.classplus.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The reply to publishing: on a publish, whether the app should open the sharing dialog. */
class PublishUnpublishResponseModel(@SerializedName("data") val publishUnpublishModel: PublishUnpublishModel?) : BaseResponseModel() {
    class PublishUnpublishModel(val isOpenModal: Boolean)
}
