/*
 * A base activity that turns creation into a fixed sequence. It sets the layout, applies the
 * window look, and resolves the view model named by the subclass's type argument. Then it calls
 * four hooks in order: views, data, listeners and observers. Each hook can rely on the layout and
 * the view model existing, and on the earlier hooks having run.
 */
package com.dramebex.common.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders

abstract class BaseCompatActivity<VM : BaseViewModel> : AppCompatActivity() {

    /**
     * This is the runtime subclass's simple name, not this base class's.
     */
    val tag: String = javaClass.simpleName

    /**
     * Created in onCreate for the class's type argument, with this activity as owner.
     */
    var viewModel: VM? = null

    abstract fun getLayoutId(): Int

    /**
     * ViewModelProviders.of is deprecated in AndroidX lifecycle, hence the suppression.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        setFullscreenUi()
        // Resolved before the hooks so that they can use it. It stays null when the subclass does
        // not directly name a type argument.
        viewModel = typeArgumentViewModel(this, ViewModelProviders.of(this))
        initViews()
        initData()
        initListeners()
        initObservers()
    }

    open fun setFullscreenUi() {
        setTransparentStatusBar()
    }

    /**
     * The theme's status bar is kept unless a screen overrides this.
     */
    open fun setTransparentStatusBar() {}

    open fun initViews() {}

    open fun initData() {}

    open fun initListeners() {}

    open fun initObservers() {}

    /**
     * The toolbar becomes the action bar; its up arrow closes the screen.
     */
    fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
    }
}
