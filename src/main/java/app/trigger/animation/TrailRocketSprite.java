/*
 * Flies a rocket bitmap along one of four curved trails that start below the bottom edge and all
 * end at 70% of the width and 40% of the height. start() sizes baseBounds to the bitmap, builds a
 * trail and loads it into trailMeasure. Each draw places the rocket at the distance that matches
 * progress, turns it along the tangent and shrinks it the higher it is.
 */
package app.trigger.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

import core.anim.sprite.engine.AnimatedSprite;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;

public class TrailRocketSprite extends AnimatedSprite {
  public static final BitmapDrawable rocketDrawable;
  // bounds to draw
  public final RectF drawBounds = bounds;
  public final Path trailPath = new Path();
  // custom moving algorithm
  public final PathMeasure trailMeasure = new PathMeasure();
  public final float[] position = new float[2];
  public final float[] tangent = new float[2];

  @Override
  public void draw(Canvas canvas, Paint paint) {
    updatePosition();
    int state = canvas.save();
    // Clipping to the unrotated bounds before rotating trims the corners of the turned rocket.
    canvas.clipRect(drawBounds);
    // face along the direction of travel
    canvas.rotate(getRotation(), drawBounds.centerX(), drawBounds.centerY());
    // The caller's paint is not passed, so its settings do not affect the rocket.
    canvas.drawBitmap(rocketDrawable.getBitmap(), null, drawBounds, null);
    canvas.restoreToCount(state);
  }

  @Override
  public void start() {
    setDuration(4000);

    initTrail();
  }

  public final void buildTrail() {
    final int halfSpriteHeight = rocketDrawable.getIntrinsicHeight() >> 1;
    // rewind clears the previous trail, so a restarted sprite gets a fresh one.
    trailPath.rewind();
    // pick one of four trails at random
    int random = (int) (Math.random() * 4);
    switch (random) {
      case 1:
        // The trail starts a full sprite height below the bottom edge, so the bitmap, which is
        // centred on the point, begins out of view.
        trailPath.moveTo(0, areaHeight + (halfSpriteHeight << 1));
        // Cases 0 to 2 share this first curve from below the lower left corner to half the width
        // at seven eighths of the height.
        trailPath.quadTo(0, areaHeight - (areaHeight >> 2), areaWidth >> 1, areaHeight - (areaHeight >> 3));
        trailPath.cubicTo(Math.round(0.85f * areaWidth), Math.round(0.99f * areaHeight),
                Math.round(0.99f * areaWidth), Math.round(0.7f * areaHeight),
                Math.round(0.7 * areaWidth), Math.round(0.4 * areaHeight));
        break;
      case 2:
        trailPath.moveTo(0, areaHeight + (halfSpriteHeight << 1));
        trailPath.quadTo(0, areaHeight - (areaHeight >> 2), areaWidth >> 1, areaHeight - (areaHeight >> 3));
        trailPath.cubicTo(areaWidth, Math.round(0.98f * areaHeight),
          Math.round(0.65f * areaWidth), Math.round(0.5f * areaHeight),
          Math.round(0.52f * areaWidth), areaHeight - (areaHeight >> 2));
        trailPath.cubicTo(Math.round(0.45f * areaWidth), Math.round(0.99f * areaHeight),
                Math.round(0.99f * areaWidth), Math.round(0.7f * areaHeight),
                Math.round(0.7f * areaWidth), Math.round(0.4f * areaHeight));
        break;
      case 0:
        trailPath.moveTo(0, areaHeight + (halfSpriteHeight << 1));
        trailPath.quadTo(0, areaHeight - (areaHeight >> 2), areaWidth >> 1, areaHeight - (areaHeight >> 3));
        // Cases 0 and 2 also share this loop, which ends at 52% of the width and three quarters of
        // the height.
        trailPath.cubicTo(areaWidth, Math.round(0.98f * areaHeight),
          Math.round(0.65f * areaWidth), Math.round(0.5f * areaHeight),
          Math.round(0.52f * areaWidth), areaHeight - (areaHeight >> 2));
        trailPath.cubicTo(Math.round(0.45f * areaWidth), Math.round(0.99f * areaHeight),
                Math.round(0.99f * areaWidth), Math.round(0.7f * areaHeight),
                Math.round(0.6f * areaWidth), Math.round(0.55f * areaHeight));
        // Case 0 stops at 60% of the width and 55% of the height and adds this curve to reach the
        // common end point.
        trailPath.quadTo(areaWidth >> 1, areaHeight >> 1, Math.round(0.7f * areaWidth), Math.round(0.4f * areaHeight));
        break;
      case 3:
      default:
        // Case 3 starts a quarter of the way across and climbs near the left edge before arcing
        // over to the common end point.
        trailPath.moveTo(areaWidth >> 2, areaHeight + (halfSpriteHeight << 1));
        trailPath.cubicTo(areaWidth >> 1, areaHeight - (areaHeight >> 3),
                areaWidth >> 5, areaHeight - (areaHeight >> 4),
                Math.round(0.03f * areaWidth), Math.round(0.45f * areaHeight));
        trailPath.cubicTo(0, 0, areaWidth >> 1, Math.round(0.05f * areaHeight),
                Math.round(0.7 * areaWidth), Math.round(0.4 * areaHeight));
        break;
    }
  }

  public final float getRotation() {
    return 90 + (float) Math.toDegrees(Math.atan2(tangent[1], tangent[0]));
  }

  public final void initTrail() {
    int itemWidth = rocketDrawable.getIntrinsicWidth();
    int itemHeight = rocketDrawable.getIntrinsicHeight();
    // Bounds sit at the origin with the bitmap's own size; updatePosition recentres a copy of them
    // on each path point.
    baseBounds.set(0, 0, itemWidth, itemHeight);
    buildTrail();
    trailMeasure.setPath(trailPath, false);
    // Puts the bounds at the trail's start before the first draw.
    updatePosition();
  }

  public final void updatePosition() {
    final float from = 0;
    final float to = trailMeasure.getLength();
    // Progress maps linearly to length along the trail, so equal steps of progress cover equal
    // lengths of path.
    trailMeasure.getPosTan(from + (to - from) * getProgress(), position, tangent);
    drawBounds.set(baseBounds);
    drawBounds.offsetTo(position[0] - baseBounds.width() / 2, position[1] - baseBounds.height() /2);

    // Scale is 1 at the top edge and 0 at the bottom; with a base width of 80 and the top at half
    // the height, the inset is (80 >> 3) * 0.5 = 5 per side, leaving 70. Below the bottom edge
    // scale turns negative and the rocket is drawn larger than its base size.
    float scale = 1 - drawBounds.top / areaHeight;
    drawBounds.inset((baseBounds.width() >> 3) * scale, (baseBounds.height() >> 3) * scale);
  }

  static {
    final Context context = MobileGuardApplication.getContext();
    // Loaded once per class and shared by every trail rocket; the cast throws if the resource is
    // not a bitmap drawable.
    rocketDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icon_trigger_rocket);
  }
}
