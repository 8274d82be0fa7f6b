/*
 * The marketing posters' part of the app's backend (see StubServer): the filter tags, each tag's
 * posters by limit/offset, and each poster's image (a solid-colour PNG).
 */
package stubs

import com.google.gson.JsonObject

fun StubServer.postersRoutes() {
    route("GET", "/v2/marketing/posters/tags") { _ ->
        StubServer.ok(JsonObject().apply { add("marketingFilterTags", array("posterTags")) })
    }
    route("GET", "/v2/marketing/posters") { req ->
        val tagId = req.int("tagId", -1)
        val posters = array("posters").map { it.asJsonObject }.filter { it["tagId"].asInt == tagId }.map { poster ->
            JsonObject().apply {
                addProperty("id", poster["id"].asInt)
                addProperty("imageUrl", "http://${req.headers["host"]}/v2/marketing/posters/${poster["id"].asInt}.png")
            }
        }
        StubServer.ok(StubServer.page(posters, req))
    }
    route("GET", "/v2/marketing/posters/(\\d+)\\.png", authed = false) { req ->
        val poster = array("posters").map { it.asJsonObject }.firstOrNull { it["id"].asInt == req.groups[0].toInt() }
            ?: return@route StubServer.error(404, "no such poster")
        pngReply(poster["colour"].asString.removePrefix("#").toInt(16))
    }
}
