/*
 * Stand-in for the A/B test backend, which can't be had here: a small working replacement on a
 * JDK HttpServer at 127.0.0.1, on a free port.
 * - GET config serves the config file it is given, read again for each request.
 * - POST userdata answers with the time of the DeviceId's first contact (created) and whether this
 *   request was that first contact (isNewUser).
 * - POST offers reads the (zstd) body {"experiments": [ids]} and gives each known, unended
 *   experiment a group picked from the DeviceId's hash; unknown or ended ones are declined.
 */
package com.eltenix.analytics.stubs

import com.github.luben.zstd.Zstd
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

class BackendStandIn(private val configFile: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val firstContacts = ConcurrentHashMap<String, Long>()

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/config") { it.reply(configFile.readText()) }
        server.createContext("/userdata") { exchange ->
            val now = System.currentTimeMillis()
            val earlier = firstContacts.putIfAbsent(deviceId(exchange), now)
            exchange.reply(JSONObject().put("created", earlier ?: now).put("isNewUser", earlier == null).toString())
        }
        server.createContext("/offers") { exchange ->
            val deviceId = deviceId(exchange)
            val asked = JSONObject(body(exchange)).getJSONArray("experiments")
            val experiments = JSONObject(configFile.readText()).getJSONArray("experiments")
            val offers = JSONArray()
            for (i in 0 until asked.length()) {
                val id = asked.getLong(i)
                val experiment = (0 until experiments.length()).map { experiments.getJSONObject(it) }
                    .find { it.getLong("experimentId") == id }
                if (experiment == null || experiment.getLong("completionDate") <= System.currentTimeMillis()) continue
                val parameters = experiment.getJSONArray("parameters")
                val groups = (0 until parameters.length()).map { parameters.getJSONObject(it).getString("group") }.distinct()
                if (groups.isEmpty()) continue
                offers.put(JSONObject().put("id", id).put("group", groups[Math.floorMod(deviceId.hashCode(), groups.size)]))
            }
            exchange.reply(JSONObject().put("offers", offers).toString())
        }
        server.start()
    }

    override fun close() {
        server.stop(0)
    }

    private fun deviceId(exchange: HttpExchange): String {
        return String(Base64.getDecoder().decode(exchange.requestHeaders.getFirst("DeviceId")))
    }

    private fun body(exchange: HttpExchange): String {
        val data = exchange.requestBody.readBytes()
        if (exchange.requestHeaders.getFirst("Content-type") != "application/zstd") return String(data)
        return String(Zstd.decompress(data, Zstd.getFrameContentSize(data).toInt()))
    }

    private fun HttpExchange.reply(text: String) {
        val bytes = text.toByteArray()
        sendResponseHeaders(200, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }
}
