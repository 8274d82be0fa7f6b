/*
 * The backend's home-card paths: the signed-in user's card list (stored per user type), each card's
 * content by its cache key and query, the user's schedule and category subscriptions. The home
 * requests are GraphQL-style: the session token travels in the body's variables.
 */
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import stubs.StubServer.Companion.error
import stubs.StubServer.Companion.json
import stubs.StubServer.Companion.ok

/** The user whose token is in the body's variables; null when there is none or it isn't a session. */
private fun StubServer.bodyUser(body: JsonObject): JsonObject? {
    val token = body.getAsJsonObject("variables")?.get("token")?.takeUnless { it.isJsonNull }?.asString
    val userId = token?.let { store.getAsJsonObject("sessions").get(it) } ?: return null
    return array("users").map { it.asJsonObject }.firstOrNull { it["id"].asInt == userId.asInt }
}

private fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

private fun StubServer.cardsOf(user: JsonObject): List<JsonObject> =
    (store.getAsJsonObject("homeCards").getAsJsonArray(user["type"].asString) ?: JsonArray()).map { it.asJsonObject }

fun StubServer.homeCardsRoutes() {
    // the card list: type, query and cache key of each card, without content
    route("POST", "/v2/home/cards", authed = false) { req ->
        val body = req.json()
        val user = bodyUser(body) ?: return@route error(401, "sign in first")
        if (body.string("query").isNullOrBlank()) return@route error(400, "query missing")
        val cards = JsonArray().apply { cardsOf(user).forEach { add(it.deepCopy().apply { remove("data") }) } }
        ok(JsonObject().apply {
            add("withAuth", JsonObject().apply { add("cards", cards) })
            addProperty("isFromRenderedData", 0)
        })
    }
    // one card: the user's card with this cache key, asked with its own query; newPosition is its place
    route("POST", "/v2/home/card", authed = false) { req ->
        val body = req.json()
        val user = bodyUser(body) ?: return@route error(401, "sign in first")
        val cards = cardsOf(user)
        val position = cards.indexOfFirst { it.string("cacheKey") == req.query["cacheKey"] }
        if (position < 0) return@route error(404, "no card ${req.query["cacheKey"]}")
        if (cards[position].string("query") != body.string("query")) return@route error(400, "unknown query")
        json(200, JsonObject().apply {
            addProperty("status", "success")
            addProperty("message", "success")
            add("data", cards[position]["data"] ?: JsonNull.INSTANCE)
            addProperty("newPosition", position)
        })
    }
    // the user's schedule items
    route("POST", "/v2/home/schedule", authed = false) { req ->
        val user = bodyUser(req.json()) ?: return@route error(401, "sign in first")
        val items = store.getAsJsonObject("homeSchedules").getAsJsonArray(user["id"].asString) ?: JsonArray()
        ok(JsonObject().apply { add("items", items) })
    }
    // subscribe to (or leave) the listed categories of the screen named by id
    route("POST", "/v2/home/categories") { req ->
        val userId = req.user!!["id"].asInt
        val subscriptions = array("categorySubscriptions")
        req.json().getAsJsonArray("subCategoryList")?.map { it.asJsonObject }?.forEach { item ->
            subscriptions.removeAll { it.asJsonObject["userId"].asInt == userId && it.asJsonObject["id"] == item["id"] }
            subscriptions.add(item.deepCopy().apply {
                addProperty("userId", userId)
                addProperty("screen", req.query["id"])
            })
        }
        ok(null, "Subscribed")
    }
}
