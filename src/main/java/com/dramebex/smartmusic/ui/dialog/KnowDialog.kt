/*
 * Shows a full-screen, centred dialog with the dialog_know layout that the user can close only
 * through its tv_know view, because back presses and outside taps are refused.
 */
package com.dramebex.smartmusic.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.dramebex.smartmusic.R
import org.jetbrains.anko.matchParent

class KnowDialog(context: Context) : Dialog(context, R.style.BottomDialogStyle) {

    init {
        // Window attributes are set in init, before onCreate inflates the content, so the dialog
        // fills the screen.
        val layoutParams = window!!.attributes
        layoutParams.width = matchParent
        layoutParams.height = matchParent
        layoutParams.gravity = Gravity.CENTER
        window!!.attributes = layoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_know)
        setCancelable(false)
        setupKnowButton()
    }

    private fun setupKnowButton() {
        findViewById<TextView>(R.id.tv_know).setOnClickListener { dismiss() }
    }
}
