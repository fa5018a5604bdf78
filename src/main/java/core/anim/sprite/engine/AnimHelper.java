/*
 * Sprite loop for a view. The owner calls play to add sprites, draw from the host's onDraw, and
 * setSize with a nonzero width before any sprite can start. run is a frame tick on the main looper
 * that reposts itself; it starts, repeats and ends sprites by time and invalidates the host.
 * Detaching the host clears the sprites and the pending tick.
 */
package core.anim.sprite.engine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;

/**
 * Plays sprites over a host view: ticks about 60 times a second while any sprite is left,
 * invalidating the host, and drops every sprite once the host leaves its window.
 */
public class AnimHelper implements Runnable {
    public final View host;
    public final Paint paint = new Paint();
    public final ArrayList<AnimatedSprite> sprites = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Area size given to each sprite as it starts. While width is 0, due sprites wait.
     */
    public int width, height;

    public AnimHelper(View host) {
        this.host = host;
        host.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Sprites dropped here get no onEnd callback.
                sprites.clear();
                handler.removeCallbacks(AnimHelper.this);
            }
        });
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void play(AnimatedSprite sprite) {
        // The start delay counts from play, not from the next tick.
        sprite.dueTime = SystemClock.uptimeMillis() + sprite.startDelay;
        sprites.add(sprite);
        // Only the first sprite posts a tick; later ones join the running loop.
        if (sprites.size() == 1) {
            handler.post(this);
        }
    }

    public void draw(Canvas canvas) {
        for (AnimatedSprite sprite : sprites) {
            if (sprite.running) {
                // The Paint is shared, so it is reset for each sprite to keep one sprite's colour
                // or alpha from reaching the next.
                paint.reset();
                paint.setAntiAlias(true);
                sprite.draw(canvas, paint);
            }
        }
    }

    // One frame: ends, repeats and begins sprites as their times come.
    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        // Iterates over a copy because sprites are removed here and callbacks may call play.
        for (AnimatedSprite sprite : new ArrayList<>(sprites)) {
            // Example: duration 1000, started at 5000. The tick at or after 6000 ends the cycle.
            // With a repeatDelay of 300, the next cycle starts at the first tick at or after 6300.
            if (sprite.running && now - sprite.startTime >= sprite.duration) {
                sprite.running = false;
                if (!sprite.repeat) {
                    sprites.remove(sprite);
                    sprite.callback.onEnd();
                    continue;
                }
                sprite.dueTime = now + sprite.repeatDelay;
                sprite.callback.onRepeat();
            }
            // A cancelled sprite leaves at its next tick, even mid-cycle, without onEnd.
            if (sprite.cancelled) {
                sprites.remove(sprite);
            } else if (!sprite.running && now >= sprite.dueTime && width > 0) {
                sprite.areaWidth = width;
                sprite.areaHeight = height;
                sprite.startTime = now;
                sprite.running = true;
                sprite.start();
            }
        }
        host.invalidate();
        // A sprite played from a callback above may have posted a tick already.
        handler.removeCallbacks(this);
        if (!sprites.isEmpty()) {
            handler.postDelayed(this, 16);
        }
    }
}
