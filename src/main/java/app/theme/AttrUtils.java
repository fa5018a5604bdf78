/*
 * Helpers for theme attributes and sizes. getThemeColor resolves an attribute through the current
 * theme and returns its color or a fallback, and getHighlightColor applies it to
 * colorControlHighlight. dpToPx converts dp to rounded pixels, and getValueType reads an
 * attribute's value type on any API level.
 */
package app.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

import com.soltavex.booster.R;

public class AttrUtils {
    /**
     * One shared scratch value reused by every call, so each lookup overwrites the last.
     */
    public static TypedValue typedValue;

    public static int getThemeColor(Context context, int resId, int defColor) {
        if (typedValue == null) {
            typedValue = new TypedValue();
        }
        try {
            Resources.Theme currentTheme = context.getTheme();
            // resolveRefs is true, so references are followed to the final value.
            if ((currentTheme != null) && currentTheme.resolveAttribute(resId, typedValue, true)) {
                int type = typedValue.type;
                // An inline int or color value, or a value backed by a resource
                if (type >= TypedValue.TYPE_FIRST_INT && type <= TypedValue.TYPE_LAST_INT) {
                    return typedValue.data;
                } else if (type == TypedValue.TYPE_STRING) {
                    return context.getResources().getColor(typedValue.resourceId);
                }
            }
        } catch (Exception e) {
        }

        // An unresolved attribute, any other value type or any exception yields defColor.
        return defColor;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 1.5 is 4.5 and becomes 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getHighlightColor(Context context, int defColor) {
        return getThemeColor(context, R.attr.colorControlHighlight, defColor);
    }

    public static int getValueType(TypedArray attrs, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return attrs.getType(index);
        } else {
            TypedValue value = attrs.peekValue(index);
            // A missing value is reported as 0, the null type.
            return value == null ? 0 : value.type;
        }
    }
}
