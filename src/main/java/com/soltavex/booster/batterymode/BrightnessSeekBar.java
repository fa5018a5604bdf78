/*
 * Builds a custom horizontal slider from three stacked image views (a white track, a green fill
 * and a thumb), all placed inside a RelativeLayout by margin. Touches turn the finger's x position
 * into a 0–100 progress. setProgress then turns that progress into the thumb's left margin and the
 * fill's right margin, and tells the registered listener. The three LayoutParams objects are
 * shared state that setProgress, refreshThumb and onLayout keep changing. Positions only make
 * sense once the view has a width, which is why onLayout replays the stored progress.
 */
package com.soltavex.booster.batterymode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.device.Log2;

import com.soltavex.booster.R;

public class BrightnessSeekBar extends RelativeLayout {
 /**
  * 前景
  */
 public ImageView progressFill;
 /**
  * 背景
  */
 public ImageView backgroundView;
 /**
  * 滑块
  */
 public ImageView thumb;

 /**
  * 当前进度
  */
 public int progress = 50;

 public Context context;

 /**
  * Called on every setProgress, including clamped and touch-driven calls, always with a null
  * SeekBar and fromUser true, so an implementation must not dereference its first argument.
  */
 public SeekBar.OnSeekBarChangeListener seekChangedListener = null;

 /**
  * These params are created once and reused; their margins are the only record of where the fill
  * and thumb sit, and setProgress edits them in place before applying them again.
  */
 public RelativeLayout.LayoutParams fillParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
 public RelativeLayout.LayoutParams backgroundParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
 public RelativeLayout.LayoutParams thumbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

 public BrightnessSeekBar(Context context) {
  super(context);
  initViews(context);
 }

 public BrightnessSeekBar(Context context, AttributeSet attrs) {
  super(context, attrs);
  initViews(context);
 }

 public BrightnessSeekBar(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
  initViews(context);
 }

 public void initViews(Context context) {
  this.context = context;
  progressFill = new ImageView(context);
  backgroundView = new ImageView(context);
  thumb = new ImageView(context);

  progressFill.setBackgroundResource(R.drawable.list_pic_green);
  // Sizes are in dp scaled by screen density, so 15 dp becomes 30 px at density 2.0; the track and
  // the fill share the same top and left offsets so the fill lines up over the track.
  fillParams.topMargin = (int) (15 * getResources().getDisplayMetrics().density);

  // 背景
  backgroundView.setBackgroundResource(R.drawable.list_pic_white);
  backgroundParams.topMargin = (int) (15 * getResources().getDisplayMetrics().density);
  backgroundParams.rightMargin = (int) (8 * getResources().getDisplayMetrics().density);
  backgroundParams.leftMargin = (int) (8 * getResources().getDisplayMetrics().density);
  fillParams.leftMargin = (int) (8 * getResources().getDisplayMetrics().density);
  // 块
  thumb.setBackgroundResource(R.drawable.seekbar_sel);
  thumb.setClickable(false);
  // 添加视图
  addView(backgroundView, backgroundParams);
  addView(progressFill, fillParams);
  addView(thumb, thumbParams);
 }

 @Override
 public void onLayout(boolean changed, int l, int t, int r, int b) {
  super.onLayout(changed, l, t, r, b);
  // Width is 0 until the first layout, so the thumb and fill margins are recomputed here from the
  // stored progress when the bounds change (setProgress itself requests a layout). A progress of
  // 0 is skipped, which leaves the margins as they were.
  if (changed && progress != 0) {
   setProgress(progress);
  }
 }

 @Override
 public boolean onTouchEvent(MotionEvent event) {
  switch (event.getAction()) {
  case MotionEvent.ACTION_DOWN:
   break;
  case MotionEvent.ACTION_UP:
   thumb.setBackgroundResource(R.drawable.btn_brightness_normal);
   break;
  case MotionEvent.ACTION_MOVE:
   thumb.setBackgroundResource(R.drawable.btn_brightness_press);
   break;
  }
  // Every action, DOWN included, moves the thumb: with a width of 400 px, a touch at x = 120 gives
  // p = 30, and touches beyond either edge give values outside 0–100 that setProgress clamps.
  float x = event.getX();
  float width = getWidth();
  int p = (int) ((x / width) * 100);
  setProgress(p);
  // Returning true consumes the gesture, so the MOVE and UP events that follow keep arriving here.
  return true;
 }

 public void setOnSeekChangedListener(SeekBar.OnSeekBarChangeListener l) {
  seekChangedListener = l;
 }
 
 // 按当前进度重新放置滑块和前景
 public void refreshThumb() {
  // Works like setProgress but without clamping or notifying: because of the strict <, at progress
  // 100 (width 400, thumb 40, left 400) the margins are left as they were.
  int width = getWidth();
  int left = (int) ((width / 100.0f) * progress);
  if (left > -5 && left < getWidth() - thumb.getWidth()) {
   thumbParams.leftMargin = left;
   fillParams.rightMargin = width - left - thumb.getWidth() / 2;
  }
  thumb.setLayoutParams(thumbParams);
  progressFill.setLayoutParams(fillParams);
  invalidate();
 }

 /**
  * 设置进度
  */
 public void setProgress(int p) {
  // Out-of-range input is clamped to 0 or 100 and the listener gets the clamped value, so it is
  // notified on every call, even when nothing changed.
  if (p < 0) {
   progress = 0;
   p = 0;
   if (seekChangedListener != null) {
    seekChangedListener.onProgressChanged(null, 0, true);
   }
  } else if (p > 100) {
   progress = 100;
   p = 100;
   if (seekChangedListener != null) {
    seekChangedListener.onProgressChanged(null, 100, true);
   }
  } else {
   progress = p;
   if (seekChangedListener != null) {
    seekChangedListener.onProgressChanged(null, p, true);
   }
  }
  // 获取可移动距离
  int width = getWidth();
  // Worked case: width 400 px, thumb 40 px and progress 50 give left 200 and a fill right margin
  // of 400 - 200 - 20 = 180, so the fill ends under the thumb's centre; progress 100 gives left
  // 400, which is pulled back to 360 to keep the thumb inside.
  int left = (int) ((width / 100.0f) * progress);
  if (left >= width - thumb.getWidth()) {
   left = width - thumb.getWidth();
  }
  if (left > -5 && left <= getWidth() - thumb.getWidth()) {
   thumbParams.leftMargin = left;
   fillParams.rightMargin = width - left - thumb.getWidth() / 2;
  }
  thumb.setLayoutParams(thumbParams);
  progressFill.setLayoutParams(fillParams);
  thumb.invalidate();
  progressFill.invalidate();
  invalidate();
  Log2.info("left margin:" + thumbParams.leftMargin + " / progress:" + progress + " / width: " + width);
  // Each call installs a new focus listener, replacing the previous one, that places the thumb
  // again from the current progress when focus changes.
  setOnFocusChangeListener(new OnFocusChangeListener() {

   @Override
   public void onFocusChange(View v, boolean hasFocus) {
    refreshThumb();
   }
  });
  
 }
}
