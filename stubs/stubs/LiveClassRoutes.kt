/*
 * The live classes' part of the app's backend (see StubServer): a live session's course card,
 * computed from the session's course in the store, and the card's images (solid-colour PNGs).
 */
package stubs

import com.google.gson.JsonNull
import com.google.gson.JsonObject

private val liveIconColours = mapOf("duration" to 0xFB8C00, "resources" to 0x43A047, "coupon" to 0xE53935)

fun StubServer.liveClassRoutes() {
    route("GET", "/v2/live/sessions/(\\d+)/course") { req ->
        val session = array("liveSessions").map { it.asJsonObject }.firstOrNull { it["id"].asInt == req.groups[0].toInt() }
            ?: return@route StubServer.error(404, "no such live session")
        val course = array("liveCourses").map { it.asJsonObject }.first { it["id"].asInt == session["courseId"].asInt }
        val images = "http://${req.headers["host"]}/v2/live"
        fun iconText(icon: String, heading: String, subHeading: String) = JsonObject().apply {
            addProperty("iconUrl", "$images/icons/$icon.png")
            addProperty("heading", heading)
            addProperty("subHeading", subHeading)
        }
        val percent = course["couponPercent"].takeUnless { it == null || it is JsonNull }?.asInt
        StubServer.ok(JsonObject().apply {
            add("course", JsonObject().apply {
                add("details", JsonObject().apply {
                    addProperty("name", course["name"].asString)
                    addProperty("description", "By ${course["instructor"].asString}, ${course["about"].asString}")
                    addProperty("imageUrl", "$images/courses/${course["id"].asInt}/image.png")
                })
                add("durationText", iconText("duration", "${course["weeks"].asInt} weeks", "Course duration"))
                add("resourseDataText", iconText("resources", "${course["videos"].asInt} videos",
                    "${course["documents"].asInt} documents"))
                add("metaData", JsonObject().apply {
                    if (percent != null) add("couponEmblem", JsonObject().apply {
                        addProperty("iconUrl", "$images/icons/coupon.png")
                        addProperty("text", "$percent% OFF")
                    })
                })
            })
        })
    }
    route("GET", "/v2/live/courses/(\\d+)/image\\.png", authed = false) { req ->
        val course = array("liveCourses").map { it.asJsonObject }.firstOrNull { it["id"].asInt == req.groups[0].toInt() }
            ?: return@route StubServer.error(404, "no such course")
        pngReply(course["colour"].asString.removePrefix("#").toInt(16))
    }
    route("GET", "/v2/live/icons/(\\w+)\\.png", authed = false) { req ->
        pngReply(liveIconColours[req.groups[0]] ?: return@route StubServer.error(404, "no such icon"))
    }
}
