/*
 * Builds each kind of row for a RecyclerView screen: a title row with an optional link, horizontal
 * favorite and history lists, a menu of feedback, privacy and settings entries, a row that opens a
 * URI, and two native express ad rows. Each nested holder is made through its companion factory,
 * which inflates that row's layout, and is then filled by the caller through bind or loadAd. The
 * list holders wire their inner adapter, layout manager and spacing once in init, so bind only
 * swaps data and toggles the empty view. Each ad holder's loadAd and its listener callbacks share
 * the adView field; loadAd clears the old ad before requesting a new one, and onADLoaded attaches
 * the result.
 */
package com.dramebex.smartmusic.ui.homemine

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.inflater
import com.dramebex.smartmusic.entry.FavoriteBean
import com.dramebex.smartmusic.entry.HistoryBean
import com.dramebex.smartmusic.ui.favorite.FavoriteItemAdapter
import com.dramebex.smartmusic.ui.history.HistoryListAdapter
import com.dramebex.smartmusic.ui.privacy.PrivacyActivity
import com.dramebex.smartmusic.ui.setting.SettingActivity
import com.dramebex.smartmusic.view.decoration.GridSpacingItemDecoration
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressAD.NativeExpressADListener
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import org.jetbrains.anko.dip

/**
 * Declares no members of its own; every nested holder extends it, so all row kinds share one
 * ViewHolder supertype.
 */
