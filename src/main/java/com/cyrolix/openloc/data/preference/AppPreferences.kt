/*
 * Loads every setting once in init and mirrors each one into a Compose state. After that, reads
 * come from those states, and each update writes the state first and then its SharedPreferences
 * key. The two app lists are stored as string sets, and history and favourites as JSON strings.
 * The update-check values are read from prefs directly and are not held in state. Any read or
 * update before init fails, because prefs is lateinit.
 */
package com.cyrolix.openloc.data.preference

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.cyrolix.openloc.data.model.FavoriteItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's settings, stored in SharedPreferences. Each value is also held in a Compose state, so
 * the screens that read it follow every change. init must run before any other member is used.
 */
object AppPreferences {
    private lateinit var prefs: SharedPreferences

    private val serviceEnabled = mutableStateOf(false)
    /**
     * Latitude, longitude and name share one state, so a change to all three is seen as one
     * update; NaN means no location is stored.
     */
    private val mockLocation = mutableStateOf(Triple(Double.NaN, Double.NaN, ""))
    private val blacklist = mutableStateOf(emptySet<String>())
    private val whitelist = mutableStateOf(emptySet<String>())
    private val provider = mutableStateOf(SearchProvider.PHOTON)
    private val amapKey = mutableStateOf("")
    private val baiduKey = mutableStateOf("")
    private val themeModeState = mutableStateOf(ThemeMode.SYSTEM)
    private val themeColorState = mutableStateOf(Color(0xFF3F6FB5))
    private val languageState = mutableStateOf(AppLanguage.SYSTEM)
    private val history = mutableStateOf(emptyList<String>())
    private val favoriteList = mutableStateOf(emptyList<FavoriteItem>())

    fun init(context: Context) {
        prefs = context.getSharedPreferences("openloc_settings", Context.MODE_PRIVATE)
        serviceEnabled.value = prefs.getBoolean("service_enabled", false)
        // Coordinates are stored as strings and parsed back; a missing or unparsable value gives
        // NaN.
        mockLocation.value = Triple(
            prefs.getString("mock_lat", null)?.toDoubleOrNull() ?: Double.NaN,
            prefs.getString("mock_lng", null)?.toDoubleOrNull() ?: Double.NaN,
            prefs.getString("mock_name", "").orEmpty(),
        )
        blacklist.value = prefs.getStringSet("blacklist", null).orEmpty().toSet()
        whitelist.value = prefs.getStringSet("whitelist", null).orEmpty().toSet()
        // enumValueOf throws IllegalArgumentException if the stored name matches no constant.
        provider.value = enumValueOf(prefs.getString("search_provider", null) ?: SearchProvider.PHOTON.name)
        amapKey.value = prefs.getString("amap_key", "").orEmpty()
        baiduKey.value = prefs.getString("baidu_key", "").orEmpty()
        themeModeState.value = enumValueOf(prefs.getString("theme_mode", null) ?: ThemeMode.SYSTEM.name)
        // Uses the stored ARGB int, or the state's initial colour when none is stored.
        themeColorState.value = Color(prefs.getInt("theme_color", themeColorState.value.toArgb()))
        languageState.value = enumValueOf(prefs.getString("language", null) ?: AppLanguage.SYSTEM.name)
        // A stored value that is not a JSON array of strings makes JSONArray or getString throw
        // JSONException.
        history.value = JSONArray(prefs.getString("search_history", "[]")).let { a -> List(a.length()) { a.getString(it) } }
        favoriteList.value = JSONArray(prefs.getString("favorites", "[]")).let { a ->
            List(a.length()) {
                val o = a.getJSONObject(it)
                // address may be missing and then reads as empty; the other four fields are
                // required.
                FavoriteItem(o.getString("id"), o.getString("name"), o.optString("address"), o.getDouble("lat"), o.getDouble("lng"))
            }
        }
    }

    val isServiceEnabled: Boolean get() = serviceEnabled.value

    fun updateServiceEnabled(enabled: Boolean) {
        serviceEnabled.value = enabled
        prefs.edit().putBoolean("service_enabled", enabled).apply()
    }

    /**
     * Defaults to true when never stored.
     */
    fun isAutoCheckUpdateEnabled(): Boolean = prefs.getBoolean("auto_check_update", true)

    fun getSuppressedUpdateVersionCode(): Long = prefs.getLong("suppressed_version_code", 0L)

    fun updateSuppressedVersionCode(versionCode: Long) {
        prefs.edit().putLong("suppressed_version_code", versionCode).apply()
    }

    /** NaN while no mock location has been stored. */
    val mockLatitude: Double get() = mockLocation.value.first
    val mockLongitude: Double get() = mockLocation.value.second
    val mockLocationName: String get() = mockLocation.value.third

