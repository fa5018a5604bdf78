package lib.drawable.sprite.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

/**
 * A sprite as SpriteAnimator plays it: begins after its start delay and lives for its lifetime
 * (0: the sprite's own duration).
 */
public class SpriteEntry {
    public final AnimatedSprite sprite;
    public long lifetime, startDelay;
    // when the entry was added (SystemClock.uptimeMillis)
    public long addedAt;
    public boolean started;

    public SpriteEntry(AnimatedSprite sprite) {
        this.sprite = sprite;
    }

    public static SpriteEntry of(Class<? extends AnimatedSprite> cls) {
        try {
            return new SpriteEntry(cls.newInstance());
        } catch (Exception e) {
            throw new IllegalArgumentException(cls.getName(), e);
        }
    }

    public void setLifetime(long lifetime) {
        this.lifetime = lifetime;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public abstract static class AnimatedSprite {
        public int hostWidth, hostHeight;
        public long duration = 1000;
        public long startTime;

        // Called once as the sprite begins, with the host size set.
        public abstract void prepare();

        public abstract void onDraw(Canvas canvas, Paint paint);

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public float getProgress() {
            return duration > 0 ? Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration) : 1f;
        }
    }
}
