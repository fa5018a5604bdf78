/*
 * Builds a dimmed, bottom-anchored hint screen for the overlay permission. It shows an inflated
 * panel with the app icon beside its text, a tinted close button, and a pointing hand image in the
 * bottom-end corner. The overrides give the base dialog activity a 0.6 dim, bottom gravity, a
 * slide animation, a 5000 ms delay and full height. The base class then hosts the view that
 * createContentView returns. Tapping the root area or the close button finishes the activity.
 */
package com.soltavex.booster.permission.overlay

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import app.device.DensityUtils
import app.device.SystemUtils
import com.soltavex.booster.R
import com.soltavex.booster.ui.base.BaseDialogActivity

class OverlayPermissionHintActivity : BaseDialogActivity() {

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
        return 5_000
    }

    override fun isFullHeight(): Boolean {
        return true
    }

    override fun createContentView(): View {
        val appIcon = applicationInfo.loadIcon(packageManager)!!
        val content = FrameLayout(this)
        // The root covers the whole window, so a tap anywhere outside the panel's own clickable
        // views dismisses the hint.
        content.setOnClickListener { finish() }
        // The panel is inflated against content so its layout attributes resolve, but it is not
        // attached yet. It is added later with explicit params.
        val container = layoutInflater.inflate(R.layout.activity_overlay_operation_hint, content, false)
        val closeIcon = ContextCompat.getDrawable(content.context, R.drawable.close)
        // If the close drawable cannot be loaded, this block is skipped and the close button keeps
        // its layout image and gets no click listener.
        if (closeIcon != null) {
            val wrappedIcon = DrawableCompat.wrap(closeIcon)
            // An alpha of 160 out of 255 makes the close icon about 63% opaque white.
            DrawableCompat.setTint(wrappedIcon, ColorUtils.setAlphaComponent(Color.WHITE, 160))
            val closeView = container.findViewById<ImageView>(R.id.close_button)
            closeView.setImageDrawable(wrappedIcon)
            closeView.setOnClickListener { finish() }
        }
        val contentView = container.findViewById<TextView>(R.id.content_view)
        val size = DensityUtils.dpToPx(40f)
        // setCompoundDrawables uses the drawable's own bounds, so the bounds must be set first or
        // the icon would not be sized to 40 dp.
        appIcon.setBounds(0, 0, size, size)
        contentView.setCompoundDrawables(appIcon, null, null, null)
        contentView.setBackgroundColor(Color.WHITE)
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.BOTTOM
        // Because the window is full height, this margin lifts the panel by the navigation bar
        // height so the bar does not cover it.
        lp.bottomMargin = SystemUtils.getNavigationBarHeight(this)
        content.addView(container, lp)
        val handView = ImageView(content.context)
        handView.setImageResource(R.drawable.icon_usage_stats_hint_hand)
        val lp2 = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp2.gravity = Gravity.END or Gravity.BOTTOM
        // The hand is added after the panel, so FrameLayout draws it on top. It gets no bottom
        // margin, so it sits at the very bottom-end corner.
        content.addView(handView, lp2)
        return content
    }
}
