/*
 * Shows the installed launcher apps so the user can tick music players, and saves the choice when
 * leaving. The view model loads the apps off the UI thread, and the observer hands them to the
 * adapter and hides the progress views. Search text filters the adapter on each edit. Leaving by
 * back or by the done action reads the ticked apps from the adapter's full list. It stores them as
 * custom players after any installed default players.
 */
package com.dramebex.smartmusic.ui.musicselect

import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.dramebex.common.base.BaseCompatActivity
import com.dramebex.common.util.setCustomPlayers
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.view.decoration.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_app_list_select.*
import org.jetbrains.anko.dip

class AppListSelectActivity : BaseCompatActivity<AppListViewModel>() {

    private val adapter = AppListAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_app_list_select
    }

    override fun initData() {
        // The load starts here, and its result arrives through appsLiveData in initObservers.
        viewModel?.loadApps(this)
    }

    override fun initViews() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, dip(10)))
        recyclerView.adapter = adapter
    }

    override fun initObservers() {
        setupToolbar(findViewById(R.id.toolbar))
        setupSearch()
        viewModel?.appsLiveData?.observe(this, Observer { apps ->
            apps ?: return@Observer
            // Search stays disabled until the list is loaded, so filtering never runs on an empty
            // adapter.
            et_search.isEnabled = true
            adapter.setApps(apps)
            progress_bar.visibility = View.GONE
            progress_text.visibility = View.GONE
        })
    }

    private fun setupSearch() {
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    adapter.filterApps(it.toString())
                }
            }
        })
    }

    // Saves the checked players, with the installed default players placed first.
    private fun submitSelection() {
        // Every listed app is read, whatever the search text hides. Nothing is saved when no app
        // is checked, so the stored players stay as they were.
        adapter.allApps?.filter { it.isChecked }?.filter { !it.packageName.isNullOrBlank() }?.map { it.packageName ?: "" }?.takeIf { it.isNotEmpty() }?.let {
            setCustomPlayers(
                    (com.dramebex.common.util.AppInfo
                            .getLauncherActivities()
                            .map { it.activityInfo.packageName }.let {
                                // Only defaults that have a launcher activity on this device are
                                // kept, in this fixed order.
                                setOf(
                                        "com.tencent.qqmusic",
                                        "com.netease.cloudmusic",
                                        "com.kugou.android",
                                        "cn.kuwo.player"
                                ).filter { defaultPlayer ->
                                    it.contains(defaultPlayer)
                                }
                            } as MutableList<String>).apply {
                                // Checked apps are appended after the defaults. toSet keeps the
                                // first position of each package, so a checked default appears
                                // once, at the front.
                                addAll(it)
                            }.toSet()
            )
        }
    }

    override fun onBackPressed() {
        // The save runs before super finishes the activity, so it happens on every exit through
        // back.
        submitSelection()
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_app_list_select, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> {
                // Done goes through onBackPressed, so it saves exactly like the back key.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
