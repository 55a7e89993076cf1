/*
 * Lists the launcher activities whose package is in the stored custom players set, and copies text
 * to the clipboard as plain text.
 */
package com.dramebex.smartmusic.data

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ResolveInfo
import com.dramebex.common.base.BaseApplication
import com.dramebex.common.util.AppInfo
import com.dramebex.common.util.getCustomPlayers

fun getShareTargets(): List<ResolveInfo> {
    return AppInfo.getLauncherActivities().filter {
        // getCustomPlayers is evaluated once per launcher entry, so the preferences are read for
        // each one.
        it.activityInfo.packageName in getCustomPlayers()
    }
}

fun copyToClipboard(title: String) {
    val clipboardManager =
        BaseApplication.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // "Label" is only the clip's description; the copied text is title.
    val clipData = ClipData.newPlainText("Label", title)
    clipboardManager.setPrimaryClip(clipData)
}
