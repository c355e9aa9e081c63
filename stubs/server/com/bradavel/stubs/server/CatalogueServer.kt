/*
 * STAND-IN, not the real service: a small local replacement for the movie catalogue and ads API
 * that the app talks to, which can't be had here. It loads a data file of made-up titles and ads
 * (resources/catalogue.json, or the JSON handed to start) and computes every answer from that data
 * and the request: home rows by the rules in the file, details, recommendations by shared genre,
 * channel/genre filter with paging, search, suggestions, trending from the searches it has seen,
 * and ads. Every image path under /images/ (posters, covers, cast, ad pictures) is answered with a
 * plain placeholder PNG made on request: one solid block whose colour comes from the path. Tests
 * start it in-process; `main` runs it from the command line.
 */
package com.bradavel.stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.ImageIO

class CatalogueServer private constructor(catalogue: JsonObject, port: Int) {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val subjects = catalogue.objects("subjects")
    private val homeRows = catalogue.objects("homeRows")
    private val channels = catalogue.objects("channels")
    private val ads = catalogue.objects("ads")
    private val trendingLimit = catalogue.int("trendingLimit") ?: 10
    private val recommendationLimit = catalogue.int("recommendationLimit") ?: 12

    // Ids of the entries that are another language's copy of a title (a dub that is not original).
    private val dubCopies = subjects.flatMap { it.objects("dubs") }
        .filter { it.get("original")?.asBoolean != true }
        .mapNotNull { it.str("subjectId") }.toSet()

    // Lower-cased keyword -> (keyword as first seen, times searched); seeded from the data file.
    private val searchCounts = LinkedHashMap<String, Pair<String, Int>>()

