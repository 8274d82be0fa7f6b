/*
 * Part of the stand-in backend (see StubServer.kt): the course details paths (overview, likes,
 * library, content views, course lists, upcoming and live sessions) over the store's
 * "courseDetails*" arrays, and the GraphQL-style coupon endpoint POST /v2/course/graphql, whose
 * body {query, variables} is answered by recognising which query it is (courseDetailsGraphqlHandlers).
 */
package stubs

import app.data.DataManager
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import stubs.StubServer.Companion.error
import stubs.StubServer.Companion.json
import stubs.StubServer.Companion.ok

fun StubServer.courseDetailsRoutes() {
    route("GET", "/v2/course/overview/(\\d+)") { req ->
        val course = course(req.groups[0].toInt()) ?: return@route null
        if (course["isExpired"]?.asBoolean == true) return@route error(406, "This course has expired")
        ok(JsonObject().apply {
            add("id", course["id"])
            add("name", course["name"])
            addProperty("isLiked", if (findFor("courseDetailsLikes", req.user!!, course["id"].asInt) != null) 1 else 0)
            add("rows", course["rows"] ?: JsonArray())
            add("contents", course["contents"] ?: JsonArray())
        })
    }
    route("GET", "/v2/course/list") { req ->
        val tutorId = req.int("tutorId", -1)
        ok(JsonArray().apply {
            objects("courseDetailsCourses").filter { it["tutorId"].asInt == tutorId }
                .forEach { add(JsonObject().apply { add("id", it["id"]); add("name", it["name"]) }) }
        })
    }
    route("POST", "/v2/course/like") { req ->
        val body = req.json()
        val courseId = body["courseId"].asInt
        course(courseId) ?: return@route error(404, "No such course")
        val like = findFor("courseDetailsLikes", req.user!!, courseId)
        val status = body["status"].asInt
        if (status == 1 && like == null) array("courseDetailsLikes").add(userCourse(req.user, courseId))
        if (status == 0 && like != null) array("courseDetailsLikes").remove(like)
        ok(JsonObject().apply { addProperty("status", status) }, if (status == 1) "Course liked" else "Course unliked")
    }
    route("POST", "/v2/course/library") { req ->
        val courseId = req.json()["courseId"].asInt
        course(courseId) ?: return@route error(404, "No such course")
        if (findFor("courseDetailsLibrary", req.user!!, courseId) == null)
            array("courseDetailsLibrary").add(userCourse(req.user, courseId))
        ok(null, "Course added to your library")
    }
    route("POST", "/v2/course/content/view") { req ->
        val contentId = req.json()["contentId"].asInt
        objects("courseDetailsCourses").flatMap { it["contents"]?.asJsonArray ?: JsonArray() }
            .firstOrNull { it.asJsonObject["id"].asInt == contentId } ?: return@route null
        array("courseDetailsContentViews").add(req.json().apply { add("userId", req.user!!["id"]) })
        ok(null)
    }
    route("GET", "/v2/course/(\\d+)/lives/upcoming") { req ->
        val lives = objects("courseDetailsLives")
            .filter { it["courseId"].asInt == req.groups[0].toInt() && it["status"].asString != "ENDED" }
        ok(JsonObject().apply { add("lives", StubServer.page(lives, req)) })
    }
    route("POST", "/v2/course/live/session") { req -> liveSession(req) }
    route("POST", "/v2/course/live/session/student") { req ->
        if (req.user!!["type"].asInt != DataManager.USER_TYPE_STUDENT) error(403, "Students only") else liveSession(req)
    }
    route("POST", "/v2/course/live/agora/(\\d+)/end") { req -> endLive(req, agora = true) }
    route("POST", "/v2/course/live/(\\d+)/end") { req -> endLive(req, agora = false) }
    route("POST", "/v2/course/graphql", authed = false) { req ->
        val body = req.json()
        val query = body["query"]?.asString.orEmpty()
        val variables = body["variables"]?.asJsonObject ?: JsonObject()
        val user = store.getAsJsonObject("sessions")[variables["token"]?.asString ?: ""]?.asInt
            ?.let { id -> objects("users").firstOrNull { it["id"].asInt == id } }
        // The query is not parsed as GraphQL: the first marker text found in it picks the handler,
        // and each handler answers with a fixed shape whatever fields the query selects, whereas a
        // GraphQL server returns just the fields the query asks for.
        val handler = courseDetailsGraphqlHandlers.firstOrNull { (marker, _) -> marker in query }?.second
        // a query it doesn't know, or the price of another feature's course, is passed on to the next graphql route
        if (handler == null) return@route null
        if ("coursePrice(" in query && variables["courseId"]?.takeUnless { it.isJsonNull }?.asString?.toIntOrNull()?.let { course(it) } == null) return@route null
        when {
            user == null -> graphqlError("sign in first")
            else -> handler(this, user, variables)
        }
    }
}

