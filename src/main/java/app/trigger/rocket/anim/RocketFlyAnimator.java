/*
 * Draws the rocket's flight phase as seven bitmap layers, each tilted 45 degrees about the host
 * centre. prepare() sets a 9000 duration and lays out each layer's resting rectangle from the host
 * size. Each onDraw calls updateFrames, which resets every working rectangle to its resting copy
 * and reshapes it by the current progress, then draws the layers in array order so later layers
 * paint over earlier ones. The scale, translateX and translateY fields carry the whole-rocket
 * transform from updateFrames to onDraw; the loop recomputes them for each layer, but the result
 * does not depend on the layer, so the value from the last pass is the one used.
 */
package app.trigger.rocket.anim;

import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;

import lib.drawable.sprite.anim.SpriteEntry;

public class RocketFlyAnimator extends SpriteEntry.AnimatedSprite {

    /**
     * Order is load-bearing: index 0 is the shadow, 1 the wing, 2 and 3 the flames below the body,
     * 4 the body and 5 and 6 the overlays centred on it. The switches in layoutFrames and
     * updateFrames rely on these indices, and drawing follows this order.
     */
    public static final int[] partResIds = new int[]{
            R.drawable.icon_trigger_rocket_shadow,
            R.drawable.icon_trigger_rocket_wing,
            R.drawable.icon_trigger_rocket_red_fire,
            R.drawable.icon_trigger_rocket_yellow_fire,
            R.drawable.icon_trigger_rocket_body,
            R.drawable.icon_trigger_rocket_yellow_zoom,
            R.drawable.icon_trigger_rocket_white_zoom,
    };

    public static Bitmap loadBitmap(int idx) {
        return ((BitmapDrawable) ContextCompat.getDrawable(MobileGuardApplication.getContext(), partResIds[idx])).getBitmap();
    }

    /**
     * Loaded once during class initialisation, so each resource must resolve to a BitmapDrawable
     * or the cast fails at that point.
     */
    public static final Bitmap[] frames = new Bitmap[]{
            loadBitmap(0),
            loadBitmap(1),
            loadBitmap(2),
            loadBitmap(3),
            loadBitmap(4),
            loadBitmap(5),
            loadBitmap(6),
    };

    public static final TimeInterpolator easeInOutInterpolator = new AccelerateDecelerateInterpolator();
    public static final TimeInterpolator accelerateInterpolator = new AccelerateInterpolator();

    /**
     * rects is rebuilt from baseRects on every frame so transforms never accumulate. alphas is not
     * reset per frame, so an alpha set in one phase persists until another phase overwrites it.
     */
    public final RectF[] baseRects = new RectF[partResIds.length];
    public final RectF[] rects = new RectF[partResIds.length];
    public final int[] alphas = new int[partResIds.length];

    public float scale;
    public float translateX;
    public float translateY;

    @Override
    public void prepare() {
        setDuration(9000);
        layoutFrames();
    }

    public final void layoutFrames() {
        // The stack is body plus flame, because the flames hang directly below the body. scale
        // only ever shrinks the stack so it fits the host height; for example, a body of 200 and a
        // flame of 100 in a 150-high host give a scale of 0.5.
        float maxHeight = frames[4].getHeight() + frames[2].getHeight();
        float scale = Math.min(1f, hostHeight / maxHeight);
        for (int i = 0; i < partResIds.length; i++) {
            RectF rect = new RectF();
            Bitmap bitmap = frames[i];
            int height = (int) (bitmap.getHeight() * scale);
            int width = (int) (bitmap.getWidth() * scale);

            // top starts where the scaled stack is vertically centred, and each case then pushes
            // its layer down to its place in the stack.
            float top = (hostHeight - maxHeight * scale) / 2;
            int alpha = 255;

            switch (i) {
                case 1:
                    top += frames[4].getHeight() * 0.65f * scale;
                    break;
                case 2:
                case 3:
                    top += frames[4].getHeight() * scale;
                    break;
                case 4:
                    break;
                case 5:
                case 6:
                    // Because >> binds looser than -, the difference is halved, centring the
                    // overlay on the body before dropping it by 5% of the body height. For
                    // example, a body of 200 and an overlay of 100 give (50 + 10) * scale.
                    top += ((frames[4].getHeight() - frames[i].getHeight() >> 1) + frames[4].getHeight() * 0.05f) * scale;
                    break;
                default:
                    // Only the shadow reaches this case, so it starts invisible until the later
                    // phases give it an alpha.
                    alpha = 0;
                    break;
            }

            // Shifts bind looser than + and -, so left and right are (hostWidth ∓ width) / 2,
            // which centres the layer horizontally; top += height produces the bottom edge.
            rect.set(hostWidth - width >> 1, top, hostWidth + width >> 1, top += height);

            alphas[i] = alpha;
            rects[i] = rect;
            baseRects[i] = new RectF(rect);
        }
    }

