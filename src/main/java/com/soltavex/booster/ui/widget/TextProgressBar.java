/*
 * Draws the percentage text over the bar after the bar draws itself, centred both ways.
 */
package com.soltavex.booster.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that writes its progress as a percentage in its middle.
 */
public class TextProgressBar extends ProgressBar {

    public Paint textPaint;

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        // With a max of 100, progress reads directly as a percent unless setMax is changed later.
        setMax(100);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the text follows the user's font size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer math: progress 37 of a max of 200 gives 3700 / 200 = 18%.
        String text = getProgress() * 100 / getMax() + "%";
        // Moves the baseline down by half of ascent plus descent, so the text's middle, not its
        // baseline, sits on the bar's midline.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
