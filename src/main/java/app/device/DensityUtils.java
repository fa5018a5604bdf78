/*
 * Converts density-independent pixels to whole pixels with the application's display metrics; at
 * density 2.0, 16 dp gives 32.
 */
package app.device;

import android.util.TypedValue;

import com.soltavex.booster.MobileGuardApplication;

public class DensityUtils {

    public static int dpToPx(float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, MobileGuardApplication.getInstance().getResources().getDisplayMetrics());
        return Math.round(px);
    }
}
