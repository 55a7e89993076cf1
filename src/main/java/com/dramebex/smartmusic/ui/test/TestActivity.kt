/*
 * Bare screen that only inflates the activity_test layout; it has no view model, listeners or
 * state.
 */
package com.dramebex.smartmusic.ui.test

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dramebex.smartmusic.R

class TestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
    }
}
