/*
 * Describes the server's HTTP endpoints for Retrofit, which builds the calls from these
 * annotations. Each method returns an RxJava Observable that sends its request on subscription,
 * once per subscriber. The groups cover the user, home cards, course categories and settings, chat
 * participants, course overview, coupons, live sessions, cart and payment, course owner actions,
 * content paging, marketing posters and free test folders. Many methods take the token as an
 * x-access-token header, which Retrofit leaves out when it is null; the home card and
 * GraphQL-style calls take none and send everything in the body.
 */
package app.data.network

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.TaxGstModel
import co.classplus.app.data.model.videostore.categories.GetCategoriesModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.batch.list.BatchListResponse
import co.classplus.app.data.model.chat.CreateConversationResponse
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
import co.classplus.app.data.model.liveclasses.LiveSessionModel
import co.classplus.app.data.model.liveclasses.UpcomingLivesModel
import co.classplus.app.data.model.videostore.course.CourseLikeModel
import co.classplus.app.data.model.videostore.course.CourseListModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.MaxDiscountCouponModel
import co.classplus.app.data.model.videostore.overview.RedeemCouponModel
import co.classplus.app.data.model.videostore.content.GetBatchContentModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import com.google.gson.JsonObject
import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings
import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse
import co.classplus.app.data.model.videostore.overview.PublishUnpublishResponseModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/** The server's API (Retrofit); every call carries the session token in x-access-token. */
interface ApiHelper {
    /**
     * The reply is read as an untyped JsonObject, so callers pick fields by name and no model
     * class checks its shape.
     */
    @GET("v2/users/me")
    fun getMe(@Header("x-access-token") token: String?): Observable<JsonObject>

    // home cards: the list, then each card by its cache key; the session token travels in the body's variables
    @POST("v2/home/cards")
    fun getHomeCards(@Body body: JsonObject): Observable<co.classplus.app.data.model.dynamiccards.cards.FetchCardsResponseModel>

    /**
     * Posts to its own schedule path rather than the shared card path and, like the card list,
     * takes no header.
     */
    @POST("v2/home/schedule")
    fun getYourSchedule(@Body body: JsonObject): Observable<co.classplus.app.data.model.dynamiccards.revampModels.ItemYourScheduleCardResponseModel>

    /**
     * The only home call that takes the token as a header; a null id is left out of the query
     * string.
     */
    @POST("v2/home/categories")
    fun postCategorySubscription(
        @Header("x-access-token") token: String?,
        @Query("id") id: String?,
        @Body body: JsonObject
    ): Observable<BaseResponseModel>

