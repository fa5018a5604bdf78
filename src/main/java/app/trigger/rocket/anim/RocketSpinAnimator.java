/*
 * Draws the rocket's lift-off phase over a duration of 3800. The body grows from a point while a
 * strip spins and the overlays pulse, and then the wing and flames spring out with an overshoot.
 * prepare lays out resting rectangles from the host size, and every onDraw calls updateFrames to
 * reset each working rect from baseRects and reshape it by progress. All seven layers are then
 * drawn tilted 45° about the host centre, and the rotation field carries the strip's spin from
 * updateFrames to onDraw.
 */
package app.trigger.rocket.anim;

import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.content.ContextCompat;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;

import lib.drawable.sprite.anim.SpriteEntry;

public class RocketSpinAnimator extends SpriteEntry.AnimatedSprite {

    /**
     * There is no shadow layer here, so the indices differ from the fly animator: 0 is the wing, 1
     * and 2 the flames, 3 the body, 4 the strip and 5 and 6 the overlays.
     */
    public static final int[] partResIds = new int[]{
            R.drawable.icon_trigger_rocket_wing,
            R.drawable.icon_trigger_rocket_red_fire,
            R.drawable.icon_trigger_rocket_yellow_fire,
            R.drawable.icon_trigger_rocket_body,
            R.drawable.icon_trigger_rocket_rotate_strip,
            R.drawable.icon_trigger_rocket_yellow_zoom,
            R.drawable.icon_trigger_rocket_white_zoom,
    };

    public static Bitmap loadBitmap(int idx) {
        return ((BitmapDrawable) ContextCompat.getDrawable(MobileGuardApplication.getContext(), partResIds[idx])).getBitmap();
    }

    public static final Bitmap[] frames = new Bitmap[]{
            loadBitmap(0),
            loadBitmap(1),
            loadBitmap(2),
            loadBitmap(3),
            loadBitmap(4),
            loadBitmap(5),
            loadBitmap(6),
    };

    public static final TimeInterpolator overshootInterpolator = new OvershootInterpolator();
    public static final TimeInterpolator accelerateInterpolator = new AccelerateInterpolator(2f);

    public final RectF[] baseRects = new RectF[partResIds.length];
    public final RectF[] rects = new RectF[partResIds.length];

    public float rotation = 0f;

    @Override
    public void prepare() {
        setDuration(3800);
        layoutFrames();
    }

    public final void layoutFrames() {
        // Uses the same stacking as the fly animator: body plus flame, shrunk with a cap of 1 to
        // fit the host height and centred vertically.
        float maxHeight = frames[3].getHeight() + frames[1].getHeight();
        float scale = Math.min(1f, hostHeight / maxHeight);
        for (int i = 0; i < partResIds.length; i++) {
            RectF rect = new RectF();
            Bitmap bitmap = frames[i];
            int height = (int) (bitmap.getHeight() * scale);
            int width = (int) (bitmap.getWidth() * scale);

            float top = (hostHeight - maxHeight * scale) / 2;

            switch (i) {
                case 0: {
                    top += (frames[3].getHeight() * 0.65f * scale);
                    break;
                }
                case 1:
                case 2:
                    top += (frames[3].getHeight()) * scale;
                    break;
                case 3:
                    break;
                case 4:
                case 5:
                case 6:
                    top += ((frames[3].getHeight() - frames[i].getHeight() >> 1) + frames[3].getHeight() * 0.05f) * scale;
                    break;
            }

            rect.set(hostWidth - width >> 1, top, hostWidth + width >> 1, top += height);

            rects[i] = rect;
            baseRects[i] = new RectF(rect);
        }
    }

