package com.dramebex.smartmusic.view.floatview

import com.dramebex.common.base.BaseApplication
import org.jetbrains.anko.dip

/**
 * Computed once, on first access, from BaseApplication.app, which must already be set by then.
 */
val ExpandedViewSize = BaseApplication.app.dip(50)
