/*
 * Builds evenly spaced float keyframes whose values come from a caller's ValueProvider, given each
 * index and the shared base value.
 */
package app.device;

import android.animation.Keyframe;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public class KeyframeFactory {


    public interface ValueProvider {
        float getValue(int index, float value);
    }

    static {
        new OvershootInterpolator();
        new OvershootInterpolator(1.0F);
        new DecelerateInterpolator();
        new AccelerateInterpolator();
    }



    public static Keyframe[] createKeyframes(int count, float value, ValueProvider provider) {
        Keyframe[] keyframes = new Keyframe[count];
        // For count 5 the step is 0.25, giving fractions 0, 0.25, 0.5, 0.75 and 1; a count of 1
        // makes the step infinite and its only fraction NaN.
        float step = 1.0F / (count - 1);

        for(int i = 0; i < count; ++i) {
            keyframes[i] = Keyframe.ofFloat(step * i, provider.getValue(i, value));
        }

        return keyframes;
    }
}