abstract class BaseMineHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The click action is fixed at construction, so one lambda serves every later bind of this
     * holder.
     */
    class TagHolder(view: View, clickAction: (position: Int, title: String) -> Unit) : BaseMineHolder(view) {
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)

        init {
            subtitleView.setOnClickListener {
                // Position and title are read at click time, not bind time, so a recycled holder
                // reports the item it currently shows; adapterPosition is RecyclerView.NO_POSITION
                // (-1) if the holder is no longer bound to an item.
                clickAction(adapterPosition, titleView.text.toString())
            }
        }

        companion object TagHolderFactory {
            fun create(parent: ViewGroup, clickAction: (position: Int, title: String) -> Unit): TagHolder {
                // attachToRoot is false because RecyclerView adds the item view itself; the parent
                // is passed only so the layout params are resolved against it.
                return TagHolder(parent.inflater.inflate(R.layout.item_mine_tilte_link, parent, false), clickAction)
            }
        }

        fun bind(title: String, more: Boolean) {
            titleView.text = title
            // GONE rather than INVISIBLE removes the subtitle from layout, so it takes no space
            // and cannot receive the click set up in init.
            subtitleView.visibility = if (more) View.VISIBLE else View.GONE
        }
    }

    class FavoriteHolder(view: View) : BaseMineHolder(view) {
        private val favoriteList: RecyclerView = itemView.findViewById(R.id.rootView)
        private val emptyView: TextView = itemView.findViewById(R.id.emptyView)
        /**
         * One adapter per holder, created once and reused for every bind.
         */
        private val favoriteItemAdapter = FavoriteItemAdapter()

        init {
            favoriteList.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            favoriteList.adapter = favoriteItemAdapter
            // Added in init, not in bind, because each addItemDecoration call stacks another
            // decoration and a rebind would add the spacing again.
            favoriteList.addItemDecoration(GridSpacingItemDecoration(0, favoriteList.context.dip(9)))
        }

        companion object FavoriteHolderFactory {
            fun create(parent: ViewGroup): FavoriteHolder {
                return FavoriteHolder(parent.inflater.inflate(R.layout.item_mine_favorite, parent, false))
            }
        }

        fun bind(data: List<FavoriteBean>?) {
            // Worked cases: null gives data?.isNotEmpty() == null, which is not true, so the empty
            // view shows; an empty list gives false and also shows it; one item gives true and
            // hides it. The list, null included, is still handed to the adapter.
            emptyView.visibility = if (data?.isNotEmpty() == true) View.GONE else View.VISIBLE
            favoriteItemAdapter.favorites = data
        }
    }

    class HistoryHolder(view: View) : BaseMineHolder(view) {
        private val historyList: RecyclerView = itemView.findViewById(R.id.rootView)
        private val emptyView: TextView = itemView.findViewById(R.id.emptyView)
        private val historyItemAdapter = HistoryListAdapter()

        init {
            historyList.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            historyList.adapter = historyItemAdapter
            // Same one-time setup as the favorite row: a horizontal list with 9 dp spacing, added
            // only once per holder.
            historyList.addItemDecoration(GridSpacingItemDecoration(0, historyList.context.dip(9)))
        }

        companion object HistoryHolderFactory {
            fun create(parent: ViewGroup): HistoryHolder {
                return HistoryHolder(parent.inflater.inflate(R.layout.item_mine_history, parent, false))
            }
        }

        fun bind(data: List<HistoryBean>?) {
            emptyView.visibility = if (data?.isNotEmpty() == true) View.GONE else View.VISIBLE
            // The empty view follows the same null and empty rule as the favorite row, and the
            // data goes to the adapter through setHistory, not a property.
            historyItemAdapter.setHistory(data)
        }
    }

    class MenuHolder(view: View) : BaseMineHolder(view) {
        private val feedbackView: TextView = itemView.findViewById(R.id.feedback)
        private val privacyView: TextView = itemView.findViewById(R.id.privacy)
        private val settingsView: TextView = itemView.findViewById(R.id.settings)

        init {
            // FeedbackClickListener is a single object, so every MenuHolder shares one listener
            // that holds no reference to any view.
            feedbackView.setOnClickListener(FeedbackClickListener)
            privacyView.setOnClickListener {
                // Each entry starts its screen from the item view's context with an explicit
                // Intent.
                itemView.context.startActivity(Intent(itemView.context, PrivacyActivity::class.java))
            }
            settingsView.setOnClickListener {
                itemView.context.startActivity(Intent(itemView.context, SettingActivity::class.java))
            }
        }

        companion object MenuHolderFactory {
            fun create(parent: ViewGroup): MenuHolder {
                return MenuHolder(parent.inflater.inflate(R.layout.item_mine_menu, parent, false))
            }
        }

        object FeedbackClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                // Ignores the clicked view and opens the feedback screen through FeedbackAPI.
                FeedbackAPI.openFeedbackActivity()
            }
        }

        /**
         * All wiring happens in init, so there is nothing to bind.
         */
        fun bind() {
        }

    }

    class LinkHolder(view: View) : BaseMineHolder(view) {
        private val iconView: AppCompatImageView = itemView.findViewById(R.id.icon)
        private val titleView: TextView = itemView.findViewById(R.id.title)

        companion object LinkHolderFactory {
            fun create(parent: ViewGroup): LinkHolder {
                return LinkHolder(parent.inflater.inflate(R.layout.item_mine_link, parent, false))
            }
        }

        fun bind(data: MineData.PinDDRecommendData) {
            // The position field of the data is passed as a drawable resource id, not as a list
            // index.
            iconView.setImageResource(data.position)
            titleView.text = data.title
            // The listener is replaced on every bind, so a recycled holder opens the URI of the
            // item it was last bound to.
            itemView.setOnClickListener {
                val intent = Intent()
                // This string is the value of Intent.ACTION_VIEW; together with the URI parsed
                // from subtitle, the system picks an app that can handle that URI.
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse(data.subtitle)
                itemView.context.startActivity(intent)
            }
        }
    }

    class AdRow1Holder(view: View) : BaseMineHolder(view) {
        private val adContainer: FrameLayout = itemView.findViewById(R.id.ad_container)
        /**
         * Holds the ad view currently attached to adContainer; loadAd, onADLoaded and onADClosed
         * all read or replace it.
         */
        var adView: NativeExpressADView? = null

        companion object AdRow1HolderFactory {
            fun create(parent: ViewGroup):AdRow1Holder {
                return AdRow1Holder(parent.inflater.inflate(R.layout.item_mine_ad_row_1, parent, false))
            }
        }

        fun loadAd() {
            // Clears the previous ad before a new request so a reused holder does not keep showing
            // an old ad while the new one loads.
            adView?.also {view->
                view.destroy()
                adContainer.removeAllViews()
                adView = null
            }
            //广告监听
            val adListener = object : NativeExpressADListener {
                override fun onADClicked(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row1 onADClicked")
                }

                override fun onADCloseOverlay(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row1 onAdCloseOverlay")
                }

                override fun onADClosed(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row1 onADClosed")
                    // The view is detached and destroyed, but adView keeps the reference until the
                    // next loadAd or onADLoaded replaces it.
                    adContainer.removeAllViews()
                    adView?.destroy()
                }

                override fun onADExposure(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row1 onADExposure")
                }

                override fun onADLeftApplication(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row1 onADLeftApplication")
                }

                // The annotation only silences a lint check; it has no effect at runtime.
                @SuppressLint("ObjectAnimatorBinding")
                override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
                    Log.d("MineHolder", "row1 onADLoaded")
                    // A null or empty list returns early and leaves the container empty; otherwise
                    // only the first view is kept, attached, then rendered. An ad delivered by an
                    // earlier request of this holder is destroyed and detached first.
                    list?.also {
                        if (it.size < 1) {
                            return
                        }
                        adView?.destroy()
                        adContainer.removeAllViews()
                        adView = list[0]

                        adContainer.addView(adView)

                        adView?.render()
                    }
                }

                override fun onADOpenOverlay(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row1 onADOpenOverlay")
                }

                override fun onNoAD(error: AdError?) {
                    Log.d("MineHolder", "row1 onNoAD")
                }

                override fun onRenderFail(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row1 onRenderFail")
                }

                override fun onRenderSuccess(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row1 onRenderSuccess")
                }

            }

            // The Result is discarded, so any exception thrown while sizing, building or
            // requesting the ad is caught and ignored, and the row stays empty.
            Result.runCatching {
                //AD_WIDTH和AD_HEIGHT控制信息流广告的宽高
                val AD_WIDTH = itemView.context.dip(325)
                val AD_HEIGHT = itemView.context.dip(183)

                //第三个参数传递appId
                //第四个参数传递广告位ID。
                //第五个参数传递已经实现的adListener。
                val adSize = ADSize(AD_WIDTH, AD_HEIGHT)
                val mAdManager = NativeExpressAD(itemView.context,
                        adSize,
                        "YOUR_APP_ID", "YOUR_ROW_1_POS_ID", adListener)
                // Ads in this slot start muted; the auto-play policy value is passed to the SDK as
                // it stands.
                mAdManager.setVideoOption(
                        VideoOption.Builder()
                                .setAutoPlayPolicy(0)
                                .setAutoPlayMuted(true)
                                .build())
                // Asks for one ad; the outcome arrives later through the listener, in onADLoaded
                // or onNoAD, not as a return value.
                mAdManager.loadAD(1)
            }

        }

    }

    /**
     * Follows the same flow as AdRow1Holder with its own layout, placement string and smaller
     * size, so a change to the loading or clearing logic must be made in both holders.
     */
    class AdRow2Holder(view: View) : BaseMineHolder(view) {
        private val adContainer: FrameLayout = itemView.findViewById(R.id.ad_container)
        var adView: NativeExpressADView? = null

        companion object AdRow2HolderFactory{
            fun create(parent: ViewGroup):AdRow2Holder{
                return AdRow2Holder(parent.inflater.inflate(R.layout.item_mine_ad_row_2, parent, false))
            }
        }

        fun loadAd() {
            // As in row 1, the previous ad is destroyed and detached before a new request is made.
            adView?.also {view->
                view.destroy()
                adContainer.removeAllViews()
                adView = null
            }
            //广告监听
            val adListener = object : NativeExpressADListener {
                override fun onADClicked(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row2 onADClicked")
                }

                override fun onADCloseOverlay(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row2 onAdCloseOverlay")
                }

                override fun onADClosed(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row2 onADClosed")
                    // As in row 1, adView still refers to the destroyed view until loadAd or
                    // onADLoaded replaces it.
                    adContainer.removeAllViews()
                    adView?.destroy()
                }

                override fun onADExposure(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row2 onADExposure")
                }

                override fun onADLeftApplication(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row2 onADLeftApplication")
                }

                @SuppressLint("ObjectAnimatorBinding")
                override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
                    Log.d("MineHolder", "row2 onADLoaded")
                    // A null or empty list returns early and leaves the container empty; otherwise
                    // only the first view is kept, attached, then rendered. An ad delivered by an
                    // earlier request of this holder is destroyed and detached first.
                    list?.also {
                        if (it.size < 1) {
                            return
                        }
                        adView?.destroy()
                        adContainer.removeAllViews()
                        adView = list[0]

                        adContainer.addView(adView)

                        adView?.render()
                    }
                }

                override fun onADOpenOverlay(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row2 onADOpenOverlay")
                }

                override fun onNoAD(error: AdError?) {
                    Log.d("MineHolder", "row2 onNoAD")
                }

                override fun onRenderFail(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row2 onRenderFail")
                }

                override fun onRenderSuccess(view: NativeExpressADView?) {
                    Log.d("MineHolder", "row2 onRenderSuccess")
                }

            }

            // Any exception thrown inside is caught, and the discarded Result leaves the row
            // empty.
            Result.runCatching {
                //AD_WIDTH和AD_HEIGHT控制信息流广告的宽高
                val AD_WIDTH = itemView.context.dip(144)
                val AD_HEIGHT = itemView.context.dip(81)

                //第三个参数传递appId
                //第四个参数传递广告位ID。
                //第五个参数传递已经实现的adListener。
                val adSize = ADSize(AD_WIDTH, AD_HEIGHT)
                val mAdManager = NativeExpressAD(itemView.context,
                        adSize,
                        "YOUR_APP_ID", "YOUR_ROW_2_POS_ID", adListener)
                mAdManager.setVideoOption(
                        VideoOption.Builder()
                                .setAutoPlayPolicy(0)
                                .setAutoPlayMuted(true)
                                .build())
                // One ad is requested; the result reaches this holder only through the listener
                // callbacks.
                mAdManager.loadAD(1)
            }

        }
    }

}
