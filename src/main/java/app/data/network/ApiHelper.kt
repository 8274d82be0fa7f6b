package app.data.network

import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header

/** The server's API (Retrofit); every call carries the session token in x-access-token. */
interface ApiHelper {
    @GET("v2/users/me")
    fun getMe(@Header("x-access-token") token: String?): Observable<JsonObject>

    @GET("v2/marketing/posters/tags")
    fun getPosterFilterTags(
        @Header("x-access-token") token: String?
    ): Observable<co.classplus.app.data.model.grow.common.PosterFilterTagsResponseModel>

    @GET("v2/marketing/posters")
    fun getPosters(
        @Header("x-access-token") token: String?, @retrofit2.http.Query("tagId") tagId: Int,
        @retrofit2.http.Query("limit") limit: Int, @retrofit2.http.Query("offset") offset: Int
    ): Observable<co.classplus.app.data.model.grow.posters.PostersModel>

    @GET("v2/live/sessions/{sessionId}/course")
    fun getLiveSessionCourseDetails(
        @Header("x-access-token") token: String?, @retrofit2.http.Path("sessionId") sessionId: Int
    ): Observable<co.classplus.app.data.model.liveclass.CourseDetailsResponseModel>
}
