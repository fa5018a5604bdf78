/*
 * Lets the user view or edit one battery mode: its name, screen brightness (fixed percent or
 * automatic), screen timeout, and the on/off states of Wi-Fi, Bluetooth, mobile data, auto-sync
 * and vibration. onCreate takes the item from the "bmi" intent extra, or builds a fresh one when
 * that extra is absent, and stores it in the static editingItem. Default modes get a read-only
 * layout; every other mode gets the editable layout, whose listeners write each change straight
 * into editingItem and then call updateIndicators, which in turn calls refreshTimeout. saveMode
 * validates the name, then adds or updates the item through the application's
 * BatteryModeController and closes the screen.
 */
package com.soltavex.booster.batterymode;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import app.device.PopupHelper;
import app.widget.dialog.AlertDialogFactory;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;
import com.soltavex.booster.ui.BaseActivity;

public class BatteryModeEditActivity extends BaseActivity
{
	/**
	 * Static, so the anonymous listeners, the background threads and every instance of this screen
	 * share one item; each onCreate overwrites it. Each edit changes this object directly, and the
	 * controller only receives it when saveMode runs.
	 */
	public static BatteryModeItem editingItem;
	/**
	 * These view fields are bound only in the editable layout. In the read-only layout they stay
	 * unset, which is why refreshTimeout tests timeoutValue for null.
	 */
	public BrightnessSeekBar brightnessBar;
	public EditText nameEdit = null;
	public TextView lightnessValue = null;
	public TextView timeoutValue = null;
	public CheckBox wifiCheck = null;
	public CheckBox bluetoothCheck = null;
	public CheckBox gprsCheck = null;
	public CheckBox autoSyncCheck = null;
	public CheckBox vibrationCheck = null;

