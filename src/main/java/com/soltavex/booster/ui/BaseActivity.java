package com.soltavex.booster.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void runDelayed(Runnable r, long delayMs) {
        handler.postDelayed(r, delayMs);
    }

    /** Shows a tip screen, e.g. over the folder picker that was just started. */
    public void showTipActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
