/*
 * A shared view model base carrying a load-state stream, plus a helper that picks the view model
 * class from a host's generic superclass.
 */
package com.dramebex.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

open class BaseViewModel : ViewModel() {
    /**
     * Load state of the screen's data.
     */
    val loadState = MutableLiveData<LoadState>()
    val tag: String = javaClass.simpleName
}

/**
 * The ViewModel of host's class type argument from provider; null when the class has none.
 */
@Suppress("UNCHECKED_CAST")
internal fun <VM : BaseViewModel> typeArgumentViewModel(host: Any, provider: ViewModelProvider): VM? {
    // Only the host's direct superclass is inspected. For class A : B() with B : BaseFragment<X>,
    // A's superclass B is not parameterized, so this returns null.
    val type = host.javaClass.genericSuperclass as? ParameterizedType ?: return null
    // The first type argument must be a plain class; a type variable or nested generic fails the
    // cast and gives null.
    val cls = type.actualTypeArguments[0] as? Class<VM> ?: return null
    // For the same owner, the provider returns the existing instance rather than a new one.
    return provider.get(cls)
}