    // Loopback only: the app's address setting points at this machine.
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        for (seed in catalogue.objects("searchCounts")) {
            val keyword = seed.str("keyword") ?: continue
            searchCounts[keyword.lowercase()] = keyword to (seed.int("count") ?: 0)
        }
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
    }

    fun stop() {
        http.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trimEnd('/')
            if (exchange.requestMethod == "GET" && path.startsWith("/images/")) {
                send(exchange, 200, "image/png", placeholder(path))
                return
            }
            val query = parseQuery(exchange.requestURI.rawQuery)
            // Image paths in the data file are made absolute against the address the client used.
            val origin = "http://" + (exchange.requestHeaders.getFirst("Host")
                ?: "${exchange.localAddress.hostString}:${exchange.localAddress.port}")
            val answer = try {
                val body = readBody(exchange)
                when (exchange.requestMethod + " " + path) {
                    "GET /home" -> home(origin)
                    "GET /subject/detail" -> details(query["detailPath"], origin)
                    "GET /subject/recommend" -> recommendations(query["subjectId"], origin)
                    "POST /subject/filter" -> filter(body, origin)
                    "GET /search/everyone-searching" -> trending()
                    "POST /search/suggest" -> suggest(body)
                    "POST /search" -> search(body, origin)
                    "GET /ads" -> JsonObject().apply { add("ads", JsonArray().also { a -> ads.forEach { a.add(absolute(it, origin)) } }) }
                    else -> null
                }
            } catch (e: JsonParseException) {
                envelope(400, "malformed request body: ${e.message}", null)
            }
            if (answer == null) {
                send(exchange, 404, envelope(404, "no such endpoint: ${exchange.requestMethod} $path", null))
            } else {
                send(exchange, 200, answer)
            }
        } catch (e: Exception) {
            send(exchange, 500, envelope(500, e.toString(), null))
        } finally {
            exchange.close()
        }
    }

    private fun home(origin: String): JsonObject {
        val list = JsonArray()
        for (row in homeRows) {
            val rule = row.obj("rule") ?: JsonObject()
            val type = row.str("type")
            val item = JsonObject()
            item.addProperty("opId", row.str("opId"))
            item.addProperty("title", row.str("title"))
            item.addProperty("type", type)
            when (type) {
                "BANNER" -> {
                    val items = JsonArray()
                    for (s in pick(rule)) {
                        items.add(JsonObject().apply {
                            addProperty("subjectId", s.str("subjectId"))
                            addProperty("title", s.str("title"))
                            add("image", absolute(s.get("cover") ?: s.get("image"), origin))
                            add("subject", subjectJson(s, origin))
                        })
                    }
                    item.add("banner", JsonObject().apply { add("items", items) })
                }
                "FILTER" -> {
                    // The genres found in the row's channel, most common first.
                    val subjectType = channelType(rule.int("channelId") ?: DEFAULT_CHANNEL) ?: 0
                    val filters = JsonArray()
                    subjects.filter { subjectType == 0 || it.int("subjectType") == subjectType }
                        .flatMap { genresOf(it) }
                        .groupingBy { it }.eachCount().entries
                        .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
                        .take(rule.int("limit") ?: Int.MAX_VALUE)
                        .forEach { filters.add(JsonObject().apply { addProperty("title", it.key) }) }
                    item.add("filters", filters)
                }
                else -> item.add("subjects", subjectArray(pick(rule), origin))
            }
            list.add(item)
        }
        return envelope(0, "ok", JsonObject().apply { add("operatingList", list) })
    }

    private fun details(key: String?, origin: String): JsonObject {
        if (key.isNullOrBlank()) return envelope(400, "detailPath is required", null)
        val s = subjects.firstOrNull { it.str("detailed_path") == key }
            ?: subjects.firstOrNull { it.str("subjectId") == key }
            ?: return envelope(404, "subject not found: $key", null)
        val subject = subjectJson(s, origin)
        val dubs = JsonArray()
        for (dub in dubGroup(s)) {
            val target = byId(dub.str("subjectId"))
            dubs.add(JsonObject().apply {
                addProperty("lanName", dub.str("lanName"))
                addProperty("subject_id", dub.str("subjectId"))
                addProperty("detailed_path", target?.str("detailed_path"))
                addProperty("original", dub.get("original")?.asBoolean ?: false)
            })
        }
        subject.add("dubs", dubs)
        val data = JsonObject()
        data.add("subject", subject)
        data.add("stars", absolute(s.get("stars") ?: JsonArray(), origin))
        data.add("resource", JsonObject().apply { add("seasons", s.get("seasons") ?: JsonArray()) })
        return envelope(0, "ok", data)
    }

    private fun recommendations(subjectId: String?, origin: String): JsonObject {
        if (subjectId.isNullOrBlank()) return envelope(400, "subjectId is required", null)
        val s = byId(subjectId) ?: return envelope(404, "subject not found: $subjectId", null)
        val genres = genresOf(s).map { it.lowercase() }.toSet()
        // The same title in another language, or any title's dubbed copy, is not "more like this".
        val sameTitle = dubGroup(s).mapNotNull { it.str("subjectId") }.toSet() + subjectId
        val related = subjects
            .filter { it.str("subjectId") !in sameTitle && it.str("subjectId") !in dubCopies }
            .map { it to genresOf(it).count { g -> g.lowercase() in genres } }
            .filter { it.second > 0 }
            .sortedWith(compareByDescending<Pair<JsonObject, Int>> { it.second }.thenByDescending { rating(it.first) })
            .take(recommendationLimit)
            .map { it.first }
        return envelope(0, "ok", JsonObject().apply { add("items", subjectArray(related, origin)) })
    }

    private fun filter(body: JsonObject, origin: String): JsonObject {
        val channelId = body.int("channelId") ?: DEFAULT_CHANNEL
        val subjectType = channelType(channelId) ?: return envelope(404, "unknown channel: $channelId", null)
        val genre = body.str("genre")?.takeIf { it.isNotBlank() }
        val matching = subjects
            .filter { subjectType == 0 || it.int("subjectType") == subjectType }
            .filter { s -> genre == null || genresOf(s).any { it.equals(genre, ignoreCase = true) } }
            .sortedByDescending { it.str("releaseDate").orEmpty() }
        return envelope(0, "ok", JsonObject().apply { add("items", subjectArray(page(matching, body), origin)) })
    }

    private fun search(body: JsonObject, origin: String): JsonObject {
        val keyword = body.str("keyword")?.trim().orEmpty()
        if (keyword.isEmpty()) return envelope(400, "keyword is required", null)
        synchronized(searchCounts) {
            val (shown, count) = searchCounts[keyword.lowercase()] ?: (keyword to 0)
            searchCounts[keyword.lowercase()] = shown to count + 1
        }
        val subjectType = body.int("subjectType") ?: 0
        val matching = subjects.filter {
            it.str("title").orEmpty().contains(keyword, ignoreCase = true) &&
                (subjectType == 0 || it.int("subjectType") == subjectType)
        }
        return envelope(0, "ok", JsonObject().apply { add("items", subjectArray(page(matching, body), origin)) })
    }

    private fun suggest(body: JsonObject): JsonObject {
        val keyword = body.str("keyword")?.trim().orEmpty().lowercase()
        val limit = body.int("perPage")?.takeIf { it > 0 } ?: DEFAULT_PAGE_SIZE
        // A title matches when one of its words starts with the keyword.
        val wordStart = Regex("(^|[^\\p{L}\\p{N}])" + Regex.escape(keyword))
        val items = JsonArray()
        if (keyword.isNotEmpty()) {
            subjects.mapNotNull { it.str("title") }
                .filter { wordStart.containsMatchIn(it.lowercase()) }
                .distinct()
                .take(limit)
                .forEach { items.add(JsonObject().apply { addProperty("word", it) }) }
        }
        return envelope(0, "ok", JsonObject().apply { add("items", items) })
    }

    private fun trending(): JsonObject {
        val ranked = synchronized(searchCounts) { searchCounts.values.toList() }
            .sortedWith(compareByDescending<Pair<String, Int>> { it.second }.thenBy { it.first })
            .take(trendingLimit)
        val list = JsonArray()
        ranked.forEachIndexed { index, (keyword, _) ->
            list.add(JsonObject().apply {
                addProperty("title", keyword)
                addProperty("rank", index + 1)
            })
        }
        return envelope(0, "ok", JsonObject().apply { add("everyoneSearch", list) })
    }

    /** A home row's titles: those matching its rule, sorted and cut as the rule says. */
    private fun pick(rule: JsonObject): List<JsonObject> {
        val subjectType = rule.int("subjectType") ?: 0
        val wanted = rule.getAsJsonArray("genres")?.map { it.asString } ?: emptyList()
        val minRating = rule.get("minRating")?.asDouble ?: 0.0
        // Unless the rule asks for them, another language's copy of a title stays out of the row.
        val hidden = if (rule.get("includeDubs")?.asBoolean == true) emptySet() else dubCopies
        val matching = subjects.filter { s ->
            val genres = genresOf(s)
            s.str("subjectId") !in hidden &&
                (subjectType == 0 || s.int("subjectType") == subjectType) &&
                wanted.all { w -> genres.any { it.equals(w, ignoreCase = true) } } &&
                rating(s) >= minRating
        }
        val sorted = when (rule.str("sortBy")) {
            "rating" -> matching.sortedByDescending { rating(it) }
            "releaseDate" -> matching.sortedByDescending { it.str("releaseDate").orEmpty() }
            else -> matching
        }
        return sorted.take(rule.int("limit") ?: Int.MAX_VALUE)
    }

    private fun page(list: List<JsonObject>, body: JsonObject): List<JsonObject> {
        val page = (body.int("page") ?: 1).coerceAtLeast(1)
        val perPage = body.int("perPage")?.takeIf { it > 0 } ?: DEFAULT_PAGE_SIZE
        return list.drop((page - 1) * perPage).take(perPage)
    }

    /** The dub list a title belongs to: its own, or that of the original whose list points at it. */
    private fun dubGroup(s: JsonObject): List<JsonObject> {
        val id = s.str("subjectId")
        val owner = if (s.has("dubs")) s else subjects.firstOrNull { o ->
            o.objects("dubs").any { it.str("subjectId") == id }
        }
        return owner?.objects("dubs") ?: emptyList()
    }

    private fun channelType(channelId: Int): Int? =
        channels.firstOrNull { it.int("channelId") == channelId }?.let { it.int("subjectType") ?: 0 }

    private fun byId(id: String?) = subjects.firstOrNull { it.str("subjectId") == id }

    private fun subjectArray(list: List<JsonObject>, origin: String) =
        JsonArray().also { array -> list.forEach { array.add(subjectJson(it, origin)) } }

    /** Only the keys the app's Subject reads; cast, seasons and dubs travel in the details answer. */
    private fun subjectJson(s: JsonObject, origin: String): JsonObject {
        val out = JsonObject()
        for (key in SUBJECT_KEYS) s.get(key)?.let { out.add(key, absolute(it, origin)) }
        return out
    }

    private fun envelope(code: Int, message: String, data: JsonElement?) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        add("data", data)
    }

    private fun send(exchange: HttpExchange, status: Int, answer: JsonObject) =
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(answer).toByteArray(Charsets.UTF_8))

    private fun send(exchange: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val DEFAULT_PORT = 8731
        private const val PLACEHOLDER_SIZE = 64
        private const val GOLDEN_RATIO_MIX = -0x61c88647
        private const val DEFAULT_CHANNEL = 1006
        private const val DEFAULT_PAGE_SIZE = 28
        private val SUBJECT_KEYS = listOf(
            "subjectId", "title", "image", "cover", "imdbRatingValue", "genre", "description",
            "subjectType", "releaseDate", "duration", "detailed_path"
        )

        /** catalogueJson null serves the shipped data file, catalogue.json on the class path. */
        fun start(port: Int = DEFAULT_PORT, catalogueJson: String? = null): CatalogueServer {
            val json = catalogueJson
                ?: CatalogueServer::class.java.getResourceAsStream("/catalogue.json")
                    ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                ?: error("catalogue.json is not on the class path")
            return CatalogueServer(JsonParser.parseString(json).asJsonObject, port)
        }

        /** One solid block, its hue taken from the path; dark, so white text over it stays readable. */
        private fun placeholder(path: String): ByteArray {
            // Paths that differ by one character hash to neighbours: spread them round the colour wheel.
            val hue = ((path.hashCode() * GOLDEN_RATIO_MIX) ushr 16) / 65536f
            val rgb = Color.HSBtoRGB(hue, 0.6f, 0.45f)
            val size = PLACEHOLDER_SIZE
            val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
            image.setRGB(0, 0, size, size, IntArray(size * size) { rgb }, 0, size)
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }

        private fun genresOf(s: JsonObject) =
            s.str("genre").orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }

        private fun rating(s: JsonObject) = s.str("imdbRatingValue")?.toDoubleOrNull() ?: 0.0

        /** Copies an element, turning every string that starts with "/" into a url on this server. */
        private fun absolute(element: JsonElement?, origin: String): JsonElement? = when {
            element == null -> null
            element.isJsonPrimitive && element.asJsonPrimitive.isString && element.asString.startsWith("/") ->
                JsonPrimitive(origin + element.asString)
            element.isJsonObject -> JsonObject().also { out ->
                element.asJsonObject.entrySet().forEach { (k, v) -> out.add(k, absolute(v, origin)) }
            }
            element.isJsonArray -> JsonArray().also { out -> element.asJsonArray.forEach { out.add(absolute(it, origin)) } }
            else -> element
        }

        private fun readBody(exchange: HttpExchange): JsonObject {
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            if (text.isBlank()) return JsonObject()
            val parsed = JsonParser.parseString(text)
            if (!parsed.isJsonObject) throw JsonParseException("expected a JSON object")
            return parsed.asJsonObject
        }

        private fun parseQuery(raw: String?): Map<String, String> =
            raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate { part ->
                val name = part.substringBefore("=")
                URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(part.substringAfter("=", ""), "UTF-8")
            }

        private fun JsonObject.str(key: String): String? =
            get(key)?.takeIf { it.isJsonPrimitive }?.asString

        // Numbers may arrive as strings (SearchRequest sends page as "1").
        private fun JsonObject.int(key: String): Int? = str(key)?.trim()?.toDoubleOrNull()?.toInt()

        private fun JsonObject.obj(key: String): JsonObject? =
            get(key)?.takeIf { it.isJsonObject }?.asJsonObject

        private fun JsonObject.objects(key: String): List<JsonObject> =
            get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject }
                ?: emptyList()
    }
}

/** Command line: [port], default 8731. Runs until the process is stopped. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: CatalogueServer.DEFAULT_PORT
    CatalogueServer.start(port)
    println("Catalogue stand-in listening on port $port (stop with Ctrl+C)")
}
