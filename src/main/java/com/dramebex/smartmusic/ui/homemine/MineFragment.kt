/*
 * Hosts the personal page list. initData first wires the RecyclerView to a two-column grid and
 * MineAdapter, then asks the adapter to load its rows, and the adapter is detached when the view
 * is torn down.
 */
package com.dramebex.smartmusic.ui.homemine

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dramebex.common.base.BaseFragment
import com.dramebex.common.base.BaseViewModel
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.view.decoration.GridSpacingItemDecoration
import org.jetbrains.anko.dip

class MineFragment : BaseFragment<BaseViewModel>() {

    val adapter = MineAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_mine
    }

    override fun initData() {

        initRecyclerView()
        adapter.loadItems()
    }

    private fun initRecyclerView() {
        // The layout manager is set before the adapter because
        // MineAdapter.onAttachedToRecyclerView reads it to install full-width spans. In the
        // reverse order no GridLayoutManager would be found.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(activity!!, 2)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // 10 dp converted to pixels for the spacing decoration.
        val spacing = requireActivity().dip(10)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            GridSpacingItemDecoration(1, spacing)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = null
    }

    companion object {

        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }


}
