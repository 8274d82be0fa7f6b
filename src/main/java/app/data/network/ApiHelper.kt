package app.data.network

import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header

/** The server's API (Retrofit); every call carries the session token in x-access-token. */
interface ApiHelper {
    @GET("v2/users/me")
    fun getMe(@Header("x-access-token") token: String?): Observable<JsonObject>

    /** One page of a free tests folder as its owner sees it ("" is the top folder) */
    @GET("v2/free-resources/tests/owner")
    fun getOwnerTestFolders(
        @Header("x-access-token") token: String?, @retrofit2.http.Query("folderId") folderId: String, @retrofit2.http.Query("search") search: String,
        @retrofit2.http.Query("sortBy") sortBy: String, @retrofit2.http.Query("limit") limit: Int, @retrofit2.http.Query("offset") offset: Int
    ): Observable<co.classplus.app.data.model.freeresources.TestFolderListResponse>

    /** The same page as a member sees it */
    @GET("v2/free-resources/tests/member")
    fun getMemberTestFolders(
        @Header("x-access-token") token: String?, @retrofit2.http.Query("folderId") folderId: String, @retrofit2.http.Query("search") search: String,
        @retrofit2.http.Query("sortBy") sortBy: String, @retrofit2.http.Query("limit") limit: Int, @retrofit2.http.Query("offset") offset: Int
    ): Observable<co.classplus.app.data.model.freeresources.TestFolderListResponse>

    @retrofit2.http.DELETE("v2/free-resources/folders/{id}")
    fun deleteTestFolder(@Header("x-access-token") token: String?, @retrofit2.http.Path("id") id: String):
        Observable<co.classplus.app.data.model.base.BaseResponseModel>

    @retrofit2.http.DELETE("v2/free-resources/tests/{id}")
    fun deleteFreeTest(@Header("x-access-token") token: String?, @retrofit2.http.Path("id") id: String?):
        Observable<co.classplus.app.data.model.base.BaseResponseModel>

    /** data.url: the test's CMS page */
    @GET("v2/free-resources/tests/{id}/share")
    fun shareFreeTest(@Header("x-access-token") token: String?, @retrofit2.http.Path("id") id: String): Observable<JsonObject>

    /** data: the free tests not yet imported, each {id, name} */
    @GET("v2/free-resources/tests/importable")
    fun getImportableFreeTests(@Header("x-access-token") token: String?): Observable<JsonObject>

    /** body {testId} */
    @retrofit2.http.POST("v2/free-resources/tests/import")
    fun importFreeTest(@Header("x-access-token") token: String?, @retrofit2.http.Body body: JsonObject):
        Observable<co.classplus.app.data.model.base.BaseResponseModel>

    /** body {epochStartTime, epochEndTime}, either left out for no bound */
    @retrofit2.http.PUT("v2/free-resources/tests/{id}/timeline")
    fun updateFreeTestTimeline(
        @Header("x-access-token") token: String?, @retrofit2.http.Path("id") id: String?, @retrofit2.http.Body body: JsonObject
    ): Observable<co.classplus.app.data.model.base.BaseResponseModel>

    /** body {name, parentId} */
    @retrofit2.http.POST("v2/free-resources/folders")
    fun createTestFolder(@Header("x-access-token") token: String?, @retrofit2.http.Body body: JsonObject):
        Observable<co.classplus.app.data.model.base.BaseResponseModel>

    /** body {name} */
    @retrofit2.http.PUT("v2/free-resources/folders/{id}")
    fun renameTestFolder(
        @Header("x-access-token") token: String?, @retrofit2.http.Path("id") id: String, @retrofit2.http.Body body: JsonObject
    ): Observable<co.classplus.app.data.model.base.BaseResponseModel>
}
