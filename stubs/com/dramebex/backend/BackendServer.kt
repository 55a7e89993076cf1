// Stand-in for the app's own backend (the service behind AcrService and RankReportService): a small
// HTTP server on this machine. GET /v1/acr hands out this server's recognition keys, POST /v1/report
// stores a recognition report, GET /v1/ranklist ranks the stored reports. Every reply is an
// RspResult {code, data, message} in JSON. `main` starts it on port 8090 (or the port in args[0]).
package com.dramebex.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class BackendServer(
    private val port: Int = 8090,
    private val accessKey: String = System.getProperty("backend.accessKey", "local-access-key"),
    private val accessSecret: String = System.getProperty("backend.accessSecret", "local-access-secret")
) {
    private class Reply(val code: Int, val data: JsonElement?, val message: String)

    private class Report(val acrid: String, val body: JsonObject, val time: Long)

    private val reports = mutableListOf<Report>()
    private var server: HttpServer? = null

    fun start() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            route("GET", "/v1/acr") {
                Reply(0, JsonObject().apply {
                    addProperty("access_key", accessKey)
                    addProperty("access_secret", accessSecret)
                }, "success")
            }
            route("POST", "/v1/report") { report(it.requestBody.readBytes().toString(Charsets.UTF_8)) }
            route("GET", "/v1/ranklist") { Reply(0, rankList(), "success") }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun HttpServer.route(method: String, path: String, handle: (HttpExchange) -> Reply) {
        createContext(path) { exchange ->
            val reply = try {
                if (exchange.requestMethod == method) handle(exchange) else Reply(405, null, "method not allowed")
            } catch (e: Exception) {
                Reply(500, null, e.toString())
            }
            val json = JsonObject().apply {
                addProperty("code", reply.code)
                add("data", reply.data)
                addProperty("message", reply.message)
            }
            val bytes = Gson().toJson(json).toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun report(text: String): Reply {
        val body = try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            return Reply(400, null, "report is not a JSON object")
        }
        val acrid = body.get("acrid")?.takeIf { it.isJsonPrimitive }?.asString
        if (acrid.isNullOrBlank()) return Reply(1, null, "acrid is required")
        synchronized(reports) { reports.add(Report(acrid, body, System.currentTimeMillis())) }
        return Reply(0, null, "reported")
    }

    // One row per acrid with the song's fields from its first report; groupBy keeps first-report
    // order and the sort is stable, so equal counts stay oldest first.
    private fun rankList(): JsonArray {
        val groups = synchronized(reports) { reports.groupBy { it.acrid } }.values.sortedByDescending { it.size }
        return JsonArray().apply {
            for (group in groups) {
                val first = group[0]
                add(JsonObject().apply {
                    addProperty("acrid", first.acrid)
                    for (field in SONG_FIELDS) first.body.get(field)?.let { add(field, it) }
                    addProperty("recognition_times", group.size)
                    addProperty("create_time", first.time)
                })
            }
        }
    }

    companion object {
        private val SONG_FIELDS = listOf(
            "title", "artists", "album", "label", "score", "duration_ms", "play_offset_ms", "release_date"
        )
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8090
    BackendServer(port).start()
    println("Backend stand-in listening on http://localhost:$port/")
}
