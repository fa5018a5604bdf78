/*
 * Draws a battery gauge. When charging it shows a charge bitmap. Otherwise it shows a translucent
 * bar sized by the level inside a container bitmap, with the number and a percent sign centred
 * over it. setLevel redraws at once. setAnimLevel starts a background thread that counts animLevel
 * up to level, and onDraw shows animLevel while the animating flag is set. That thread and the UI
 * thread share level, animLevel, animating and animThread with no locking, and releaseBitmaps
 * recycles and nulls the two bitmaps that onDraw reads.
 */
package com.soltavex.booster.batterymode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.soltavex.booster.R;

public class BatteryLevelView extends View {

    public static final int WHITE_COLOR = Color.rgb(255, 255, 255);

    public Context context;

    public Paint textPaint = new Paint();
    public Paint fillPaint = new Paint();
    public Bitmap containerBitmap = null;
    public Bitmap chargeBitmap = null;

    /**
     * level starts at 90 until set. animLevel stays -1 until setLevel or setAnimLevel sets it to
     * 0.
     */
    public int level = 90;
    public int animLevel = -1;

    public float scaledDensity = 1.0f;

    public boolean charging = false;

    public boolean animating = false;

    /**
     * Non-null while an animation thread runs; the thread clears it when done, so startAnimation
     * can start another.
     */
    public Thread animThread = null;

    /**
     * Pixel gap between the level number and the percent sign, read from a dimension resource.
     */
    public int percentMargin;

    public BatteryLevelView(Context context) {
        super(context);
        initResources(context);
    }

    public BatteryLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    public BatteryLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    /**
     * Every constructor calls this. The text size is 13 scaled by scaledDensity, so scaledDensity
     * 2.0 gives 26 px.
     */
    public void initResources(Context context) {
        this.context = context;
        percentMargin = (int) context.getResources().getDimension(R.dimen.battery_percent_margin);
        float density;
        Resources res = this.context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;

        chargeBitmap = BitmapFactory.decodeResource(res, R.drawable.battery_charge);
        containerBitmap = BitmapFactory.decodeResource(res, R.drawable.battery_container);
        textPaint.setColor(WHITE_COLOR);
        textPaint.setTextSize(13.0f * scaledDensity);

    }

    public void startAnimation() {
        // A second request during an animation is dropped, but the running loop re-reads level on
        // each pass and still reaches the new value.
        if (animating && animLevel >= 0) {
            return;
        }

        if (animThread == null) {
            animThread = new LevelAnimThread();
            animThread.start();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG));
        super.dispatchDraw(canvas);
    }

    public int getLevel() {
        return level;
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG));
        // While the thread runs, the count-up value is drawn instead of the target level.
        int realLevel = level;

        if (animating) {
            realLevel = animLevel;
        }

        final int baseHeight = getHeight();
        final int baseWidth = getWidth();

        // padBottom and padRight are edge coordinates, not widths. With scaledDensity 2 and a 200
        // px wide view, padRight is 178 and inlayPad is 8.
        final int padTop = (int) (3.0f * scaledDensity);
        final int padBottom = baseHeight - (int) (3.0f * scaledDensity);
        final int padLeft = (int) (3.0f * scaledDensity);
        final int padRight = baseWidth - (int) (11.0f * scaledDensity);
        int inlayPad = (int) (4.0f * scaledDensity);

        // textPaint is also the paint for both bitmaps, so its colour is restored here.
        if (realLevel != 100) {
            textPaint.setColor(WHITE_COLOR);
        }

        // When charging, only the charge bitmap is drawn, stretched over the whole view, with no
        // bar or text.
        if (charging) {
            canvas.drawBitmap(chargeBitmap, new Rect(0, 0, chargeBitmap.getWidth(), chargeBitmap.getHeight()), new Rect(0, 0, baseWidth, baseHeight), textPaint);
        } else {
            fillPaint.setColor(getResources().getColor(R.color.nq_4dffffff));
            // The right edge is (padRight - 2 * inlayPad) * realLevel / 100 in integer math,
            // multiplied before dividing; e.g. padRight 178 and inlayPad 8 at level 50 give 81.
            Rect fillRect = new Rect(padLeft + inlayPad,
                     padTop + inlayPad,
                    (padRight - inlayPad * 2) * realLevel / 100,
                     padBottom - inlayPad);
            canvas.drawRect(fillRect, fillPaint);

            // The container is drawn after the bar so its bitmap sits on top of the fill.
            canvas.drawBitmap(containerBitmap,
                    null,
                    new Rect(0, 0, baseWidth, baseHeight),
                    textPaint);

            fillPaint.reset();
            fillPaint.setTextSize(getResources().getDimension(R.dimen.nq_margin_53sp));
            fillPaint.setColor(getResources().getColor(R.color.nq_ffffff));
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setTextAlign(Paint.Align.CENTER);
            String str = "" + realLevel;
            // Centred at half of padRight. The baseline is lowered by 3/8 of the text size so the
            // digits sit around half of padBottom.
            canvas.drawText(str, padRight / 2, padBottom / 2 + getResources().getDimension(R.dimen.nq_margin_53sp) * 3.0f/8, fillPaint);
            float textWidth = fillPaint.measureText(str);

            // The percent sign starts half the number's width right of centre, plus percentMargin,
            // and sits a tenth of its own size above the middle.
            fillPaint.setTextSize(getResources().getDimension(R.dimen.nq_margin_24sp));
            canvas.drawText("%", padRight / 2 + textWidth / 2 + percentMargin,
                    padBottom / 2 - getResources().getDimension(R.dimen.nq_margin_24sp) / 10, fillPaint);
        }
    }

    /**
     * Does not invalidate directly; the animation thread posts every redraw.
     */
    public void setAnimLevel(int l) {
        level = l;
        animLevel = 0;
        startAnimation();
    }

    /**
     * Takes effect only on the next draw, since no invalidate is made here.
     */
    public void setCharging(boolean state) {
        charging = state;
    }

    public void setLevel(int l) {
        level = l;
        animLevel = 0;
        invalidate();
    }

    /**
     * Each bitmap is recycled at most once and then set to null.
     */
    public void releaseBitmaps() {
        if (containerBitmap != null && !containerBitmap.isRecycled()) {
            containerBitmap.recycle();
            containerBitmap = null;
        }
        if (chargeBitmap != null && !chargeBitmap.isRecycled()) {
            chargeBitmap.recycle();
            chargeBitmap = null;
        }
    }

    // Counts animLevel up to level, redrawing the view every 10 ms.
    public class LevelAnimThread extends Thread {
        public LevelAnimThread() {

        }

        @Override
        public void run() {
            super.run();
            // At level 0 the loop is skipped and one redraw is posted. Otherwise each step adds 1
            // and sleeps 10 ms, so level 90 takes about 900 ms. An exception from sleep is ignored
            // and counting continues.
            animating = true;
            if (level != 0) {
                animLevel = 0;

                while (animLevel < level) {
                    animLevel++;
                    postInvalidate();
                    try {
                        Thread.sleep(10);
                    } catch (Exception ex) {

                    }
                }
            }
            postInvalidate();
            animating = false;
            // Clearing this lets a later startAnimation call launch a new thread.
            animThread = null;
        }
    }
}
