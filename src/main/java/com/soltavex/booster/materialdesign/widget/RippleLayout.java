package com.soltavex.booster.materialdesign.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import shared.booster.app.ripple.RippleHelper;
import shared.booster.app.ripple.drawable.RippleBackgroundDrawable;

/**
 * 可以实现ripple波纹效果的自定义控件
 *
 */
public class RippleLayout extends LinearLayout {
    //处理ripple波纹效果的辅助类
    public RippleHelper rippleHelper = new RippleHelper();

    /**
     * Both constructors route through initRippleLayout, so the helper is bound to this view before
     * any touch or click reaches it.
     */
    public RippleLayout(final Context context) {
        super(context);
        initRippleLayout(context, null, 0, 0);
    }

    public RippleLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initRippleLayout(context, attrs, 0, 0);
    }

    public final void initRipple(final Context context, final AttributeSet attrs, final int defStyleAttr, final
    int defStyleRes) {
        rippleHelper.init(this, context, attrs, defStyleAttr, defStyleRes);
    }

    public final void initRippleLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final
    int defStyleRes) {
        initRipple(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean handled = super.onTouchEvent(event);

        // Do the ripple work
        // 在触摸事件中交给辅助类处理，这样波纹效果就由我们自己控制了
        handled = rippleHelper.onTouch(event) || handled;
        return handled;
    }

    @Override
    public void setBackgroundDrawable(final Drawable d) {
        // 当前背景已是波纹 Drawable 而新的不是时，把新的 Drawable 设为其内部 Drawable，
        // 防止波纹效果的 Drawable 被覆盖掉
        final Drawable background = getBackground();
        if (background instanceof RippleBackgroundDrawable) {
            if (!(d instanceof RippleBackgroundDrawable)) {
                ((RippleBackgroundDrawable) background).setInnerDrawable(d);
            } else {
                // A ripple drawable replacing another ripple drawable is installed as the real
                // background.
                super.setBackgroundDrawable(d);
            }
        } else {
            super.setBackgroundDrawable(d);
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // The helper is the listener actually registered on the view; any other listener is stored
        // in the helper and reached through it. The nested call below passes the helper, so it
        // ends in this branch.
        if (l == rippleHelper) {
            super.setOnClickListener(l);
        } else {
            rippleHelper.setClickListener(l);
            setOnClickListener(rippleHelper);
        }
    }
}
