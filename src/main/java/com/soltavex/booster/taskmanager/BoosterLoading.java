/*
 * Image view that loads the booster_loading animation resource when it is built and lets callers
 * run or remove it on demand. startLoading plays the stored Animation object, and stopLoading
 * clears whatever animation is attached to the view.
 */
package com.soltavex.booster.taskmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.soltavex.booster.R;

public class BoosterLoading extends ImageView {

    public Animation animation;

    public BoosterLoading(Context context) {
        super(context);
        initAnimation(context);
    }

    public BoosterLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation(context);
    }

    public BoosterLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimation(context);
    }

    /**
     * Every constructor calls this, so the field is set whether the view is built in code or
     * inflated from XML.
     */
    public final void initAnimation(Context context) {
        animation = AnimationUtils.loadAnimation(context, R.anim.booster_loading);
    }


    /**
     * The loaded Animation stays in the field, so a later startLoading can replay it.
     */
    public void stopLoading() {
        this.clearAnimation();
    }

    public void startLoading() {
        this.startAnimation(animation);
    }

}
