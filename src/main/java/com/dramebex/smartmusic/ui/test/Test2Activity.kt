/*
 * Test screen holding a RecordView2 whose ripple toggles on each tap: a tap stops the ripple while
 * it is running and starts it otherwise. The listener is set after the base class's own observer
 * setup.
 */
package com.dramebex.smartmusic.ui.test

import com.dramebex.common.base.BaseCompatActivity
import com.dramebex.common.base.BaseViewModel
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.view.RecordView2
import kotlinx.android.synthetic.main.activity_test2.*

class Test2Activity : BaseCompatActivity<BaseViewModel>() {
    override fun getLayoutId() = R.layout.activity_test2
    override fun initObservers() {
        super.initObservers()
        recordView1111.setOnClickListener {
            if (recordView1111.isRippling()){
                recordView1111.finishRipple()
            }else{
                recordView1111.startRipple()
            }
        }
    }
}
