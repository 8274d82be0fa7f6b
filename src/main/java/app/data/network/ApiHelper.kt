package app.data.network

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.liveclasses.LiveSessionModel
import co.classplus.app.data.model.liveclasses.UpcomingLivesModel
import co.classplus.app.data.model.videostore.course.CourseLikeModel
import co.classplus.app.data.model.videostore.course.CourseListModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.MaxDiscountCouponModel
import co.classplus.app.data.model.videostore.overview.RedeemCouponModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/** The server's API (Retrofit); every call carries the session token in x-access-token. */
interface ApiHelper {
    @GET("v2/users/me")
    fun getMe(@Header("x-access-token") token: String?): Observable<JsonObject>

    @GET("v2/course/overview/{courseId}")
    fun getCourseOverview(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int,
                          @Query("toStoreEvent") toStoreEvent: Boolean, @Query("tutorId") tutorId: Int? = null): Observable<GetOverviewModel>

    /** GraphQL-style: {query, variables}; the token travels in the variables. */
    @POST("v2/course/graphql")
    fun getCourseCoupons(@Body body: JsonObject): Observable<CourseCouponsModel>

    @POST("v2/course/graphql")
    fun updateCoupon(@Body body: JsonObject): Observable<RedeemCouponModel>

    @POST("v2/course/graphql")
    fun getMaxDiscountCoupon(@Body body: JsonObject): Observable<MaxDiscountCouponModel>

    @GET("v2/course/{courseId}/lives/upcoming")
    fun getUpcomingLives(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int, @Query("isBundle") isBundle: Int,
                         @Query("limit") limit: Int, @Query("offset") offset: Int): Observable<UpcomingLivesModel>

    @POST("v2/course/live/session")
    fun getLiveSession(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<LiveSessionModel>

    @POST("v2/course/live/session/student")
    fun getStudentLiveSession(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<LiveSessionModel>

    @POST("v2/course/live/agora/{liveSessionId}/end")
    fun endAgoraSession(@Header("x-access-token") token: String?, @Path("liveSessionId") liveSessionId: Int): Observable<BaseResponseModel>

    @POST("v2/course/live/{liveSessionId}/end")
    fun endLiveSession(@Header("x-access-token") token: String?, @Path("liveSessionId") liveSessionId: Int,
                       @Body body: JsonObject): Observable<BaseResponseModel>

    @POST("v2/course/like")
    fun updateCourseLike(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CourseLikeModel>

    @POST("v2/course/library")
    fun addCourseToLibrary(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @POST("v2/course/content/view")
    fun logContentView(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @GET
    fun getCourseList(@Header("x-access-token") token: String?, @Url url: String): Observable<CourseListModel>
}
