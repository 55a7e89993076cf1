/*
 * Offers addFloatView to Java callers as a static method through @JvmStatic.
 */
package com.dramebex.smartmusic.view.floatview

import android.content.Context

object MyWindowManager {

    @JvmStatic
    fun addFloatView(context: Context) {
    }
}
