/*
 * Implements ViewPager.OnPageChangeListener with empty bodies, so registering it reacts to no
 * scroll, selection or state change.
 */
package com.dramebex.smartmusic.ui.main

import androidx.viewpager.widget.ViewPager

class NoOpPageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {}
}
