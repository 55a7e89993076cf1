/*
 * Lets the user pick a default player from a horizontal list of share targets and save it with
 * btn_ok. tv_cancel closes without saving, and btn_add opens AppListSelectActivity. The list is
 * filled in onWindowFocusChanged rather than onCreate, so it is read again each time the window
 * gains or loses focus.
 */
package com.dramebex.smartmusic.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.setDefaultMusicPackage
import com.dramebex.smartmusic.data.getShareTargets
import com.dramebex.smartmusic.ui.musicselect.AppListSelectActivity
import com.dramebex.smartmusic.ui.setting.PlayerAdapter
import kotlinx.android.synthetic.main.setting_select_dialog.*

class SettingSelectDialog(context: Context) : AnimatedDialog(context, R.layout.setting_select_dialog) {
    val playerAdapter = PlayerAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i("SettingSelectDialog", "onCreate")
        super.onCreate(savedInstanceState)
        btn_ok.setOnClickListener {
            setDefaultMusicPackage(playerAdapter.selectedPackage)
            dismiss()
        }
        tv_cancel.setOnClickListener {
            dismiss()
        }
        btn_add.setOnClickListener {
            context.startActivity(Intent(context, AppListSelectActivity::class.java))
        }
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = playerAdapter
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Log.i("SettingSelectDialog", "onWindowFocusChanged,hasFocus:" + hasFocus)
        // Reading here means the list is fetched again after the activity started by btn_add
        // returns focus to the dialog.
        playerAdapter.players = getShareTargets()
    }
}