    public final void updateFrames() {
        float x = getProgress();
        for (int i = 0; i < partResIds.length; i++) {
            RectF rect = rects[i];
            rect.set(baseRects[i]);
            scale = 1f;
            translateX = 0;
            translateY = 0;
            // Across progress 0.15 to about 0.168, the body and overlays pinch in and back out.
            // factor peaks at 0.5 mid-window, so the body is inset by 0.4 × 0.5 = 20% of its size
            // per side at that point, with a small downward shift.
            if ((i == 4 || i == 5 || i == 6) && x > 0.15f && x < 0.16780001f) {
                float progress = (x - 0.15f) / 0.0178f;
                float inset_scale = (i == 4 ? 0.4f : 0.9f);
                float factor = progress < 0.5f ? progress : (1f - progress);
                float insetX = rect.width() * inset_scale * factor;
                float insetY = rect.height() * inset_scale * factor;
                rect.inset(insetX, insetY);
                rect.offset(0, insetY * 0.3f);
            }
            // Right after that, the wing and flames pinch over 0.16–0.198 and are lifted by 2×
            // (wing) or 3× (flames) their vertical inset, so they tuck toward the body.
            if ((i == 1 || i == 2 || i == 3) && x > 0.16000001f && x < 0.19780001f) {
                float progress = (x - 0.16000001f) / 0.0378f;
                float inset_scale = (i == 1 ? 0.7f : 0.6f);
                float factor = progress < 0.5f ? progress : (1f - progress);
                float insetX = rect.width() * inset_scale * factor;
                float insetY = rect.height() * inset_scale * factor;
                rect.inset(insetX, insetY);
                rect.offset(0, -insetY * (i == 1 ? 2f : 3f));
            }
            if (x > 0.43f && x < 0.6f) {
                // scale down the rocket
                float p = (x - 0.43f) / 0.17f;
                // In the first half, scale eases from 1 to 0.8; in the second, it accelerates back
                // to 0.9 while the rocket slides left by up to 10% of the host width. For example,
                // p = 0.25 gives easeInOut(0.5) = 0.5 and a scale of 0.9.
                scale = p < 0.5f ? (1f - 0.19999999f * (easeInOutInterpolator.getInterpolation(p / 0.5f))) : (0.8f + 0.099999964f * (accelerateInterpolator.getInterpolation((p - 0.5f) / 0.5f)));
                translateX = p < 0.5f ? 0 : (-hostWidth * 0.1f * (accelerateInterpolator.getInterpolation((p - 0.5f) / 0.5f)));
                // onDraw does not scale or translate the shadow, so it moves and shrinks on its
                // own rect instead, with its alpha going from 30 down to 20.
                if (i == 0) {
                    if (p >= 0.5f) {
                        p = (p - 0.5f) / 0.5f;
                        alphas[i] = (int) (30 - 10 * p);
                        rect.offset(rect.width() * 0.4f * p, 0);
                        rect.inset(rect.width() * 0.2f * (0.8f * p + 0.2f), rect.height() * 0.2f * (0.8f * p + 0.2f));
                    }
                } else {
                    // Other layers fade along with the scale; for example, a scale of 0.8 gives an
                    // alpha of 204.
                    alphas[i] = (int) (255 * scale);
                }
            }
            // Last phase: while p < 0.6 the rocket drifts along the tilted y axis and back, from
            // 0.6 to 0.7 it holds, and from 0.7 on it grows back to scale 1 and slides home. Past
            // 0.88 no branch runs, so the rects rest at their base positions while the alphas keep
            // their last values.
            if (x >= 0.6f && x <= 0.88f) {
                float p = (x - 0.6f) / 0.28f;
                if (p < 0.6f) {
                    // head left & right
                    scale = 0.9f;
                    // r is the progress within each 0.3 segment, and s counts segments; even
                    // segments move out and odd ones return. For example, p = 0.45 gives s = 1, r
                    // = 0.5 and translateY of 5% of the host height on the way back.
                    float q = p % 0.3f;
                    float r = q / 0.3f;
                    int s = (int) (p / 0.3f);
                    boolean left = (s & 1) == 0;

                    if (i == 0) {
                        rect.offset(rect.width() * 0.4f, hostHeight * 0.1f * (left ? r : (1f - r)));
                        rect.inset(rect.width() * 0.2f, rect.height() * 0.2f);
                    } else {
                        translateX = -hostWidth * 0.1f;
                        translateY = hostHeight * 0.1f * (left ? r : (1f - r));
                    }
                } else if (p < 0.7f) {
                    scale = 0.9f;
                    if (i == 0) {
                        rect.offset(rect.width() * 0.4f, 0);
                        rect.inset(rect.width() * 0.2f, rect.height() * 0.2f);
                    } else {
                        translateX = -hostWidth * 0.1f;
                        translateY = 0;
                    }
                } else {
                    // scale up
                    float f = (p - 0.7f) / 0.3f;
                    scale = 0.9f + 0.100000024f * f;
                    if (i == 0) {
                        rect.offset(rect.width() * 0.4f * (1f - f), 0);
                        rect.inset(rect.width() * 0.2f * (1f - f), rect.height() * 0.2f * (1f - f));
                    } else {
                        translateX = -hostWidth * 0.1f * (1f - f);
                        translateY = 0;
                    }
                }

                alphas[i] = (int) (255 * scale);

                // This runs on every pass and overrides the shadow's alpha from the line above: 20
                // for the first half, then rising to 30.
                alphas[0] = p < 0.5f ? 20 : (int) (20 + 10 * ((p - 0.5f) / 0.5f));
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        updateFrames();

        for (int i = 0; i < partResIds.length; i++) {
            // Saving and restoring per layer keeps each layer's rotation, scale and translation
            // from compounding onto the next.
            int save = canvas.save();

            paint.setAlpha(alphas[i]);

            final RectF rect = rects[i];
            final Bitmap bitmap = frames[i];
            paint.setFilterBitmap(true);
            canvas.rotate(45, hostWidth >> 1, hostHeight >> 1);

            // Only non-shadow layers get the shared scale and translate, which is why the shadow's
            // motion is applied to its rect in updateFrames.
            if (i != 0) {
                canvas.scale(scale, scale, hostWidth >> 1, hostHeight >> 1);
                canvas.translate(translateX, translateY);
            }

            canvas.drawBitmap(bitmap, null, rect, paint);
            canvas.restoreToCount(save);
        }
    }
}
