/*
 * Stand-in for the outside servers that the app reaches over HTTPS: the Amap, Baidu, Photon and
 * Nominatim place services and the update feed, none of which can be reached here. One HTTPS server
 * on 127.0.0.1:443 answers each endpoint that LocationResolver and UpdateChecker call, in that
 * service's JSON shape, from the place list in places.json. The JVM is pointed at it by the hosts
 * file (-Djdk.net.hosts.file) and trusts its certificate through stub.p12 (-Djavax.net.ssl.trustStore).
 */
package stubs

import com.cyrolix.openloc.core.util.CoordinateConverter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject

object StubServer {
    private val data = JSONObject(File("stubs/places.json").readText())
    private val places = data.getJSONArray("places").let { a -> List(a.length()) { a.getJSONObject(it) } }

    /** The one key that the Amap and Baidu stand-ins accept. */
    val API_KEY: String = data.getString("apiKey")

    /** The release description served by the update feed. */
    var release: JSONObject = data.getJSONObject("release")

    private var server: HttpsServer? = null

    fun start() {
        if (server != null) return
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12").apply { File("stubs/stub.p12").inputStream().use { load(it, password) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }.keyManagers
        val ssl = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { handle(it) }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val params = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(":")
        val path = exchange.requestURI.path
        // Each endpoint reads only the parameters used below, so others, such as Photon's limit
        // and lang, are ignored here, whereas the real services honour them.
        val body: Any? = when (host) {
            "restapi.amap.com" -> amap(path, params)
            "api.map.baidu.com" -> baidu(path, params)
            "photon.komoot.io" -> if (path == "/api/") photon(params["q"].orEmpty()) else null
            "nominatim.openstreetmap.org" -> if (path == "/search") nominatim(params["q"].orEmpty()) else null
            "update.cyrolix.com" -> if (path == "/openloc/latest.json") release else null
            else -> null
        }
        val bytes = (body ?: JSONObject().put("error", "not found")).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Suggestion endpoints match the start of a name; text searches match name or address. */
    private fun suggest(query: String) = places.filter { it.getString("name").startsWith(query.trim(), ignoreCase = true) }

    private fun search(query: String) = places.filter { place ->
        listOf("name", "province", "city", "district", "street").any { place.getString(it).contains(query.trim(), ignoreCase = true) }
    }

    private fun nearest(lat: Double, lng: Double) = places.minBy {
        val dLat = it.getDouble("lat") - lat
        val dLng = it.getDouble("lng") - lng
        dLat * dLat + dLng * dLng
    }

    private fun gcj(place: JSONObject) = CoordinateConverter.wgs84ToGcj02(place.getDouble("lat"), place.getDouble("lng"))

    private fun amap(path: String, params: Map<String, String>): JSONObject? {
        if (params["key"] != API_KEY) {
            return JSONObject().put("status", "0").put("info", "INVALID_USER_KEY").put("infocode", "10001")
        }
        val ok = JSONObject().put("status", "1").put("info", "OK").put("infocode", "10000")
        val location = { p: JSONObject -> gcj(p).let { "%.6f,%.6f".format(it[1], it[0]) } }
        return when (path) {
            "/v3/assistant/inputtips" -> ok.put("tips", JSONArray(suggest(params["keywords"].orEmpty()).map {
                JSONObject().put("name", it.getString("name")).put("district", it.getString("province") + it.getString("district"))
                    .put("address", it.getString("street")).put("location", location(it))
            }))
            "/v3/place/text" -> ok.put("pois", JSONArray(search(params["keywords"].orEmpty()).take(params["offset"]?.toIntOrNull() ?: 20).map {
                // offset only caps how many results are taken from the start, and page is ignored,
                // unlike Amap's paged place search.
                JSONObject().put("name", it.getString("name")).put("pname", it.getString("province")).put("cityname", it.getString("city"))
                    .put("adname", it.getString("district")).put("address", it.getString("street")).put("location", location(it))
            }))
            "/v3/geocode/regeo" -> {
                val (lng, lat) = params["location"].orEmpty().split(",").map { it.toDouble() }
                val wgs = CoordinateConverter.gcj02ToWgs84(lat, lng)
                val place = nearest(wgs[0], wgs[1])
                // pois is always included whatever extensions is set to, whereas Amap adds it only
                // for extensions=all.
                ok.put("regeocode", JSONObject().put("formatted_address", address(place))
                    .put("pois", JSONArray().put(JSONObject().put("name", place.getString("name")))))
            }
            else -> null
        }
    }

    private fun baidu(path: String, params: Map<String, String>): JSONObject? {
        if (params["ak"] != API_KEY) return JSONObject().put("status", 200).put("message", "APP不存在，AK有误请检查再重试")
        val ok = JSONObject().put("status", 0).put("message", "ok")
        val location = { p: JSONObject -> bd09(gcj(p)).let { JSONObject().put("lat", it[0]).put("lng", it[1]) } }
        return when (path) {
            "/place/v2/suggestion" -> ok.put("result", JSONArray(suggest(params["query"].orEmpty()).map {
                JSONObject().put("name", it.getString("name")).put("province", it.getString("province")).put("city", it.getString("city"))
                    .put("district", it.getString("district")).put("address", it.getString("street")).put("location", location(it))
            }))
            "/place/v2/search" -> ok.put("results", JSONArray(search(params["query"].orEmpty()).map {
                JSONObject().put("name", it.getString("name")).put("address", address(it)).put("location", location(it))
            }))
            "/reverse_geocoding/v3/" -> {
                // The location is compared with the WGS-84 places as given, and coordtype is
                // ignored, whereas Baidu reads it as BD-09 by default.
                val (lat, lng) = params["location"].orEmpty().split(",").map { it.toDouble() }
                ok.put("result", JSONObject().put("formatted_address", address(nearest(lat, lng))).put("pois", JSONArray()))
            }
            else -> null
        }
    }

    private fun photon(query: String) = JSONObject().put("type", "FeatureCollection").put("features", JSONArray(search(query).map {
        JSONObject().put("type", "Feature")
            .put("geometry", JSONObject().put("type", "Point").put("coordinates", JSONArray().put(it.getDouble("lng")).put(it.getDouble("lat"))))
            .put("properties", JSONObject().put("name", it.getString("name")).put("street", it.getString("street"))
                .put("district", it.getString("district")).put("city", it.getString("city")).put("country", it.getString("country")))
    }))

    private fun nominatim(query: String) = JSONArray(search(query).map {
        JSONObject().put("name", it.getString("name")).put("display_name", it.getString("name") + ", " + address(it))
            .put("lat", it.getDouble("lat").toString()).put("lon", it.getDouble("lng").toString())
    })

    private fun address(place: JSONObject) = listOf("street", "district", "city", "country").joinToString(", ") { place.getString(it) }

    /** GCJ-02 to BD-09, as Baidu shifts its coordinates. */
    private fun bd09(gcj: DoubleArray): DoubleArray {
        val xPi = Math.PI * 3000.0 / 180.0
        val z = sqrt(gcj[1] * gcj[1] + gcj[0] * gcj[0]) + 0.00002 * sin(gcj[0] * xPi)
        val theta = atan2(gcj[0], gcj[1]) + 0.000003 * cos(gcj[1] * xPi)
        return doubleArrayOf(z * sin(theta) + 0.006, z * cos(theta) + 0.0065)
    }
}
