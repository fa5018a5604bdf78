/*
 * Sizes an image view's height from its laid-out width and the drawable's aspect ratio, capped at
 * width times ratio. The constructor hides the view and registers a layout listener that writes
 * the real width into the layout params. setImageDrawable stores the drawable's intrinsic size in
 * the view tag. Both paths call updateHeight, which acts only once both width and tag exist, so
 * the two events may arrive in either order.
 */
package com.soltavex.booster.ad.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

public class FitWidthImageView extends AppCompatImageView {

    public static void relayout(FitWidthImageView v) {
        v.updateHeight();
    }

    public OverflowListener overflowListener;
    /**
     * Cap on height as a fraction of width, read by updateHeight; setRatio replaces it before the
     * next sizing.
     */
    public float ratio = 0.5802469F;
    public final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Replaces MATCH_PARENT or WRAP_CONTENT with the pixel width so updateHeight sees a
            // positive value.
            getLayoutParams().width = right - left;
            relayout(FitWidthImageView.this);
        }
    };

    public FitWidthImageView(Context context) {
        this(context, null);
    }

    public FitWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
        setAdjustViewBounds(true);
        addOnLayoutChangeListener(layoutChangeListener);
    }

    public FitWidthImageView setRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public final void updateHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null)
            return;
        int width = lp.width;
        int maxHeight = (int) (width * ratio);
        if (width <= 0)
            return;
        Object tag = getTag();
        if (tag == null)
            return;
        int[] whArray = (int[]) tag;
        int bw = whArray[0];
        int bh = whArray[1];
        if (bw > 0 && bh > 0) {
            removeOnLayoutChangeListener(layoutChangeListener);
            int h = bh * width / bw;
            // Example: width 1000 gives maxHeight 580; an 800x400 image gives h 500, kept with
            // FIT_XY; an 800x800 image gives h 1000, capped at 580 with CENTER_CROP and overflow
            // 420.
            lp.height = Math.min(h, maxHeight);
            if (h <= maxHeight)
                setScaleType(ScaleType.FIT_XY);
            else {
                setScaleType(ScaleType.CENTER_CROP);
                if (overflowListener != null)
                    overflowListener.onOverflow(this, h - maxHeight);
            }
            post(new Runnable() {
                @Override public void run() {
                    setVisibility(VISIBLE);
                    requestLayout();
                }
            });
        }
    }

    @Override public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            // Drawables without an intrinsic size report -1, failing the positive check, so the
            // view stays invisible.
            setTag(new int[] {
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()
            });
            updateHeight();
        }
    }

    public interface OverflowListener {
        void onOverflow(FitWidthImageView v, int overflow);
    }
}
