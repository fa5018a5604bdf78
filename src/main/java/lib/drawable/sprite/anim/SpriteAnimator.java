/*
 * Sprite loop for a drawable. add inserts an entry and starts the tick if the list was empty. Each
 * tick starts entries once their delay has passed and a width is known, drops entries past their
 * lifetime and invalidates the host. The drawable calls draw from its own drawing and setSize with
 * its size, and clear stops everything.
 */
package lib.drawable.sprite.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Plays sprite entries inside a drawable, invalidating it about 60 times a second while any entry
 * is left.
 */
public class SpriteAnimator implements Runnable {
    public final Drawable host;
    public final Paint paint = new Paint();
    public final ArrayList<SpriteEntry> entries = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int width, height;

    public SpriteAnimator(Drawable host) {
        this.host = host;
    }

    public void clear() {
        entries.clear();
        handler.removeCallbacks(this);
        host.invalidateSelf();
    }

    public void add(SpriteEntry entry) {
        // The start delay counts from add.
        entry.addedAt = SystemClock.uptimeMillis();
        entries.add(entry);
        // Only the first entry starts the loop. The loop stops when entries empties, so the next
        // add starts it again.
        if (entries.size() == 1) {
            handler.post(this);
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw(Canvas canvas) {
        for (SpriteEntry entry : entries) {
            if (entry.started) {
                // One Paint is shared, so it is reset before each entry draws.
                paint.reset();
                entry.sprite.onDraw(canvas, paint);
            }
        }
    }

    // One frame: begins entries once due and the size is known, drops those past their lifetime.
    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        for (SpriteEntry entry : new ArrayList<>(entries)) {
            SpriteEntry.AnimatedSprite sprite = entry.sprite;
            // Because of the else, an entry is never started and removed in the same tick.
            if (!entry.started && now >= entry.addedAt + entry.startDelay && width > 0) {
                sprite.hostWidth = width;
                sprite.hostHeight = height;
                sprite.startTime = now;
                sprite.prepare();
                entry.started = true;
            } else if (entry.started && now - sprite.startTime >= (entry.lifetime > 0 ? entry.lifetime : sprite.duration)) {
                entries.remove(entry);
            }
        }
        host.invalidateSelf();
        if (!entries.isEmpty()) {
            handler.postDelayed(this, 16);
        }
    }
}