    public final void updateFrames() {
        float x = getProgress();

        // Reset every frame, so the strip is unrotated outside the 0.30–0.35 window.
        rotation = 0f;
        for (int i = 0; i < partResIds.length; i++) {
            RectF rect = rects[i];
            rect.set(baseRects[i]);
            // An inset of half the size collapses a rect to a point at its centre, and the phases
            // below scale this value. For example, an inset of 0.35 × half leaves 65% of the size.
            float insetX = rect.width() / 2;
            float insetY = rect.height() / 2;
            if (x < 0.15f) {
                float v = x / 0.15f;
                // Below 0.15, the body grows from a point to full size by v = 0.6 and then shrinks
                // to 65%, while the strip stays collapsed until v = 0.6 and then grows to full;
                // every other layer is hidden.
                if (i == 3 || i == 4) {
                    if (v < 0.6f) {
                        v = accelerateInterpolator.getInterpolation(v / 0.6f);
                        insetX = (i == 3 ? ((1f - v) * insetX) : insetX);
                        insetY = (i == 3 ? ((1f - v) * insetY) : insetY);
                    } else {
                        v = (v - 0.6f) / 0.39999998f;
                        insetX = (i == 3 ? 0.35000002f * insetX * v : (1f - v) * insetX);
                        insetY = (i == 3 ? 0.35000002f * insetY * v : (1f - v) * insetY);
                    }
                    rect.inset(insetX, insetY);
                } else {
                    rect.setEmpty();
                }
            }
            if (x >= 0.15f && x < 0.4f) {
                if (i < 3) {
                    rect.setEmpty();
                } else if (i == 3) {
                    rect.inset(0.35f * insetX, 0.35f * insetY);
                } else if (i == 4) {
                    rect.inset(0, 0);
                    if (x >= 0.30f && x < 0.35f) {
                        // (x − 0.30) / 0.05 runs from 0 to 1, giving two full turns; for example,
                        // x = 0.325 gives 360°.
                        rotation = (x - 0.30f) / 0.049999982f * 720f;
                    }
                } else {
                    // The overlays grow from a point to full size by 0.3, collapse by 0.35 and
                    // grow back by 0.4.
                    if (x < 0.3f) {
                        float y = 1f - (x - 0.15f) / 0.15f;
                        rect.inset(insetX * y, insetY * y);
                    } else if (x < 0.4f) {
                        if (x < 0.35f) {
                            float y = (x - 0.3f) / 0.049999982f;
                            rect.inset(insetX * y, insetY * y);
                        } else {
                            float y = 1f - (x - 0.35f) / 0.050000012f;
                            rect.inset(insetX * y, insetY * y);
                        }
                    }
                }
            }
            if (x >= 0.4f && x < 0.5f) {
                // The red flame uses a 0.11 window instead of 0.1, so it trails the others; at x =
                // 0.5 its v is only about 0.91.
                float v = (x - 0.4f) / ((i == 1 ? 0.51f : 0.5f) - 0.4f);
                float modify = overshootInterpolator.getInterpolation(v);
                if (i == 3) {
                    // Because the overshoot goes past 1 before settling, (1 − modify) briefly
                    // turns negative, so the insets grow the rects slightly beyond their rest
                    // size.
                    rect.inset(insetX * 0.2f * (1f - modify), insetY * 0.2f * (1f - modify));
                } else if (i == 0 || i == 1 || i == 2) {
                    insetX = (i == 1 ? 0.7f : 0.6f) * rect.width() * (1f - modify);
                    insetY = (i == 1 ? 0.7f : 0.6f) * rect.height() * (1f - modify);
                    rect.inset(insetX, insetY);
                    if (i == 0) {
                        rect.offset(0, -insetY);
                    } else {
                        rect.offset(0, -3 * insetY);
                    }
                } else if (i == 4) {
                    rect.setEmpty();
                }
            }
            // From 0.5 on, every layer sits at its resting rect except the strip, which stays
            // hidden.
            if (x >= 0.5f) {
                if (i == 4) {
                    rect.setEmpty();
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        updateFrames();

        for (int i = 0; i < partResIds.length; i++) {
            int save = canvas.save();
            final RectF rect = rects[i];
            final Bitmap bitmap = frames[i];
            paint.setFilterBitmap(true);
            canvas.rotate(45, hostWidth >> 1, hostHeight >> 1);
            if (i == 4) {
                // Only the strip spins, about the centre of its resting rect, and this is applied
                // after the 45° tilt.
                canvas.rotate(rotation, baseRects[4].centerX(), baseRects[4].centerY());
            }
            canvas.drawBitmap(bitmap, null, rect, paint);
            canvas.restoreToCount(save);
        }
    }
}
