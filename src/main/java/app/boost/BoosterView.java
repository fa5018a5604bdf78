/*
 * Plays the boost screen's animation while an accessibility-driven boost runs over a list of apps.
 * initViews lays out the views, loads each app icon, and starts a timer that scales in the next
 * icon every 3 seconds after an initial 800 ms. Once scaled in, each icon slides toward the boost
 * button and fades, the counter advances, and after the last icon the rocket animation flies the
 * button up. startBoost hands the apps to AccessibilityMonitor and, when that reports finish,
 * waits long enough for the remaining icons before forcing completion. Either the rocket ending or
 * that timeout sends message 100 to the handler after 300 ms, and the two flags keep the other
 * path from sending it again.
 */
package app.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.Log2;
import app.device.SystemUtils;
import app.device.ThreadUtils;

import app.item.AppInfo;

import com.soltavex.booster.R;
import com.soltavex.booster.service.AccessibilityMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BoosterView extends LinearLayout {
    public TextView progressTitle;
    public TextView progressDesc;
    public View boostButton;
    public ImageView appIcon;
    public ImageView lightGray;
    public ImageView lightBlack;
    public ImageView boosterBlack;
    public ImageView boosterRocket;

    /**
     * Set when startBoost's timeout fires first; it stops translateEndListener from sending the
     * completion message a second time.
     */
    public boolean animationFinished;
    /**
     * Set when the button's fly-out ends; it stops the timeout in startBoost from sending the
     * completion message again.
     */
    public boolean boostFinished;

    /**
     * Index of the icon currently shown; it runs from 0 up to maxSize, and reaching maxSize ends
     * the icon sequence.
     */
    public int position = 0;
    public ArrayList<AppInfo> apps;
    /**
     * Number of apps; stays 0 for an empty list.
     */
    public int maxSize;
    public List<Drawable> drawables;
    public Handler handler;
    public Timer timer;

    public BoosterView(Context context, ArrayList<AppInfo> list, Handler handler) {
        super(context);
        apps = list;
        this.handler = handler;
        initViews();
    }

    /**
     * Chains the icon steps: the end of the scale-in starts the slide-out.
     */
    public final Animator.AnimatorListener rocketEndListener = new AnimatorListenerAdapter() {
        public void onAnimationEnd(Animator animator) {
            slideIconOut();
        }
    };
    public final Animator.AnimatorListener iconEndListener = new AnimatorListenerAdapter() {
        public void onAnimationEnd(Animator animator) {
            appIcon.setTranslationY(0.0f);
            appIcon.setAlpha(0.0f);
            // Shows how many icons are done, capped at maxSize. With maxSize 3, the third icon
            // ends at position 2 and prints 3/3, and position 3 then starts the rocket.
            progressDesc.setText(Math.min(position + 1, maxSize) + "/" + maxSize);
            position++;

            if (position < maxSize) {
                appIcon.setImageDrawable(drawables.get(position));
            } else {
                startRocket();
            }
        }

        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
        }
    };
    public final Animator.AnimatorListener translateEndListener = new AnimatorListenerAdapter() {
        public void onAnimationEnd(Animator animator) {
            boostFinished = true;
            if (!animationFinished) {
                // Message 100 goes out 300 ms later, but only if the timeout has not already sent
                // it.
                handler.sendEmptyMessageDelayed(100, 300);
            }
        }
    };

    /**
     * Resets the icon to invisible at zero scale before growing it over 800 ms. The guard avoids
     * reading past the drawable list when a timer tick arrives after the last icon.
     */
    public final void scaleInIcon() {
        appIcon.setScaleX(0.0f);
        appIcon.setScaleY(0.0f);
        appIcon.setAlpha(0.0f);
        if (position < maxSize) {
            appIcon.setImageDrawable(drawables.get(position));
        }
        appIcon.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(800).setListener(rocketEndListener).start();
    }

    @Override
    public void onDetachedFromWindow() {
        // The icon timer ends with the overlay, even if not every icon has animated.
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }

    public final void startRocket() {
        runRocketAnimation();
    }

    public void startBoost() {
        AccessibilityMonitor monitor = AccessibilityMonitor.getInstance();
        if (monitor != null) {
            monitor.start((Activity) getContext(), apps, new AccessibilityMonitor.Listener.ListenerAdapter() {
                public void onFinish() {
                    // Allows 3 s for each icon still to show plus two extra periods; with maxSize
                    // 5 and position 2 that is (5-2+2)*3000 = 15000 ms.
                    long requiredTime = (maxSize - position + 2) * 3000;
                    Log2.info("startBooster mMaxSize: " + maxSize + ", mCurrentPosition: " + position + " ,delayMillis: " + requiredTime);
                    postDelayed(new Runnable() {
                        public void run() {
                            if (!boostFinished) {
                                animationFinished = true;
                                handler.sendEmptyMessageDelayed(100, 300);
                            }
                        }
                    }, requiredTime);
                }
            });
        }
    }

    /**
     * Runs in two stages: first 800 ms of fades and a scale-up, then, 800 ms later, a collapse and
     * the button's fly-up, whose end triggers translateEndListener.
     */
    public final void runRocketAnimation() {
        this.lightBlack.animate().alpha(0.0f).setDuration(600L).start();
        this.lightGray.animate().alpha(1.0F).setDuration(800L).start();
        this.boosterBlack.animate().alpha(1.0F).setDuration(800L).start();
        this.boosterRocket.animate().scaleX(1.2F).scaleY(1.2F).setDuration(800L).start();
        postDelayed(new Runnable() {
            public void run() {
                BoosterView.this.lightGray.animate().scaleX(0.0F).scaleY(0.0F).setDuration(500L).start();
                BoosterView.this.boosterBlack.animate().scaleX(1.2F).scaleY(1.2F).setDuration(500L).start();
                BoosterView.this.boosterRocket.animate().alpha(0.7F).scaleX(1.1F).scaleY(1.1F).setDuration(500L).start();
                BoosterView.this.boosterBlack.animate().alpha(0.3F).setDuration(200L).start();
                BoosterView.this.boosterRocket.animate().alpha(0.3F).setDuration(200L).start();
                Display defaultDisplay = ((WindowManager) BoosterView.this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                defaultDisplay.getMetrics(displayMetrics);
                // The button rises by a third of the screen height; on a 1920 px tall display that
                // is 640 px up.
                int offset = displayMetrics.heightPixels / 3;
                BoosterView.this.boostButton.animate().translationY(-offset).alpha(0.0F).scaleX(0.0F).scaleY(0.0F).setDuration(350).setStartDelay(100).setListener(BoosterView.this.translateEndListener).start();
            }
        }, 800L);
    }

    /**
     * Both positions are read in screen coordinates, so the icon's top ends level with the
     * button's top whatever parents lie between them.
     */
    public final void slideIconOut() {
        int[] iconLocation = new int[]{0, 0};
        appIcon.getLocationOnScreen(iconLocation);
        int iconY = iconLocation[1];
        int[] buttonLocation = new int[]{0, 0};
        boostButton.getLocationOnScreen(buttonLocation);

        int deltaY = buttonLocation[1] - iconY;
        appIcon.setAlpha(1.0F);
        // When the slide ends, iconEndListener moves on to the next icon or to the rocket.
        appIcon.animate().translationY(deltaY).alpha(0.0F).setDuration(1000L).setListener(this.iconEndListener).start();
    }

    public void initViews() {
        View.inflate(getContext(), R.layout.super_boost_app_list, this);
        ((TextView) findViewById(R.id.activity_name)).setText(R.string.main_memory_speed);

        Display defaultDisplay = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        // Icon size is a seventh of the screen width after subtracting 50 dp; with a 1080 px width
        // and 150 px for 50 dp that is 130 px.
        int iconWidth = (displayMetrics.widthPixels - SystemUtils.dpToPx(getContext(), 50F)) / 7;
        appIcon = (ImageView) findViewById(R.id.boost_app_icon);

        progressTitle = (TextView) findViewById(R.id.progress_title);

        // Puts the title about 2.2 icon sizes plus 4 dp down; with iconWidth 130 that is 260 + 26
        // px plus 4 dp, using integer division for the fifth.
        int topMargin = (iconWidth * 2 + iconWidth * 1 / 5 + SystemUtils.dpToPxSystem(4F));

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressTitle.getLayoutParams();
        layoutParams.setMargins(0, topMargin, 0, 0);
        progressTitle.setLayoutParams(layoutParams);
        progressDesc = (TextView) findViewById(R.id.progress_desc);
        layoutParams = (FrameLayout.LayoutParams) this.progressDesc.getLayoutParams();
        // The description sits 18 dp below the title's top margin.
        layoutParams.setMargins(0, topMargin + SystemUtils.dpToPxSystem(18f), 0, 0);
        this.progressDesc.setLayoutParams(layoutParams);
        this.boostButton = findViewById(R.id.boost_btn);
        this.lightGray = (ImageView) findViewById(R.id.booster_light_gray);
        this.lightBlack = (ImageView) findViewById(R.id.booster_light_black);
        this.boosterBlack = (ImageView) findViewById(R.id.booster_black);
        this.boosterRocket = (ImageView) findViewById(R.id.booster_rocket);

        boostFinished = false;
        animationFinished = false;
        this.drawables = new ArrayList<>();

        // For an empty list nothing animates: maxSize stays 0, no icons load and no timer starts.
        if (!this.apps.isEmpty() && this.apps.size() > 0) {
            maxSize = this.apps.size();
            this.progressDesc.setText("1/" + maxSize);

            for (AppInfo app : this.apps) {
                Drawable icon = app.getIcon(getContext());
                this.drawables.add(icon);
            }

            // Fires first at 800 ms, then every 3000 ms. The TimerTask runs on a background
            // thread, so each tick moves to the UI thread before touching views, and it cancels
            // the timer once position reaches maxSize.
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                public void run() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            if (position >= maxSize) {
                                timer.cancel();
                            } else {
                                scaleInIcon();
                            }
                        }
                    });
                }
            }, 800L, 3000L);
        }
    }
}
