/*
 * Opens an invisible activity whose only job is to apply a screen brightness to its own window and
 * close itself half a second later. start passes a 0–255 lightness in the intent. onCreate divides
 * it by 255 (the default 125 gives about 0.49), makes the window fully transparent and schedules
 * finishRunnable on the handler.
 */
package com.soltavex.booster.batterymode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.soltavex.booster.ui.BaseActivity;

public class LightnessChangeActivity extends BaseActivity {
 
 public Runnable finishRunnable = new Runnable() {
  
  @Override
  public void run() {
   finish();
  }
 };
 
 public Handler handler = new Handler();

 public static void start(Context context, int value) {
  Intent i = new Intent(context, LightnessChangeActivity.class);
  i.putExtra("key_lightness", value);
  // NEW_TASK lets callers that are not activities, such as a service or an application context,
  // start this screen.
  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  context.startActivity(i);
 }
 
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  int lightness = getIntent().getIntExtra("key_lightness", 125);
  WindowManager.LayoutParams layout = getWindow().getAttributes();
  layout.screenBrightness = lightness / 255.0f;
  layout.alpha = 0.0f;
  getWindow().setAttributes(layout);
  handler.postDelayed(finishRunnable, 500);
 }
}
