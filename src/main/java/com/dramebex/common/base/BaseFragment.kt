/*
 * A base fragment that inflates its layout and then, once the view exists, resolves its view model
 * and runs three hooks: views, data, observers. Unlike the activity base class there is no
 * listener hook.
 */
package com.dramebex.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {

    /**
     * Owned by the activity, so the activity and its other users share the same instance.
     */
    var viewModel: VM? = null

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider is owned by the host activity, so this call throws if the fragment is not
        // attached.
        viewModel = typeArgumentViewModel(this, ViewModelProviders.of(requireActivity()))
        initViews()
        initData()
        initObservers()
    }

    open fun initViews() {}

    open fun initData() {}

    open fun initObservers() {}
}
