/*
 * The backend's course-plan paths (part of the stand-in server): GST options, a course's overview,
 * categories filtered by parent, the course update and the active installment.
 */
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser

fun StubServer.coursePlanRoutes() {
    fun course(id: Int) = array("coursePlanCourses").map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }

    route("GET", "/v2/course/gst-options") {
        StubServer.ok(JsonObject().apply { add("gstOptionValue", array("coursePlanGstOptions")) })
    }
    route("GET", "/v2/course/overview/(\\d+)") { req ->
        // another feature's course: passed on to the next overview route
        course(req.groups[0].toInt())?.let { StubServer.ok(it) }
    }
    // parentIds: a JSON list of parent ids; without it, the top-level categories
    route("GET", "/v2/course/categories") { req ->
        val filter = req.query["parentIds"].orEmpty()
        val parents = if (filter.isBlank()) emptySet() else JsonParser.parseString(filter).asJsonArray.map { it.asInt }.toSet()
        val items = array("coursePlanCategories").filter {
            val parent = it.asJsonObject["parentId"]?.takeUnless { p -> p.isJsonNull }?.asInt
            if (parents.isEmpty()) parent == null else parent in parents
        }
        StubServer.ok(JsonObject().apply { add("categories", StubServer.page(items, req)) })
    }
    route("PUT", "/v2/course") { req ->
        val body = req.json()
        val course = course(body["courseId"].asInt) ?: return@route StubServer.error(404, "Course not found")
        listOf("plans", "gstOptionId", "subCategoryIds").forEach { key -> body[key]?.let { course.add(key, it) } }
        StubServer.ok(null, "Course updated")
    }
    route("POST", "/v2/course/installments/active") { req ->
        val body = req.json()
        val course = course(body["courseId"].asInt) ?: return@route null
        course.add("activeInstallmentId", body["activeInstallmentId"])
        StubServer.ok(null, "Installment saved")
    }
}
