/*
 * Part of the stand-in backend (StubServer): free tests folders. The store's "freeTestItems" hold
 * folders and tests ({id, type, name, parentId ("" = top), createdAt, ...}); "freeTestCatalog" the
 * tests a tutor may import. Owners (tutors) and members (students) list them; owners change them.
 */
package stubs

import app.data.DataManager
import com.google.gson.JsonObject
import java.net.URLEncoder

fun StubServer.freeTestRoutes() {
    fun items() = array("freeTestItems").map { it.asJsonObject }
    fun item(id: String) = items().firstOrNull { it["id"].asString == id }
    fun long(o: JsonObject, key: String) = o[key]?.takeUnless { it.isJsonNull }?.asLong

    // when a test runs, against the clock now
    fun category(test: JsonObject): String {
        val now = System.currentTimeMillis()
        val start = long(test, "epochStartTime") ?: -1
        val end = long(test, "epochEndTime") ?: -1
        return when {
            start > now -> "upcoming"
            end in 0 until now -> "past"
            else -> "ongoing"
        }
    }

    fun list(req: StubServer.Request): StubServer.Reply {
        val base = "http://${req.headers["host"]}/"
        val search = req.query["search"].orEmpty()
        val found = items().filter { it["parentId"].asString == req.query["folderId"].orEmpty() }
            .filter { it["name"].asString.contains(search, ignoreCase = true) }
            .let { all ->
                if (req.query["sortBy"] == "name") all.sortedBy { it["name"].asString.lowercase() }
                else all.sortedByDescending { it["createdAt"].asLong }
            }
        val rows = StubServer.page(found, req).map { it.asJsonObject.deepCopy() }.onEach { row ->
            if (row["type"].asString != "test") return@onEach
            val id = row["id"].asString
            val url = "${base}cms/free-tests/$id"
            fun action(link: String) = JsonObject().apply { add("deeplink", JsonObject().apply { addProperty("url", link) }) }
            row.addProperty("testCategory", category(row))
            row.addProperty("testURL", url)
            row.addProperty("sharedTestid", id)
            row.add("testPreview", action("${base}cms/free-tests/$id/preview"))
            if (category(row) != "upcoming") row.add("testStats", action("${base}cms/free-tests/$id/stats"))
            row.add("whatsappShare", action("whatsapp://send?text=" + URLEncoder.encode("${row["name"].asString} $url", "UTF-8")))
        }
        return StubServer.ok(JsonObject().apply {
            add("testFolderList", com.google.gson.JsonArray().apply { rows.forEach { add(it) } })
            addProperty("total", found.size)
        })
    }

    fun owner(req: StubServer.Request) = req.user!!["type"].asInt == DataManager.USER_TYPE_TUTOR
    val forbidden = StubServer.error(403, "only the owner can change free tests")

    route("GET", "/v2/free-resources/tests/owner") { req -> if (owner(req)) list(req) else forbidden }
    route("GET", "/v2/free-resources/tests/member") { req ->
        if (req.user!!["type"].asInt == DataManager.USER_TYPE_STUDENT) list(req) else StubServer.error(403, "only members see this list")
    }

    route("DELETE", "/v2/free-resources/folders/(\\d+)") { req ->
        if (!owner(req)) return@route forbidden
        val gone = mutableSetOf(req.groups[0])
        // a folder goes with everything under it
        while (items().any { it["parentId"].asString in gone && it["id"].asString !in gone }) {
            items().filter { it["parentId"].asString in gone }.forEach { gone += it["id"].asString }
        }
        if (array("freeTestItems").removeAll { it.asJsonObject["id"].asString in gone }) StubServer.ok(null, "folder deleted")
        else StubServer.error(404, "no such folder")
    }
    route("DELETE", "/v2/free-resources/tests/(\\d+)") { req ->
        if (!owner(req)) return@route forbidden
        val test = item(req.groups[0]) ?: return@route StubServer.error(404, "no such test")
        array("freeTestItems").remove(test)
        StubServer.ok(null, "test removed")
    }
    route("GET", "/v2/free-resources/tests/(\\d+)/share") { req ->
        if (!owner(req)) return@route forbidden
        item(req.groups[0]) ?: return@route StubServer.error(404, "no such test")
        StubServer.ok(JsonObject().apply { addProperty("url", "http://${req.headers["host"]}/cms/free-tests/${req.groups[0]}") })
    }
    route("GET", "/v2/free-resources/tests/importable") { req ->
        if (!owner(req)) return@route forbidden
        val imported = items().mapNotNull { it["catalogId"]?.asInt }.toSet()
        StubServer.ok(com.google.gson.JsonArray().apply {
            array("freeTestCatalog").filter { it.asJsonObject["id"].asInt !in imported }.forEach { add(it) }
        })
    }
    route("POST", "/v2/free-resources/tests/import") { req ->
        if (!owner(req)) return@route forbidden
        val testId = req.json()["testId"].asInt
        val test = array("freeTestCatalog").map { it.asJsonObject }.firstOrNull { it["id"].asInt == testId }
            ?: return@route StubServer.error(404, "no such test")
        array("freeTestItems").add(JsonObject().apply {
            addProperty("id", nextId("freeTestItems"))
            addProperty("type", "test")
            addProperty("name", test["name"].asString)
            addProperty("parentId", req.json()["parentId"]?.asString.orEmpty())
            addProperty("createdAt", System.currentTimeMillis())
            addProperty("catalogId", testId)
            addProperty("noOfAttempts", -1)
            addProperty("epochStartTime", -1)
            addProperty("epochEndTime", -1)
        })
        StubServer.ok(null, "test imported")
    }
    route("PUT", "/v2/free-resources/tests/(\\d+)/timeline") { req ->
        if (!owner(req)) return@route forbidden
        val test = item(req.groups[0]) ?: return@route StubServer.error(404, "no such test")
        val body = req.json()
        val start = long(body, "epochStartTime")
        val end = long(body, "epochEndTime")
        if (start != null && end != null && start >= end) return@route StubServer.error(400, "the test must end after it starts")
        // no bound at all is stored as -1 for both (open any time); a single missing bound stays missing
        test.add("epochStartTime", body["epochStartTime"] ?: com.google.gson.JsonPrimitive(-1).takeIf { end == null })
        test.add("epochEndTime", body["epochEndTime"] ?: com.google.gson.JsonPrimitive(-1).takeIf { start == null })
        StubServer.ok(null, "timeline saved")
    }
    route("POST", "/v2/free-resources/folders") { req ->
        if (!owner(req)) return@route forbidden
        val name = req.json()["name"]?.asString.orEmpty()
        if (name.isBlank()) return@route StubServer.error(400, "enter a folder name")
        array("freeTestItems").add(JsonObject().apply {
            addProperty("id", nextId("freeTestItems"))
            addProperty("type", "folder")
            addProperty("name", name)
            addProperty("parentId", req.json()["parentId"]?.asString.orEmpty())
            addProperty("createdAt", System.currentTimeMillis())
        })
        StubServer.ok(null, "folder created")
    }
    route("PUT", "/v2/free-resources/folders/(\\d+)") { req ->
        if (!owner(req)) return@route forbidden
        val folder = item(req.groups[0])?.takeIf { it["type"].asString == "folder" }
            ?: return@route StubServer.error(404, "no such folder")
        val name = req.json()["name"]?.asString.orEmpty()
        if (name.isBlank()) return@route StubServer.error(400, "enter a folder name")
        folder.addProperty("name", name)
        StubServer.ok(null, "folder renamed")
    }
    // the tests' web pages (preview, stats, the shared page), opened without a session
    route("GET", "/cms/free-tests/(\\d+)(?:/(\\w+))?", authed = false) { req ->
        val test = item(req.groups[0]) ?: return@route StubServer.error(404, "no such test")
        StubServer.Reply(200, "<html><body><h1>${test["name"].asString}</h1><p>${req.groups[1].ifEmpty { "test" }}</p></body></html>"
            .toByteArray(), "text/html")
    }
}
