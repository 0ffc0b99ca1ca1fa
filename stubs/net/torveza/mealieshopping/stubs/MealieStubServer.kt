// Stand-in for a self-hosted Mealie server, which can't be had here: the shopping endpoints the
// app calls, served by OkHttp's MockWebServer on 127.0.0.1. Lists and items live in memory,
// seeded by the caller; every request needs "Authorization: Bearer <token>" (else 401).
package net.torveza.mealieshopping.stubs

import java.net.InetAddress
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class MealieStubServer(val token: String) {
    private val lists = LinkedHashMap<String, String>()
    private val items = LinkedHashMap<String, JsonObject>()
    private var server: MockWebServer? = null

    /** "METHOD /path?query" of every request served, in order. */
    val requests = mutableListOf<String>()

    var port = 0
        private set
    val url get() = "http://127.0.0.1:$port"

    @Synchronized fun addList(name: String): String = UUID.randomUUID().toString().also { lists[it] = name }

    @Synchronized fun addItem(listId: String, note: String, checked: Boolean = false): String {
        val position = items.values.count { it.string("shoppingListId") == listId }
        val item = newItem(listId, note, position)
        items[item.string("id")] = JsonObject(item + ("checked" to JsonPrimitive(checked)))
        return item.string("id")
    }

    @Synchronized fun item(id: String): JsonObject? = items[id]

    @Synchronized fun itemsOf(listId: String): List<JsonObject> =
        items.values.filter { it.string("shoppingListId") == listId }

    /** Starts serving; after [stop], starting again serves the same state on the same port. */
    fun start() {
        val started = MockWebServer()
        started.dispatcher = Handler()
        started.start(InetAddress.getByName("127.0.0.1"), port)
        server = started
        port = started.port
    }

    fun stop() {
        server?.shutdown()
        server = null
    }

    private inner class Handler : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@MealieStubServer) {
            val url = request.requestUrl!!
            requests += "${request.method} ${url.encodedPath}${url.encodedQuery?.let { "?$it" } ?: ""}"
            if (request.getHeader("Authorization") != "Bearer $token") return reply(401, detail("Not authenticated"))
            val path = url.encodedPath.removePrefix("/api/")
            val id = path.substringAfterLast('/')
            val body = { Json.parseToJsonElement(request.body.readUtf8()).jsonObject }
            return when {
                request.method == "GET" && path == "users/self" -> reply(200, buildJsonObject {
                    put("id", "user-1")
                    put("username", "stub")
                })
                // Query parameters are ignored: all lists come back as page 1, with no perPage or
                // totalPages. Mealie pages the result by its page and perPage parameters.
                request.method == "GET" && path == LISTS -> reply(200, buildJsonObject {
                    put("page", 1)
                    put("total", lists.size)
                    put("items", JsonArray(lists.map { (k, v) -> summary(k, v) }))
                })
                request.method == "GET" && path == "$LISTS/$id" && id in lists -> reply(200, JsonObject(
                    summary(id, lists.getValue(id)) + ("listItems" to JsonArray(itemsOf(id))),
                ))
                request.method == "POST" && path == ITEMS -> create(body())
                request.method == "PUT" && path == "$ITEMS/$id" && id in items -> {
                    val changed = JsonObject(items.getValue(id) + body() + ("id" to JsonPrimitive(id)))
                    // Here display is just the note, while Mealie builds it from quantity, unit,
                    // food and note.
                    items[id] = JsonObject(changed + ("display" to JsonPrimitive(changed.string("note"))))
                    reply(200, collection(updated = listOf(items.getValue(id))))
                }
                request.method == "DELETE" && path == ITEMS -> {
                    url.queryParameterValues("ids").forEach { items.remove(it) }
                    reply(200, detailMessage("Deleted"))
                }
                request.method == "DELETE" && path == "$ITEMS/$id" && id in items -> {
                    items.remove(id)
                    reply(200, detailMessage("Deleted"))
                }
                else -> reply(404, detail("Not found"))
            }
        }
    }

    private fun create(body: JsonObject): MockResponse {
        val listId = body.string("shoppingListId")
        if (listId !in lists) return reply(404, detail("No such list"))
        val item = newItem(listId, body.string("note"), body["position"]?.jsonPrimitive?.content?.toInt() ?: 0)
        items[item.string("id")] = item
        return reply(200, collection(created = listOf(item)))
    }

    private fun newItem(listId: String, note: String, position: Int) = buildJsonObject {
        put("id", UUID.randomUUID().toString())
        put("shoppingListId", listId)
        put("checked", false)
        put("position", position)
        put("note", note)
        put("display", note)
        put("isFood", false)
        put("quantity", 1.0)
    }

    private fun summary(id: String, name: String) = buildJsonObject {
        put("id", id)
        put("name", name)
    }

    private fun collection(created: List<JsonObject> = emptyList(), updated: List<JsonObject> = emptyList()) =
        buildJsonObject {
            put("createdItems", JsonArray(created))
            put("updatedItems", JsonArray(updated))
            put("deletedItems", JsonArray(emptyList<JsonObject>()))
        }

    private fun detail(text: String) = buildJsonObject { put("detail", text) }

    private fun detailMessage(text: String) = buildJsonObject {
        put("message", text)
        put("error", false)
    }

    private fun reply(code: Int, body: JsonElement) = MockResponse()
        .setResponseCode(code)
        .setHeader("Content-Type", "application/json")
        .setBody(body.toString())

    private fun JsonObject.string(key: String) = getValue(key).jsonPrimitive.content

    private companion object {
        const val LISTS = "households/shopping/lists"
        const val ITEMS = "households/shopping/items"
    }
}
