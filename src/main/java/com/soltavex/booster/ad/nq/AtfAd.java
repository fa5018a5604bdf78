/*
 * Shows a card that promotes another app package and reports its scan status, and reacts to taps
 * on it. XML inflation triggers initViews, which binds child views, hides the card and checks
 * whether the package is enabled. updateView turns the public inputs installed, upToDate,
 * lastScanTime, threatCount and deleteAllMode into a ListItem through getAtfItem and shows the
 * card only for a checked item. getAtfItem also records state, which onAdClick uses to choose an
 * install dialog, the rating page or the package's scan activity. Impressions are logged in
 * updateView, and the not-installed tap path logs clicks.
 */
package com.soltavex.booster.ad.nq;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.item.ListItem;
import app.device.Log2;
import app.device.SystemUtils;
import app.analytics.GaLogger;

import com.soltavex.booster.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AtfAd extends LinearLayout {

    public RelativeLayout container;
    public ImageView iconView;
    public TextView titleView;
    public TextView textView;
    private static final String DESCRIPTION = "ATF";
    /**
     * Set by getAtfItem to one of the four STATE constants and read by onAdClick, so a tap acts on
     * the state from the last updateView.
     */
    public int state;
    /**
     * Milliseconds since the epoch; 0 is treated as never scanned.
     */
    public long lastScanTime;
    public Context context;
    /**
     * Only installed is assigned in this class, by checkInstalled; the other inputs below are
     * public fields a caller sets before calling updateView.
     */
    public boolean installed = false;
    public int threatCount;
    public boolean upToDate = true;
    public boolean deleteAllMode = false;
    private static final int STATE_NOT_INSTALL = 0;
    private static final int STATUS_LOWEST_VERSION = 1;
    private static final int STATE_INSTALL_DANGER = 2;
    private static final int STATE_INSTALL_SAFE = 3;
    private static final String ATF_CONST_KEY_PACK_NAME = "com.cxzh.antivirus";

    public AtfAd(Context context) {
        this(context, null);
    }
    /**
     * Shared by every item built, so a tap on the card goes to onAdClick.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override public void onClick(View v) {
            onAdClick();
        }
    };

    public AtfAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the card text, icon and colours from installed, upToDate, lastScanTime, threatCount
     * and deleteAllMode, and sets state. Returns null when state becomes STATE_INSTALL_SAFE, which
     * hides the card.
     */
    private ListItem getAtfItem() {
        String title;
        String summary;
        int iconRes;
        String action;
        int actionTextColor = R.color.nq_333333;
        int actionBgColor = R.color.nq_8c69db;
        boolean checked;

        String installTitle = context.getString(R.string.atf_ad_title_warning);
        String notInstallText = context.getString(R.string.atf_not_install_text);
        action = context.getString(R.string.atf_scan_button_text);
        // With a zero interval, the safe check below only needs the last scan to lie in the past.
        long scanInterval = 0;

        long curTime = System.currentTimeMillis();

        if (installed) {
            if (!upToDate) {
                summary = context.getString(R.string.atf_update_text);
                action = context.getString(R.string.atf_update_button_text);
                title = context.getString(R.string.atf_ad_title_update);
                iconRes = R.drawable.icon_atf_newversion;
                actionTextColor = R.color.nq_333333;
                actionBgColor = R.color.nq_8c69db;
                checked = true;
                state = STATUS_LOWEST_VERSION;
            } else {
                state = STATE_INSTALL_DANGER;
                // Scan-time branches: more than a day ago, under five minutes ago, between those,
                // or in the future.
                if (lastScanTime != 0) {
                    if (curTime - lastScanTime >= 0) {
                        if (curTime - lastScanTime > 24 * 60 * 60 * 1000) {
                            // Whole days elapsed, truncated: 2.5 days gives 2; wrapped in a font
                            // tag that updateView renders through Html.fromHtml.
                            String days = "<font color='#ff5722'>" + (int) ((curTime - lastScanTime) / (24 * 60 * 60 * 1000)) + "</font>";
                            if (threatCount == 0) {
                                summary = context.getString(R.string.atf_scan_days_novirus_text, days);
                                action = context.getString(R.string.atf_scan_button_text);
                            } else {
                                summary = context.getString(R.string.atf_scan_days_nodeelvirus_text);
                                action = context.getString(R.string.atf_delete_button_text);
                                actionTextColor = R.color.nq_e24927;
                                actionBgColor = R.color.nq_333333;
                            }
                            checked = true;
                        } else if (curTime - lastScanTime < 5 * 60 * 1000) {
                            if (threatCount != 0) {
                                summary = context.getString(R.string.atf_scan_days_nodeelvirus_text);
                                action = context.getString(R.string.atf_delete_button_text);
                                checked = true;
                                actionTextColor = R.color.nq_e24927;
                                actionBgColor = R.color.nq_333333;
                            } else {
                                checked = false;
                                if (deleteAllMode) {
                                    summary = context.getString(R.string.atf_delete_allantivirus_now);
                                } else {
                                    summary = context.getString(R.string.atf_scan_moment_novirus_text);
                                }
                            }
                        } else {
                            // Between five minutes and one day ago; no threats gives an unchecked
                            // item showing the scan time from formatTime.
                            if (threatCount != 0) {
                                summary = context.getString(R.string.atf_scan_days_nodeelvirus_text);
                                action = context.getString(R.string.atf_delete_button_text);
                                checked = true;
                                actionTextColor = R.color.nq_e24927;
                                actionBgColor = R.color.nq_333333;
                            } else {
                                checked = false;
                                if (deleteAllMode) {
                                    summary = String.format(context.getString(R.string.atf_delete_allantivirus_days), formatTime(lastScanTime));
                                } else {
                                    summary = String.format(context.getString(R.string.atf_scan_today_novirus_text), formatTime(lastScanTime));
                                }
                            }
                        }
                    } else {
                        // Scan time lies ahead of the clock, so an absolute date is shown rather
                        // than elapsed time.
                        if (threatCount == 0) {
                            if (deleteAllMode) {
                                summary = String.format(context.getString(R.string.atf_delete_allantivirus_days), formatDate(lastScanTime));
                            } else {
                                summary = String.format(context.getString(R.string.atf_scan_today_novirus_text), formatDate(lastScanTime));
                            }
                        } else {
                            summary = context.getString(R.string.atf_scan_days_nodeelvirus_text);
                            action = context.getString(R.string.atf_delete_button_text);
                            actionTextColor = R.color.nq_e24927;
                            actionBgColor = R.color.nq_333333;
                        }
                        checked = true;
                    }
                } else {
                    // Never scanned: unless threats are pending in delete-all mode, the summary
                    // counts launcher user apps.
                    if (deleteAllMode && threatCount != 0) {
                        summary = context.getString(R.string.atf_scan_days_nodeelvirus_text);
                        action = context.getString(R.string.atf_delete_button_text);
                        actionTextColor = R.color.nq_e24927;
                        actionBgColor = R.color.nq_333333;
                    } else {
                        String appCount;
                        int num = SystemUtils.getLauncherUserAppCount(context);
                        appCount = "<font color='#ff5722'>" + num + "</font>";
                        summary = String.format(getResources().getString(R.string.atf_no_scan_text), appCount);
                        action = context.getString(R.string.atf_scan_button_text);
                    }
                    checked = true;
                }

                // Title and icon depend only on whether threats remain, not on the scan-time
                // branch above.
                if (threatCount == 0) {
                    title = context.getString(R.string.atf_ad_title_scan);
                    iconRes = R.drawable.icon_atf_normal;
                } else {
                    title = installTitle;
                    iconRes = R.drawable.icon_atf_warning;
                }
                Log2.info("ATFAd currentTimeMillis(): " + curTime + " , mLastScanTime: " + lastScanTime);
                // A clean scan within the last three days marks the package safe, making
                // getAtfItem return null and hiding the card. Example: a scan one hour ago with no
                // threats is safe, while lastScanTime 0 makes the elapsed time far exceed three
                // days, so a never-scanned package stays DANGER.
                if (curTime - lastScanTime > scanInterval && curTime - lastScanTime < 3 * 24 * 60 * 60 * 1000 && threatCount == 0) {
                    state = STATE_INSTALL_SAFE;
                }

            }
        } else {
            state = STATE_NOT_INSTALL;
            // Not installed: the summary counts launcher user apps, highlighted by a font tag.
            int count = SystemUtils.getLauncherUserAppCount(context);
            String appCount = "<font color='#ff5722'>" + count + "</font>";
            summary = String.format(getResources().getString(R.string.atf_not_install_text), appCount);
            action = context.getString(R.string.atf_scan_button_text);
            title = context.getString(R.string.atf_ad_title_scan);
            iconRes = R.drawable.icon_atf_normal;
            actionTextColor = R.color.nq_333333;
            actionBgColor = R.color.nq_8c69db;
            checked = true;
        }
        ListItem item = null;
        if (this.state != STATE_INSTALL_SAFE) {
            item = new ListItem(title, summary, iconRes, action, actionTextColor, actionBgColor, checked, clickListener);
            item.setDescription(DESCRIPTION);
            // Same recent-and-clean test for states not marked safe above, such as an out-of-date
            // or not-installed package; unchecking makes updateView hide the card.
            if (System.currentTimeMillis() - lastScanTime > scanInterval && System.currentTimeMillis() - lastScanTime < 3 * 24 * 60 * 60 * 1000 && threatCount == 0) {
                item.setChecked(false);
            }
            if (threatCount != 0) {
                item.setPriority(101);
            } else {
                item.setPriority(3);
            }
            item.setIconRes(1);
            item.setTag(ATF_CONST_KEY_PACK_NAME);
        }
        return item;
    }

    /**
     * Only the not-installed case updates the view here; when the package is enabled the card
     * stays GONE from initViews until a caller fills the scan fields and calls updateView.
     */
    public final void checkInstalled() {
        installed = SystemUtils.isPackageEnabled(context, ATF_CONST_KEY_PACK_NAME);
        if (!installed) {
            updateView();
        }
    }

    /**
     * Shows the card only for a non-null, checked item, and logs an impression on every such call,
     * so repeated calls log repeated impressions.
     */
    public final void updateView() {
        ListItem item = getAtfItem();
        if (item != null && item.isChecked()) {
            setVisibility(VISIBLE);

            iconView.setImageResource(item.getIconRes());
            titleView.setText(item.getTitle());
            textView.setText(Html.fromHtml(item.getSummary()));
            container.setOnClickListener(item.getClickListener());
            GaLogger.logEventWithValue(null, "Ad Impressions", "Customized Ad Show", 0L, item.getDescription());
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Only XML inflation reaches onFinishInflate; a view built with the Context constructor in
     * code must have initViews called, or the child views and context stay null.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @SuppressLint("InflateParams")
    public final void onAdClick() {
        // STATE_INSTALL_DANGER and STATE_INSTALL_SAFE both fall to the default branch, though a
        // safe state leaves the card hidden.
        switch (state) {
            case STATE_NOT_INSTALL:
                final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                Window window = dialog.getWindow();
                WindowManager.LayoutParams p = window.getAttributes();
                // Dialog takes nine tenths of the screen width in integer pixels: 1080 gives 972.
                p.width = 9 * getResources().getDisplayMetrics().widthPixels / 10 * 1;
                p.gravity = Gravity.CENTER;
                p.dimAmount = 0.2f;
                window.setAttributes(p);
                window.setContentView(R.layout.atf_gp_dialog);
                GaLogger.logEventWithValue(null, "Ad Clicks", "Customized Ad Click", 0L, DESCRIPTION);

                // Looked up in the dialog window, since the button lives in atf_gp_dialog rather
                // than in this card.
                final Button dialogButton = window.findViewById(R.id.install_atf);
                dialogButton.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog.cancel();
                        GaLogger.logEventWithValue(null, "Ad Pop-up Click", "InstallButton", 0L, DESCRIPTION);
                        SystemUtils.openRecommendedAppPage(context);
                    }
                });
                break;
            case STATUS_LOWEST_VERSION:
                SystemUtils.openRateApp(context);
                break;
            default:
                // Starts the scan activity by explicit component with call_type 1; any failure,
                // such as the activity being absent, shows a toast instead of crashing.
                try {
                    Intent mIntent = new Intent();
                    mIntent.setComponent(new ComponentName(ATF_CONST_KEY_PACK_NAME, "com.netqin.antivirus.atf.AtfScanActivity"));
                    mIntent.putExtra("call_type", 1);
                    context.startActivity(mIntent);
                } catch (Exception e) {
                    Toast.makeText(context, R.string.can_not_startatf_text, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Context is assigned before checkInstalled because getAtfItem reads it; the card starts GONE
     * until updateView decides to show it.
     */
    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.card_guide_atf_file, this);

        container = findViewById(R.id.card_container);
        iconView = findViewById(R.id.ad_icon);
        titleView = findViewById(R.id.ad_title);
        textView = findViewById(R.id.ad_text);
        context = getContext();
        setVisibility(GONE);
        checkInstalled();
    }

    /**
     * java.sql.Date is a java.util.Date, so SimpleDateFormat accepts it; the date uses the default
     * time zone.
     */
    public final String formatDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(time));
    }

    /**
     * Compares only the day of the week of the scan and now: equal gives HH:mm, otherwise MM-dd
     * HH:mm. Example: a scan at 23:00 Monday read at 09:00 Tuesday prints month, day and time.
     */
    public final String formatTime(long time) {
        SimpleDateFormat format;
        Calendar toScanCalendar = Calendar.getInstance();
        toScanCalendar.setTimeInMillis(time);
        int scanDay = toScanCalendar.get(Calendar.DAY_OF_WEEK);
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        if (scanDay == today) {
            format = new SimpleDateFormat("HH:mm");
        } else {
            format = new SimpleDateFormat("MM-dd HH:mm");
        }
        return format.format(new Date(time));
    }
}
