package com.cyrolix.openloc.core.util

/**
 * Whether the mock-location module is active. The module's framework hooks this method to return
 * true once it has loaded the module; that hook is not part of this app, so unhooked it is false.
 */
object HookStatus {
    @JvmStatic
    fun isModuleActive(): Boolean = false
}
