package com.cyrolix.openloc.core.util

import android.location.Location
import android.util.Log
import java.util.Locale

/** Thin wrapper over android.util.Log that the screens use for their traces. */
object TraceLogger {
    fun i(tag: String, message: String) { Log.i(tag, message) }

    fun w(tag: String, message: String) { Log.w(tag, message) }

    fun d(tag: String, message: String) { Log.d(tag, message) }

    fun formatLocation(loc: Location): String =
        String.format(Locale.ROOT, "%s(%.6f, %.6f ±%.1fm)", loc.provider, loc.latitude, loc.longitude, loc.accuracy)
}