    /**
     * Every method from here to getCourseImageDescription posts to the same card path with a body
     * and a cacheKey. They differ only in the model the JSON reply is converted into, so the
     * caller must pick the method whose model matches the card returned for that cacheKey. A null
     * cacheKey is left out of the query.
     */
    @POST("v2/home/card")
    fun getStatsCard(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.StatsCard.StatsCardBaseResponseModel>

    @POST("v2/home/card")
    fun getListingVideos(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.kycVideos.KycVideoCardResposeModel>

    @POST("v2/home/card")
    fun getFeedbackContent(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.coursefeedback.CourseFeedbackBaseResponseModel>

    @POST("v2/home/card")
    fun getPaymentCarousel(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.PaymentCarousel.PaymentCarouselBaseResponseModel>

    @POST("v2/home/card")
    fun getSafetyNet(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.safetynet.SafetyNetBaseResponseModel>

    /**
     * getShareApp, getSimpleCtaHeading and getShareCard all read the same ShareCard model, so
     * these three differ only by name.
     */
    @POST("v2/home/card")
    fun getShareApp(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.ShareCard.ShareCardBaseResponseModel>

    /**
     * getLiveClassesNew and getLiveClasses share the path but read different models, so they are
     * not interchangeable.
     */
    @POST("v2/home/card")
    fun getLiveClassesNew(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.liveClasses.LiveClassesNewResponseModel>

    @POST("v2/home/card")
    fun getLiveClasses(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.liveClasses.LiveClassesMainResponseModel>

    @POST("v2/home/card")
    fun getFixed(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.Fixed.FixedBaseResponseModel>

    @POST("v2/home/card")
    fun getStatsTiles(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.statsTilesCards.StatsTilesResponseModel>

    @POST("v2/home/card")
    fun getPurchaseCourse(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.purchaseCourse.PurchaseCourseResponseModel>

    @POST("v2/home/card")
    fun getInfo(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.Info.InfoBaseResponseModel>

    @POST("v2/home/card")
    fun getFocusContent(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.FocusContent.FocusContentBaseResponseModel>

    @POST("v2/home/card")
    fun getActionCarousel(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.ActionCarousel.ActionCarouselBaseResponseModel>

    @POST("v2/home/card")
    fun getInlineVideo(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.inlineVideo.InlineVideoResponseModel>

    @POST("v2/home/card")
    fun getCarouselCardNew(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.carouselFeaturedNew.CarouselCardNewResponse>

    @POST("v2/home/card")
    fun getCourseListingFilter(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.CourseListingCard.CourseListingCardBaseResponseModel>

    @POST("v2/home/card")
    fun getStaggeredText(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.StaggeredText.StaggeredTextBaseResponseModel>

    @POST("v2/home/card")
    fun getWebView(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.webview.WebViewBaseResponseModel>

    @POST("v2/home/card")
    fun getDynamicCardCommon(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel>

    @POST("v2/home/card")
    fun getGames(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.gamesListing.GamesCardResposeModel>

    @POST("v2/home/card")
    fun getDynamicSchedule(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.revampModels.DynamicScheduleCardResponseModel>

    @POST("v2/home/card")
    fun getEmptyResource(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.EmptyResource.EmptyResourceBaseResponseModel>

    @POST("v2/home/card")
    fun getCarouselCardsWithText(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.CarouselCardsWithText.CarouselCardsWithTextBaseResponseModel>

    @POST("v2/home/card")
    fun getContinue(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.Continue.ContinueBaseResponseModel>

    @POST("v2/home/card")
    fun getCarouselEvents(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.CarouselEvents.CarouselEventsBaseResponseModel>

    @POST("v2/home/card")
    fun getSimpleCtaHeading(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.ShareCard.ShareCardBaseResponseModel>

    @POST("v2/home/card")
    fun getShareCard(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.ShareCard.ShareCardBaseResponseModel>

    @POST("v2/home/card")
    fun getBannerCarousel(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.ContentCarousel.ContentCarouselBaseResponseModel>

    @POST("v2/home/card")
    fun getListingWithoutFilter(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.ListingWithoutFilter.ListingWithoutFilterBaseResponseModel>

    @POST("v2/home/card")
    fun getFeedbackStar(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.Feedback.FeedbackBaseResponseModel>

    @POST("v2/home/card")
    fun getEzCredit(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.ezcred.EzCredCardResposeModel>

    @POST("v2/home/card")
    fun getOnboarding(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.onboarding.OnboardingProcessModel>

    @POST("v2/home/card")
    fun getTextList(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.TextList.TextListBaseResponseModel>

    @POST("v2/home/card")
    fun getCourseImageDescription(@Body body: JsonObject, @Query("cacheKey") cacheKey: String?): Observable<co.classplus.app.data.model.dynamiccards.CarouselFeaturedCard.CarouselFeaturedCardBaseResponseModel>
    /**
     * Takes no parameters besides the token.
     */
    @GET("v2/course/gst-options")
    fun getTaxGstOptions(@Header("x-access-token") token: String?): Observable<TaxGstModel.Response>

    /** [parentIdFilter] is a JSON list of parent ids, e.g. "[12]"; empty for top-level categories. */
    @GET("v2/course/categories")
    fun getCategories(
        @Header("x-access-token") token: String?,
        @Query("offset") offset: Int,
        @Query("parentIds") parentIdFilter: String
    ): Observable<GetCategoriesModel>

    /**
     * Sends the course as a free-form JsonObject, so the caller chooses the body's fields and no
     * model checks them here.
     */
    @PUT("v2/course")
    fun updateCourse(@Header("x-access-token") token: String?, @Body model: JsonObject): Observable<BaseResponseModel>

    /**
     * Like updateCourse, this takes a JsonObject body; the reply is the common base response, with
     * no installment data in its type.
     */
    @POST("v2/course/installments/active")
    fun setActiveInstallment(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>
    /**
     * conversationId fills the path and Retrofit percent-encodes it, so a slash in it is encoded
     * instead of splitting the path. search is non-null and always sent, as search= when empty.
     * limit and offset page the list.
     */
    @GET("v2/chat/conversations/{conversationId}/participants")
    fun getParticipants(@Header("x-access-token") token: String?, @Path("conversationId") conversationId: String,
                        @Query("search") search: String, @Query("limit") limit: Int, @Query("offset") offset: Int): Observable<ParticipantsResponseModel>

    /**
     * Removal, reply switching and renaming each take a JsonObject body and return only the base
     * response; reply switching and renaming use PATCH.
     */
    @POST("v2/chat/conversations/participants/remove")
    fun removeParticipant(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @PATCH("v2/chat/conversations/participants/reply")
    fun switchReplyStatus(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @PATCH("v2/chat/conversations/name")
    fun updateGroupName(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /**
     * Reads a CreateConversationResponse back, the only chat call here besides getParticipants
     * with its own reply model.
     */
    @POST("v2/chat/conversations")
    fun createGroup(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CreateConversationResponse>

    /**
     * Has no paging or filter parameters, so one call returns whatever list the server sends.
     */
    @GET("v2/batches")
    fun getBatches(@Header("x-access-token") token: String?): Observable<BatchListResponse>
    /**
     * isSubscription is sent as true or false. tutorId defaults to null, and a null query value is
     * left out, so Kotlin callers who skip it send no tutorId.
     */
    @GET("v2/course/overview/{courseId}")
    fun getCourseOverview(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int,
                          @Query("isSubscription") isSubscription: Boolean, @Query("tutorId") tutorId: Int? = null): Observable<GetOverviewModel>

    /** GraphQL-style: {query, variables}; the token travels in the variables. */
    @POST("v2/course/graphql")
    fun getCourseCoupons(@Body body: JsonObject): Observable<CourseCouponsModel>

    /**
     * updateCoupon and getMaxDiscountCoupon share the GraphQL path with getCourseCoupons; only the
     * body's query and the reply model tell them apart.
     */
    @POST("v2/course/graphql")
    fun updateCoupon(@Body body: JsonObject): Observable<RedeemCouponModel>

    @POST("v2/course/graphql")
    fun getMaxDiscountCoupon(@Body body: JsonObject): Observable<MaxDiscountCouponModel>

    /**
     * isBundle is an Int flag in the query, and limit and offset page the upcoming list; these
     * three are always sent, since none is nullable.
     */
    @GET("v2/course/{courseId}/lives/upcoming")
    fun getUpcomingLives(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int, @Query("isBundle") isBundle: Int,
                         @Query("limit") limit: Int, @Query("offset") offset: Int): Observable<UpcomingLivesModel>

    /**
     * The session request and its /student variant take a JsonObject body and read the same
     * LiveSessionModel.
     */
    @POST("v2/course/live/session")
    fun getLiveSession(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<LiveSessionModel>

    @POST("v2/course/live/session/student")
    fun getStudentLiveSession(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<LiveSessionModel>

    /**
     * Ends a session by id alone, with no body, while endLiveSession below posts a body as well.
     */
    @POST("v2/course/live/agora/{liveSessionId}/end")
    fun endAgoraSession(@Header("x-access-token") token: String?, @Path("liveSessionId") liveSessionId: Int): Observable<BaseResponseModel>

    @POST("v2/course/live/{liveSessionId}/end")
    fun endLiveSession(@Header("x-access-token") token: String?, @Path("liveSessionId") liveSessionId: Int,
                       @Body body: JsonObject): Observable<BaseResponseModel>

    /**
     * Reads CourseLikeModel back rather than the base response.
     */
    @POST("v2/course/like")
    fun updateCourseLike(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CourseLikeModel>

    /**
     * Adding to the library and logging a content view both post a JsonObject and read the base
     * response.
     */
    @POST("v2/course/library")
    fun addCourseToLibrary(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @POST("v2/course/content/view")
    fun logContentView(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @GET
    fun getCourseList(@Header("x-access-token") token: String?, @Url url: String): Observable<CourseListModel>
    /**
     * The cart calls all post a JsonObject. checkoutCart, createCart, createOrder and
     * createCartOrder read CartResponseModel, while subscribeCart reads
     * SubscribeCartResponseModel.
     */
    @POST("v2/cart/checkout")
    fun checkoutCart(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CartResponseModel>

    @POST("v2/cart/subscribe")
    fun subscribeCart(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<SubscribeCartResponseModel>

    @POST("v2/cart")
    fun createCart(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CartResponseModel>

    @POST("v2/cart/order")
    fun createOrder(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CartResponseModel>

    /**
     * Posts to the free order path, unlike createOrder.
     */
    @POST("v2/cart/order/free")
    fun createCartOrder(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CartResponseModel>

    /**
     * courseId and state are nullable queries that are left out when null, so a call with both
     * null sends neither.
     */
    @GET("v2/payments/gateways")
    fun getPaymentGateways(@Header("x-access-token") token: String?, @Query("courseId") courseId: Int?,
                           @Query("state") state: String?): Observable<GatewaysPayloadResponse>

    /**
     * The body's fields come from the caller's JsonObject; the reply is read into
     * SignedPayloadResponse.
     */
    @POST("v2/payments/signed-payload")
    fun getSignedPayload(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<SignedPayloadResponse>


    /**
     * courseId is a nullable String query here rather than an Int; null leaves it out.
     */
    @GET("v2/course/bundles")
    fun getBundleCourses(@Header("x-access-token") token: String?, @Query("courseId") courseId: String?): Observable<BaseBundleModel>

    /**
     * courseId fills the path while the permissions travel in the body.
     */
    @PUT("v2/course/{courseId}/permissions")
    fun updateSharedPermissions(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int,
                                @Body body: JsonObject): Observable<BaseResponseModel>

    /**
     * Reads PublishUnpublishResponseModel, not the base response, so the status change returns its
     * own fields.
     */
    @POST("v2/course/status")
    fun updateCourseStatus(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<PublishUnpublishResponseModel>

    @POST("v2/course/featured")
    fun markCourseFeatured(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /**
     * A DELETE with the id only in the path and no body.
     */
    @DELETE("v2/course/{courseId}")
    fun deleteCourse(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int): Observable<BaseResponseModel>

    /**
     * Both tab calls read BatchTabsOrderSettings: this one by course id, getBatchTabsOrder by
     * batch code.
     */
    @GET("v2/course/{courseId}/batch-tabs")
    fun getCourseBatchTabs(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int): Observable<BatchTabsOrderSettings>

    /**
     * batchCode is percent-encoded as a path segment, so a code such as "A B" goes out as A%20B.
     */
    @GET("v2/batch/{batchCode}/tabs/order")
    fun getBatchTabsOrder(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String): Observable<BatchTabsOrderSettings>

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

    /**
     * courseId fills the path and the event's fields travel in params.
     */
    @POST("v2/course/{courseId}/events")
    fun postCourseEvent(
        @Header("x-access-token") token: String?,
        @Path("courseId") courseId: Int,
        @Body params: JsonObject
    ): Observable<BaseResponseModel>

    /** body: orderId, paymentTransactionId, totalAmount, state, isCouponApplied */
    @POST("v2/course/purchase")
    fun postCoursePurchase(@Header("x-access-token") token: String?, @Body params: JsonObject): Observable<SubscribeCartResponseModel>
    /**
     * Takes no parameters besides the token.
     */
    @GET("v2/marketing/posters/tags")
    fun getPosterFilterTags(
        @Header("x-access-token") token: String?
    ): Observable<co.classplus.app.data.model.grow.common.PosterFilterTagsResponseModel>

    /**
     * tagId, limit and offset are non-null Ints, so all three are always sent.
     */
    @GET("v2/marketing/posters")
    fun getPosters(
        @Header("x-access-token") token: String?, @Query("tagId") tagId: Int,
        @Query("limit") limit: Int, @Query("offset") offset: Int
    ): Observable<co.classplus.app.data.model.grow.posters.PostersModel>

    /**
     * sessionId fills the path; the reply is the live class course details model.
     */
    @GET("v2/live/sessions/{sessionId}/course")
    fun getLiveSessionCourseDetails(
        @Header("x-access-token") token: String?, @Path("sessionId") sessionId: Int
    ): Observable<co.classplus.app.data.model.liveclass.CourseDetailsResponseModel>
    /** One page of a free tests folder as its owner sees it ("" is the top folder) */
    @GET("v2/free-resources/tests/owner")
    fun getOwnerTestFolders(
        @Header("x-access-token") token: String?, @Query("folderId") folderId: String, @Query("search") search: String,
        @Query("sortBy") sortBy: String, @Query("limit") limit: Int, @Query("offset") offset: Int
    ): Observable<co.classplus.app.data.model.freeresources.TestFolderListResponse>

    /** The same page as a member sees it */
    @GET("v2/free-resources/tests/member")
    fun getMemberTestFolders(
        @Header("x-access-token") token: String?, @Query("folderId") folderId: String, @Query("search") search: String,
        @Query("sortBy") sortBy: String, @Query("limit") limit: Int, @Query("offset") offset: Int
    ): Observable<co.classplus.app.data.model.freeresources.TestFolderListResponse>

    /**
     * Folders and tests are deleted through separate paths, each with only the id and no body.
     */
    @DELETE("v2/free-resources/folders/{id}")
    fun deleteTestFolder(@Header("x-access-token") token: String?, @Path("id") id: String):
        Observable<BaseResponseModel>

    @DELETE("v2/free-resources/tests/{id}")
    fun deleteFreeTest(@Header("x-access-token") token: String?, @Path("id") id: String?):
        Observable<BaseResponseModel>

    /** data.url: the test's CMS page */
    @GET("v2/free-resources/tests/{id}/share")
    fun shareFreeTest(@Header("x-access-token") token: String?, @Path("id") id: String): Observable<JsonObject>

    /** data: the free tests not yet imported, each {id, name} */
    @GET("v2/free-resources/tests/importable")
    fun getImportableFreeTests(@Header("x-access-token") token: String?): Observable<JsonObject>

    /** body {testId, parentId} */
    @POST("v2/free-resources/tests/import")
    fun importFreeTest(@Header("x-access-token") token: String?, @Body body: JsonObject):
        Observable<BaseResponseModel>

    /** body {epochStartTime, epochEndTime}, either left out for no bound */
    @PUT("v2/free-resources/tests/{id}/timeline")
    fun updateFreeTestTimeline(
        @Header("x-access-token") token: String?, @Path("id") id: String?, @Body body: JsonObject
    ): Observable<BaseResponseModel>

    /** body {name, parentId} */
    @POST("v2/free-resources/folders")
    fun createTestFolder(@Header("x-access-token") token: String?, @Body body: JsonObject):
        Observable<BaseResponseModel>

    /** body {name} */
    @PUT("v2/free-resources/folders/{id}")
    fun renameTestFolder(
        @Header("x-access-token") token: String?, @Path("id") id: String, @Body body: JsonObject
    ): Observable<BaseResponseModel>
}
