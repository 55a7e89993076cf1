package com.dramebex.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    /**
     * Load state of the screen's data.
     */
    val viewModel = MutableLiveData<LoadState>()
    val tag: String = javaClass.simpleName
}
