// Stand-in for the ad SDK's video settings (com.qq.e.ads.cfg.VideoOption and its Builder); the
// stand-in ads play no video, so the values are only kept.
package com.qq.e.ads.cfg

class VideoOption(val autoPlayPolicy: Int, val autoPlayMuted: Boolean) {

    class Builder {
        private var autoPlayPolicy = 0
        private var autoPlayMuted = false

        fun setAutoPlayPolicy(policy: Int): Builder = apply { autoPlayPolicy = policy }

        fun setAutoPlayMuted(muted: Boolean): Builder = apply { autoPlayMuted = muted }

        fun build(): VideoOption = VideoOption(autoPlayPolicy, autoPlayMuted)
    }
}