/**
 * The GraphQL-style queries of the course details presenter, each recognised by a text only its
 * query holds (checked in this order), answered with the shape the app reads.
 */
val courseDetailsGraphqlHandlers: List<Pair<String, StubServer.(JsonObject, JsonObject) -> StubServer.Reply>> = listOf(
    "optimumCoupon(" to StubServer::courseDetailsOptimumCoupon,
    "reverse(" to StubServer::courseDetailsReverse,
    "redeem(courseIds" to StubServer::courseDetailsRedeem,
    "tutor {" to StubServer::courseDetailsTutorCoupons,
    "coursePrice(" to StubServer::courseDetailsPrice,
    "student {" to StubServer::courseDetailsStudentCoupons,
)

/** The price of variables.courseId for the user, less the coupon of their claimed redeem. */
fun StubServer.courseDetailsPrice(user: JsonObject, variables: JsonObject): StubServer.Reply {
    val course = course(variables["courseId"].asString.toInt()) ?: return graphqlError("Course not found")
    // a course not for sale has no price: the price resolver then fails without a reason, which is sent as "null"
    val price = course["price"] ?: return graphqlError("null")
    val redeem = claimedRedeem(user, course["id"].asInt)
    val coupon = redeem?.let { r -> objects("courseDetailsCoupons").first { it["id"] == r["couponId"] } }
    val discount = coupon?.let { discount(it, price.asLong) } ?: 0L
    return graphqlData(JsonObject().apply {
        add("label", JsonObject().apply {
            add("price", price)
            addProperty("discount", discount)
            addProperty("total", price.asLong - discount)
            redeem?.let { addProperty("redeemId", it["id"].asString) }
        })
        add("coupons", JsonArray().apply { coupon?.let { add(couponItem(it)) } })
    })
}

/** The tutor's coupons that apply to the course, by variables.limit/offset. */
fun StubServer.courseDetailsTutorCoupons(user: JsonObject, variables: JsonObject): StubServer.Reply {
    if (user["type"].asInt != DataManager.USER_TYPE_TUTOR) return graphqlError("Tutors only")
    val coupons = objects("courseDetailsCoupons")
        .filter { it["tutorId"].asInt == user["tutorId"].asInt && appliesTo(it, variables["courseId"].asString.toInt()) }
    return couponsPage(coupons, variables)
}

/** The coupons of the course open to the student, by variables.limit/offset. */
fun StubServer.courseDetailsStudentCoupons(user: JsonObject, variables: JsonObject): StubServer.Reply {
    if (user["type"].asInt != DataManager.USER_TYPE_STUDENT) return graphqlError("Students only")
    val courseId = variables["courseId"].asString.toInt()
    return couponsPage(objects("courseDetailsCoupons").filter { appliesTo(it, courseId) && openTo(it, user) }, variables)
}

/** Claims the coupon of variables.code on the course for the student, replacing their claimed redeem. */
fun StubServer.courseDetailsRedeem(user: JsonObject, variables: JsonObject): StubServer.Reply {
    if (user["type"].asInt != DataManager.USER_TYPE_STUDENT) return graphqlError("Only students can apply coupons")
    val courseId = variables["courseId"].asString.toInt()
    val coupon = objects("courseDetailsCoupons").firstOrNull {
        it["code"].asString.equals(variables["code"].asString, true) && appliesTo(it, courseId) && openTo(it, user)
    } ?: return graphqlError("Invalid coupon code")
    claimedRedeem(user, courseId)?.addProperty("state", "REVERSED")
    val redeem = JsonObject().apply {
        addProperty("id", nextId("courseDetailsRedeems"))
        add("couponId", coupon["id"])
        add("userId", user["id"])
        addProperty("courseId", courseId)
        addProperty("state", "CLAIMED")
    }
    array("courseDetailsRedeems").add(redeem)
    return graphqlData(JsonObject().apply { addProperty("id", redeem["id"].asString) })
}

/** Reverses the user's claimed redeem variables.redemptionId of the coupon variables.code. */
fun StubServer.courseDetailsReverse(user: JsonObject, variables: JsonObject): StubServer.Reply {
    val redeem = objects("courseDetailsRedeems").firstOrNull {
        it["id"].asString == variables["redemptionId"]?.asString && it["userId"] == user["id"] && it["state"].asString == "CLAIMED"
    }
    val coupon = redeem?.let { r -> objects("courseDetailsCoupons").first { it["id"] == r["couponId"] } }
    if (coupon == null || !coupon["code"].asString.equals(variables["code"]?.asString, true))
        return graphqlError("This coupon is not applied")
    redeem.addProperty("state", "REVERSED")
    return graphqlData(JsonObject().apply { addProperty("id", redeem["id"].asString); add("state", redeem["state"]) })
}

