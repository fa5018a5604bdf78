/*
 * Shows per-app battery usage in a list. If the launching intent already carries an
 * "appPowerInfoList" extra, that list is shown at once; otherwise a PowerUsageLoader is started,
 * its start callback shows the progress bar and its finish callback hides it and fills the
 * adapter. The loader is cancelled in onDestroy.
 */
package com.soltavex.booster.batterymode;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.batterymode.data.PowerUsageLoader;

import com.soltavex.booster.R;
import com.soltavex.booster.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Displays the battery usage by apps.
 */
public class AppBatteryUse extends BaseActivity {

    /**
     * Set only when data must be loaded here; stays null when the intent supplied the list.
     */
    public PowerUsageLoader loadTask; // 加载数据的asyncTask
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_battery_use);

        ((TextView) findViewById(R.id.activity_name)).setText(R.string.mg_power_monitor_summary);
        ListView listView = findViewById(R.id.app_battery_use_list);
        progressBar = findViewById(R.id.progress_bar);

        setupList(listView);
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            // Cancelling and clearing the loader on destroy stops work tied to this activity and
            // its views.
            loadTask.cancel(true);
            loadTask = null;
        }

        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final void setupList(ListView listView) {
        // The same adapter instance serves as item-click listener, so tapping a row opens that
        // app's settings.
        final AppPowerDataAdapter adapter = new AppPowerDataAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);


        ArrayList<AppPowerDataAdapter.AppPowerInfo> appPowerInfoList = getIntent().
                getParcelableArrayListExtra("appPowerInfoList");
        // A missing extra triggers a fresh load; an empty list is shown as is.
        if (appPowerInfoList == null) {
            loadTask = new PowerUsageLoader(new PowerUsageLoader.PowerLoadListener() {
                @Override
                public void onLoadStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFinished(final ArrayList<AppPowerDataAdapter.AppPowerInfo> data) {
                    progressBar.setVisibility(View.GONE);
                    adapter.setItems(data);
                }
            });
            loadTask.execute(new Void[0]);
        } else {
            // The progress bar is hidden here because no load is running.
            progressBar.setVisibility(View.GONE);
            adapter.setItems(appPowerInfoList);
        }
    }
}
