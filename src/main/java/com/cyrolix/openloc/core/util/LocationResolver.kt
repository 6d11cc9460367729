/*
 * Turns typed text into coordinates, and coordinates into readable place names, using map web
 * services over HttpURLConnection and the platform Geocoder. The provider stored in
 * AppPreferences, with its stored key, decides which service each call reaches: searchPlaces hands
 * the query to one of four per-provider search functions, and resolveLocationName tries the
 * selected keyed provider before the Geocoder. Amap coordinates pass through gcj02ToWgs84 and
 * Baidu ones through bd09ToWgs84 before they reach a SearchResult, while Photon and Nominatim
 * coordinates are used as returned. Network and parse failures are caught inside each function and
 * come back as an error text in SearchResponse, a message in a Pair, or the coordinate fallback
 * string.
 */
package com.cyrolix.openloc.core.util

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import com.cyrolix.openloc.R
import com.cyrolix.openloc.data.preference.AppPreferences
import com.cyrolix.openloc.data.preference.SearchProvider
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state of its own; every call reads the provider and keys from AppPreferences at that
 * moment, so a changed setting takes effect on the next call.
 */
object LocationResolver {

    /**
     * Checks a key by sending one fixed probe query to the provider's search endpoint and reading
     * the service's status field. The result is a success flag plus a message: "KEY_EMPTY" for a
     * blank key, the service's info or message text followed by its code in parentheses, "HTTP
     * <code>" for a non-200 reply, or the exception text. Providers without a key pass at once
     * with no request.
     */
    suspend fun testApiKey(provider: SearchProvider, key: String): Pair<Boolean, String?> = withContext(Dispatchers.IO) {
        val trimmed = key.trim()
        // The trimmed key is the one put in the URL, so a whitespace-only key is rejected here
        // before any network use.
        if (trimmed.isEmpty()) return@withContext Pair(false, "KEY_EMPTY")
        try {
            val urlStr = when (provider) {
                SearchProvider.AMAP -> {
                    // The probe's results are never read; only the status fields below decide the
                    // outcome.
                    val query = URLEncoder.encode("Beijing", "UTF-8")
                    "https://restapi.amap.com/v3/place/text?keywords=$query&key=$trimmed&offset=1&page=1"
                }
                SearchProvider.BAIDU -> {
                    val query = URLEncoder.encode("Beijing", "UTF-8")
                    "https://api.map.baidu.com/place/v2/suggestion?query=$query&region=%E5%85%A8%E5%9B%BD&output=json&ak=$trimmed"
                }
                else -> return@withContext Pair(true, null)
            }

            val url = URL(urlStr)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Both the connect timeout and the read timeout are 4000 ms.
            connection.connectTimeout = 4000
            connection.readTimeout = 4000

            // Only a 200 reply is parsed, and the key verdict then comes from the body's status
            // field rather than from the HTTP code.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val response = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                val json = JSONObject(response)
                when (provider) {
                    SearchProvider.AMAP -> {
                        // Amap marks success with the string "1". For any other status, an info of
                        // "X" and an infocode of "123" give the message "X (123)".
                        if (json.optString("status") == "1") return@withContext Pair(true, null)
                        val info = json.optString("info")
                        val code = json.optString("infocode")
                        return@withContext Pair(false, "$info ($code)")
                    }
                    SearchProvider.BAIDU -> {
                        // Baidu marks success with the integer 0. A body with no status defaults
                        // to -1, so it counts as a failure and the message ends in "(-1)".
                        val status = json.optInt("status", -1)
                        if (status == 0) return@withContext Pair(true, null)
                        val msg = json.optString("message")
                        return@withContext Pair(false, "$msg ($status)")
                    }
                    else -> return@withContext Pair(true, null)
                }
            } else {
                return@withContext Pair(false, "HTTP ${connection.responseCode}")
            }
        } catch (e: Exception) {
            // localizedMessage can be null, so the fixed tag stands in to keep the message
            // non-null.
            return@withContext Pair(false, e.localizedMessage ?: "NETWORK_ERROR")
        }
    }

    /**
     * Steps run in order: Amap if it is the selected provider and has a key, then Baidu under the
     * same rule, then the platform Geocoder, then raw coordinates. Each step swallows its own
     * errors and falls through, so this never throws. The coordinates always use a decimal point,
     * whatever the locale: for example, 39.9 and 116.4 give "39.90000, 116.40000".
     */
    suspend fun resolveLocationName(context: Context, wgsLat: Double, wgsLng: Double): String = withContext(Dispatchers.IO) {
        // Built before any step so that every early exit, and the final one, return the same text.
        val fallbackFormat = String.format(Locale.ROOT, "%.5f, %.5f", wgsLat, wgsLng)
        // The provider is read once, so both keyed branches test the same value even if the
        // setting changes mid-call.
        val provider = AppPreferences.searchProvider

        // 1. Amap Regeocode
        if (provider == SearchProvider.AMAP && AppPreferences.amapApiKey.isNotBlank()) {
            try {
                // The input is WGS-84 and is shifted to GCJ-02 before the request. Writing gcj[1]
                // before gcj[0] puts longitude first, the same order searchAmap reads back from
                // Amap location strings.
                val gcj = CoordinateConverter.wgs84ToGcj02(wgsLat, wgsLng)
                // The key is inserted into the URL as stored. The pois array read below comes from
                // this response.
                val urlStr = "https://restapi.amap.com/v3/geocode/regeo?location=${gcj[1]},${gcj[0]}&key=${AppPreferences.amapApiKey}&extensions=all"
                val url = URL(urlStr)
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                // Reverse lookups use 3000 ms timeouts.
                connection.connectTimeout = 3000
                connection.readTimeout = 3000

                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val response = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    val json = JSONObject(response)
                    if (json.optString("status") == "1") {
                        val regeocode = json.optJSONObject("regeocode")
                        if (regeocode != null) {
                            // The first POI's name is preferred. An empty list or a blank name
                            // falls to formatted_address. If that is blank too, control leaves
                            // this block, skips the Baidu block because the provider differs, and
                            // reaches the Geocoder.
                            val pois = regeocode.optJSONArray("pois")
                            if (pois != null && pois.length() > 0) {
                                val poi0 = pois.getJSONObject(0)
                                val name = poi0.optString("name")
                                if (name.isNotBlank()) return@withContext name
                            }
                            val formatted = regeocode.optString("formatted_address")
                            if (formatted.isNotBlank()) return@withContext formatted
                        }
                    }
                }
            } catch (e: Throwable) {}
        }

        // 2. Baidu Regeocode
        if (provider == SearchProvider.BAIDU && AppPreferences.baiduApiKey.isNotBlank()) {
            try {
                // No local conversion is needed here: coordtype=wgs84ll declares the raw WGS-84
                // pair, and it is written latitude first, the opposite order to the Amap request
                // above.
                val urlStr = "https://api.map.baidu.com/reverse_geocoding/v3/?ak=${AppPreferences.baiduApiKey}&output=json&coordtype=wgs84ll&location=$wgsLat,$wgsLng"
                val url = URL(urlStr)
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 3000
                connection.readTimeout = 3000

                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val response = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    val json = JSONObject(response)
                    // Uses the same order as the Amap branch: the first POI's name, then
                    // formatted_address, then the steps below.
                    if (json.optInt("status", -1) == 0) {
                        val result = json.optJSONObject("result")
                        if (result != null) {
                            val pois = result.optJSONArray("pois")
                            if (pois != null && pois.length() > 0) {
                                val poi0 = pois.getJSONObject(0)
                                val name = poi0.optString("name")
                                if (name.isNotBlank()) return@withContext name
                            }
                            val formatted = result.optString("formatted_address")
                            if (formatted.isNotBlank()) return@withContext formatted
                        }
                    }
                }
            } catch (e: Throwable) {}
        }

        try {
            // With no Geocoder backend on the device, the coordinate text is returned at once.
            if (!Geocoder.isPresent()) return@withContext fallbackFormat

            // Locale.getDefault makes the returned names follow the device language.
            val geocoder = Geocoder(context, Locale.getDefault())
            // Below API 33, the blocking overload is used, which is acceptable on this IO thread.
            // A null result or an exception becomes an empty list.
            val addresses: List<Address> = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                @Suppress("DEPRECATION")
                try {
                    geocoder.getFromLocation(wgsLat, wgsLng, 1) ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
            } else {
                // From API 33, the callback overload is used, and suspendCancellableCoroutine
                // holds the coroutine until the listener answers. onError and a synchronous
                // exception both resume with an empty list, so every failure reaches the
                // coordinate fallback.
                suspendCancellableCoroutine { continuation ->
                    try {
                        geocoder.getFromLocation(wgsLat, wgsLng, 1, object : Geocoder.GeocodeListener {
                            override fun onGeocode(addresses: MutableList<Address>) {
                                continuation.resume(addresses)
                            }
                            override fun onError(errorMessage: String?) {
                                continuation.resume(emptyList())
                            }
                        })
                    } catch (e: Exception) {
                        continuation.resume(emptyList())
                    }
                }
            }

            // At most one address is requested, and only the first is examined.
            if (addresses.isNotEmpty()) {
                val address = addresses[0]
                val featureName = address.featureName
                val thoroughfare = address.thoroughfare
                val subLocality = address.subLocality
                val locality = address.locality

                // featureName is skipped when it is blank or only repeats the street or
                // sub-locality. For example, with no thoroughfare, subLocality "Haidian" and
                // locality "Beijing" give "Beijing Haidian", and with a null locality " Haidian"
                // trims to "Haidian".
                val poiName = if (featureName.isNullOrBlank() || featureName == thoroughfare || featureName == subLocality) {
                    if (!thoroughfare.isNullOrBlank()) {
                        thoroughfare
                    } else if (!subLocality.isNullOrBlank()) {
                        "${locality ?: ""} $subLocality".trim()
                    } else if (!locality.isNullOrBlank()) {
                        locality
                    } else {
                        // A null address line becomes "", which the blank check below sends to the
                        // coordinate fallback.
                        address.getAddressLine(0) ?: ""
                    }
                } else {
                    featureName
                }

                // A blank name does not return here; execution falls through to the coordinate
                // text.
                if (poiName.isNotBlank()) return@withContext poiName
            }
        } catch (e: Throwable) {}

        return@withContext fallbackFormat
    }

    /**
     * Typed coordinates are answered locally without a request; any other text goes to the
     * selected provider. A blank query gives an empty list with no error.
     */
    suspend fun searchPlaces(context: Context, query: String): SearchResponse = withContext(Dispatchers.IO) {
        val trimmed = query.trim()
        if (trimmed.isEmpty()) return@withContext SearchResponse(emptyList(), null)

        // Splits on ASCII comma, full-width comma, space and enumeration comma, then drops empty
        // pieces. For example, "39.9， 116.4" yields "39.9", "", "116.4", which filters to two
        // parts.
        val parts = trimmed.split(",", "，", " ", "、").filter { it.isNotBlank() }
        // The first part is latitude and the second longitude; any further parts are ignored. Text
        // such as "cafe 12" fails to parse and is searched as a place name.
        if (parts.size >= 2) {
            val lat = parts[0].toDoubleOrNull()
            val lng = parts[1].toDoubleOrNull()
            // Out-of-range values such as "200, 10" are not treated as coordinates; the whole text
            // goes to the provider search instead.
            if (lat != null && lng != null && lat in -90.0..90.0 && lng in -180.0..180.0) {
                // A decimal point whatever the locale, so the name parses again when picked from history.
                val displayName = String.format(Locale.ROOT, "%.6f, %.6f", lat, lng)
                // The string resource receives longitude before latitude.
                val displayAddress = context.getString(R.string.location_search_coord_format, lng, lat)
                return@withContext SearchResponse(listOf(SearchResult(displayName, displayAddress, lat, lng)), null)
            }
        }

        // This when is used as an expression, so it must cover every SearchProvider value, and a
        // new provider will not compile until a branch is added. The four search functions block,
        // which is why they run inside this IO context.
        return@withContext when (AppPreferences.searchProvider) {
            SearchProvider.AMAP -> searchAmap(trimmed)
            SearchProvider.BAIDU -> searchBaidu(trimmed)
            SearchProvider.PHOTON -> searchPhoton(trimmed)
            SearchProvider.NOMINATIM -> searchNominatim(trimmed)
        }
    }

    /**
     * Blocking, not suspend. It asks Amap for input tips first and runs a keyword place search
     * only when no tip gave usable coordinates. Errors come back as a tag followed by detail.
     */
    fun searchAmap(keywords: String): SearchResponse {
        val apiKey = AppPreferences.amapApiKey
        if (apiKey.isBlank()) {
            // Without a key, no request is made.
            return SearchResponse(emptyList(), "NO_API_KEY")
        }
        return try {
            val encoded = URLEncoder.encode(keywords, "UTF-8")
            val urlStr = "https://restapi.amap.com/v3/assistant/inputtips?keywords=$encoded&key=$apiKey"
            val url = URL(urlStr)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 4000
            connection.readTimeout = 4000

            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return SearchResponse(emptyList(), "HTTP_ERROR: ${connection.responseCode}")
            }

            val response = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val json = JSONObject(response)
            val status = json.optString("status")
            val info = json.optString("info")
            val infocode = json.optString("infocode")

            // Any status other than "1" is reported under the KEY_INVALID tag, carrying the
            // service's info and code whatever the cause.
            if (status != "1") {
                return SearchResponse(emptyList(), "KEY_INVALID: $info ($infocode)")
            }

            val tips = json.optJSONArray("tips")
            val results = mutableListOf<SearchResult>()
            if (tips != null) {
                for (i in 0 until tips.length()) {
                    val tip = tips.getJSONObject(i)
                    val name = tip.optString("name")
                    val district = tip.optString("district")
                    val address = tip.optString("address")
                    val locationStr = tip.optString("location")
                    // Tips without a "lng,lat" location are skipped. For example, "116.4,39.9"
                    // gives lng 116.4 and lat 39.9, which are then converted to WGS-84, with
                    // wgs[0] used as latitude.
                    if (locationStr.isNotBlank() && locationStr.contains(",")) {
                        val parts = locationStr.split(",")
                        val lng = parts[0].toDoubleOrNull()
                        val lat = parts.getOrNull(1)?.toDoubleOrNull()
                        if (lat != null && lng != null) {
                            val wgs = CoordinateConverter.gcj02ToWgs84(lat, lng)
                            // optString renders a JSON array as text, so an empty array arrives as
                            // "[]" and is filtered out like a blank value. District "Haidian" with
                            // address "[]" gives "Haidian"; if both are empty, the name is used.
                            val displayAddr = listOf(district, address).filter { it.isNotBlank() && it != "[]" }.joinToString(" ").ifBlank { name }
                            results.add(SearchResult(name, displayAddr, wgs[0], wgs[1]))
                        }
                    }
                }
            }

            // The second request runs only when the tips pass produced nothing. If it returns
            // non-200 or a bad status, the result is silently an empty list with a null error.
            if (results.isEmpty()) {
                val placeUrlStr = "https://restapi.amap.com/v3/place/text?keywords=$encoded&key=$apiKey&offset=15&page=1"
                val placeUrl = URL(placeUrlStr)
                val placeConn = placeUrl.openConnection() as HttpURLConnection
                placeConn.requestMethod = "GET"
                placeConn.connectTimeout = 4000
                placeConn.readTimeout = 4000
                if (placeConn.responseCode == HttpURLConnection.HTTP_OK) {
                    val placeResp = placeConn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    val placeJson = JSONObject(placeResp)
                    if (placeJson.optString("status") == "1") {
                        val pois = placeJson.optJSONArray("pois")
                        if (pois != null) {
                            for (j in 0 until pois.length()) {
                                val poi = pois.getJSONObject(j)
                                val name = poi.optString("name")
                                val pname = poi.optString("pname")
                                val cityname = poi.optString("cityname")
                                val adname = poi.optString("adname")
                                val address = poi.optString("address")
                                val locStr = poi.optString("location")
                                if (locStr.isNotBlank() && locStr.contains(",")) {
                                    val parts = locStr.split(",")
                                    val lng = parts[0].toDoubleOrNull()
                                    val lat = parts.getOrNull(1)?.toDoubleOrNull()
                                    if (lat != null && lng != null) {
                                        val wgs = CoordinateConverter.gcj02ToWgs84(lat, lng)
                                        // The address is built from province, city, area and
                                        // street, in that order, with the same "[]" filtering as
                                        // above.
                                        val displayAddr = listOf(pname, cityname, adname, address).filter { it.isNotBlank() && it != "[]" }.joinToString(" ").ifBlank { name }
                                        results.add(SearchResult(name, displayAddr, wgs[0], wgs[1]))
                                    }
                                }
                            }
                        }
                    }
                }
            }
            SearchResponse(results, null)
        } catch (e: Exception) {
            // Exceptions from either request, including JSON parse errors, end here.
            SearchResponse(emptyList(), "NETWORK_ERROR: ${e.message}")
        }
    }

    /**
     * Follows the same two-stage flow as searchAmap: suggestions first, then a place search if
     * nothing usable came back. Baidu coordinates are BD-09 and are converted with bd09ToWgs84.
     */
    fun searchBaidu(keywords: String): SearchResponse {
        val apiKey = AppPreferences.baiduApiKey
        if (apiKey.isBlank()) {
            return SearchResponse(emptyList(), "NO_API_KEY")
        }
        return try {
            val encoded = URLEncoder.encode(keywords, "UTF-8")
            val urlStr = "https://api.map.baidu.com/place/v2/suggestion?query=$encoded&region=%E5%85%A8%E5%9B%BD&output=json&ak=$apiKey"
            val url = URL(urlStr)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 4000
            connection.readTimeout = 4000

            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return SearchResponse(emptyList(), "HTTP_ERROR: ${connection.responseCode}")
            }

            val response = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val json = JSONObject(response)
            val status = json.optInt("status", -1)
            val message = json.optString("message")

            // Success is integer 0, and a missing status reads as -1. Any other value is reported
            // under the KEY_INVALID tag with the service message.
            if (status != 0) {
                return SearchResponse(emptyList(), "KEY_INVALID: $message ($status)")
            }

            val results = mutableListOf<SearchResult>()
            val resultsArr = json.optJSONArray("result")
            if (resultsArr != null) {
                for (i in 0 until resultsArr.length()) {
                    val res = resultsArr.getJSONObject(i)
                    val name = res.optString("name")
                    val province = res.optString("province")
                    val city = res.optString("city")
                    val district = res.optString("district")
                    val address = res.optString("address")
                    val location = res.optJSONObject("location")
                    if (location != null) {
                        // A NaN default marks a missing coordinate, and entries with one are
                        // skipped.
                        val lat = location.optDouble("lat", Double.NaN)
                        val lng = location.optDouble("lng", Double.NaN)
                        if (!lat.isNaN() && !lng.isNaN()) {
                            val wgs = CoordinateConverter.bd09ToWgs84(lat, lng)
                            // distinct removes repeated parts. For example, province "Beijing",
                            // city "Beijing" and district "Haidian" give "Beijing Haidian".
                            val displayAddr = listOf(province, city, district, address).filter { it.isNotBlank() }.distinct().joinToString(" ").ifBlank { name }
                            results.add(SearchResult(name, displayAddr, wgs[0], wgs[1]))
                        }
                    }
                }
            }

            // Unlike the first request, the status field is not checked here; only the "results"
            // array is read, and a missing array leaves the list empty.
            if (results.isEmpty()) {
                val placeUrlStr = "https://api.map.baidu.com/place/v2/search?query=$encoded&region=%E5%85%A8%E5%9B%BD&output=json&ak=$apiKey&page_size=15&page_num=0"
                val placeUrl = URL(placeUrlStr)
                val placeConn = placeUrl.openConnection() as HttpURLConnection
                placeConn.requestMethod = "GET"
                placeConn.connectTimeout = 4000
                placeConn.readTimeout = 4000
                if (placeConn.responseCode == HttpURLConnection.HTTP_OK) {
                    val placeResp = placeConn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    val placeJson = JSONObject(placeResp)
                    val placeResults = placeJson.optJSONArray("results")
                    if (placeResults != null) {
                        for (j in 0 until placeResults.length()) {
                            val poi = placeResults.getJSONObject(j)
                            val name = poi.optString("name")
                            val address = poi.optString("address")
                            val location = poi.optJSONObject("location")
                            if (location != null) {
                                val lat = location.optDouble("lat", Double.NaN)
                                val lng = location.optDouble("lng", Double.NaN)
                                if (!lat.isNaN() && !lng.isNaN()) {
                                    val wgs = CoordinateConverter.bd09ToWgs84(lat, lng)
                                    // Only the address field is used for display, falling back to
                                    // the name when it is blank.
                                    results.add(SearchResult(name, address.ifBlank { name }, wgs[0], wgs[1]))
                                }
                            }
                        }
                    }
                }
            }
            SearchResponse(results, null)
        } catch (e: Exception) {
            SearchResponse(emptyList(), "NETWORK_ERROR: ${e.message}")
        }
    }

    /**
     * Needs no key. It reads GeoJSON features, sends a fixed User-Agent, and asks for up to 20
     * results.
     */
    fun searchPhoton(keywords: String): SearchResponse {
        return try {
            val encoded = URLEncoder.encode(keywords, "UTF-8")
            val urlStr = "https://photon.komoot.io/api/?q=$encoded&limit=20&lang=zh"
            val url = URL(urlStr)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.setRequestProperty("User-Agent", "OpenLoc/1.0 (Android)")

            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return SearchResponse(emptyList(), "HTTP_ERROR: ${connection.responseCode}")
            }

            val response = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val json = JSONObject(response)
            val features = json.optJSONArray("features")
            val results = mutableListOf<SearchResult>()
            if (features != null) {
                for (i in 0 until features.length()) {
                    val feature = features.getJSONObject(i)
                    // Features lacking properties or geometry are skipped with continue.
                    val properties = feature.optJSONObject("properties") ?: continue
                    val geometry = feature.optJSONObject("geometry") ?: continue
                    val coordinates = geometry.optJSONArray("coordinates")
                    if (coordinates != null && coordinates.length() >= 2) {
                        // GeoJSON stores longitude first. getDouble throws on a non-numeric value,
                        // and the catch below then turns the whole search into a NETWORK_ERROR.
                        val lng = coordinates.getDouble(0)
                        val lat = coordinates.getDouble(1)
                        val name = properties.optString("name")
                        val street = properties.optString("street")
                        val district = properties.optString("district")
                        val city = properties.optString("city")
                        val state = properties.optString("state")
                        val country = properties.optString("country")
                        // The address runs from broad to narrow, country first, and distinct drops
                        // repeats such as a city equal to its state.
                        val displayAddr = listOf(country, state, city, district, street).filter { it.isNotBlank() }.distinct().joinToString(" ").ifBlank { name }
                        // Features without a name are dropped even when they have coordinates.
                        if (name.isNotBlank()) {
                            results.add(SearchResult(name, displayAddr.ifBlank { name }, lat, lng))
                        }
                    }
                }
            }
            SearchResponse(results, null)
        } catch (e: Exception) {
            SearchResponse(emptyList(), "NETWORK_ERROR: ${e.message}")
        }
    }

    /**
     * Needs no key. The body is a top-level JSON array whose lat and lon fields are strings. It
     * sends a fixed User-Agent.
     */
    fun searchNominatim(keywords: String): SearchResponse {
        return try {
            val encoded = URLEncoder.encode(keywords, "UTF-8")
            val urlStr = "https://nominatim.openstreetmap.org/search?q=$encoded&format=json&addressdetails=1&limit=20&accept-language=zh"
            val url = URL(urlStr)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 6000
            connection.readTimeout = 6000
            connection.setRequestProperty("User-Agent", "OpenLoc/1.0 (Android)")

            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return SearchResponse(emptyList(), "HTTP_ERROR: ${connection.responseCode}")
            }

            val response = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            // A body that is not a JSON array throws here and is reported through the catch below.
            val jsonArray = JSONArray(response)
            val results = mutableListOf<SearchResult>()
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.getJSONObject(i)
                val displayAddress = item.optString("display_name")
                // When name is blank, the first comma segment of display_name is used. For
                // example, "A, B, C" gives "A".
                val displayName = item.optString("name").ifBlank { displayAddress.split(",").firstOrNull() ?: displayAddress }
                // Items whose lat or lon fails to parse are skipped rather than failing the
                // search.
                val lat = item.optString("lat").toDoubleOrNull()
                val lng = item.optString("lon").toDoubleOrNull()
                if (lat != null && lng != null) {
                    results.add(SearchResult(displayName, displayAddress, lat, lng))
                }
            }
            SearchResponse(results, null)
        } catch (e: Exception) {
            SearchResponse(emptyList(), "NETWORK_ERROR: ${e.message}")
        }
    }
}
