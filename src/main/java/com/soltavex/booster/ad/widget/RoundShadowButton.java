/*
 * Draws a white pill-shaped background with a soft drop shadow behind the normal Button text.
 * onSizeChanged reserves the bottom 30% of the height as padding and sizes the pill rectangle to
 * the area above it, leaving room for the downward-offset shadow; onDraw then paints that
 * rectangle before the Button draws its text.
 */
package com.soltavex.booster.ad.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import app.device.SystemUtils;

import com.soltavex.booster.R;

public class RoundShadowButton extends Button {

    public static final int SHADOW_RADIUS = SystemUtils.dpToPxSystem(5.0F);
    public static final int SHADOW_OFFSET_Y = SystemUtils.dpToPxSystem(4.0F);
    public static final int SHADOW_COLOR = Color.parseColor("#16000000");

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    public RoundShadowButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The styled attributes are obtained and recycled without any value being read, so XML
        // attributes for this styleable currently have no effect.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundShadowButton);

        typedArray.recycle();

    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
//              以下三句可以显示阴影
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint.setShadowLayer(SHADOW_RADIUS, 0, SHADOW_OFFSET_Y, SHADOW_COLOR);

        // Using half the height as both corner radii makes the ends full semicircles.
        canvas.drawRoundRect(rect, rect.height()/2, rect.height()/2, paint);
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For example h = 100 gives padding 30, so the pill spans y 0 to 70 and the text is
        // centred in that band, while the shadow (5dp blur, 4dp down) falls into the 30 px below.
        int padding = (int) (h * 0.3f);
        setPadding(0, 0, 0, padding );

        rect.set(0, 0, w, h - padding);
    }
}
