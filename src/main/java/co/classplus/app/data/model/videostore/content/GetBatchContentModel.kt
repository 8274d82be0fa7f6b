/*
 * Gson fills one page of a course's or folder's content from the reply's "data" object: its
 * entries, plus the course's price, purchase flag and id.
 */
package co.classplus.app.data.model.videostore.content

import co.classplus.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** One page of a course's or folder's content. */
class GetBatchContentModel : BaseResponseModel() {
    @SerializedName("data")
    lateinit var batchContentModel: BatchContentModel

    class BatchContentModel {
        var contentList: ArrayList<ContentBaseModel> = ArrayList()
        var coursePrice: Long = 0
        var isPurchased: Int = 0
        var courseId: Int = 0
    }
}
