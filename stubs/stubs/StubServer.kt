/*
 * Stands in for the app's backend, which can't be had here: a small HTTP server on the JDK's
 * HttpServer, on a loopback port. It answers the paths of app.data.network.ApiHelper from an
 * in-memory store seeded from the JSON files in stubs/data/ (each file's top-level keys merged),
 * reading each request's token, ids, paging, search and body, and changing the store on writes.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class StubServer(private val dataDir: File = File("stubs/data")) {
    class Request(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: String,
        val groups: List<String>,
        val user: JsonObject?
    ) {
        fun json(): JsonObject = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        fun int(name: String, default: Int) = query[name]?.toIntOrNull() ?: default
    }

    class Reply(val code: Int, val body: ByteArray, val contentType: String = "application/json")

    private class Route(val method: String, val pattern: Regex, val authed: Boolean, val handler: (Request) -> Reply?)

    private val routes = mutableListOf<Route>()
    private var http: HttpServer? = null
    lateinit var store: JsonObject
        private set

    /** When the last request came (ms); tests wait for a quiet moment before they take the server down. */
    @Volatile
    var lastRequestAt = 0L
        private set

    val port: Int get() = http!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    init {
        reset()
        baseRoutes()
        homeCardsRoutes()
        coursePlanRoutes()
        chatRoutes()
        batchRoutes()
        courseDetailsRoutes()
        purchaseRoutes()
        contentRoutes()
        postersRoutes()
        liveClassRoutes()
        freeTestRoutes()
    }

    /** Loads the store afresh from the data files. */
    @Synchronized
    fun reset() {
        store = JsonObject()
        dataDir.listFiles { f -> f.name.endsWith(".json") }!!.sorted().forEach { file ->
            JsonParser.parseString(file.readText()).asJsonObject.entrySet().forEach { (k, v) -> store.add(k, v) }
        }
        store.add("sessions", JsonObject())
    }

    /**
     * Adds a route; [path] is a regex whose groups reach the handler. Unless [authed] is false a valid token is needed.
     * Where several routes share a path (one per feature), a handler answers null for what isn't its own and the next one is asked.
     */
    fun route(method: String, path: String, authed: Boolean = true, handler: (Request) -> Reply?) {
        routes += Route(method, Regex(path), authed, handler)
    }

    fun start(port: Int = 0): StubServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun handle(exchange: HttpExchange) {
        lastRequestAt = System.currentTimeMillis()
        val uri = exchange.requestURI
        val path = uri.rawPath
        val query = uri.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val kv = it.split("=", limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val reply = try {
            synchronized(this) {
                val user = sessionUser(headers["x-access-token"])
                val matching = routes.filter { it.pattern.matches(path) }
                val own = matching.filter { it.method == exchange.requestMethod }
                when {
                    matching.isEmpty() -> error(404, "no such path: $path")
                    own.isEmpty() -> error(405, "method not allowed")
                    own.first().authed && user == null -> error(401, "sign in first")
                    else -> own.firstNotNullOfOrNull { route ->
                        route.handler(Request(exchange.requestMethod, path, query, headers, body,
                            route.pattern.matchEntire(path)!!.groupValues.drop(1), user))
                    } ?: error(404, "not found: $path")
                }
            }
        } catch (e: Exception) {
            error(400, e.message ?: e.toString())
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.write(reply.body)
    }

    private fun sessionUser(token: String?): JsonObject? {
        val userId = token?.let { store.getAsJsonObject("sessions").get(it) } ?: return null
        return array("users").map { it.asJsonObject }.firstOrNull { it["id"].asInt == userId.asInt }
    }

    /** The store's array under [name], made empty when missing. */
    fun array(name: String): JsonArray {
        if (!store.has(name)) store.add(name, JsonArray())
        return store.getAsJsonArray(name)
    }

    /** The next free id of the objects in [name]. */
    fun nextId(name: String): Int = (array(name).maxOfOrNull { it.asJsonObject["id"].asInt } ?: 0) + 1

    private fun baseRoutes() {
        // the sign-in stand-in's door: a session for the first user of the asked type
        route("POST", "/v2/users/login", authed = false) { req ->
            val type = req.json()["type"].asInt
            val user = array("users").map { it.asJsonObject }.firstOrNull { it["type"].asInt == type }
                ?: return@route error(404, "no user of type $type")
            val token = "token-${user["id"].asInt}-${store.getAsJsonObject("sessions").size() + 1}"
            store.getAsJsonObject("sessions").addProperty(token, user["id"].asInt)
            ok(JsonObject().apply { addProperty("token", token); add("user", user) })
        }
        route("GET", "/v2/users/me") { req -> ok(req.user!!) }
    }

    companion object {
        private val gson = Gson()

        /** 200 with {"status":"success","message":..., "data": data} */
        fun ok(data: JsonElement?, message: String = "success"): Reply = json(200, JsonObject().apply {
            addProperty("status", "success")
            addProperty("message", message)
            add("data", data ?: JsonNull.INSTANCE)
        })

        fun json(code: Int, body: JsonElement) = Reply(code, gson.toJson(body).toByteArray())

        fun error(code: Int, message: String) = json(code, JsonObject().apply {
            addProperty("status", "failure")
            addProperty("message", message)
        })

        /** One page of [items] by the request's limit and offset (defaults 20 and 0). */
        fun page(items: List<JsonElement>, req: Request): JsonArray {
            val limit = req.int("limit", 20)
            val offset = req.int("offset", 0)
            return JsonArray().apply { items.drop(offset).take(limit).forEach { add(it) } }
        }

        /** Starts a server on a free loopback port and prints its base URL, until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer().start(args.firstOrNull()?.toInt() ?: 0)
            println("stub server at ${server.baseUrl}")
        }
    }
}
