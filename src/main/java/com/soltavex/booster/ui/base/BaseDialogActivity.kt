/*
 * Dimmed window screen. Subclasses supply the content view and window settings through the
 * abstract getters, and onCreate applies them to the window attributes. onCreate also posts
 * finishTask, and onDestroy removes it so the delayed finish can't run after the screen is gone.
 */
package com.soltavex.booster.ui.base

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Screen shown as a dimmed, placed window over whatever is below; it closes itself after
 * getDelayMillis().
 */
abstract class BaseDialogActivity : Activity() {

    private val handler = Handler(Looper.getMainLooper())
    private val finishTask = Runnable { finish() }

    abstract fun getDimAmount(): Float

    abstract fun getGravity(): Int

    abstract fun getWindowAnimationStyle(): Int

    abstract fun getDelayMillis(): Long

    abstract fun isFullHeight(): Boolean

    abstract fun createContentView(): View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(createContentView())
        // The transparent background lets the dimmed screen below show around the content.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lp = window.attributes
        lp.dimAmount = getDimAmount()
        lp.gravity = getGravity()
        lp.windowAnimations = getWindowAnimationStyle()
        // Width always fills the screen; only the height depends on isFullHeight.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = if (isFullHeight()) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        // Posted on every create, so a recreated screen waits the full delay again.
        handler.postDelayed(finishTask, getDelayMillis())
    }

    override fun onDestroy() {
        handler.removeCallbacks(finishTask)
        super.onDestroy()
    }
}
