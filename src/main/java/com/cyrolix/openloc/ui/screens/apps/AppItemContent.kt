/*
 * Renders one row of a lazy app list. It looks up the app at the given index, checks whether its
 * package is among the selected ones, and shows an AppItemCard whose toggle writes to the
 * blacklist or whitelist preference depending on the mode. Composer change tracking lets an
 * unchanged row skip recomposition.
 */
package com.cyrolix.openloc.ui.screens.apps

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.cyrolix.openloc.data.preference.AppMockMode
import com.cyrolix.openloc.data.preference.AppPreferences

/**
 * Captures the list, the selected package names and the mode. Every index passed to invoke must be
 * a valid position in items.
 */
internal class AppItemContent(
    private val items: List<InstalledAppItem>,
    private val selectedPackages: Set<String>,
    private val mode: AppMockMode,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, dirty: Int) {
        // Mark which parameters changed so the item can be skipped when nothing did
        var dirtyFlags = dirty
        // A zero result means the caller left the scope's changed state unknown, so the composer
        // is asked and its answer is merged into the flags.
        if ((dirty and 6) == 0) {
            dirtyFlags = (if (composer.changed(scope)) 4 else 2) or dirty
        }
        if ((dirty and 0x30) == 0) {
            dirtyFlags = dirtyFlags or (if (composer.changed(index)) 32 else 16)
        }
        // When nothing relevant changed and the composer allows skipping, the else path skips the
        // whole item group.
        if (composer.shouldExecute((dirtyFlags and 0x93) != 146, dirtyFlags and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirtyFlags,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            val item = items[index]
            composer.startReplaceGroup(-1519351475)
            val selected = selectedPackages.contains(item.packageName)
            val modifier = with(scope) { Modifier.animateItem() }
            val modeOrdinal = mode.ordinal
            // The toggle lambda is rebuilt only when the mode or the item instance changes;
            // otherwise the remembered one is reused, so AppItemCard keeps the same callback.
            @Suppress("DEPRECATION") val changed = composer.changed(modeOrdinal) or composer.changedInstance(item)
            var onToggle = composer.rememberedValue()
            if (changed || onToggle === Composer.Empty) {
                onToggle = {
                    if (mode == AppMockMode.BLACKLIST) {
                        AppPreferences.toggleBlacklistApp(item.packageName)
                    } else {
                        // Every mode other than BLACKLIST toggles the whitelist entry.
                        AppPreferences.toggleWhitelistApp(item.packageName)
                    }
                }
                composer.updateRememberedValue(onToggle)
            }
            @Suppress("UNCHECKED_CAST")
            AppItemCard(item, selected, onToggle as () -> Unit, modifier, composer, 0, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
