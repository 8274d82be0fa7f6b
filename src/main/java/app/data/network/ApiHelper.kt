package app.data.network

import com.google.gson.JsonObject
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings
import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.PublishUnpublishResponseModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The server's API (Retrofit); every call carries the session token in x-access-token. */
interface ApiHelper {
    @GET("v2/users/me")
    fun getMe(@Header("x-access-token") token: String?): Observable<JsonObject>

    @GET("v2/course/overview/{courseId}")
    fun getCourseOverview(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int,
                          @Query("isSubscription") isSubscription: Boolean, @Query("tutorId") tutorId: Int? = null): Observable<GetOverviewModel>

    /** GraphQL-style: {query, variables}; the token travels in the variables. */
    @POST("v2/course/graphql")
    fun getCourseCoupons(@Body body: JsonObject): Observable<CourseCouponsModel>

    @POST("v2/cart/checkout")
    fun checkoutCart(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CartResponseModel>

    @POST("v2/cart/subscribe")
    fun subscribeCart(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<SubscribeCartResponseModel>

    @POST("v2/cart")
    fun createCart(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CartResponseModel>

    @POST("v2/cart/order")
    fun createOrder(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CartResponseModel>

    @POST("v2/cart/order/free")
    fun createCartOrder(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CartResponseModel>

    @GET("v2/payments/gateways")
    fun getPaymentGateways(@Header("x-access-token") token: String?, @Query("courseId") courseId: Int?,
                           @Query("state") state: String?): Observable<GatewaysPayloadResponse>

    @POST("v2/payments/signed-payload")
    fun getSignedPayload(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<SignedPayloadResponse>

    @POST("v2/course/installments/active")
    fun setActiveInstallment(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @GET("v2/course/bundles")
    fun getBundleCourses(@Header("x-access-token") token: String?, @Query("courseId") courseId: String?): Observable<BaseBundleModel>

    @PUT("v2/course/{courseId}/permissions")
    fun updateSharedPermissions(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int,
                                @Body body: JsonObject): Observable<BaseResponseModel>

    @POST("v2/course/status")
    fun updateCourseStatus(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<PublishUnpublishResponseModel>

    @POST("v2/course/featured")
    fun markCourseFeatured(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @DELETE("v2/course/{courseId}")
    fun deleteCourse(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int): Observable<BaseResponseModel>

    @GET("v2/course/{courseId}/batch-tabs")
    fun getCourseBatchTabs(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int): Observable<BatchTabsOrderSettings>

    @GET("v2/batch/{batchCode}/tabs/order")
    fun getBatchTabsOrder(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String): Observable<BatchTabsOrderSettings>
}
