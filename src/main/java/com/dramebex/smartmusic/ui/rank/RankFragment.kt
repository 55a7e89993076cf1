/*
 * Shows the ranking list in a pull-to-refresh RecyclerView backed by RankViewModel. initViews
 * starts the first load. initData wires up the list, the refresh gesture and the error retry. It
 * also registers two observers: one maps loadState to the error group and the spinner, and the
 * other feeds rankList into the adapter.
 */
package com.dramebex.smartmusic.ui.rank

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dramebex.common.base.BaseFragment
import com.dramebex.common.base.LoadState
import com.dramebex.smartmusic.R
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_rank.*

class RankFragment : BaseFragment<RankViewModel>() {

    companion object {
        fun newInstance(): RankFragment {
            return RankFragment()
        }
    }

    val adapter = RankAdapter()
    override fun getLayoutId(): Int {
        return R.layout.fragment_rank
    }

    override fun initViews() {
        viewModel?.loadRankList()
    }

    override fun initData() {
        initRecyclerView()
        initRefreshLayout()
        // Tapping the error group reloads the list; the group stays visible until a state handled
        // by the else branch hides it, since Loading and Empty leave it alone.
        err_group.setOnClickListener { viewModel?.loadRankList() }
        // A Group takes no touches of its own: the error text it shows hands its tap to the group.
        tv_err.setOnClickListener { err_group.performClick() }
        // If activity is null the function returns here, so neither observer is registered; both
        // observe with the activity, not the fragment, as lifecycle owner.
        viewModel?.loadState?.observe(activity ?: return, Observer {
            when (it ?: return@Observer) {
                LoadState.Loading -> {
                }
                // Empty stops the spinner but leaves the error group as it was.
                LoadState.Empty -> {
                    refreshLayout.finishRefresh()
                }
                LoadState.Failed -> {
                    err_group.visibility = View.VISIBLE
                    refreshLayout.finishRefresh()
                }
                else -> {
                    err_group.visibility = View.GONE
                }
            }
        })
        viewModel?.rankList?.observe(activity ?: return, Observer {
            // A null value is ignored, which also leaves the refresh spinner running.
            adapter.items = it ?: return@Observer
            refreshLayout.finishRefresh()
        })
    }

    private fun initRecyclerView() {
        rankRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rankRecyclerView.adapter = adapter
        rankRecyclerView.isNestedScrollingEnabled = false
    }

    private fun initRefreshLayout() {
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                viewModel?.loadRankList()
            }
        })
    }

}