    /** Stores the mock location in WGS-84; commit writes it to disk before returning. */
    fun updateMockLocation(latitude: Double, longitude: Double, name: String, commit: Boolean) {
        mockLocation.value = Triple(latitude, longitude, name)
        val editor = prefs.edit()
            .putString("mock_lat", latitude.toString())
            .putString("mock_lng", longitude.toString())
            .putString("mock_name", name)
        // commit blocks until the write finishes, while apply returns at once.
        if (commit) editor.commit() else editor.apply()
    }

    val blacklistApps: Set<String> get() = blacklist.value
    val whitelistApps: Set<String> get() = whitelist.value

    fun toggleBlacklistApp(packageName: String) = toggle(blacklist, "blacklist", packageName)

    fun toggleWhitelistApp(packageName: String) = toggle(whitelist, "whitelist", packageName)

    private fun toggle(state: androidx.compose.runtime.MutableState<Set<String>>, key: String, packageName: String) {
        // Removes the package if present, else adds it: toggling a in {a} gives {}, and toggling b
        // then gives {b}.
        state.value = if (packageName in state.value) state.value - packageName else state.value + packageName
        prefs.edit().putStringSet(key, state.value).apply()
    }

    val searchProvider: SearchProvider get() = provider.value

    fun updateSearchProvider(value: SearchProvider) {
        provider.value = value
        prefs.edit().putString("search_provider", value.name).apply()
    }

    val amapApiKey: String get() = amapKey.value
    val baiduApiKey: String get() = baiduKey.value

    fun apiKey(provider: SearchProvider): String = when (provider) {
        SearchProvider.AMAP -> amapApiKey
        SearchProvider.BAIDU -> baiduApiKey
        else -> ""
    }

    /** A blank key clears the stored one. */
    fun updateApiKey(provider: SearchProvider, key: String) {
        val state = if (provider == SearchProvider.AMAP) amapKey else baiduKey
        // Trimmed before it is held in state and stored.
        state.value = key.trim()
        prefs.edit().putString(if (provider == SearchProvider.AMAP) "amap_key" else "baidu_key", state.value).apply()
    }

    val themeMode: ThemeMode get() = themeModeState.value

    fun updateThemeMode(mode: ThemeMode) {
        themeModeState.value = mode
        prefs.edit().putString("theme_mode", mode.name).apply()
    }

    val themeColor: Color get() = themeColorState.value

    fun updateThemeColor(color: Color) {
        themeColorState.value = color
        prefs.edit().putInt("theme_color", color.toArgb()).apply()
    }

    val language: AppLanguage get() = languageState.value

    fun updateLanguage(value: AppLanguage) {
        languageState.value = value
        // Uses commit rather than apply, so the language is on disk before the caller recreates
        // the activity.
        prefs.edit().putString("language", value.name).commit()
    }

    /** Newest first, without repeats, at most 20. */
    val searchHistory: List<String> get() = history.value

    /**
     * Trims the query, drops any equal older entry, puts the query first and keeps 20: adding b to
     * [a, b, c] gives [b, a, c].
     */
    fun addSearchHistory(query: String) = saveHistory((listOf(query.trim()) + history.value.filter { it != query.trim() }).take(20))

    /**
     * Removes only the exact string, without trimming it.
     */
    fun removeSearchHistory(query: String) = saveHistory(history.value - query)

    fun clearSearchHistory() = saveHistory(emptyList())

    private fun saveHistory(list: List<String>) {
        history.value = list
        prefs.edit().putString("search_history", JSONArray(list).toString()).apply()
    }

    val favorites: List<FavoriteItem> get() = favoriteList.value

    fun addFavorite(item: FavoriteItem) = saveFavorites(favoriteList.value + item)

    fun removeFavorite(id: String) = saveFavorites(favoriteList.value.filter { it.id != id })

    /**
     * Removes and then reinserts: moving 0 to 2 in [A, B, C] gives [B, C, A]. An index out of
     * range throws IndexOutOfBoundsException.
     */
    fun moveFavorite(fromIndex: Int, toIndex: Int) =
        saveFavorites(favoriteList.value.toMutableList().apply { add(toIndex, removeAt(fromIndex)) })

    private fun saveFavorites(list: List<FavoriteItem>) {
        favoriteList.value = list
        val array = JSONArray()
        list.forEach {
            // These keys must match the ones init reads back.
            array.put(JSONObject().put("id", it.id).put("name", it.name).put("address", it.address).put("lat", it.latitude).put("lng", it.longitude))
        }
        prefs.edit().putString("favorites", array.toString()).apply()
    }
}
