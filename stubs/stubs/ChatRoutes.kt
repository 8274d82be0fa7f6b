/*
 * Part of the stand-in backend (StubServer): chat conversations stored under "chatConversations"
 * (participants by id with their reply flag; names from "users" and "chatContacts"). Paged participant
 * lists with search by name, removing participants, the reply flag, renaming, and creating groups.
 */
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import stubs.StubServer.Companion.error
import stubs.StubServer.Companion.ok
import stubs.StubServer.Companion.page

fun StubServer.chatRoutes() {
    fun name(id: Int): String? = (array("users") + array("chatContacts")).map { it.asJsonObject }
        .firstOrNull { it["id"].asInt == id }?.get("name")?.asString

    fun participants(conversation: JsonObject) = conversation["participants"].asJsonArray.map { it.asJsonObject }

    // a conversation the signed-in user takes part in
    fun conversation(id: String, req: StubServer.Request): JsonObject? = array("chatConversations").map { it.asJsonObject }
        .firstOrNull { c -> c["id"].asString == id && participants(c).any { it["id"].asInt == req.user!!["id"].asInt } }

    // the conversation named in the body, when the signed-in user owns it
    fun owned(req: StubServer.Request): JsonObject? = conversation(req.json()["_conversationId"].asString, req)
        ?.takeIf { it["ownerId"].asInt == req.user!!["id"].asInt }

    route("GET", "/v2/chat/conversations/([^/]+)/participants") { req ->
        val conversation = conversation(req.groups[0], req) ?: return@route error(404, "no such conversation")
        val search = req.query["search"].orEmpty().lowercase()
        val users = participants(conversation).map { p ->
            JsonObject().apply {
                addProperty("id", p["id"].asInt)
                addProperty("name", name(p["id"].asInt))
                addProperty("canReply", p["canReply"].asInt)
            }
        }.filter { it["name"].asString.lowercase().contains(search) }
        ok(JsonObject().apply { add("participantList", page(users, req)) })
    }
    route("POST", "/v2/chat/conversations/participants/remove") { req ->
        val conversation = owned(req) ?: return@route error(403, "not your conversation")
        val ids = req.json()["participantIdList"].asJsonArray.map { it.asInt }
        conversation["participants"].asJsonArray.removeAll { it.asJsonObject["id"].asInt in ids }
        ok(null, "participant removed")
    }
    route("PATCH", "/v2/chat/conversations/participants/reply") { req ->
        val conversation = owned(req) ?: return@route error(403, "not your conversation")
        val body = req.json()
        val participant = participants(conversation).firstOrNull { it["id"].asInt == body["participantId"].asInt }
            ?: return@route error(404, "no such participant")
        participant.addProperty("canReply", body["canReply"].asInt)
        ok(null)
    }
    route("PATCH", "/v2/chat/conversations/name") { req ->
        val conversation = owned(req) ?: return@route error(403, "not your conversation")
        val name = req.json()["conversationName"]?.asString.orEmpty()
        if (name.isBlank()) return@route error(400, "enter a group name")
        conversation.addProperty("name", name)
        ok(null)
    }
    route("POST", "/v2/chat/conversations") { req ->
        val body = req.json()
        val me = req.user!!["id"].asInt
        val ids = listOf(me) + body["participantList"].asJsonArray.map { it.asInt }.filter { it != me }.distinct()
        if (ids.any { name(it) == null }) return@route error(400, "unknown participant")
        val conversations = array("chatConversations")
        val id = generateSequence(conversations.size() + 1) { it + 1 }.map { "c$it" }
            .first { n -> conversations.none { it.asJsonObject["id"].asString == n } }
        conversations.add(JsonObject().apply {
            addProperty("id", id)
            addProperty("name", body["conversationName"].asString)
            addProperty("type", body["conversationType"].asInt)
            addProperty("ownerId", me)
            if (body.has("conversationSource")) addProperty("source", body["conversationSource"].asInt)
            add("participants", JsonArray().apply {
                ids.forEach { add(JsonObject().apply { addProperty("id", it); addProperty("canReply", 1) }) }
            })
        })
        ok(JsonObject().apply { addProperty("conversationId", id) })
    }
}
