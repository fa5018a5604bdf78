package core.booster.app.ad.trigger.scene.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import core.anim.sprite.engine.AnimatedSprite;

/**
 * A white glow at the centre of the area that widens and fades out; the scene repeats it.
 */
public class FadeSprite extends AnimatedSprite {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float progress = getProgress();
        paint.setColor(Color.WHITE);
        paint.setAlpha((int) (160 * (1 - progress)));
        float radius = Math.min(areaWidth, areaHeight) * (0.2f + 0.15f * progress);
        canvas.drawCircle(areaWidth >> 1, areaHeight >> 1, radius, paint);
    }

    @Override
    public void start() {
        setDuration(800);
    }
}
