/*
 * Runs the settings screen, with a default-player picker, an auto-copy switch and the app version.
 * Tapping the player row opens a SettingSelectDialog that is created once and reused, and each
 * dismissal re-reads the stored default so the row's icon matches it. The auto-copy switch starts
 * from isAutoCopyEnabled and writes every toggle back through setAutoCopyEnabled.
 */
package com.dramebex.smartmusic.ui.setting

import android.annotation.SuppressLint
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.dramebex.common.base.BaseCompatActivity
import com.dramebex.common.base.BaseViewModel
import com.dramebex.common.util.AppInfo
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.getDefaultMusicPackage
import com.dramebex.smartmusic.data.isAutoCopyEnabled
import com.dramebex.smartmusic.data.setAutoCopyEnabled
import com.dramebex.smartmusic.data.getShareTargets

class SettingActivity : BaseCompatActivity<BaseViewModel>() {
    private var playerDialog: com.dramebex.smartmusic.view.SettingSelectDialog? = null

    override fun getLayoutId() = R.layout.activity_setting


    override fun initObservers() {
        setupToolbar(findViewById(R.id.toolbar))
        bindSettings()
        findViewById<FrameLayout>(R.id.tvSelectPlayerContainer).setOnClickListener {
            if (null == playerDialog) {
                playerDialog = com.dramebex.smartmusic.view.SettingSelectDialog(this)
            }
            playerDialog?.show()
            // Set again after every show, replacing the previous listener, so each dismissal
            // refreshes the icon.
            playerDialog?.setOnDismissListener {
                refreshPlayerIcon()
            }
        }
    }

    private fun refreshPlayerIcon() {
        val defaultPlayer = getDefaultMusicPackage()
        // With no stored default, the row shows the same icon as the fixed last row in
        // PlayerAdapter.
        if (defaultPlayer.isNullOrEmpty()) {
            findViewById<AppCompatImageView>(R.id.ivSelectPlayer).setImageResource(R.drawable.ic_directions)
        } else {
            // If no share target has the stored package, the icon is left as it was.
            getShareTargets().firstOrNull { it.activityInfo.packageName == defaultPlayer }?.let {
                findViewById<AppCompatImageView>(R.id.ivSelectPlayer).setImageDrawable(it.loadIcon(packageManager))
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindSettings() {
        refreshPlayerIcon()
        // The state is set before the listener is attached, so restoring it does not write the
        // value back.
        findViewById<Switch>(R.id.autoCopySwitch).isChecked = isAutoCopyEnabled()
        findViewById<Switch>(R.id.autoCopySwitch).setOnCheckedChangeListener(AutoCopyCheckListener)
        findViewById<TextView>(R.id.tvAppVersion).text = "v${AppInfo.getVersionName()}"

    }


    /**
     * Declared as an object and not an inner class, so it holds no reference to this activity.
     */
    private object AutoCopyCheckListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            setAutoCopyEnabled(isChecked)
        }
    }
}
