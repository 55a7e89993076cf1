package com.dramebex.smartmusic.ui.favorite

import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dramebex.common.base.BaseCompatActivity
import com.dramebex.common.base.BaseViewModel
import com.dramebex.common.util.getString as getString2
import com.dramebex.smartmusic.AppState
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.queryFavorites
import kotlinx.android.synthetic.main.activity_favorite.*

class FavoriteActivity : BaseCompatActivity<BaseViewModel>() {
    // onSelectedChanged gets the selected count and the total, and the second callback gets the
    // number of favorites left after a delete, so deleting the last one switches the screen to its
    // empty state.
    private val adapter = FavoriteAdapter(::onSelectedChanged) { if (it == 0) showEmptyState() }
    private var menu: Menu? = null;

    override fun getLayoutId(): Int = R.layout.activity_favorite

    override fun initViews() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun initData() {
        queryFavorites {
            adapter.favorites = it.toMutableList()
            if (it.isEmpty()) {
                showEmptyState()
            } else {
                setMenuEnabled(true)
            }
        }
    }

    override fun initObservers() {
        setupToolbar(toolbar)
        btn_select_all.setOnClickListener {
            adapter.toggleSelectAll()
        }
        btn_delete.setOnClickListener {
            adapter.deleteSelected()
            AppState.favoritesChanged=true;
        }
    }

    private fun onSelectedChanged(selectedCount: Int, total: Int) {
        // The total is -1 when no list is loaded, so the count never matches it then and the label
        // stays on select all.
        btn_delete.isEnabled = selectedCount != 0
        btn_select_all.text = if (selectedCount == total) getString(R.string.cancel) else getString(R.string.select_all)
    }

    private fun showEmptyState() {
        no_favorite_group.visibility = View.VISIBLE
        bottom_layout.visibility = View.GONE
        setMenuEnabled(false)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.menu_click, menu)
        // The query callback may run before or after the menu exists, so the menu state is applied
        // again here from the loaded list.
        setMenuEnabled(!adapter.favorites.isNullOrEmpty())
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete_at_any -> {
                toggleSelectMode()
                // The title is flipped by comparing its text, so it toggles between delete and
                // cancel delete on each press.
                item.title = if (item.title == getString2(R.string.cancel_delete)) getString2(R.string.delete)
                else
                    getString2(R.string.cancel_delete)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun toggleSelectMode() {
        // Visibility is read from the mode before it flips, so leaving normal mode shows the
        // bottom bar.
        bottom_layout.visibility = if (adapter.normalMode) View.VISIBLE else View.GONE;
        adapter.normalMode = !adapter.normalMode
    }


    /**
     * Enables or disables the menu items based on the given
     * [enabled] parameter.
     *
     * @param enabled Whether to enable or disable the menu items.
     */
    private fun setMenuEnabled(enabled: Boolean) {
        val menu = menu
        // Calls made before onCreateOptionsMenu find no menu and do nothing; onCreateOptionsMenu
        // applies the state later.
        if (menu != null && menu.size() != 0) {
            for (i in 0 until menu.size()) {
                menu.getItem(i).isVisible = enabled
                menu.getItem(i).isEnabled = enabled
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Setting normalMode also clears the selection and reports zero selected before the
        // reloaded list arrives; the bottom bar and the menu title go back to normal mode with it.
        adapter.normalMode = true
        bottom_layout.visibility = View.GONE
        menu?.findItem(R.id.action_delete_at_any)?.title = getString2(R.string.delete)
        queryFavorites {
            adapter.favorites = it.toMutableList()
        }
    }

}
