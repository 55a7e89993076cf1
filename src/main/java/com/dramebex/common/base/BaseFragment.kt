package com.dramebex.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {

    /**
     * Owned by the activity, so the activity and its other users share the same instance.
     */
    var viewModel: VM? = null

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = createViewModel()
        initViews()
        initData()
        initObservers()
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private fun createViewModel(): VM? {
        val type = javaClass.genericSuperclass as? ParameterizedType ?: return null
        val cls = type.actualTypeArguments[0] as? Class<VM> ?: return null
        return ViewModelProviders.of(requireActivity()).get(cls)
    }

    open fun initViews() {}

    open fun initData() {}

    open fun initObservers() {}
}
