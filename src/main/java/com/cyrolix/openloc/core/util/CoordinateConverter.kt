/*
 * Converts coordinates among WGS-84, GCJ-02 and BD-09. wgs84ToGcj02 computes the forward shift in
 * closed form: transformLat and transformLng give metre-scale offsets from the point's distance to
 * (35, 105), and these are then turned into degrees. gcj02ToWgs84 inverts that step by repeated
 * correction, and bd09ToWgs84 first removes the BD-09 shift to reach GCJ-02 and then reuses that
 * inversion. outOfChina gates the forward step, so points outside its box pass through unchanged.
 */
package com.cyrolix.openloc.core.util

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Converts between WGS-84, GCJ-02 (China's offset datum) and BD-09 (Baidu's). Every array is
 * [lat, lng]. Points outside mainland China are not offset and come back unchanged.
 */
object CoordinateConverter {
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323
    private const val X_PI = PI * 3000.0 / 180.0

    fun wgs84ToGcj02(lat: Double, lng: Double): DoubleArray {
        if (outOfChina(lat, lng)) return doubleArrayOf(lat, lng)
        var dLat = transformLat(lng - 105.0, lat - 35.0)
        var dLng = transformLng(lng - 105.0, lat - 35.0)
        val radLat = lat / 180.0 * PI
        var magic = sin(radLat)
        magic = 1 - EE * magic * magic
        val sqrtMagic = sqrt(magic)
        // Divides by the meridian and parallel radii of curvature at this latitude to turn the
        // metre offsets into degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI)
        dLng = (dLng * 180.0) / (A / sqrtMagic * cos(radLat) * PI)
        return doubleArrayOf(lat + dLat, lng + dLng)
    }

    /** Inverts wgs84ToGcj02 by iteration, to well under a millimetre. */
    fun gcj02ToWgs84(lat: Double, lng: Double): DoubleArray {
        // Starts with the GCJ-02 point itself as the guess. Each round pushes the guess forward
        // and subtracts the error: if the guess maps 0.002° too far north, it moves 0.002° south.
        var wLat = lat
        var wLng = lng
        repeat(10) {
            val g = wgs84ToGcj02(wLat, wLng)
            val eLat = g[0] - lat
            val eLng = g[1] - lng
            wLat -= eLat
            wLng -= eLng
            // 1e-10 degrees is about 0.01 mm. If that is not reached, the tenth guess is returned.
            if (abs(eLat) < 1e-10 && abs(eLng) < 1e-10) return doubleArrayOf(wLat, wLng)
        }
        return doubleArrayOf(wLat, wLng)
    }

    fun bd09ToWgs84(lat: Double, lng: Double): DoubleArray {
        val x = lng - 0.0065
        val y = lat - 0.006
        val z = sqrt(x * x + y * y) - 0.00002 * sin(y * X_PI)
        val theta = atan2(y, x) - 0.000003 * cos(x * X_PI)
        return gcj02ToWgs84(z * sin(theta), z * cos(theta))
    }

    /**
     * A rectangle, not the border, so some points near China but outside it are still shifted.
     */
    private fun outOfChina(lat: Double, lng: Double) = lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271

    private fun transformLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun transformLng(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }
}
