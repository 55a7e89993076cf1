/*
 * Builds the selectable app list from the device's launcher activities. Checked state is restored
 * from the stored custom players. loadApps runs the query through TaskRunner and posts the list to
 * appsLiveData for the activity to observe.
 */
package com.dramebex.smartmusic.ui.musicselect

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dramebex.common.base.BaseViewModel
import com.dramebex.common.task.TaskRunner
import com.dramebex.common.task.model.Task
import com.dramebex.common.util.getCustomPlayers

class AppListViewModel : BaseViewModel() {
    val appsLiveData = MutableLiveData<List<AppInfo>>()

    fun loadApps(context: Context) {
        TaskRunner.runTask(object : Task<List<AppInfo>> {
            override fun execute(): List<AppInfo> {
                return queryApps(context)
            }

            override fun onResult(result: List<AppInfo>) {
                // Assigning value rather than posting expects onResult to be called on the main
                // thread.
                appsLiveData.value = result
            }
        })
    }

    private fun queryApps(context: Context): List<AppInfo> {
        val apps = mutableListOf<AppInfo>()
        val customPlayers = getCustomPlayers()
        com.dramebex.common.util.AppInfo.getLauncherActivities().forEach {
            AppInfo().apply {
                label = it.activityInfo.loadLabel(context.packageManager).toString()
                packageName = it.activityInfo.packageName
                // A package with several launcher activities yields one entry per activity, all
                // sharing the same packageName.
                versionName = context.packageManager.getPackageInfo(it.activityInfo.packageName, 0).versionName
                icon = it.loadIcon(context.packageManager)
                // An app starts checked when its package is already among the saved custom
                // players.
                isChecked = customPlayers.contains(it.activityInfo.packageName)
                apps.add(this)
            }
        }
        return apps
    }
}
