/*
 * Part of the stand-in backend (StubServer): the batches stored under "batches", each with the id of
 * the tutor who runs it; a signed-in tutor gets their own.
 */
package stubs

import com.google.gson.JsonArray
import stubs.StubServer.Companion.error
import stubs.StubServer.Companion.ok

fun StubServer.batchRoutes() {
    route("GET", "/v2/batches") { req ->
        val tutorId = req.user!!["tutorId"]?.asInt ?: return@route error(403, "tutors only")
        ok(JsonArray().apply { array("batches").filter { it.asJsonObject["tutorId"].asInt == tutorId }.forEach { add(it) } })
    }
}
