/*
 * A LinearLayout that by default swallows touches landing on its own area, so they do not reach
 * views underneath; children still get their touches first through normal dispatch.
 */
package com.soltavex.booster.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class NoTouchLinearLayout extends LinearLayout {
    /**
     * While false, touches on the bare layout are consumed; set it to true to let them go
     * unconsumed.
     */
    public boolean canBeClicked = false;

    public NoTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 防止穿透
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks the event handled before onTouchEvent runs; when
                // canBeClicked is true, onTouchEvent's false hands the touch back to the parent.
                return !canBeClicked;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 不消费触摸事件
        return false;
    }

    public void setCanBeClicked(boolean canBeClicked) {
        this.canBeClicked = canBeClicked;
    }
}
