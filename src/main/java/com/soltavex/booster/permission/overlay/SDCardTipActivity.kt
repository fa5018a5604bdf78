/*
 * Shows a dimmed, bottom-anchored, full-height dialog screen holding the SD card tip layout. Its
 * overrides give the base dialog activity a 0.6 dim, a slide animation and a 10000 ms delay.
 */
package com.soltavex.booster.permission.overlay

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.soltavex.booster.R
import com.soltavex.booster.ui.base.BaseDialogActivity

class SDCardTipActivity : BaseDialogActivity() {

    override fun createContentView(): View {
        val content = FrameLayout(this)
        // A tap on the root finishes the activity, so taps that reach this view dismiss the tip.
        content.setOnClickListener { finish() }
        val container = layoutInflater.inflate(R.layout.activity_sdcardtip, content, false)
        // The tip layout fills the whole root, so the root only receives taps that the layout's
        // views do not consume.
        content.addView(container, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        return content
    }

    override fun getDimAmount(): Float {
        return 0.6f
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getWindowAnimationStyle(): Int {
        return R.style.SlideBottom_Animation
    }

    override fun getDelayMillis(): Long {
        return 10_000
    }

    override fun isFullHeight(): Boolean {
        return true
    }
}
