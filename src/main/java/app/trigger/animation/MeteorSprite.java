/*
 * Flies a meteor bitmap straight across the area, from a random start just past the left or right
 * edge to a random height beyond the opposite edge. start() must size, place and shrink the bounds
 * before it builds the path from them. draw() then moves the bounds along that path by progress,
 * turns them toward the direction of travel and raises their alpha.
 */
package app.trigger.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;

import core.anim.sprite.engine.AnimatedSprite;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;

public class MeteorSprite extends AnimatedSprite {
  public static final BitmapDrawable meteorDrawable;
  // custom motion
  public final float[] position = new float[2];
  public final float[] tangent = new float[2];
  public PathMeasure pathMeasure;

  @Override
  public void draw(Canvas canvas, Paint paint) {
    updatePosition();
    paint.setAlpha(getAlpha());
    int state = canvas.save();
    canvas.rotate(getRotation(), bounds.centerX(), bounds.centerY());
    canvas.drawBitmap(meteorDrawable.getBitmap(), null, bounds, paint);
    canvas.restoreToCount(state);
  }

  @Override
  public void start() {
    setInterpolator(new AccelerateInterpolator(3));
    setDuration(3000);

    int itemWidth = meteorDrawable.getIntrinsicWidth();
    int itemHeight = meteorDrawable.getIntrinsicHeight();
    // Bounds are centred on the origin, so the later offset puts the meteor's centre on the chosen
    // start point.
    bounds.set(-itemWidth >> 1, -itemHeight >> 1, itemWidth >> 1, itemHeight >> 1);

    // shrinkBounds reads bounds.top, so it must run after the offset; createPath picks its end
    // side from the final centre.
    placeAtStart();
    shrinkBounds();

    pathMeasure = new PathMeasure(createPath(), false);
  }

  public final Path createPath() {
    Path path = new Path();
    path.moveTo(bounds.left, bounds.top);
    // Ends beyond the side opposite the start, so the meteor crosses the area.
    path.lineTo(bounds.centerX() < 0 ? areaWidth + meteorDrawable.getIntrinsicWidth() : -meteorDrawable.getIntrinsicWidth(),
        randomUpTo(areaHeight));

    return path;
  }

  public final int getAlpha() {
    // Alpha rises from 55 at progress 0 to 255 at progress 1.
    return (int) (200 * getProgress() + 55);
  }

  public final float getRotation() {
    // A tangent pointing right, (1, 0), gives 90 degrees; one pointing down, (0, 1), gives 180.
    return 90 + (float) Math.toDegrees(Math.atan2(tangent[1], tangent[0]));
  }

  public final float pickStartX() {
    return ((int) (Math.random() * 2) == 0) ?
      areaWidth + meteorDrawable.getIntrinsicWidth() : -meteorDrawable.getIntrinsicWidth();
  }

  public final void shrinkBounds() {
    // With areaHeight 1000 and top 200, scale is 0.8, clamped to 0.3, so 30% of the width comes
    // off each side and 40% remains; near the bottom the 0.1 floor trims only 10% per side.
    float scale = 1f * (areaHeight - bounds.top) / areaHeight;
    final float max = 0.3f;
    final float min = 0.1f;
    scale = Math.max(Math.min(max, scale), min);
    bounds.inset(bounds.width() * scale, bounds.height() * scale);
  }

  public final void placeAtStart() {
    final float x = pickStartX();
    final float y = randomUpTo(areaHeight >> 1);
    bounds.offset(x, y);
  }

  public final void updatePosition() {
    // Guards any draw that happens before start() has built the path.
    if (pathMeasure == null) return;

    final float from = 0;
    final float to = pathMeasure.getLength();
    // Progress maps linearly to distance along the line, so progress 0.5 puts the meteor halfway
    // across.
    pathMeasure.getPosTan(from + (to - from) * getProgress(), position, tangent);
    bounds.offsetTo(position[0] - bounds.width() / 2, position[1] - bounds.height() / 2);
  }

  static {
    final Context context = MobileGuardApplication.getContext();
    // Loaded once when the class initialises and shared by every meteor; the cast throws if the
    // resource is not a bitmap drawable.
    meteorDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icon_trigger_meteor);
  }
}
