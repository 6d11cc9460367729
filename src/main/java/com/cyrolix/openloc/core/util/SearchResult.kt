package com.cyrolix.openloc.core.util

/** One place found by LocationResolver, in WGS-84. */
data class SearchResult(
    val name: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
)

/** error is null on success, else one of the codes that LocationResolver documents. */
data class SearchResponse(
    val results: List<SearchResult>,
    val error: String?,
)
