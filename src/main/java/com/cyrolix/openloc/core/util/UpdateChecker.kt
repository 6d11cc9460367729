/*
 * Fetches the release description on the IO dispatcher and compares its version code with the
 * installed one. currentVersionCode must be set before checkUpdate runs, as MainActivity does in
 * onCreate; while it is still 0, any positive release code counts as an update. A non-200 status,
 * a timeout, bad JSON or a missing versionCode all come back as a failed Result instead of a
 * thrown exception.
 */
package com.cyrolix.openloc.core.util

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

data class UpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val changelog: String,
    val downloadUrl: String,
    val hasUpdate: Boolean,
)

/** Reads the latest release's description and compares it with the installed version. */
object UpdateChecker {
    const val RELEASE_URL = "https://update.cyrolix.com/openloc/latest.json"

    /** The installed version code, set by MainActivity from the package. */
    var currentVersionCode: Long = 0L

    suspend fun checkUpdate(): Result<UpdateInfo> = withContext(Dispatchers.IO) {
        runCatching {
            val connection = URL(RELEASE_URL).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) error("HTTP ${connection.responseCode}")
            val json = JSONObject(connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
            // versionCode is the only required field; the text fields default to empty strings.
            val versionCode = json.getLong("versionCode")
            UpdateInfo(
                versionCode = versionCode,
                versionName = json.optString("versionName"),
                changelog = json.optString("changelog"),
                downloadUrl = json.optString("downloadUrl"),
                hasUpdate = versionCode > currentVersionCode,
            )
        }
    }
}
