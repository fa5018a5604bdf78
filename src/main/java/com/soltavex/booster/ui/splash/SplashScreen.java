/*
 * Opens MainActivity and finishes at once, so Back from the main screen doesn't return here.
 */
package com.soltavex.booster.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soltavex.booster.ui.MainActivity;

public class SplashScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
