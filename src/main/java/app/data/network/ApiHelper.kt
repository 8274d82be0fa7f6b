package app.data.network

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.videostore.content.GetBatchContentModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The server's API (Retrofit); every call carries the session token in x-access-token. */
interface ApiHelper {
    @GET("v2/users/me")
    fun getMe(@Header("x-access-token") token: String?): Observable<JsonObject>

    /** body: courseId, contentId, contentType, deviceName */
    @POST("v2/course/content/view")
    fun logContentView(@Header("x-access-token") token: String?, @Body params: JsonObject): Observable<BaseResponseModel>

    /** A course's or folder's content, one page; null filters are left out. */
    @GET("v2/course/content")
    fun getBatchContents(
        @Header("x-access-token") token: String?,
        @Query("folderId") folderId: Int?,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("search") search: String?,
        @Query("courseId") courseId: Int?,
        @Query("isFree") isFreeContent: Int?
    ): Observable<GetBatchContentModel>

    @POST("v2/course/{courseId}/events")
    fun postCourseEvent(
        @Header("x-access-token") token: String?,
        @Path("courseId") courseId: Int,
        @Body params: JsonObject
    ): Observable<BaseResponseModel>

    /** body: orderId, paymentTransactionId, totalAmount, state, isCouponApplied */
    @POST("v2/course/purchase")
    fun postCoursePurchase(@Header("x-access-token") token: String?, @Body params: JsonObject): Observable<SubscribeCartResponseModel>
}
