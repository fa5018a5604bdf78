/*
 * Draws one red, anti-aliased stroked curve that is scaled to the view. onSizeChanged stores the
 * new width and height and rebuilds the path. onDraw only strokes the path that was last built, so
 * the path stays empty and nothing is drawn before the first size change.
 */
package com.soltavex.booster.ad.pellevel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 按视图尺寸绘制一条红色描边曲线
 */
public class PathView extends View {
    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /**
     * These are written only in onSizeChanged, and buildPath reads them, so building before a size
     * change works from zeros.
     */
    public int width, height;

    public PathView(Context context, AttributeSet atts) {
        super(context, atts);
        initPaint();
    }

    public final void buildPath() {
        // The reset makes each rebuild replace the old curve instead of adding to it.
        path.reset();
        // 开始坐标
        path.moveTo(0, height);

        /*
         如下方法所示的 quadTo(float x1, float y1, float x2, float y2) 表述为
         (x1,y1) 为控制点坐标
         (x2,y2) 为终点坐标

         1. 使用控制点的目的就是为了绘制出圆滑曲线；
         2. 控制点的作用却是能够根据偏移值将直线拉伸为曲线；
         3. 控制点离基准线的距离越大，那么拉伸的曲线便越陡，反之离基准线的距离越小，那么拉伸的曲线便越平缓；
         */
        path.quadTo(0, height - (height >> 2), width >> 1, height - (height >> 3));

        // For a 400x200 view, the quad ends at (200, 175) and this cubic then ends at (208, 150),
        // since round(400*0.52)=208 and 200-(200>>2)=150.
        path.cubicTo(
                width, Math.round(height * 0.98f),
                Math.round(width * 0.65f), Math.round(height * 0.5f),
                Math.round(width * 0.52f), height - (height >> 2));

        path.cubicTo(
                Math.round(width * 0.45f), Math.round(height * 0.99f),
                Math.round(width * 0.99f), Math.round(height * 0.7f),
                Math.round(width * 0.6f), Math.round(height * 0.55f));

        // The closing quad ends near the upper middle: for 400x200 it ends at (280, 80).
        path.quadTo(width >> 1, height >> 1, Math.round(width * 0.7f), Math.round(height * 0.40f));
    }

    public final void initPaint() {
        paint.setColor(Color.RED);
        paint.setStrokeWidth(10f);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;

        buildPath();
    }
}
