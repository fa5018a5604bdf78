package com.soltavex.booster.ui;

import android.os.Bundle;

import com.soltavex.booster.R;

/** The main screen: one entry per feature. */
public class MainActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
