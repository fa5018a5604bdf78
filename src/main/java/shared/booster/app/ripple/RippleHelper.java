package shared.booster.app.ripple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import shared.booster.app.ripple.drawable.RippleBackgroundDrawable;

/**
 * Draws a ripple on a view when it is touched and passes its clicks on. The view registers this
 * helper as its click listener and hands it every touch event.
 */
public class RippleHelper implements View.OnClickListener {
    public RippleBackgroundDrawable background;
    public View.OnClickListener clickListener;
    public ValueAnimator animator;
    public float touchX;
    public float touchY;
    public boolean released;

    public RippleHelper() {
    }

    /**
     * Wraps the view's background in a ripple drawable.
     */
    public void init(View view, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        background = new RippleBackgroundDrawable();
        background.setInnerDrawable(view.getBackground());
        view.setBackgroundDrawable(background);
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                background.setRipple(touchX, touchY, (Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (released) {
                    background.setRipple(touchX, touchY, 0f);
                }
            }
        });
    }

    /**
     * The ripple grows from a press and disappears once it is grown and the finger is up. Consumes
     * nothing.
     */
    public boolean onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            released = false;
            touchX = event.getX();
            touchY = event.getY();
            animator.start();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            released = true;
            if (!animator.isRunning()) {
                background.setRipple(touchX, touchY, 0f);
            }
        }
        return false;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
