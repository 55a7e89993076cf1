// Stand-in for the ad SDK's ad size (com.qq.e.ads.nativ.ADSize): width and height in px, -1 for the
// full width/height of the container, -2 to wrap.
package com.qq.e.ads.nativ

class ADSize(val width: Int, val height: Int)
