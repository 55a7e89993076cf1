package com.dramebex.smartmusic.view.floatview

import com.dramebex.common.base.BaseApplication
import org.jetbrains.anko.e_2

/**
 * Computed once, on first access, from BaseApplication.app, which must already be set by then.
 */
val ExpandedViewSize = e_2.a(BaseApplication.app, 50)
