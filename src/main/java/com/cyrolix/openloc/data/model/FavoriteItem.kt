package com.cyrolix.openloc.data.model

/** A saved place, in WGS-84. The id is stable across reorders and is the list key. */
data class FavoriteItem(
    val id: String,
    val name: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
)
