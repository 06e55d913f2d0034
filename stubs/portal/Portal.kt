// Stand-in for the portal server (<server>/mobile/api/...), which can't be had here: an okhttp3
// MockWebServer on 127.0.0.1 whose dispatcher keeps users, sessions, reference lists, kaizens and
// photos in memory, seeded from stubs/portal/seed.json, and computes every answer from the request
// and that state. start() also points the app at it (system property kaizen.server_url).
package portal

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class Portal private constructor() : Dispatcher() {
    private val server = MockWebServer()
    lateinit var url: String
        private set
    var appVersion = ""
    var appVersionUrl = ""
    var updateTime = ""
    private lateinit var users: List<JsonObject>
    private lateinit var reference: JsonObject
    lateinit var kaizens: MutableList<JsonObject>
        private set
    val sessions = mutableMapOf<String, Int>()
    val photos = mutableMapOf<String, ByteArray>()
    /** The endpoints called, in order (what follows /mobile/api/), and the photo paths fetched. */
    val calls = mutableListOf<String>()

    private fun seed() = synchronized(this) {
        val seed = JsonParser.parseString(File("stubs/portal/seed.json").readText()).asJsonObject
        appVersion = seed["app_version_android"].asString
        appVersionUrl = seed["app_version_url"].asString
        updateTime = seed["update_time"].asString
        users = seed.getAsJsonArray("users").map { it.asJsonObject }
        reference = JsonObject().apply { listOf("plant", "segment", "category").forEach { add(it, seed[it]) } }
        kaizens = seed.getAsJsonArray("kaizens").map { it.asJsonObject }.toMutableList()
        sessions.clear()
        photos.clear()
        calls.clear()
    }

    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this) {
        val path = request.path!!.substringBefore('?')
        val endpoint = path.removePrefix("/mobile/api/")
        calls.add(endpoint)
        if (request.method == "GET") {
            return photos[path]?.let { MockResponse().setBody(Buffer().write(it)) } ?: MockResponse().setResponseCode(404)
        }
        val type = request.getHeader("Content-Type") ?: ""
        val body = request.body.readByteArray()
        val params = mutableMapOf<String, String>()
        var json = JsonObject()
        var file: ByteArray? = null
        when {
            type.startsWith("application/json") -> {
                json = JsonParser.parseString(String(body)).asJsonObject
                json.entrySet().filter { it.value.isJsonPrimitive }.forEach { params[it.key] = it.value.asString }
            }
            type.startsWith("multipart/") -> MultipartReader(Buffer().write(body), type.toMediaType().parameter("boundary")!!).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"] ?: ""
                    val name = Regex("name=\"([^\"]*)\"").find(disposition)!!.groupValues[1]
                    if (disposition.contains("filename=")) file = part.body.readByteArray() else params[name] = part.body.readUtf8()
                }
            }
            else -> String(body).split('&').filter { it.contains('=') }.forEach {
                params[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
        }
        val user = sessions[params["token"]]
        val answer = when (endpoint) {
            "auth/login" -> login(params)
            "general-data-updated-time" -> ok(null) { addProperty("update_time", updateTime) }
            "general-data" -> ok(reference.deepCopy())
            else -> if (user == null) refuse("Your session has expired. Please sign in again.") else when (endpoint) {
                "auth/user-details" -> ok(userJson(user)) {
                    addProperty("app_version_android", appVersion)
                    addProperty("app_version_url", appVersionUrl)
                }
                "auth/sign-out" -> {
                    sessions.remove(params["token"])
                    ok(JsonPrimitive("Signed out"))
                }
                "kaizens/in-completed" -> ok(JsonArray().apply { kaizensOf(user, 0).forEach { add(it) } })
                "kaizens/completed" -> ok(JsonArray().apply { kaizensOf(user, 1).forEach { add(it) } })
                "team-members/list/all" -> ok(teamMembers(params))
                "kaizens/save", "kaizens/submit" -> store(user, json.getAsJsonObject("data"), endpoint == "kaizens/submit")
                "kaizens/update-before-photo" -> storePhoto(user, params, file, "before_photo")
                "kaizens/update-after-photo" -> storePhoto(user, params, file, "after_photo")
                else -> return MockResponse().setResponseCode(404)
            }
        }
        MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString())
    }

    private fun ok(data: JsonElement?, more: JsonObject.() -> Unit = {}) = JsonObject().apply {
        addProperty("success", true)
        if (data != null) add("data", data)
        more()
    }

    private fun refuse(message: String) = JsonObject().apply {
        addProperty("success", false)
        addProperty("errorCode", "1")
        addProperty("errorMsg", message)
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    private fun isMember(kaizen: JsonObject, user: Int) =
        kaizen.getAsJsonArray("team_members")?.any { it.asJsonObject["id"].asInt == user } == true

    private fun kaizensOf(user: Int, status: Int) = kaizens.filter { isMember(it, user) && it["status"].asInt == status }

    private fun userJson(id: Int) = users.first { it["id"].asInt == id }.deepCopy().apply {
        remove("password")
        addProperty("incomplete_kaizens_count", kaizensOf(id, 0).size)
        addProperty("complete_kaizens_count", kaizensOf(id, 1).size)
    }

    private fun login(params: Map<String, String>): JsonObject {
        val user = users.firstOrNull { it["username"].asString == params["username"] && it["password"].asString == params["password"] }
            ?: return refuse("Invalid username or password.")
        val token = UUID.randomUUID().toString()
        sessions[token] = user["id"].asInt
        return ok(userJson(user["id"].asInt)) { addProperty("token", token) }
    }

    private fun teamMembers(params: Map<String, String>): JsonArray {
        val excluded = setOf(params["exclude_id_1"], params["exclude_id_2"])
        val search = params["search"].orEmpty().lowercase()
        return JsonArray().apply {
            users.filter { it["id"].asString !in excluded }
                .filter { listOf("first_name", "last_name", "name", "employee_id").any { key -> it[key].asString.lowercase().contains(search) } }
                .forEach { member ->
                    add(JsonObject().apply { listOf("id", "first_name", "last_name", "employee_id", "username").forEach { add(it, member[it]) } })
                }
        }
    }

    private fun store(user: Int, data: JsonObject, submit: Boolean): JsonObject {
        val stored = data.deepCopy()
        val id = data["id"].asInt
        if (id == 0) {
            val newId = (kaizens.maxOfOrNull { it["id"].asInt } ?: 100) + 1
            stored.addProperty("id", newId)
            stored.addProperty("kaizen_id", newId)
            stored.addProperty("display_id", "KZ-%04d".format(newId))
            stored.addProperty("created", now())
            stored.addProperty("status", 0)
            kaizens.add(stored)
        } else {
            val old = kaizens.firstOrNull { it["id"].asInt == id && isMember(it, user) } ?: return refuse("Kaizen not found.")
            listOf("display_id", "created", "status", "submitted_on").forEach { stored.add(it, old[it]) }
            kaizens[kaizens.indexOf(old)] = stored
        }
        stored.addProperty("updated", now())
        if (submit) {
            stored.addProperty("status", 1)
            stored.addProperty("submitted_on", now())
        }
        return ok(stored.deepCopy()) { add("user_data", userJson(user)) }
    }

    private fun storePhoto(user: Int, params: Map<String, String>, file: ByteArray?, field: String): JsonObject {
        val kaizen = kaizens.firstOrNull { it["id"].asString == params["kaizen_id"] && isMember(it, user) }
            ?: return refuse("Kaizen not found.")
        if (file == null) return refuse("No image was sent.")
        val path = "/photos/" + params["file_name"] + (photos.size + 1) + ".jpg"
        photos[path] = file
        kaizen.addProperty(field, url + path)
        return ok(JsonPrimitive(url + path))
    }

    companion object {
        private var running: Portal? = null

        /** Starts the stand-in once per process, or re-seeds the running one; points the app at it. */
        fun start(): Portal {
            val portal = running ?: Portal().also {
                it.server.dispatcher = it
                it.server.start(InetAddress.getByName("127.0.0.1"), 0)
                it.url = "http://127.0.0.1:" + it.server.port
                running = it
            }
            portal.seed()
            System.setProperty("kaizen.server_url", portal.url)
            return portal
        }
    }
}
