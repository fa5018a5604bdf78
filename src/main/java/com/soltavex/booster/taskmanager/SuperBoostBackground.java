package com.soltavex.booster.taskmanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.device.Log2;
import app.device.SystemUtils;
import app.device.ThreadUtils;

import com.soltavex.booster.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Grid of 14 faint boxes in rows of 7, 5 and 2. A timer fades them out one by one, starting from
 * the last box added, then rebuilds the grid and starts over.
 */
public class SuperBoostBackground extends LinearLayout {

    public Timer timer;
    public ArrayList<View> boxes;
    public int index;
    /**
     * Equals the 7 + 5 + 2 boxes built by setupBoxes.
     */
    public int limit = 14;
    public int mBoxSize;

    public int levelOne = 1;
    public int levelTwo = 2;
    public int levelThree = 3;

    public final Animator.AnimatorListener animationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Each fade takes 1800 ms and ticks come every 3000 ms, so the fade ends and index
            // moves on before the next tick reads it.
            index--; // Subtracts the index counter for every fade animation
            // Below zero means the first box has faded, so the grid is rebuilt shortly after.
            if (index < 0) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeAllViews();
                        if (timer != null) {
                            timer.cancel();
                        }

                        // Otherwise it just adds to the list
                        boxes.clear();

                        setupBoxes();
                    }
                }, 10);

            }
        }
    };

    public SuperBoostBackground(Context context) {
        this(context, null);
    }

    public SuperBoostBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        // Seven boxes must fit in the widest row, and 50dp is held back for margins. For example,
        // at 1080 px wide and density 3: (1080 - 150) / 7 = 132 px.
        mBoxSize = (metrics.widthPixels - SystemUtils.dpToPx(getContext(), 50)) / 7;

        Log2.info("superboost mBoxSize: " + mBoxSize);
        LayoutInflater.from(getContext()).inflate(R.layout.super_boost_bg, this);

        boxes = new ArrayList<View>();

        // mBoxSize and the list must be ready here, because addBox reads both.
        setupBoxes();
    }

    public void setupBoxes() {
        addRow(7, levelOne);
        addRow(5, levelTwo);
        addRow(2, levelThree);

        // Started after all rows are added, so startTimer sees the full box count.
        startTimer();
    }

    public final void fadeOutBox() {
        boxes.get(index).animate().alpha(0.0F).setDuration(1800).setListener(animationListener).start();
    }

    public final void startTimer() {
        // index will be a counter to go through the box array list. So we set
        // it to the size of the list, -1 since the last array item is size of list - 1 because
        // the array list is 0 indexed
        index = boxes.size() - 1;
        // A new Timer is made every cycle because a cancelled Timer cannot be scheduled again.
        timer = new Timer();
        // First fade after 1300 ms, then one every 3000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so views are only touched inside this
                // runnable.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An out-of-range index stops the timer instead of reading past the list.
                        if (index < limit && index >= 0) {
                            fadeOutBox();
                        } else {
                            timer.cancel();
                        }
                    }
                });
            }
        }, 1300, 3000);
    }

    /**
     * Adds a linear layout row to the layout and then adds boxes according to the row count
     *
     * @param boxCount - -The amount of boxes to go in the row
     * @param level    - -The level of the row
     */
    public final void addRow(int boxCount, int level) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        addView(row, params);

        for (int i = 0; i < boxCount; i++) {
            addBox(row, level, boxCount, i);
        }
    }

    /**
     * Just adds boxes to a row
     *
     * @param row   - -The row to add boxes to
     * @param level - -The level of the row
     * @param count - -The amount of boxes
     * @param i     - -The current box index
     */
    public final void addBox(LinearLayout row, int level, int count, int i) {
        int padding = SystemUtils.dpToPx(getContext(), 1);

        ImageView view = new ImageView(getContext());
        view.setImageResource(R.drawable.box);
        // Boxes start almost invisible and fade to fully transparent.
        view.setAlpha(0.04f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mBoxSize, mBoxSize);
        params.setMargins(padding, padding, padding, padding);
        row.addView(view, params);

        boxes.add(view);
    }
}
