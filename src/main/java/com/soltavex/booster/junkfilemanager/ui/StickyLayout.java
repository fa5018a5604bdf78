package com.soltavex.booster.junkfilemanager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Header-and-list layout; a listener decides when the list gives up a touch and hears the scroll.
 */
public class StickyLayout extends LinearLayout {

    public interface OnStickyListener {
        boolean giveUpTouchEvent(MotionEvent event);

        void onStickyScroll(boolean isTop, int scrollY, int memoryHeight);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
