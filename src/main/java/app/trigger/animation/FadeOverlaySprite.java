/*
 * Fills the whole canvas with one fixed colour that grows more opaque as progress advances over a
 * one-second run.
 */
package app.trigger.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import core.anim.sprite.engine.AnimatedSprite;

public class FadeOverlaySprite extends AnimatedSprite {
  public final int fadeColor = Color.parseColor("#FF000120");

  @Override
  public void draw(Canvas canvas, Paint paint) {
    // Alpha goes from 5 at progress 0 to 255 at progress 1; the min caps it at 255 if progress
    // ever exceeds 1.
    int alpha = Math.min((int) (250 * getProgress() + 5), 255);
    paint.setColor(Color.argb(alpha,
        Color.red(fadeColor), Color.green(fadeColor), Color.blue(fadeColor)));
    canvas.drawPaint(paint);
  }

  @Override
  public void start() {
    setDuration(1000);
  }
}
