/*
 * Stub routes of course purchase: overview, payment gateways, cart and order creation, signed
 * payload, subscribe (only for orders the payment stand-in reports paid) and the GraphQL-style
 * price query. Store keys: purchaseCourses, purchaseStates, purchaseGateways, purchaseCoupons,
 * purchaseRedeems, purchaseBundles, purchaseOrders, purchaseSubscriptions.
 */
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import stubs.StubServer.Companion.error
import stubs.StubServer.Companion.json
import stubs.StubServer.Companion.ok

fun StubServer.purchaseRoutes() {
    route("GET", "/v2/course/overview/(\\d+)") { req -> courseOverview(req) }
    route("POST", "/v2/course/graphql", authed = false) { req -> graphQl(req) }
    route("GET", "/v2/payments/gateways") { req -> paymentGateways(req) }
    route("POST", "/v2/cart/checkout") { req -> placeOrder(req, free = false, store = false) }
    route("POST", "/v2/cart/order") { req -> placeOrder(req, free = false) }
    route("POST", "/v2/cart/order/free") { req -> placeOrder(req, free = true) }
    route("POST", "/v2/cart") { req -> placeOrder(req, free = false) }
    route("POST", "/v2/payments/signed-payload") { req -> signedPayload(req) }
    route("POST", "/v2/cart/subscribe") { req -> subscribeCart(req) }
    route("GET", "/v2/course/bundles") { req -> bundleCourses(req) }
    route("POST", "/v2/course/status") { req -> ownCourse(req, req.json()["courseId"].asInt) { c -> courseStatus(c, req) } }
    route("POST", "/v2/course/featured") { req -> ownCourse(req, req.json()["courseId"].asInt) { c -> courseFeatured(c, req) } }
    route("DELETE", "/v2/course/(\\d+)") { req -> ownCourse(req, req.groups[0].toInt()) { c -> deleteCourse(c) } }
    route("PUT", "/v2/course/(\\d+)/permissions") { req -> ownCourse(req, req.groups[0].toInt()) { c -> coursePermissions(c, req) } }
    route("POST", "/v2/course/installments/active") { req -> ownCourse(req, req.json()["courseId"].asInt) { c -> activeInstallment(c, req) } }
    route("GET", "/v2/course/(\\d+)/batch-tabs") { req ->
        course(req.groups[0].toInt())?.let { ok(ordered(it.getAsJsonArray("batchTabs"))) } ?: error(404, "no such course")
    }
    route("GET", "/v2/batch/([^/]+)/tabs/order") { req ->
        objects("purchaseBatches").firstOrNull { it["code"].asString == req.groups[0] }?.let { ok(ordered(it.getAsJsonArray("tabs"))) }
            ?: error(404, "no such batch")
    }
}

private fun JsonElement?.str(): String? = if (this == null || isJsonNull) null else asString

private fun StubServer.objects(name: String) = array(name).map { it.asJsonObject }

private fun StubServer.course(id: Int?) = objects("purchaseCourses").firstOrNull { it["id"].asInt == id && !it.has("deleted") }

private fun StubServer.userOfToken(token: String?): JsonObject? {
    val id = token?.let { store.getAsJsonObject("sessions")[it] } ?: return null
    return objects("users").firstOrNull { it["id"].asInt == id.asInt }
}

private fun graphQlErrors(message: String) = json(200, JsonObject().apply {
    add("errors", JsonArray().apply { add(JsonObject().apply { addProperty("message", message) }) })
})

fun StubServer.courseOverview(req: StubServer.Request): StubServer.Reply {
    val course = course(req.groups[0].toInt()) ?: return error(404, "no such course")
    return ok(JsonObject().apply {
        add("id", course["id"]); add("name", course["name"])
        addProperty("price", course["price"].asLong - course["discount"].asLong)
        add("states", array("purchaseStates"))
    })
}

/** Recognises the query by its fields and computes the shape the presenters read. */
fun StubServer.graphQl(req: StubServer.Request): StubServer.Reply {
    val body = req.json()
    val query = body["query"].str().orEmpty()
    val variables = body.getAsJsonObject("variables") ?: JsonObject()
    val user = userOfToken(variables["token"].str()) ?: return graphQlErrors("Unauthorized")
    // The query is matched only by whether its text contains coursePrice(, and the reply always
    // has the same shape. A GraphQL server instead parses the query and returns only the fields it
    // selects.
    return when {
        "coursePrice(" in query -> coursePrice(user, variables)
        else -> graphQlErrors("unknown query")
    }
}

