package app.core.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad SDK's base ad view (app.core.ads.AdItemView), which is not available.
 * Holds only the members the app calls; it reports nothing and serves no ad.
 */
public abstract class AdItemView<T> extends FrameLayout {
    public final String source;

    public AdItemView(Context context, String source) {
        super(context);
        this.source = source;
    }

    public AdItemView(Context context, String source, AttributeSet attrs) {
        super(context, attrs);
        this.source = source;
    }

    public abstract int[] layoutIds();

    public abstract void onBindData(T data);

    public int getLayoutId() {
        return layoutIds()[0];
    }

    /** The SDK counts a click here; the stand-in has no one to tell. */
    public void onAdClick() {
    }

    /** The SDK counts an impression when the view is on screen; the stand-in has no one to tell. */
    public void checkIsShow() {
    }
}
