/*
 * Shows the privacy agreement layout and wires its toolbar through setupToolbar inside
 * initObservers; it uses the plain base view model and observes no data.
 */
package com.dramebex.smartmusic.ui.privacy

import androidx.appcompat.widget.Toolbar
import com.dramebex.common.base.BaseCompatActivity
import com.dramebex.common.base.BaseViewModel
import com.dramebex.smartmusic.R

/**
 * Content: 隐私协议界面
 */
class PrivacyActivity : BaseCompatActivity<BaseViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_privacy

    override fun initObservers() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
    }

}