/** Price of the courses (courseId or courseIds) less discounts and the user's first claimed coupon. */
fun StubServer.coursePrice(user: JsonObject, variables: JsonObject): StubServer.Reply {
    val ids = (variables["courseIds"]?.asJsonArray?.map { it.str() } ?: listOf(variables["courseId"].str()))
        .mapNotNull { it?.toIntOrNull() }.distinct()
    val courses = ids.map { course(it) ?: return graphQlErrors("Course not found") }
    val redeem = objects("purchaseRedeems").firstOrNull {
        it["userId"].asInt == user["id"].asInt && it["state"].asString == "CLAIMED" && it["courseId"].asInt in ids
    }
    val coupon = redeem?.let { r -> objects("purchaseCoupons").first { it["id"].asInt == r["couponId"].asInt } }
    val price = courses.sumOf { it["price"].asLong }
    val discount = courses.sumOf { it["discount"].asLong } + (coupon?.get("amount")?.asLong ?: 0)
    return json(200, JsonObject().apply {
        add("data", JsonObject().apply {
            add("label", JsonObject().apply {
                addProperty("price", price); addProperty("discount", discount)
                addProperty("total", maxOf(0, price - discount)); addProperty("redeemId", redeem?.get("id").str())
            })
            add("coupons", JsonArray().apply {
                if (coupon != null) add(JsonObject().apply {
                    add("coupon", coupon.deepCopy().apply { addProperty("redeemId", redeem!!["id"].asString) })
                })
            })
        })
    })
}

fun StubServer.paymentGateways(req: StubServer.Request): StubServer.Reply {
    req.query["courseId"]?.let { course(it.toIntOrNull()) ?: return error(404, "no such course") }
    val state = req.query["state"]
    return ok(JsonArray().apply {
        objects("purchaseGateways").filter { g -> state == null || g["states"].asJsonArray.isEmpty || g["states"].asJsonArray.any { it.asString == state } }
            .forEach { add(it) }
    })
}

/** The amount to pay for a cart body: course prices less discounts and an applied coupon. */
private fun StubServer.cartAmount(body: JsonObject): Pair<Long?, String?> {
    val ids = body["courseList"].asJsonArray.map { it.asInt }
    if (ids.isEmpty()) return null to "no courses in the cart"
    val courses = ids.map { course(it) ?: return null to "no such course: $it" }
    var amount = courses.sumOf { it["price"].asLong - it["discount"].asLong }
    if (body["isCouponApplied"]?.asInt == 1) {
        val coupon = objects("purchaseCoupons").firstOrNull { it["code"].asString == body["couponCode"].str() }
            ?: return null to "no such coupon"
        amount -= coupon["amount"].asLong
    }
    return maxOf(0, amount) to null
}

/** Creates (or, given its orderId, updates) the user's order for the cart in the body; unless [store], only answers its amount. */
fun StubServer.placeOrder(req: StubServer.Request, free: Boolean, store: Boolean = true): StubServer.Reply {
    val body = req.json()
    val (amount, problem) = cartAmount(body)
    if (amount == null) return error(404, problem!!)
    val current = body["currentAmount"].str()?.toLong()
    if (current != null && current != amount) return error(409, "the price has changed: $amount")
    if (free && amount != 0L) return error(400, "this course is not free")
    if (!store) return ok(JsonObject().apply { addProperty("amount", amount) })
    val orders = array("purchaseOrders")
    val order = userOrder(req, body["orderId"].str())
        ?: JsonObject().apply {
            addProperty("id", "order_${orders.size() + 1}"); addProperty("gatewayOrderId", "gw_order_${orders.size() + 1}")
            add("userId", req.user!!["id"]); orders.add(this)
        }
    order.add("courseIds", body["courseList"])
    order.addProperty("amount", amount)
    order.addProperty("status", "created")
    listOf("state", "gatewayCode", "redemptionId", "couponCode", "installmentId").forEach { k -> body[k]?.let { order.add(k, it) } }
    return ok(JsonObject().apply {
        add("orderId", order["id"]); add("gatewayOrderId", order["gatewayOrderId"])
        addProperty("gatewayTimeout", 900); addProperty("amount", amount)
    }, "created")
}

private fun StubServer.userOrder(req: StubServer.Request, orderId: String?) =
    objects("purchaseOrders").firstOrNull { it["id"].asString == orderId && it["userId"] == req.user!!["id"] }

/** The data the gateway is opened with; no data when the user has no such order. */
fun StubServer.signedPayload(req: StubServer.Request): StubServer.Reply {
    val body = req.json()
    // A request that names no order (the Online course screen: its checkout only prices the cart) places the order first.
    if (body["orderId"].str() == null) placeOrder(req, free = false).let { if (it.code != 200) return it }
    val order = userOrder(req, body["orderId"].str() ?: objects("purchaseOrders").last { it["userId"] == req.user!!["id"] }["id"].asString)
        ?: return ok(null, "no such order")
    return ok(JsonObject().apply {
        add("orderId", order["id"]); add("amount", order["amount"])
        addProperty("signature", Integer.toHexString((order["id"].asString + order["amount"]).hashCode()))
    })
}

