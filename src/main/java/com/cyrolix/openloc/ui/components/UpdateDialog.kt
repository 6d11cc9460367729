/*
 * Shows a Compose alert dialog for an available update described by an UpdateInfo, and provides a
 * helper that opens a URL in an external app. The dialog shows a normalized version title, a
 * scrollable changelog and three actions. Download opens the browser, skip passes the version code
 * to the caller, and later does nothing else; every action, and a tap outside, ends in onDismiss,
 * so the caller decides whether the dialog stays shown.
 */
package com.cyrolix.openloc.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrolix.openloc.R
import com.cyrolix.openloc.core.util.UpdateInfo

/**
 * 更新提示对话框：Compose Material3 实现，
 * > - 标题：V{versionName}
 * > - 内容：changelog（可滚动）
 * > - 按钮：跳转浏览器下载 / 忽略此版（skip-version） / 暂不更新
 *
 * `downloadUrl` 来自 [UpdateInfo.downloadUrl]。
 */
@Composable
fun UpdateDialog(
    info: UpdateInfo,
    onDismiss: () -> Unit,
    onSkipVersion: (Long) -> Unit = {},
) {
    // The context is read here during composition because composition locals cannot be read inside
    // the onClick lambda that later uses it.
    val context = LocalContext.current

    val scrollState = rememberScrollState()

    // Normalizes the prefix so the title never doubles it, e.g. "v1.2" and "1.2" both give "V1.2",
    // and "V2.0" stays "V2.0".
    val versionLabel = if (info.versionName.startsWith("v", ignoreCase = true)) {
        "V" + info.versionName.substring(1)
    } else {
        "V${info.versionName}"
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = stringResource(R.string.update_dialog_title_format, versionLabel),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 280.dp)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The surrounding column is capped at 280dp and scrolls with the remembered state,
                // so a long changelog scrolls inside the dialog instead of stretching it.
                Text(
                    text = info.changelog,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    openBrowser(context = context, url = info.downloadUrl)
                    onDismiss()
                },
            ) {
                Text(stringResource(R.string.btn_download_update))
            }
        },
        dismissButton = {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Skip reports the numeric versionCode, not the name, so the caller's stored value
                // can be compared as a number.
                TextButton(
                    onClick = {
                        onSkipVersion(info.versionCode)
                        onDismiss()
                    },
                ) {
                    Text(stringResource(R.string.btn_dont_show_again))
                }
                TextButton(onClick = onDismiss) {
                    Text(stringResource(R.string.update_dialog_later))
                }
            }
        },
    )
}

/**
 * 打开系统/默认浏览器访问 [url]；url 为空白时不跳转，失败时静默忽略。
 * 使用 NEW_TASK flag 启动。
 */
fun openBrowser(context: Context, url: String) {
    // A blank URL returns before any intent is built.
    if (url.isBlank()) return
    // runCatching swallows failures such as no app being able to handle the URI, so the click only
    // dismisses.
    runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // NEW_TASK lets the start succeed when the context is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
