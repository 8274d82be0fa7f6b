package co.classplus.app.data.model.videostore.overview

import co.classplus.app.data.model.base.BaseResponseModel

/** The reply to a course purchase. */
class SubscribeCartResponseModel : BaseResponseModel()
