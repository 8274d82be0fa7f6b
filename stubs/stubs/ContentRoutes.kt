/*
 * Stands in for the backend's course content service (part of the stub server): content per
 * course/folder with the free flag, search and paging; the files to download; content views;
 * course events; course purchases. Store keys: contentCourses, contentItems, contentPurchases,
 * contentViews, courseEvents.
 */
package stubs

import app.data.DataManager
import com.google.gson.JsonObject
import stubs.StubServer.Companion.error
import stubs.StubServer.Companion.ok
import stubs.StubServer.Companion.page

fun StubServer.contentRoutes() {
    fun course(id: Int?) = array("contentCourses").map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }
    fun item(id: Int?) = array("contentItems").map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }
    fun JsonObject.int(key: String): Int? = get(key)?.takeIf { !it.isJsonNull }?.asInt
    fun owns(user: JsonObject, course: JsonObject) = user.int("tutorId") == course["tutorId"].asInt
    // a tutor sees their own courses, a student or parent all of them
    fun visible(user: JsonObject, course: JsonObject) = user["type"].asInt != DataManager.USER_TYPE_TUTOR || owns(user, course)
    fun purchased(user: JsonObject, course: JsonObject) = owns(user, course) ||
        array("contentPurchases").any { it.asJsonObject["userId"] == user["id"] && it.asJsonObject["courseId"] == course["id"] }

    route("GET", "/v2/course/content") { req ->
        val user = req.user!!
        val course = (req.query["courseId"]?.let { course(it.toInt()) }
            ?: if (req.query["courseId"] == null) array("contentCourses").map { it.asJsonObject }.firstOrNull { visible(user, it) } else null)
            ?.takeIf { visible(user, it) } ?: return@route error(406, "This course is not available")
        val folderId = req.query["folderId"]?.toInt()
        val search = req.query["search"].orEmpty().lowercase()
        val items = array("contentItems").map { it.asJsonObject }.filter {
            it["courseId"] == course["id"] && it.int("folderId") == folderId &&
                it["name"].asString.lowercase().contains(search) && (req.query["isFree"] != "1" || it.int("isFree") == 1)
        }.map { item ->
            item.deepCopy().apply {
                if (item["contentType"].asInt != 3) addProperty("url", "v2/course/content/${item["id"].asInt}/file")
                addProperty("courseName", course["name"].asString)
            }
        }
        ok(JsonObject().apply {
            add("contentList", page(items, req))
            addProperty("coursePrice", course["price"].asLong)
            addProperty("isPurchased", if (purchased(user, course)) 1 else 0)
            addProperty("courseId", course["id"].asInt)
        })
    }

    route("GET", "/v2/course/content/(\\d+)/file") { req ->
        val item = item(req.groups[0].toInt())?.takeIf { it["contentType"].asInt != 3 } ?: return@route error(404, "No such file")
        val course = course(item["courseId"].asInt)!!
        if (item.int("isFree") != 1 && !purchased(req.user!!, course)) return@route error(403, "Buy the course to get this file")
        // The file bytes are made up here: a PDF item gets only a version header, a comment line
        // with its name and description, and an end marker, with none of the objects or
        // cross-reference table a readable PDF holds, and a video gets sizeBytes bytes of a
        // repeating counter with none of the boxes an MP4 file starts with.
        if (item["contentType"].asInt == 2) {
            val text = "%PDF-1.4\n% ${item["name"].asString}: ${item["description"]?.asString.orEmpty()}\n%%EOF\n"
            StubServer.Reply(200, text.toByteArray(), "application/pdf")
        } else {
            StubServer.Reply(200, ByteArray(item["sizeBytes"].asInt) { (it % 251).toByte() }, "video/mp4")
        }
    }

    route("POST", "/v2/course/content/view") { req ->
        val body = req.json()
        if (course(body.int("courseId")) == null || item(body.int("contentId")) == null) return@route error(404, "No such content")
        array("contentViews").add(body.apply { addProperty("userId", req.user!!["id"].asInt) })
        ok(null)
    }

    route("POST", "/v2/course/(\\d+)/events") { req ->
        course(req.groups[0].toInt()) ?: return@route error(404, "No such course")
        array("courseEvents").add(req.json().apply {
            addProperty("courseId", req.groups[0].toInt())
            addProperty("userId", req.user!!["id"].asInt)
        })
        ok(null)
    }

    route("POST", "/v2/course/purchase") { req ->
        val body = req.json()
        val orderId = body["orderId"].asString
        val course = Regex("course-(\\d+)-order-.*").matchEntire(orderId)?.let { course(it.groupValues[1].toInt()) }
            ?: return@route error(404, "No such order")
        if (body["totalAmount"].asLong != course["price"].asLong) return@route error(400, "The amount does not match the course price")
        if (!PaymentStandIn.isPaid(orderId, body["paymentTransactionId"]?.asString)) return@route error(402, "Payment not completed")
        if (array("contentPurchases").any { it.asJsonObject["orderId"].asString == orderId }) return@route error(409, "Order already paid")
        array("contentPurchases").add(body.deepCopy().apply {
            addProperty("userId", req.user!!["id"].asInt)
            addProperty("courseId", course["id"].asInt)
        })
        ok(JsonObject().apply { addProperty("orderId", orderId) }, "Course purchased")
    }
}
