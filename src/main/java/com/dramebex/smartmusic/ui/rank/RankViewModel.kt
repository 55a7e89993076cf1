/*
 * Loads the ranking through RankRepository and publishes it as rankList, reporting progress
 * through the inherited loadState. Wherever both are set, loadState is set first, so observers see
 * the state before the list.
 */
package com.dramebex.smartmusic.ui.rank

import android.annotation.SuppressLint
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dramebex.common.api.entry.response.RankDataBean
import com.dramebex.common.base.BaseViewModel
import com.dramebex.common.base.LoadState
import com.dramebex.common.request.RankRepository

class RankViewModel : BaseViewModel() {

    val rankList = MutableLiveData<List<RankDataBean>>()

    @SuppressLint("CheckResult")
    fun loadRankList() {
        loadState.value = LoadState.Loading
        RankRepository.fetchRank({
            // A nonzero code marks failure but keeps the previous rankList value.
            if (it.code != 0) {
                loadState.value = LoadState.Failed
                return@fetchRank
            }
            when {
                it.data?.isEmpty() == true -> {
                    loadState.value = LoadState.Empty
                    rankList.value = it.data
                }
                else -> {
                    loadState.value = LoadState.Success
                    rankList.value = it.data
                }
            }
        }, {
            loadState.value = LoadState.Failed
            // On a request error the list is emptied, so rows already shown disappear, and the
            // message is logged.
            rankList.value = emptyList()
            Log.e(tag, it.message ?: "")
        })

    }

}