/** Subscribes the user to the order's courses once the payment stand-in reports the order paid. */
fun StubServer.subscribeCart(req: StubServer.Request): StubServer.Reply {
    val body = req.json()
    val order = userOrder(req, body["orderId"].str()) ?: return error(404, "no such order")
    if (body["totalAmount"].asLong != order["amount"].asLong) return error(400, "amount does not match the order")
    if (order["amount"].asLong > 0 && !PaymentStandIn.isPaid(order["id"].asString, body["paymentTransactionId"].str()))
        return error(402, "payment not completed")
    order.addProperty("status", "paid")
    order.add("state", body["state"])
    listOf("installmentId", "installmentNumbers").forEach { k -> body[k]?.let { order.add(k, it) } }
    order["courseIds"].asJsonArray.forEach { id ->
        array("purchaseSubscriptions").add(JsonObject().apply { add("userId", req.user!!["id"]); add("courseId", id); add("orderId", order["id"]) })
    }
    val coupon = if (body["isCouponApplied"]?.asInt == 1) body["couponCode"].str() else null
    objects("purchaseRedeems").filter { it["id"].asString == body["redemptionId"].str() }.forEach { it.addProperty("state", "REDEEMED") }
    return ok(JsonObject().apply {
        addProperty("showMessage", if (coupon != null) 1 else 0)
        addProperty("messageText", coupon?.let { "Subscribed with coupon $it" })
    }, "subscribed")
}

/** The courses bundled with the asked course, by id; errors for an unknown course. */
fun StubServer.bundleCourses(req: StubServer.Request): StubServer.Reply {
    course(req.query["courseId"]?.toIntOrNull()) ?: return graphQlErrors("no such course")
    val ids = objects("purchaseBundles").firstOrNull { it["courseId"].asString == req.query["courseId"] }?.getAsJsonArray("bundledIds")
    return ok(JsonObject().apply {
        ids?.mapNotNull { course(it.asInt) }?.forEach { c ->
            add(c["id"].asString, JsonObject().apply {
                add("id", c["id"]); add("name", c["name"]); addProperty("price", c["price"].asLong - c["discount"].asLong)
            })
        }
    })
}

private fun ordered(tabs: JsonArray?) = JsonArray().apply { tabs?.sortedBy { it.asJsonObject["order"].asInt }?.forEach { add(it) } }

/** Runs [action] on the course when the signed-in user owns it. */
private fun StubServer.ownCourse(req: StubServer.Request, id: Int, action: (JsonObject) -> StubServer.Reply): StubServer.Reply {
    val course = course(id) ?: return error(404, "no such course")
    if (course["ownerId"] != req.user!!["id"]) return error(403, "only the course's owner can do this")
    return action(course)
}

private fun StubServer.learners(course: JsonObject) = objects("purchaseSubscriptions").count { it["courseId"] == course["id"] }

/** Publish (1) or unpublish (0); the first publish asks the app to open the sharing dialog. */
fun StubServer.courseStatus(course: JsonObject, req: StubServer.Request): StubServer.Reply {
    val status = req.json()["status"].asInt
    if (status == 0 && learners(course) > 0) return error(406, "a course with learners stays published")
    val firstPublish = status == 1 && !course.has("publishedOnce")
    course.addProperty("status", status)
    if (status == 1) course.addProperty("publishedOnce", true)
    val data = if (status == 1) JsonObject().apply { addProperty("isOpenModal", firstPublish) } else null
    return ok(data, if (status == 1) "Course published" else "Course unpublished")
}

fun StubServer.courseFeatured(course: JsonObject, req: StubServer.Request): StubServer.Reply {
    val featured = req.json()["status"].asInt
    if (course["status"]?.asInt != 1) return error(406, "only a published course can be featured")
    course.addProperty("isFeatured", featured)
    return ok(null, if (featured == 1) "Course marked featured" else "Course removed from featured")
}

fun StubServer.deleteCourse(course: JsonObject): StubServer.Reply {
    if (learners(course) > 0) return error(406, "a course with learners can't be deleted")
    course.addProperty("deleted", true)
    return ok(null, "Course deleted")
}

fun StubServer.coursePermissions(course: JsonObject, req: StubServer.Request): StubServer.Reply {
    val permissions = course.getAsJsonObject("permissions") ?: JsonObject().also { course.add("permissions", it) }
    req.json().entrySet().forEach { (k, v) -> permissions.add(k, v) }
    return ok(permissions, "Permissions updated")
}

fun StubServer.activeInstallment(course: JsonObject, req: StubServer.Request): StubServer.Reply {
    val id = req.json()["activeInstallmentId"].asInt
    course.getAsJsonArray("installments")?.firstOrNull { it.asJsonObject["id"].asInt == id } ?: return error(404, "no such installment")
    course.addProperty("activeInstallmentId", id)
    return ok(null, "Installment set")
}