	/**
	 * Fills the read-only layout from editingItem. Brightness shows "N%", a special label when N
	 * is 0, or the auto label, which overrides both. Timeout is shown in whole seconds below 60 s
	 * and otherwise in whole minutes.
	 */
	public void showReadonlyView()
	{
		setContentView(R.layout.battery_mode_edit_readonly);
		
		TextView screenLightnessValue = findViewById(R.id.screen_lightness_value);
		TextView screenTimeoutValue = findViewById(R.id.screen_timeout_value);
		TextView wifiValue = findViewById(R.id.wifi_value);
		TextView bluetoothValue = findViewById(R.id.bluetooth_value);
		TextView gprsValue = findViewById(R.id.gprs_value);
		TextView autosyncValue = findViewById(R.id.autosync_value);
		TextView vibrationValue = findViewById(R.id.vibration_value);

		TextView activityName = findViewById(R.id.activity_name);
		activityName.setText(editingItem.getName());

		screenLightnessValue.setText(editingItem.getScreenLightness() + "%");
		// Comparing the formatted text against "0%" catches a lightness of exactly 0 and swaps in
		// the dedicated zero-brightness label.
		if (screenLightnessValue.getText().toString().trim().equals("0%"))
			screenLightnessValue.setText(getString(R.string.bm_0_brightness));

		if (editingItem.isAutoLightness())
			screenLightnessValue.setText(getString(R.string.bm_auto));

		int screenTimeout = editingItem.getScreenTimeout();
		// The stored timeout is in milliseconds. For example, 60000 becomes 60 seconds, which is
		// above 59, so it is shown as 1 minute.
		screenTimeout /= 1000;

		if (screenTimeout > 59)
		{
			// display minutes
			screenTimeout /= 60;
			screenTimeoutValue.setText(screenTimeout + getString(R.string.bm_minutes));
		}
		else
			screenTimeoutValue.setText(screenTimeout + getString(R.string.bm_seconds));

		wifiValue.setText(editingItem.isWifiOn() ? getString(R.string.bm_on) : getString(R.string.bm_off));
		bluetoothValue.setText(editingItem.isBluetoothOn() ? getString(R.string.bm_on) : getString(R.string.bm_off));
		gprsValue.setText(editingItem.isGprsOn() ? getString(R.string.bm_on) : getString(R.string.bm_off));
		autosyncValue.setText(editingItem.isAutoSync() ? getString(R.string.bm_on) : getString(R.string.bm_off));
		vibrationValue.setText(editingItem.isVibraFeedbackOn() ? getString(R.string.bm_on) : getString(R.string.bm_off));

		findViewById(R.id.cancel).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});

		// Also calls refreshTimeout, which writes timeout_indicator; timeoutValue is still null
		// here, so that method skips its second label.
		updateIndicators(editingItem);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// No "bmi" extra means a new mode is being added. The same test at the title below picks
		// the add-mode title instead of the edit title.
		if (this.getIntent().getSerializableExtra("bmi") != null)
			editingItem = (BatteryModeItem) this.getIntent().getSerializableExtra("bmi");
		else
		{
			// add mode
			editingItem = new BatteryModeItem(0, null, 1, 50, 0, 60000, 0, 0, 0, 0, 0, 0);
		}

		// Default modes stop here with the read-only layout, so none of the editable views or
		// listeners below are set up for them.
		if (editingItem.isDefaultMode())
		{
			showReadonlyView();

			// end with default mode read-only
			return;
		}

		setContentView(R.layout.battery_mode_edit);
		// Keeps the soft keyboard hidden at start, even though nameEdit requests focus below.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		BatteryModeController controller = ((MobileGuardApplication) getApplication()).batteryModeController;

		TextView activityName = findViewById(R.id.activity_name);
		activityName.setText(getResources().getString(R.string.title_edit_mode));
		if (this.getIntent().getSerializableExtra("bmi") == null)
			activityName.setText(getResources().getString(R.string.bm_add_mode));

		lightnessValue = findViewById(R.id.screen_lightness_value);
		timeoutValue = findViewById(R.id.screen_timeout_value);
		wifiCheck = findViewById(R.id.wifi_value);
		bluetoothCheck = findViewById(R.id.bluetooth_value);
		gprsCheck = findViewById(R.id.gprs_value);
		autoSyncCheck = findViewById(R.id.autosync_value);
		vibrationCheck = findViewById(R.id.vibration_value);

		nameEdit = findViewById(R.id.name);
		nameEdit.requestFocus();

		brightnessBar = findViewById(R.id.brightness_sb);

		// get the state of the attributes of the profile
		int screenLightness = editingItem.getScreenLightness();

		lightnessValue.setText(screenLightness + "%");
		if (lightnessValue.getText().toString().trim().equals("0%"))
			lightnessValue.setText(getString(R.string.bm_0_brightness));

		int screenTimeout = editingItem.getScreenTimeout();

		screenTimeout /= 1000;

		if (screenTimeout > 59)
		{
			// display minutes
			screenTimeout /= 60;
			timeoutValue.setText(screenTimeout + getString(R.string.bm_minutes));
		}
		else
			timeoutValue.setText(screenTimeout + getString(R.string.bm_seconds));

		wifiCheck.setChecked(editingItem.isWifiOn());
		bluetoothCheck.setChecked(editingItem.isBluetoothOn());
		gprsCheck.setChecked(editingItem.isGprsOn());
		autoSyncCheck.setChecked(editingItem.isAutoSync());
		vibrationCheck.setChecked(editingItem.isVibraFeedbackOn());

		nameEdit.setText(editingItem.getName());

		// The seek bar's progress is the item's lightness percentage, so a progress of 0–100 maps
		// one-to-one onto the stored value.
		brightnessBar.setProgress(editingItem.getScreenLightness());

		brightnessBar.setOnSeekChangedListener(new OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekbar)
			{
			}

			public void onStartTrackingTouch(SeekBar seekbar)
			{
			}

			// Ignored while auto brightness is on. Otherwise each change is stored in the item,
			// shown as "N%" (or the zero label), and reflected in the indicator row.
			public void onProgressChanged(SeekBar seekbar, int progress, boolean touch)
			{
				if (!editingItem.isAutoLightness())
				{
					lightnessValue.setText(progress + "%");
					if (lightnessValue.getText().toString().trim().equals("0%"))
						lightnessValue.setText(getString(R.string.bm_0_brightness));
					editingItem.setScreenLightness(progress);
					updateIndicators(BatteryModeEditActivity.editingItem);
				}
			}
		});

		findViewById(R.id.screen_lightness).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Each click flips the brightness options panel between shown and hidden.
				if (findViewById(R.id.screenLightnessModifiers).getVisibility() == View.VISIBLE)
				{
					findViewById(R.id.screenLightnessModifiers).setVisibility(View.GONE);
				}
				else
				{
					findViewById(R.id.screenLightnessModifiers).setVisibility(View.VISIBLE);
				}

				if (!editingItem.isAutoLightness())
				{
					// set the seekbar to current brightness
					brightnessBar.setProgress(editingItem.getScreenLightness());

					// re-apply the progress a few times after short delays
					new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								Thread.sleep(100);
							}
							catch (Exception e)
							{
							}
							brightnessBar.post(new Runnable()
							{
								public void run()
								{
									brightnessBar.setProgress(editingItem.getScreenLightness());
								}
							});
							try
							{
								Thread.sleep(100);
							}
							catch (Exception e)
							{
							}
							brightnessBar.post(new Runnable()
							{
								public void run()
								{
									brightnessBar.setProgress(editingItem.getScreenLightness());
								}
							});
							try
							{
								Thread.sleep(300);
							}
							catch (Exception e)
							{
							}
							brightnessBar.post(new Runnable()
							{
								public void run()
								{
									brightnessBar.setProgress(editingItem.getScreenLightness());
								}
							});
						}
					}.start();
				}
			}
		});

		findViewById(R.id.screen_timeout).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Activity context = BatteryModeEditActivity.this;

				String[] timeoutLabels = context.getResources().getStringArray(R.array.screen_timeout);

				OnItemClickListener clickListener = new OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> popupListParent, View view, int position, long viewId)
					{
						int timeoutMs = 0;
						// Maps the chosen list row to a timeout in milliseconds: rows 0–4 give 15
						// s, 30 s, 1 min, 2 min and 10 min. Any other position leaves timeoutMs at
						// 0.
						switch (position)
						{
						case 0:
							timeoutMs = 15000;
							break;
						case 1:
							timeoutMs = 30000;
							break;
						case 2:
							timeoutMs = 60000;
							break;
						case 3:
							timeoutMs = 120000;
							break;
						case 4:
							timeoutMs = 600000;
							break;
						default:

							break;
						}

						// The new timeout is stored first so that refreshTimeout reads it when it
						// redraws both timeout labels.
						editingItem.setScreenTimeout(timeoutMs);
						BatteryModeEditActivity.this.refreshTimeout();
						PopupHelper.dismissAfterDelay();
					}
				};

				PopupHelper.showListDialogWithTitle(context, timeoutLabels, clickListener, BatteryModeEditActivity.this.lightnessValue, getResources().getString(R.string.bm_screen_timeout_title));
			}
		});

		findViewById(R.id.cancel).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});

		// Clicking a row toggles its check box, copies the new checked state into the item, and
		// redraws the icons. The four rows below follow the same three steps for their own
		// setting.
		findViewById(R.id.wifi).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				wifiCheck.toggle();
				editingItem.setWifiOn(wifiCheck.isChecked());
				updateIndicators(editingItem);
			}
		});

		findViewById(R.id.bluetooth).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				bluetoothCheck.toggle();
				editingItem.setBluetoothOn(bluetoothCheck.isChecked());
				updateIndicators(editingItem);
			}
		});

		findViewById(R.id.gprs).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				gprsCheck.toggle();
				editingItem.setGprsOn(gprsCheck.isChecked());
				updateIndicators(editingItem);
			}
		});

		findViewById(R.id.autosync).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				autoSyncCheck.toggle();
				editingItem.setAutoSync(autoSyncCheck.isChecked());
				updateIndicators(editingItem);
			}
		});

		findViewById(R.id.vibration).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				vibrationCheck.toggle();
				editingItem.setVibraFeedbackOn(vibrationCheck.isChecked());
				updateIndicators(editingItem);
			}
		});

		findViewById(R.id.save).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				saveMode();
			}
		});

		findViewById(R.id.cancel).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});

		updateIndicators(editingItem);

		// Clicking the auto-brightness row switches auto mode in the item, then redraws the
		// brightness icon to match.
		findViewById(R.id.checkboxlayout).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				toggleAutoLightness();
				updateIndicators(editingItem);
			}
		});

		ImageView brigthnessIndicator = findViewById(R.id.brigthness_auto_indicator);

		// Shows the state the item was loaded with: in auto mode the percentage label and the seek
		// bar are replaced by the auto label and the checked indicator.
		if (editingItem.isAutoLightness())
		{
			lightnessValue.setText(getString(R.string.bm_auto));
			if (lightnessValue.getText().toString().trim().equals("0%"))
				lightnessValue.setText(getString(R.string.bm_0_brightness));
			findViewById(R.id.bsb_control).setVisibility(View.GONE);
			brigthnessIndicator.setImageResource(R.drawable.list_checkbox_on);
		}
		else
		{
			findViewById(R.id.bsb_control).setVisibility(View.VISIBLE);
			brigthnessIndicator.setImageResource(R.drawable.list_checkbox_off);
		}

		nameEdit.setSingleLine();
		// Caps the name at 30 characters. Pasting 35 characters keeps the first 30, and the cursor
		// moves to the end. The setText call fires this watcher again, but the length is then 30,
		// so it does not loop.
		nameEdit.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
				if (s.toString().length() > 30)
				{
					nameEdit.setText(s.toString().substring(0, 30));
					nameEdit.setSelection(nameEdit.getText().length());
				}
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}

		});

	}

	/**
	 * Converts the stored milliseconds to seconds and writes timeout_indicator. The five preset
	 * values get fixed labels; any other value is shown in seconds below 60 and otherwise as
	 * truncated minutes, so 45000 ms gives "45" and 150000 ms gives "2". It then updates
	 * timeoutValue too, but only when the editable layout is showing.
	 */
	public final void refreshTimeout()
	{
		int screenTimeout = editingItem.getScreenTimeout();
		screenTimeout /= 1000;
		
		TextView timeoutIndicator = findViewById(R.id.timeout_indicator);
		switch (screenTimeout)
		{
		case 15:
			timeoutIndicator.setText("15" + getString(R.string.bm_sec));
			break;
		case 30:
			timeoutIndicator.setText("30" + getString(R.string.bm_sec));
			break;
		case 60:
			timeoutIndicator.setText("1" + getString(R.string.bm_min));
			break;
		case 120:
			timeoutIndicator.setText("2" + getString(R.string.bm_min));
			break;
		case 600:
			timeoutIndicator.setText("10" + getString(R.string.bm_min));
			break;
		default:
			if (screenTimeout < 60)
			 timeoutIndicator.setText(screenTimeout + getString(R.string.bm_sec));
			else
			timeoutIndicator.setText((screenTimeout/60) + getString(R.string.bm_min));
			break;
		}
		
		if (timeoutValue != null) 
		{			
			if (screenTimeout > 59)
			{
				// display minutes
				timeoutValue.setText((screenTimeout/60) + getString(R.string.bm_minutes));
			}		
			else
				timeoutValue.setText(screenTimeout + getString(R.string.bm_seconds));
		}
	}

	/**
	 * Redraws the icons from the shared item whenever the screen comes back to the front, which
	 * works in both the read-only and the editable layout.
	 */
	public void onResume()
	{
		super.onResume();
		updateIndicators(BatteryModeEditActivity.editingItem);
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Flips auto brightness in the item. Leaving auto mode restores the percentage label, shows
	 * the seek bar and re-applies the stored lightness a few times over about half a second;
	 * entering auto mode hides the bar and shows the auto label. The stored lightness value itself
	 * is never changed here.
	 */
	public void toggleAutoLightness()
	{
		ImageView brigthnessIndicator = findViewById(R.id.brigthness_auto_indicator);

		if (editingItem.isAutoLightness())
		{
			editingItem.setAutoLightness(false);
			lightnessValue.setText((editingItem.getScreenLightness() + "%"));
			if (lightnessValue.getText().toString().trim().equals("0%"))
				lightnessValue.setText(getString(R.string.bm_0_brightness));
			findViewById(R.id.bsb_control).setVisibility(View.VISIBLE);
			brigthnessIndicator.setImageResource(R.drawable.list_checkbox_off);

			brightnessBar.setProgress(editingItem.getScreenLightness());

			// re-apply the progress a few times after short delays
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						Thread.sleep(100);
					}
					catch (Exception e)
					{
					}
					brightnessBar.post(new Runnable()
					{
						public void run()
						{
							brightnessBar.setProgress(editingItem.getScreenLightness());
						}
					});
					try
					{
						Thread.sleep(100);
					}
					catch (Exception e)
					{
					}
					brightnessBar.post(new Runnable()
					{
						public void run()
						{
							brightnessBar.setProgress(editingItem.getScreenLightness());
						}
					});
					try
					{
						Thread.sleep(300);
					}
					catch (Exception e)
					{
					}
					brightnessBar.post(new Runnable()
					{
						public void run()
						{
							brightnessBar.setProgress(editingItem.getScreenLightness());
						}
					});
				}
			}.start();
		}
		else
		{
			editingItem.setAutoLightness(true);
			lightnessValue.setText(getString(R.string.bm_auto));
			findViewById(R.id.bsb_control).setVisibility(View.GONE);
			brigthnessIndicator.setImageResource(R.drawable.list_checkbox_on);

		}
	}

	/**
	 * Stores the trimmed name in the item, then rejects it if another mode with a different id has
	 * the same name, ignoring case. Only after that does it reject an empty name. An item whose id
	 * is 0 is added as new; any other id is updated and, when isChecked is set, applied at once. A
	 * toast then confirms and the screen closes.
	 */
	public void saveMode()
	{
		BatteryModeController controller = ((MobileGuardApplication) getApplication()).batteryModeController;

		editingItem.setName(nameEdit.getText().toString().trim());

		boolean ok = true;
		for (BatteryModeItem profile : controller.getModes())
		{
			// The id test lets a mode keep its own name when it is edited.
			if (profile.getName().equalsIgnoreCase(editingItem.getName()) && profile.getId() != editingItem.getId())
			{
				showMessage(getString(R.string.bm_already_exists, editingItem.getName() + ""));
				ok = false;
				break;
			}
		}

		if (ok == false)
			return;

		if (editingItem.getName().length() == 0)
		{
			showMessage(getString(R.string.bm_edit_name_missing));
			return;
		}

		if (editingItem.getId() == 0)
		{
			controller.addMode(editingItem);
		}
		else
		{
			controller.updateMode(editingItem);

			if (editingItem.isChecked)
			{
				controller.applyMode(editingItem);
			}
		}

		Toast.makeText(getApplicationContext(), getString(R.string.bm_saved), Toast.LENGTH_SHORT).show();

		finish();
	}

	/**
	 * Shows text in a dialog whose only button closes it, passing a null button listener.
	 */
	public void showMessage(String text)
	{
		AlertDialogFactory.AlertDialogBuilder builder = new AlertDialogFactory.AlertDialogBuilder(this);

		builder.setMessage(text);
		builder.setButton(getString(R.string.bm_close), null);

		builder.create().show();
	}

	/**
	 * The parameter shadows the static field of the same name; every caller here passes that
	 * static item. Brightness has three icons in manual mode: 100 gives "on", 0 gives "off", and
	 * any other value, such as 50, gives "mid". Auto mode overrides all three.
	 */
	public void updateIndicators(BatteryModeItem editingItem)
	{
		ImageView wifiIndicator = findViewById(R.id.wifi_indicator);
		ImageView gprsIndicator = findViewById(R.id.gprs_indicator);
		ImageView brightnessIndicator = findViewById(R.id.brightness_indicator);
		ImageView bluetoothIndicator = findViewById(R.id.bluetooth_indicator);
		ImageView autosyncIndicator = findViewById(R.id.autosync_indicator);
		ImageView vibrationIndicator = findViewById(R.id.vibration_indicator);

		if (editingItem.isWifiOn())
			wifiIndicator.setImageResource(R.drawable.img_wifi_on);
		else
			wifiIndicator.setImageResource(R.drawable.img_wifi_off);

		if (editingItem.isGprsOn())
			gprsIndicator.setImageResource(R.drawable.img_gprs_on);
		else
			gprsIndicator.setImageResource(R.drawable.img_gprs_off);

		if (editingItem.isAutoLightness())
			brightnessIndicator.setImageResource(R.drawable.img_brightness_auto);
		else
		{
			if (editingItem.getScreenLightness() == 100)
				brightnessIndicator.setImageResource(R.drawable.img_brightness_on);
			else if (editingItem.getScreenLightness() == 0)
				brightnessIndicator.setImageResource(R.drawable.img_brightness_off);
			else
				brightnessIndicator.setImageResource(R.drawable.img_brightness_mid);
		}

		if (editingItem.isBluetoothOn())
			bluetoothIndicator.setImageResource(R.drawable.img_bluetooth_on);
		else
			bluetoothIndicator.setImageResource(R.drawable.img_bluetooth_off);

		if (editingItem.isAutoSync())
			autosyncIndicator.setImageResource(R.drawable.img_sync_on);
		else
			autosyncIndicator.setImageResource(R.drawable.img_sync_off);

		if (editingItem.isVibraFeedbackOn())
			vibrationIndicator.setImageResource(R.drawable.bm_vibrate_on);
		else
			vibrationIndicator.setImageResource(R.drawable.bm_vibrate_off);

		
		 // Keeps the timeout labels in step with the rest of the indicator row on every redraw.
		 refreshTimeout();
		
	}
}
