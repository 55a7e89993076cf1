/*
 * Wraps the application's PackageManager to report this app's package name, version code and
 * version name. It also checks whether an intent has a handling activity and lists other apps'
 * launcher entries.
 */
package com.dramebex.common.util

import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Build
import com.dramebex.common.base.BaseApplication

object AppInfo {

    fun canResolveIntent(intent: Intent): Boolean {
        val packageManager = BaseApplication.app.packageManager
        // resolveActivity with no flags returns null when no activity matches the intent.
        return packageManager.resolveActivity(intent, 0) != null
    }

    /**
     * 获取 PackageName
     */
    fun getPackageName(): String {
        return BaseApplication.app.packageName
    }

    /**
     * 获取版本号
     */
    fun getVersionCode(): Long {
        val versionCode = BaseApplication.app.packageManager
            .getPackageInfo(getPackageName(), 0).let {
                // longVersionCode exists only from API 28; older releases expose the int
                // versionCode, which is widened to Long.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    it.longVersionCode
                } else {
                    it.versionCode.toLong()
                }
            }
        return versionCode
    }

    /**
     * 获取 VersionName 版本名称
     */
    fun getVersionName(): String {
        val versionName = BaseApplication.app.packageManager
            .getPackageInfo(getPackageName(), 0).versionName
        return versionName
    }

    /**
     * 获取应用列表
     */
   fun getLauncherActivities(): List<ResolveInfo> {
        // ACTION_MAIN with CATEGORY_LAUNCHER matches home-screen entry points, one ResolveInfo per
        // launcher activity.
        val intent = Intent(Intent.ACTION_MAIN, null).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        }
        val resolveInfoList =
            BaseApplication.app.packageManager.queryIntentActivities(intent, 0)
        return resolveInfoList.filter {
            // Drops this app's own entries; an app with several launcher activities still appears
            // more than once.
            it.activityInfo.packageName != getPackageName()
        }
    }

}
