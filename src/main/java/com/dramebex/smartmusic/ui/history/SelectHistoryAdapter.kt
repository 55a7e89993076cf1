/*
 * Shows history grouped into header rows and entry rows, with a browse mode that opens an entry
 * and a selection mode that checks entries for deletion. setHistory keeps the flat list and has
 * HistoryGrouper build the rows that positions index. deleteSelected removes entries from storage
 * and from the flat list, then regroups. The selected set is shared by row clicks, binding and
 * deletion, and each change reports selected and total counts through onSelectChanged.
 */
package com.dramebex.smartmusic.ui.history

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.HistoryGrouper
import com.dramebex.smartmusic.data.HistoryItem
import com.dramebex.smartmusic.data.deleteHistory
import com.dramebex.smartmusic.data.inflater
import com.dramebex.smartmusic.entry.HistoryBean
import com.dramebex.smartmusic.ui.result.CommonBean
import com.dramebex.smartmusic.ui.result.ResultActivity

import org.jetbrains.anko.dip

class SelectHistoryAdapter(
  private val onSelectChanged: (nowSelect: Int, total: Int) -> Unit,
  private val onResidue: (residue: Int) -> Unit
) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Removals act on the very list that was passed to setHistory.
   */
  var historyList: MutableList<HistoryBean>? = null
    private set
  /**
   * Rebuilt from historyList after every setHistory and delete; adapter positions refer to these
   * rows, headers included.
   */
  private var listItems: List<HistoryItem>? = null

  // 处理删除、取消时数据初始化
  var normalMode = true
    set(value) {
      // Any assignment, even of the same value, empties the selection and rebinds all rows.
      field = value
      clearSelection()
      notifyDataSetChanged()
    }
  /**
   * A set, so selecting an entry twice counts once; membership follows HistoryBean's equals and
   * hashCode.
   */
  private val selectedItems = LinkedHashSet<HistoryBean>()

  fun selectAllOrNone() {
    if (selectedItems.size == historyList?.size) {
      selectedItems.clear()
      onSelectChanged(0, historyList?.size ?: -1)
    } else {
      // Reports after each add: with 2 of 5 already selected, the last report is 5 of 5.
      historyList?.forEach { selectItem(it) }
    }
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int = listItems?.size ?: 0

  override fun getItemViewType(position: Int): Int {
    return listItems!![position].type
  }

  // /////////////////////数据处理
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is HistoryViewHolder) {
      with(holder) {
        // Holders are reused across modes, so the offset is set on every bind: 0 in browse mode,
        // content shifted 50dp right in selection mode.
        itemView.scrollX = if (normalMode) 0 else -itemView.context.dip(50)
        // Rows without a bean bind nothing; the check state is read from the selected set because
        // a reused holder keeps its previous state.
        listItems!![position].bean?.let { history ->
          checkBox.isChecked = selectedItems.contains(history)
          thumbnail.setImageResource(thumbnailIds[position % 4])
          titleView.text = history.title
          artistView.text = history.artists
        }
      }
    } else if (holder is TitleViewHolder) {
      holder.titleText.text = listItems!![position].title
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // Type 2 is an entry row; every other type gets a header.
    return if (viewType != 2) {
      TitleViewHolder(parent.inflater.inflate(R.layout.item_history_title, parent, false))
    } else HistoryViewHolder(
      parent.inflater.inflate(R.layout.item_edit2_history, parent, false)
    )
  }

  fun setHistory(list: MutableList<HistoryBean>?) {
    historyList = list
    val history = HistoryGrouper.groupHistory(historyList)
    setItems(history)
  }

  private fun setItems(items: List<HistoryItem>) {
    listItems = items
    notifyDataSetChanged()
  }

  // 删除选中数据
  fun deleteSelected() {
    for (history in selectedItems) {
      // Entries without an acrid leave the list, but no storage delete is requested for them.
      history.acrid?.apply {
        deleteHistory(this)
      }
      historyList?.remove(history)
    }
    setItems(HistoryGrouper.groupHistory(historyList))
    clearSelection()
    // Clearing first reports 0 selected, then the remaining count goes out, and the activity shows
    // its empty state at 0.
    onResidue(historyList?.size ?: 0)
  }

  private fun clearSelection() {
    selectedItems.clear()
    // -1 is reported as the total while no list is set.
    onSelectChanged(0, historyList?.size ?: -1)
  }

  private fun selectItem(history: HistoryBean) {
    selectedItems.add(history)
    onSelectChanged(selectedItems.size, historyList?.size ?: -1)
  }

  private fun unselectItem(history: HistoryBean) {
    selectedItems.remove(history)
    onSelectChanged(selectedItems.size, historyList?.size ?: -1)
  }

  private inner class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
    val thumbnail: AppCompatImageView = itemView.findViewById(R.id.imageView)
    val titleView: TextView = itemView.findViewById(R.id.tv_name)
    val artistView: TextView = itemView.findViewById(R.id.tv_artist)

    init {
      itemView.setOnClickListener {
        val pos = adapterPosition
        val count = itemCount
        if (pos < 0 || count <= pos) return@setOnClickListener
        if (normalMode) {
          listItems!![pos].bean?.let { history ->
            itemView.context.apply {
              val intent = Intent(this, ResultActivity::class.java)
              intent.putExtra("record_result", CommonBean.fromHistory(history))
              intent.putExtra("time_expend", -1)
              startActivity(intent)
            }
          }
        } else {
          // The box is flipped first, and its new state decides whether the entry is added or
          // removed.
          checkBox.isChecked = !checkBox.isChecked
          if (checkBox.isChecked) {
            listItems!![pos].bean?.let(::selectItem)
          } else {
            listItems!![pos].bean?.let(::unselectItem)
          }
        }
      }
    }
  }

  private inner class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleText: TextView = itemView.findViewById(R.id.tv_name)
  }
}