/** The student's coupon that takes the most off the first of variables.courseIds. */
fun StubServer.courseDetailsOptimumCoupon(user: JsonObject, variables: JsonObject): StubServer.Reply {
    if (user["type"].asInt != DataManager.USER_TYPE_STUDENT) return graphqlData(null)
    val course = course(variables["courseIds"].asJsonArray[0].asString.toInt()) ?: return graphqlData(null)
    val price = course["price"]?.asLong ?: return graphqlData(null)
    val best = objects("courseDetailsCoupons").filter { appliesTo(it, course["id"].asInt) && openTo(it, user) }
        .maxByOrNull { discount(it, price) }
    return graphqlData(JsonObject().apply {
        add("optimumCoupon", JsonObject().apply {
            add("coupon", best?.let { JsonObject().apply { add("code", it["code"]); add("name", it["name"]) } } ?: JsonNull.INSTANCE)
            addProperty("maxDiscount", best?.let { discount(it, price) } ?: 0L)
            addProperty("hasCoupon", best != null)
        })
    })
}

private fun StubServer.objects(name: String): List<JsonObject> = array(name).map { it.asJsonObject }

private fun StubServer.course(id: Int): JsonObject? = objects("courseDetailsCourses").firstOrNull { it["id"].asInt == id }

private fun StubServer.findFor(name: String, user: JsonObject, courseId: Int): JsonObject? =
    objects(name).firstOrNull { it["userId"] == user["id"] && it["courseId"].asInt == courseId }

private fun userCourse(user: JsonObject, courseId: Int) =
    JsonObject().apply { add("userId", user["id"]); addProperty("courseId", courseId) }

private fun StubServer.claimedRedeem(user: JsonObject, courseId: Int): JsonObject? =
    objects("courseDetailsRedeems").firstOrNull {
        it["userId"] == user["id"] && it["courseId"].asInt == courseId && it["state"].asString == "CLAIMED"
    }

private fun appliesTo(coupon: JsonObject, courseId: Int) =
    coupon["isApplicableToAllCourses"]?.asBoolean == true || coupon["courseIds"].asJsonArray.any { it.asInt == courseId }

/** A coupon without studentIds is open to every student. */
private fun openTo(coupon: JsonObject, user: JsonObject) =
    coupon["studentIds"]?.asJsonArray?.any { it.asInt == user["studentId"]?.asInt } ?: true

/** FLAT takes its amount off, PERCENT its share of the price up to maxAmount; never more than the price. */
private fun discount(coupon: JsonObject, price: Long): Long {
    val amount = coupon["amount"].asLong
    val off = if (coupon["discountType"].asString == "PERCENT")
        minOf(price * amount / 100, coupon["maxAmount"]?.asLong ?: Long.MAX_VALUE) else amount
    return minOf(off, price)
}

private fun couponsPage(coupons: List<JsonObject>, variables: JsonObject): StubServer.Reply {
    val limit = variables["limit"]?.asInt ?: 20
    val offset = variables["offset"]?.asInt ?: 0
    return graphqlData(JsonObject().apply {
        add("coupons", JsonArray().apply { coupons.drop(offset).take(limit).forEach { add(couponItem(it)) } })
        addProperty("totalCount", coupons.size)
    })
}

private fun couponItem(coupon: JsonObject) = JsonObject().apply { add("coupon", coupon) }

private fun graphqlData(data: JsonElement?) = json(200, JsonObject().apply { add("data", data ?: JsonNull.INSTANCE) })

private fun graphqlError(message: String) = json(200, JsonObject().apply {
    add("errors", JsonArray().apply { add(JsonObject().apply { addProperty("message", message) }) })
    add("data", JsonNull.INSTANCE)
})

private fun StubServer.liveSession(req: StubServer.Request): StubServer.Reply {
    val id = req.json()["liveSessionId"].asInt
    val live = objects("courseDetailsLives").firstOrNull { it["id"].asInt == id } ?: return error(404, "No such live class")
    if (live["status"].asString == "ENDED") return error(406, "This live class has ended")
    return ok(live)
}

/** Agora sessions end only through the Agora path, the others only through the other one; tutors only. */
private fun StubServer.endLive(req: StubServer.Request, agora: Boolean): StubServer.Reply {
    if (req.user!!["type"].asInt != DataManager.USER_TYPE_TUTOR) return error(403, "Only tutors can end a live class")
    val live = objects("courseDetailsLives").firstOrNull { it["id"].asInt == req.groups[0].toInt() }
        ?: return error(404, "No such live class")
    if ((live["type"].asInt == 1) != agora) return error(400, "Wrong end path for this live class")
    live.addProperty("status", "ENDED")
    return ok(null, "Live class ended")
}
