package com.cyrolix.openloc.data.preference

import com.cyrolix.openloc.R

/** Which list decides the apps that the module touches. */
enum class AppMockMode { BLACKLIST, WHITELIST }

/** Place search and reverse-geocoding services; Amap and Baidu need an API key. */
enum class SearchProvider(val labelRes: Int, val requiresKey: Boolean) {
    AMAP(R.string.search_provider_amap, true),
    BAIDU(R.string.search_provider_baidu, true),
    PHOTON(R.string.search_provider_photon, false),
    NOMINATIM(R.string.search_provider_nominatim, false),
}

/** The app's language; SYSTEM follows the device. */
enum class AppLanguage(val tag: String, val labelRes: Int) {
    SYSTEM("", R.string.settings_language_system),
    ZH("zh", R.string.settings_language_zh),
    EN("en", R.string.settings_language_en),
}

/** Light or dark colours; SYSTEM follows the device's night mode. */
enum class ThemeMode(val labelRes: Int) {
    SYSTEM(R.string.settings_theme_mode_system),
    LIGHT(R.string.settings_theme_mode_light),
    DARK(R.string.settings_theme_mode_dark),
}
