/*
 * Shows the saved history in a grouped list and lets the user switch into a selection mode to
 * delete entries. Data from queryHistory goes to a SelectHistoryAdapter, whose callbacks drive the
 * delete and select-all buttons and the empty state. The edit menu item flips the adapter's
 * normalMode and the bottom bar together. setMenuItemsEnabled can only act once
 * onCreateOptionsMenu has stored the menu.
 */
package com.dramebex.smartmusic.ui.history

import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dramebex.common.base.BaseCompatActivity
import com.dramebex.common.base.BaseViewModel
import com.dramebex.common.util.getString as getString2
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.AppState
import com.dramebex.smartmusic.data.queryHistory

import kotlinx.android.synthetic.main.activity_history2.*

class HistoryActivity : BaseCompatActivity<BaseViewModel>() {

  override fun getLayoutId() = R.layout.activity_history2
  // The second callback receives the number of entries left after a deletion; when that reaches 0
  // the screen switches to the empty state.
  private val adapter = SelectHistoryAdapter(::onSelectedChanged) {
    if (it == 0) showEmptyState()
  }

  override fun initData() {
    // The menu may not exist yet when this runs, so onCreateOptionsMenu repeats the enabled check
    // against the adapter's list.
    queryHistory {
      adapter.setHistory(it.toMutableList())
      if (it.isEmpty()) {
        showEmptyState()
      } else {
        setMenuItemsEnabled(true)
      }
    }
  }

  override fun initViews() {
    recyclerView.layoutManager = LinearLayoutManager(this)
    recyclerView.adapter = adapter
  }

  override fun initObservers() {
    setupToolbar(toolbar)
    btn_select_all.setOnClickListener {
      adapter.selectAllOrNone()
    }
    btn_delete.setOnClickListener {
      adapter.deleteSelected()
      // Raised after every delete click, even when nothing was selected.
      AppState.historyChanged = true
    }
  }

  private var menu: Menu? = null

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_edit, menu)
    this.menu = menu
    setMenuItemsEnabled(!adapter.historyList.isNullOrEmpty())
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.edit -> {
        // The label flips by comparing its current text, so it stays in step with the mode only
        // while both are changed together here and in onRestart.
        item.title = if (item.title == getString2(R.string.edit)) getString2(R.string.cancel)
        else getString2(R.string.edit)
        toggleSelection()
        true
      }
      else -> {
        super.onOptionsItemSelected(item)
      }
    }
  }

  override fun onRestart() {
    super.onRestart()
    // Setting the mode back to true clears any selection and rebinds every row before the reload;
    // the bottom bar and the menu title go back to browse mode with it.
    adapter.normalMode = true
    bottom_layout.visibility = View.GONE
    menu?.findItem(R.id.edit)?.title = getString2(R.string.edit)
    queryHistory {
      adapter.setHistory(it.toMutableList())
    }
  }

  private fun onSelectedChanged(nowSelectCount: Int, allCount: Int) {
    btn_delete.isEnabled = nowSelectCount != 0
    // With 3 of 3 selected the button offers select none; with 2 of 3 it offers select all.
    if (nowSelectCount == allCount) {
      btn_select_all.text = getString(R.string.str_select_none)
    } else {
      btn_select_all.text = getString(R.string.str_select_all)
    }
  }

  private fun showEmptyState() {
    no_hist_group.visibility = View.VISIBLE
    bottom_layout.visibility = View.GONE
    setMenuItemsEnabled(false)
  }

  private fun toggleSelection() {
    // Reads the mode before flipping it, so leaving browse mode shows the bar; the normalMode
    // setter then clears the selection.
    bottom_layout.visibility = if (adapter.normalMode) View.VISIBLE else View.GONE
    adapter.normalMode = !adapter.normalMode
  }

  private fun setMenuItemsEnabled(enabled: Boolean) {
    // Hides as well as disables every item; nothing happens before the menu has been created.
    this.menu?.apply {
      if (size() == 0) return@apply
      for (idx in 0 until size()) {
        getItem(idx).isVisible = enabled
        getItem(idx).isEnabled = enabled
      }
    }
  }
}
