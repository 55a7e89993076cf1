/*
 * Holds one launchable app's display data and whether it is selected.
 */
package com.dramebex.smartmusic.ui.musicselect

import android.graphics.drawable.Drawable

class AppInfo {
    var label: String? = null
    var packageName: String? = null
    var versionName: String? = null
    var icon: Drawable? = null
    var isChecked: Boolean = false
}
