/*
 * Shows a popup that cannot be dismissed by back or by an outside touch. It has a size label and a
 * button that leads to the junk-clean screen once storage permission is held. The size comes from
 * the "pkgsize" int extra on both onCreate and onNewIntent. On a button click, the screen opens at
 * once if permission is granted. If permission was permanently denied, the app's settings page
 * opens for a result and permission is checked again on return. Otherwise a runtime request is
 * made.
 */
package com.soltavex.booster.ad.uninstall;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.analytics.GaLogger;
import app.device.Log2;

import com.soltavex.booster.R;
import com.soltavex.booster.external.BaseExternalActivity;
import com.soltavex.booster.junkfilemanager.ui.JunkCleanActivity;
import com.soltavex.booster.permission.BoosterPermissionsHelper;
import com.soltavex.booster.ui.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.math.BigDecimal;

public class UninstallActivity extends BaseExternalActivity implements View.OnClickListener {
    public ImageView closeButton;

    public TextView sizeText;

    public Button uninstallButton;

    // 在 onCreate、onNewIntent 的时候从 Intent 里读取
    public int packageSize;

    /**
     * This is true while the settings page is open for a result, so repeated clicks do not launch
     * it twice. onActivityResult clears it.
     */
    public boolean settingsPending;
    /**
     * onActivityResult uses this code to recognise the return from the settings page.
     */
    public int settingsRequestCode = 131;

    /**
     * requestWindowFeature must run before setContentView. The window is then made full width and
     * only as tall as its content.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        readPackageSize(getIntent());
        Log2.info("uninstall onCreate packageSize: " + packageSize);

        setContentView(R.layout.uninstall);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        initViews();

        // Together with the empty onBackPressed, only the close button or opening junk clean can
        // finish the popup.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readPackageSize(intent);
        Log2.info("uninstall onNewIntent packageSize: " + packageSize);

        updateSizeText();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    public final void initViews() {

        GaLogger.logEventWithValue(null, "Uninstall Popup", "Uninstall Popup Show", 0L, "");
        
        closeButton = findViewById(R.id.fb_close);
        closeButton.setOnClickListener(this);

        Drawable oriDrawable = ContextCompat.getDrawable(this, R.drawable.icon_uninstall_reminder_close);
        Drawable newDrawable = DrawableCompat.wrap(oriDrawable);
        // The drawable is wrapped before tinting, so the grey tint applies to the wrapped copy
        // that the button shows.
        DrawableCompat.setTint(newDrawable, Color.parseColor("#b2b2b2"));

        closeButton.setImageDrawable(newDrawable);

            sizeText = findViewById(R.id.uninstall_size);
            updateSizeText();

        uninstallButton = findViewById(R.id.uninstall_btn);
            uninstallButton.setOnClickListener(this);
    }
    
    public final void updateSizeText() {
        // A size of zero or less, including a missing extra, hides the label instead of showing
        // "0".
        if (packageSize > 0) {
            sizeText.setText(formatSize(packageSize));
            sizeText.setVisibility(View.VISIBLE);
        } else {
            sizeText.setVisibility(View.GONE);
        }
    }

    public final void readPackageSize(Intent i) {
        packageSize = i.getExtras().getInt("pkgsize", 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log2.info("onActivityResult requestCode: " + requestCode);

        if (requestCode == settingsRequestCode) {
            // On return from settings, the cleaner opens only if the user has since granted
            // storage permission.
            settingsPending = false;

            if (BoosterPermissionsHelper.hasStoragePermissions()) {
                openJunkCleanPage();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fb_close) {
            finish();
        } else if (id == R.id.uninstall_btn) {
            final boolean granted = BoosterPermissionsHelper.hasStoragePermissions();
            if (granted) {
                openJunkCleanPage();
            } else if (BoosterPermissionsHelper.isStoragePermissionDeniedForever()) {
                if (settingsPending) {
                    return;
                }

                settingsPending = true;
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // These flags are separate bits, so adding them gives the same value as OR-ing
                // them.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS + Intent.FLAG_ACTIVITY_NO_USER_ACTION + Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(i, settingsRequestCode);
                // 去掉切换过程动画
                overridePendingTransition(0, 0);
            } else {
                BoosterPermissionsHelper.requestStoragePermissionsInActivity(this, new Function1<Integer, Unit>() {
                    @Override
                    public Unit invoke(Integer code) {
                        // Only result code 0 opens the cleaner; any other code leaves the popup
                        // showing.
                        if (code == 0) {
                            openJunkCleanPage();
                        }
                        return null;
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 不应该响应这个按钮
    }

    /**
     * For example, 1,000,000 bytes is 976 KB, which is under 1000, so kbs 976.5625 gives "976.56"
     * with the KB unit. 5,242,880 bytes is 5120 KB, which gives 5.0 MB. At 1,024,000 KB or more
     * the GB branch is used.
     */
    public final String formatSize(long size) {
        final BigDecimal kbs = new BigDecimal(size / 1024.f); //初始化BigDecimal对象
        size = size / 1024;

        double finalSize;
        String suffix;

        if (size < 1000) {
            finalSize = kbs.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            suffix = getResources().getString(R.string.unit_kb);
        } else if (size >= 1024 * 1000) {
            double gbs = kbs.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() / (1024.0 * 1024.0);
            finalSize = new BigDecimal(gbs).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            suffix = getResources().getString(R.string.unit_gb);
        } else {
            double mbs = kbs.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() / 1024.0;
            finalSize = new BigDecimal(mbs).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            suffix = getResources().getString(R.string.unit_mb);
        }

        return String.valueOf(finalSize) + suffix;
    }
    
    public void openJunkCleanPage() {
        Intent cleaner = new Intent(this, JunkCleanActivity.class);
        // Starting both intents together puts MainActivity underneath the cleaner in the back
        // stack, so leaving the cleaner lands on the main screen.
        startActivities(new Intent[]{
                new Intent(this, MainActivity.class),
                cleaner,
        });

        finish();
    }
}
