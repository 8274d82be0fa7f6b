package app.data.network

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.batch.list.BatchListResponse
import co.classplus.app.data.model.chat.CreateConversationResponse
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The server's API (Retrofit); every call carries the session token in x-access-token. */
interface ApiHelper {
    @GET("v2/users/me")
    fun getMe(@Header("x-access-token") token: String?): Observable<JsonObject>

    @GET("v2/chat/conversations/{conversationId}/participants")
    fun getParticipants(@Header("x-access-token") token: String?, @Path("conversationId") conversationId: String,
                        @Query("search") search: String, @Query("limit") limit: Int, @Query("offset") offset: Int): Observable<ParticipantsResponseModel>

    @POST("v2/chat/conversations/participants/remove")
    fun removeParticipant(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @PATCH("v2/chat/conversations/participants/reply")
    fun switchReplyStatus(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @PATCH("v2/chat/conversations/name")
    fun updateGroupName(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @POST("v2/chat/conversations")
    fun createGroup(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CreateConversationResponse>

    @GET("v2/batches")
    fun getBatches(@Header("x-access-token") token: String?): Observable<BatchListResponse>
}
