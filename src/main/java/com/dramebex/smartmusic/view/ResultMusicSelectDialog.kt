/*
 * Shows the targets from getShareTargets in a horizontal list inside a bottom sheet and opens the
 * app the user taps. The tap callback saves that app's package as default if the checkbox is
 * ticked, and copies title to the clipboard if auto-copy is on. It then launches the app's
 * activity by explicit component and closes the sheet.
 */
package com.dramebex.smartmusic.view

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.isAutoCopyEnabled
import com.dramebex.smartmusic.data.setDefaultMusicPackage
import com.dramebex.smartmusic.data.copyToClipboard
import com.dramebex.smartmusic.data.getShareTargets
import com.dramebex.smartmusic.ui.result.ResolveInfoAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.music_select_dialog.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class ResultMusicSelectDialog(context: Context, val title: String) : BottomSheetDialog(context) {
    /**
     * resolveInfo is the tapped entry. Its activityInfo supplies both the package and the activity
     * class used below.
     */
    private val adapter = ResolveInfoAdapter() { resolveInfo: ResolveInfo ->
        checkbox?.let {
            if (it.isChecked)
                setDefaultMusicPackage(resolveInfo.activityInfo.packageName)
        }

        if (isAutoCopyEnabled()) {
            copyToClipboard(title)
            Toast.makeText(context, "已复制歌名,可直接搜索！", Toast.LENGTH_LONG).show()
        }
        val intent = Intent()
        intent.component = ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)
        // Starting an activity from a context that is not an Activity requires a new task, and
        // context here may be any Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("ResultMusicSelectDialog", "onCreate()")
        // This must come before the synthetic recyclerView and checkbox lookups, which search this
        // content view.
        setContentView(R.layout.music_select_dialog)
        window!!.attributes.apply {
            width = matchParent
            height = context.dip(600)
            gravity = Gravity.BOTTOM
        }
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        adapter.resolveInfos = getShareTargets()
    }
}
