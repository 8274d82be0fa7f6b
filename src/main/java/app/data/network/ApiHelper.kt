package app.data.network

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.TaxGstModel
import co.classplus.app.data.model.videostore.categories.GetCategoriesModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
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

    @GET("v2/course/gst-options")
    fun getTaxGstOptions(@Header("x-access-token") token: String?): Observable<TaxGstModel.Response>

    @GET("v2/course/overview/{id}")
    fun getCourseOverview(
        @Header("x-access-token") token: String?,
        @Path("id") courseId: Int,
        @Query("ignoreCheck") ignoreCheck: Boolean
    ): Observable<GetOverviewModel>

    /** [parentIdFilter] is a JSON list of parent ids, e.g. "[12]"; empty for top-level categories. */
    @GET("v2/course/categories")
    fun getCategories(
        @Header("x-access-token") token: String?,
        @Query("offset") offset: Int,
        @Query("parentIds") parentIdFilter: String
    ): Observable<GetCategoriesModel>

    @PUT("v2/course")
    fun updateCourse(@Header("x-access-token") token: String?, @Body model: JsonObject): Observable<BaseResponseModel>

    @POST("v2/course/installments/active")
    fun setActiveInstallment(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>
}
