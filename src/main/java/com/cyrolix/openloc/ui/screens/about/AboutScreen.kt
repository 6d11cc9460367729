/*
 * Shows the app logo, name, installed version and author, with a button that hands the update
 * check to the caller. The caller also owns isChecking, which disables the button and swaps its
 * label while a check runs.
 */
package com.cyrolix.openloc.ui.screens.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrolix.openloc.R

@Composable
fun AboutScreen(onCheckUpdate: () -> Unit, isChecking: Boolean, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Read once and kept across recompositions; a null versionName shows as an empty string.
    val versionName = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty() }
    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Decorative, so it has no content description.
        Image(painterResource(R.drawable.app_logo), contentDescription = null, modifier = Modifier.size(96.dp))
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.about_app_version, versionName))
        Text(stringResource(R.string.about_author))
        // Disabled while checking, so a second check cannot start from this button.
        Button(onClick = onCheckUpdate, enabled = !isChecking) {
            Text(stringResource(if (isChecking) R.string.checking_updates else R.string.about_check_updates))
        }
    }
}
