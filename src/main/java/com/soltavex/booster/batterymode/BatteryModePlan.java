/*
 * Screen for the automatic battery-mode plan: a start and end time of day, the mode used inside
 * that period, the mode used outside it, and a switch that turns the plan on or off. Each pick is
 * written to AppPrefs at once, while onCreate and initViews snapshot the switch state, both times
 * and both mode ids into fields. Leaving through the back key or the back row runs saveAndFinish.
 * It compares those snapshots with the current preferences to decide whether SystemUtils must
 * schedule or cancel the mode alarms. Mode names come from the list the application's
 * BatteryModeController returned when the screen was created.
 */
package com.soltavex.booster.batterymode;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.device.PopupHelper;
import app.device.SystemUtils;
import app.prefs.AppPrefs;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;
import com.soltavex.booster.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BatteryModePlan extends BaseActivity implements View.OnClickListener {
	public Context context;

	public LinearLayout goBackLayout;
	public LinearLayout planCheck;
	public CheckBox checkbox;
	public TextView activityName;

	public RelativeLayout startTimeLayout;
	public TextView startHour;
	public TextView startMinute;
	public TextView startTitle;
	public TextView startSeparator;

	public RelativeLayout endTimeLayout;
	public TextView endHour;
	public TextView endMinute;
	public TextView endTitle;
	public TextView endSeparator;

	public RelativeLayout timePeriodLayout;
	public TextView timePeriodText;
	public TextView timePeriodTitle;

	public RelativeLayout outsideTimeLayout;
	public TextView outsideTimeText;
	public TextView outsideTimeTitle;

	public Calendar calendar;
	/**
	 * These values are read from preferences when the screen opens. The pickers write only to
	 * AppPrefs and never update them, which lets saveAndFinish detect what changed.
	 */
	public long startTime;
	public long endTime;
	public int timePeriodId;
	public int outsideTimeId;
	public BatteryModeController controller = null;
	public ArrayList<BatteryModeItem> modes = null;
	/**
	 * Records whether the plan was on when the screen was created, so a fresh switch-on can be
	 * told apart from an edit of an already active plan.
	 */
	public boolean planEnabled = false;

	public final void initViews() {
		activityName = findViewById(R.id.activity_name);
		activityName.setText(R.string.battery_mode_plan_title);
		startTimeLayout = findViewById(R.id.layout_starttime);
		startHour = findViewById(R.id.starthour);
		startMinute = findViewById(R.id.startminute);
		startTitle = findViewById(R.id.starttitle);
		startSeparator = findViewById(R.id.start);
		startSeparator.setText(":");
		endTimeLayout = findViewById(R.id.layout_endtime);
		endHour = findViewById(R.id.endhour);
		endMinute = findViewById(R.id.endminute);
		endTitle = findViewById(R.id.endtitle);
		endSeparator = findViewById(R.id.end);
		endSeparator.setText(":");
		timePeriodLayout = findViewById(R.id.time_period);
		timePeriodText = findViewById(R.id.time_period_text);
		timePeriodTitle = findViewById(R.id.time_period_title);
		outsideTimeLayout = findViewById(R.id.outside_time);
		outsideTimeText = findViewById(R.id.outside_time_text);
		outsideTimeTitle = findViewById(R.id.outside_time_title);
		goBackLayout = findViewById(R.id.go_back_layout);
		checkbox = findViewById(R.id.checkbox);
		planCheck = findViewById(R.id.plan_check);

		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		timePeriodLayout.setOnClickListener(this);
		outsideTimeLayout.setOnClickListener(this);
		goBackLayout.setOnClickListener(this);
		checkbox.setOnClickListener(this);
		planCheck.setOnClickListener(this);

		// formatTime splits a 24-hour HH:mm string, so 07:05 gives {"07", "05"} and hour and
		// minute go into separate views.
		startTime = AppPrefs.getTimeOfToday(this, "start_time");
		if (null != formatTime(startTime) && formatTime(startTime).length == 2) {
			startHour.setText(formatTime(startTime)[0]);
			startMinute.setText(formatTime(startTime)[1]);
		}
		endTime = AppPrefs.getTimeOfToday(this, "end_time");
		if (null != formatTime(endTime) && formatTime(endTime).length == 2) {
			endHour.setText(formatTime(endTime)[0]);
			endMinute.setText(formatTime(endTime)[1]);
		}
		timePeriodId = AppPrefs.getTimePeriod(this);
		outsideTimeId = AppPrefs.getTimeOutside(this);

		// An id with no matching mode shows as an empty string.
		timePeriodText.setText(getModeName(AppPrefs.getTimePeriod(this)));
		outsideTimeText.setText(getModeName(AppPrefs.getTimeOutside(this)));

		// Reads through context, which onCreate assigns before calling initViews; colors are set
		// later in onResume.
		checkbox.setChecked(AppPrefs.isPlanCheck(context));
		setTimeItemsEnabled(AppPrefs.isPlanCheck(context));

	}

	/**
	 * Runs on both exit paths, after the toggle and pickers have already saved their values.
	 */
	public final void saveAndFinish() {
		// With the plan on, alarms are rescheduled in three cases: the plan was switched on during
		// this visit, a mode id changed, or a time differs from the snapshot both in milliseconds
		// and in hour and minute. A stored time whose milliseconds differ but whose clock time is
		// still, say, 22:00 does not reschedule.
		if (AppPrefs.isPlanCheck(context)) {
			// 由关闭到开启: 重新设置定时
			if (!planEnabled) {
				// Switching from off to on always reschedules, whatever the times, and resets the
				// user-set mode time to 0.
				SystemUtils.scheduleModeAlarms(context);

				AppPrefs.setUserSetModeTime(this, 0);
			} else if ((startTime != AppPrefs.getTimeOfToday(context,
					"start_time")
					|| endTime != AppPrefs.getTimeOfToday(context,
							"end_time")
					|| AppPrefs.getTimeOutside(context) != outsideTimeId
					|| AppPrefs.getTimePeriod(context) != timePeriodId)
					&& (isDifferentTime(startTime,
							AppPrefs.getTimeOfToday(context, "start_time"))
							|| isDifferentTime(endTime,
									AppPrefs.getTimeOfToday(context,
											"end_time"))
							|| (AppPrefs.getTimeOutside(context) != outsideTimeId)
							|| (AppPrefs.getTimePeriod(context) != timePeriodId))) {
				// 时间段有改变，或者模式有改变，就重新设置自动到时模式
				SystemUtils.scheduleModeAlarms(context);

				AppPrefs.setUserSetModeTime(this, 0);

			}

			// 重新保存时间段外的模式
			AppPrefs.setTimeOutside(context,
					AppPrefs.getTimeOutside(context));
		} else {
			// With the plan off at exit, alarms are cancelled even if the plan was already off
			// when the screen opened.
			SystemUtils.cancelModeAlarms(context);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		// The four picker rows are ignored while SystemUtils.isDebounced() returns true; the back
		// row and the switch skip that check.
		switch (v.getId()) {
		case R.id.layout_starttime:

			if (SystemUtils.isDebounced()) {
				return;
			}

			showTimePicker("start_time");
			break;
		case R.id.layout_endtime:

			if (SystemUtils.isDebounced()) {
				return;
			}

			showTimePicker("end_time");
			break;
		case R.id.time_period:

			if (SystemUtils.isDebounced()) {
				return;
			}

			showModePicker("time_period",
					timePeriodLayout);
			break;
		case R.id.outside_time:

			if (SystemUtils.isDebounced()) {
				return;
			}

			showModePicker("time_outside",
					outsideTimeLayout);
			break;
		case R.id.go_back_layout:
			saveAndFinish();
			break;
		// The checkbox and its row share one toggle. It reads the stored flag rather than the
		// checkbox and sets the checkbox explicitly, so both stay in step. The new flag is saved
		// immediately but only acted on by saveAndFinish.
		case R.id.checkbox:
		case R.id.plan_check:
			if (AppPrefs.isPlanCheck(context)) {
				checkbox.setChecked(false);
				AppPrefs.setPlanCheck(context, false);
				setTimeItemsEnabled(false);
				// 为ItemView设置相应的颜色
				setInactiveColors();
			} else {
				checkbox.setChecked(true);
				AppPrefs.setPlanCheck(context, true);
				setTimeItemsEnabled(true);
				// 为ItemView设置相应的颜色
				setActiveColors();
			}
			break;
		}
	}

	/**
	 * Disabled rows no longer deliver clicks to onClick; their colors are applied separately.
	 */
	public final void setTimeItemsEnabled(Boolean enabled) {
		startTimeLayout.setEnabled(enabled);
		endTimeLayout.setEnabled(enabled);
		timePeriodLayout.setEnabled(enabled);
		outsideTimeLayout.setEnabled(enabled);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, since a window feature cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.battery_mode_plan);

		// A single Calendar instance is reused by every time-picker callback, which clears and
		// refills it each time.
		calendar = Calendar.getInstance();
		controller = ((MobileGuardApplication) getApplication()).batteryModeController;
		// The list is fetched once here. getModeName and showModePicker both read it, so it must
		// be set before initViews.
		modes = controller.getModes();
		context = getApplicationContext();
		planEnabled = AppPrefs.isPlanCheck(context);
		initViews();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves and finishes, then still passes the event to super. Returning false for menu
		// leaves that key unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndFinish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		// initViews sets no colors, so they are applied here from the stored flag, including on
		// first display.
		if (AppPrefs.isPlanCheck(context)) {
			setActiveColors();
		} else {
			setInactiveColors();
		}
	}

	/**
	 * 当自动计划处于"启动"状态时，为时间与时间段文字部分上色
	 */
	public final void setActiveColors() {
		startTitle.setTextColor(getResources().getColor(R.color.nq_999999));
		endTitle.setTextColor(getResources().getColor(R.color.nq_999999));
		startSeparator.setTextColor(getResources().getColor(R.color.nq_666666));
		startHour.setTextColor(getResources().getColor(R.color.nq_666666));
		startMinute.setTextColor(getResources().getColor(R.color.nq_666666));
		endSeparator.setTextColor(getResources().getColor(R.color.nq_666666));
		endHour.setTextColor(getResources().getColor(R.color.nq_666666));
		endMinute.setTextColor(getResources().getColor(R.color.nq_666666));
		timePeriodTitle.setTextColor(getResources().getColor(
				R.color.nq_333333));
		outsideTimeTitle.setTextColor(getResources()
				.getColor(R.color.nq_333333));
		timePeriodText.setTextColor(getResources().getColor(
				R.color.nq_booster));
		outsideTimeText.setTextColor(getResources().getColor(
				R.color.nq_booster));
	}

	/**
	 * 当自动计划处于"关闭"状态时，为时间与时间段文字部分上色
	 */
	public final void setInactiveColors() {
		startSeparator.setTextColor(getResources().getColor(R.color.nq_dddddd));
		startHour.setTextColor(getResources().getColor(R.color.nq_dddddd));
		startMinute.setTextColor(getResources().getColor(R.color.nq_dddddd));
		startTitle.setTextColor(getResources().getColor(R.color.nq_dddddd));
		endSeparator.setTextColor(getResources().getColor(R.color.nq_dddddd));
		endHour.setTextColor(getResources().getColor(R.color.nq_dddddd));
		endMinute.setTextColor(getResources().getColor(R.color.nq_dddddd));
		endTitle.setTextColor(getResources().getColor(R.color.nq_dddddd));
		timePeriodText.setTextColor(getResources().getColor(R.color.nq_dddddd));
		timePeriodTitle
				.setTextColor(getResources().getColor(R.color.nq_dddddd));
		outsideTimeText
				.setTextColor(getResources().getColor(R.color.nq_dddddd));
		outsideTimeTitle
				.setTextColor(getResources().getColor(R.color.nq_dddddd));
	}

	/**
	 * Linear search that returns the name of the first mode whose id matches.
	 */
	public final String getModeName(int modeId) {
		String modeName = "";
		for (int i = 0; i < modes.size(); i++) {
			BatteryModeItem item = modes.get(i);
			if (item.getId() == modeId) {
				modeName = item.getName();
				break;
			}
		}
		return modeName;
	}

	/**
	 * Seeds the 24-hour dialog from the stored time; if the split does not yield two parts, the
	 * dialog opens at 00:00.
	 */
	public final void showTimePicker(final String key) {
		long time = AppPrefs.getTimeOfToday(this, key);
		Date date = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		String timeStr = dateFormat.format(date);
		String[] timeStrings = timeStr.split(":");
		int hour = 0;
		int minute = 0;
		if (null != timeStrings && timeStrings.length == 2) {
			hour = Integer.parseInt(timeStrings[0]);
			minute = Integer.parseInt(timeStrings[1]);
		}
		TimePickerDialog dialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Builds today's date with the picked clock time and zero seconds and
						// milliseconds, so picking 07:30 gives today at 07:30:00.000.
						calendar.clear();
						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);

						long changedTime = calendar.getTimeInMillis();
						String[] timeStr = formatTime(changedTime);
						// A start equal in milliseconds to the stored end is rejected with a toast
						// and not saved. Otherwise the views and the preference are updated.
						if ("start_time".equals(key)) {
							if (changedTime != AppPrefs.getTimeOfToday(
									context, "end_time")) {
								if (null != timeStr && (timeStr.length == 2)) {

									startHour
											.setText(formatTime(changedTime)[0]);
									startMinute
											.setText(formatTime(changedTime)[1]);
									AppPrefs.setTime(
											BatteryModePlan.this, key,
											changedTime);
								}
							} else {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.battery_mode_plan_same_time),
										Toast.LENGTH_SHORT).show();
							}
						} else if ("end_time".equals(key)) {
							// Mirrors the start case: an end equal to the stored start is
							// rejected.
							if (changedTime != AppPrefs.getTimeOfToday(
									context, "start_time")) {
								if (null != timeStr && (timeStr.length == 2)) {
									endHour.setText(formatTime(changedTime)[0]);
									endMinute
											.setText(formatTime(changedTime)[1]);
									AppPrefs.setTime(
											BatteryModePlan.this, key,
											changedTime);
								}
							} else {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.battery_mode_plan_same_time),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, hour, minute, true);
		dialog.show();

	}

	/**
	 * Formats in the default time zone with a 24-hour pattern, so 9:05 pm yields {"21", "05"}.
	 */
	public final String[] formatTime(long time) {
		Date d = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		String timeStr = dateFormat.format(d);
		return timeStr.split(":");
	}

	/**
	 * Dialog entries are built in the same order as modes, so a clicked position indexes straight
	 * back into the list.
	 */
	public final void showModePicker(final String key, View v) {
		int size = modes.size();
		String[] mItems = new String[size];
		for (int i = 0; i < size; i++) {
			mItems[i] = modes.get(i).getName();
		}

		PopupHelper.showListDialogWithTitle(this, mItems,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						if ("time_period".equals(key)) {
							timePeriodText.setText(modes.get(position)
									.getName());

							// Stores the mode's id, not its name; getModeName maps it back on the
							// next visit.
							AppPrefs.setTimePeriod(context, modes
									.get(position).getId());
						} else if ("time_outside".equals(key)) {
							outsideTimeText.setText(modes.get(position)
									.getName());
							AppPrefs.setTimeOutside(context, modes.get(
									position).getId());

						}
						// Called for every pick, whatever the key.
						PopupHelper.dismissAfterDelay();
					}
				}, v, null
		);

	}

	/**
	 * Only hour and minute in the default time zone are compared. So 08:15 on two different days
	 * gives false, while 08:15 against 08:16 gives true.
	 */
	public final boolean isDifferentTime(long time1, long time2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(time1);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(time2);
		if (cal1.get(Calendar.HOUR_OF_DAY) != cal2.get(Calendar.HOUR_OF_DAY)
				|| cal1.get(Calendar.MINUTE) != cal2.get(Calendar.MINUTE))
			return true;
		return false;
	}
}
