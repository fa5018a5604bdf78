/*
 * Runs a one-tap optimisation screen: on creation it reads timestamps from AppPrefs to decide
 * whether a memory boost and a cache clear are due, each at most once a minute, posts the boost
 * and cache-size jobs to BackgroundHandler, and plays an OptimizationTransition. When the
 * transition ends it posts the cache freeing, slides the result scroll view up, routes showResult
 * through BackgroundHandler back onto the UI thread, and requests a native ad. showResult adds
 * freed memory and cache sizes, shows the formatted total and slides in a guide card whose click
 * opens junk cleaning after storage permission checks. Back and the close button do nothing until
 * resultShown is true.
 */
package com.soltavex.booster.optimization;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.ads.AdItemView;
import app.analytics.GaLogger;
import app.booster.AdManager;
import app.booster.CacheCleaner;
import app.prefs.AppPrefs;
import app.device.BackgroundHandler;
import app.device.Log2;
import app.device.SystemUtils;

import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;
import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;
import com.soltavex.booster.junkfilemanager.ui.JunkCleanActivity;
import com.soltavex.booster.permission.BoosterPermissionsHelper;
import com.soltavex.booster.ui.BaseActivity;
import com.soltavex.booster.ui.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 *
 * 一键优化的结果页面：执行内存加速与缓存清理，显示优化结果、引导清理卡片和广告
 */
public class OptimizationResultActivity extends BaseActivity {
    // 容器
    public LinearLayout cardContainer;
    // 结果文字
    public TextView resultText;
    // 是否有优化结果显示
    public boolean resultShown = false;
    // 是否需要内存加速
    public boolean needsMemoryBoost;
    // 是否需要清理缓存
    public boolean needsCacheClear;
    // 是否需要显示引导清理卡片 true-显示
    public boolean needsGuideCard;
    // 广告容器
    public FrameLayout adContainer;
    // 内存释放的大小
    public long freedMemory = 0;
    // 释放缓存的大小
    public long cacheSize = 0;
    // 第二屏的滑动视图
    public View scrollView;
    // 优化文字描述
    public TextView titleText;
    // 屏幕高度
    public static final int SCREEN_HEIGHT = MobileGuardApplication.getInstance().getResources()
            .getDisplayMetrics().heightPixels;

    // 跳转到设置页的请求码
    public int requestCode = 131;
    /**
     * True while the app-details settings page opened from the card is up; it blocks opening it
     * twice and is cleared in onActivityResult.
     */
    public boolean awaitingSettings;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.optimization_result_layout);
        // initViews must come first: initConditions sets needsMemoryBoost and needsCacheClear,
        // which the jobs posted here read.
        initViews();
        // 开始优化
        startOptimization();
    }

    /**
     * 执行优化动作，清理缓存，内存加速
     */
    public final void startOptimization() {
        // reset
        freedMemory = 0;
        // Both totals restart from 0 so showResult reports only this run.
        cacheSize = 0;

        // 先预加载广告
        runDelayed(new Runnable() {
            @Override
            public void run() {
                // Ad loading starts half a second after the jobs are posted.
                AdManager.loadAd(OptimizationResultActivity.this);
            }
        }, 500);

        // Both jobs go to BackgroundHandler. freedMemory is in KB and is read by showResult,
        // which is queued behind them there.
        BackgroundHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the job runs; it was set by initConditions before posting.
                if (needsMemoryBoost) {
                    Log2.infoWithTag("MobileGuard",
                            "OptimizationResultActivity->run(): 开始执行内存加速操作");
                    // 内存加速，返回释放的内存大小（KB）
                    freedMemory = (long) CacheCleaner.cleanRunningTasks();
                    // 记录内存加速时间
                    AppPrefs.recordBoostTime(MobileGuardApplication.getInstance());
                }
            }
        });

        // 加载清理的缓存信息
        BackgroundHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (needsCacheClear) {
                    Log2.infoWithTag("MobileGuard",
                            "OptimizationResultActivity->run(): 开始计算可清理的缓存数量");
                    // Only when a cache clear is due are package sizes gathered; showResult later
                    // takes their total from CacheCleaner.
                    CacheCleaner.loadPackageSizes();
                }
            }
        });
    }

    /**
     * 初始化 Self_AD 的状态
     */
    public final void initAdState() {
        // The first time through, auto-boost is switched on and the status check is skipped; later
        // visits run checkAdStatus.
        if (!AppPrefs.isAutoBoost(this)) {
            AppPrefs.setAutoBoost(this, true);
        } else {
            checkAdStatus();
        }
    }


    /**
     * 检测 Self_AD 的显示状态，若为 0 则设置为第一次显示
     */
    public final void checkAdStatus() {
        final int status = AppPrefs.getWifiDoctorState();
        Log2.info("检查状态Self_AD:" + status);
        // Only a state of 0 is moved to 1; any other value is left as is.
        if (status == 0) {
            Log2.info("Self_AD状态设置为:SHOULD_FIRST_SHOW");
            AppPrefs.setWifiDoctorState(1);
        }
    }

    /**
     * 初始化布局
     */
    public final void initViews() {
        // initToolbar assigns titleText, which the transition's end listener set up by
        // initTransition writes to.
        initToolbar();
        initTransition();
        initResultText();
        initScrollView();
        initCardContainer();
        initConditions();
        initAdState();
    }

    public final void initScrollView() {
        // Shifting by the full screen height keeps the scroll view below the visible area until
        // slideInScrollView brings it to 0.
        scrollView = findViewById(R.id.scroll_view);
        // 設置控件滾動的距離
        scrollView.setTranslationY(SCREEN_HEIGHT);
        // 廣告的view
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
    }

    public final void initCardContainer() {
        // Hidden below the screen the same way; showAllaTixCard animates it back to 0.
        cardContainer = (LinearLayout) findViewById(R.id.card_container);
        // 設置控件滾動的距離
        cardContainer.setTranslationY(SCREEN_HEIGHT);
    }


    /**
     * 优化结果的文字
     */
    public final void initResultText() {
        resultText = (TextView) findViewById(R.id.result_text);
        // The text stays invisible at scale 0 until showResult scales it to 1.
        resultText.setScaleX(0);
        resultText.setScaleY(0);

        // The icon is drawn at 60% of its intrinsic size, e.g. 100 x 80 becomes 60 x 48;
        // setCompoundDrawables uses these bounds as given.
        final Drawable icon = ContextCompat.getDrawable(this, R.drawable.icon_king);
        icon.setBounds(0, 0, (int) (icon.getIntrinsicWidth() * 0.6f),
                (int) (icon.getIntrinsicHeight() * 0.6f));
        resultText.setCompoundDrawablePadding(SystemUtils.dpToPxSystem(5.0F));
        // The icon sits above the text.
        resultText.setCompoundDrawables(null, icon, null, null);
    }

    public final void initConditions() {
        // Example: a cache clear 30 seconds ago gives a gap of 30000, not above 60000, so no
        // clearing this run.
        final long lastDeleteTime = AppPrefs.getLastDeleteCacheTime(MobileGuardApplication.getInstance());
        // 判断当前时间与上次删除的时间是否超过1分钟
        needsCacheClear = System.currentTimeMillis() - lastDeleteTime > 60000L;

        // 垃圾文件是否清理过
        needsGuideCard = !AppPrefs.didCleanJunk();
        Log2.infoWithTag("MobileGuard",
                "OptimizationResultActivity->initOptimizeCondition(): "
                        + (needsGuideCard ? "" : "不") + "需要显示引导清理卡片");

        // Same one-minute rule for the memory boost, whose time is recorded by the boost job
        // itself.
        final long lastBoost = AppPrefs.getLastBoostTime(MobileGuardApplication.getInstance());
        // 判断是否距离上次内存加速已超过1分钟
        needsMemoryBoost = System.currentTimeMillis() - lastBoost > 60000L;
    }

    /**
     * 头部工具栏
     */
    public final void initToolbar() {
        // Closing is ignored while the optimisation is still running.
        findViewById(R.id.ic_go_up_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (resultShown) {
                    finish();
                }
            }
        });

        titleText = (TextView) findViewById(R.id.activity_name);
        // The header is pushed 48 dp up, out of view, until showResult animates it back.
        titleText.setText(R.string.one_tap_optimize);
        ((ViewGroup) titleText.getParent())
                .setTranslationY(-SystemUtils.dpToPxSystem(48.0F));
    }

    public final void initTransition() {
        final OptimizationTransition transition = (OptimizationTransition) findViewById(R.id.optimization_transition);
        final AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                Log2.infoWithTag("GA_AD",
                        "OptimizationResultActivity->onAnimationEnd(): 动画结束了，尝试显示广告");

                // 清理完成之后文字变换
                titleText.setText(R.string.optimized);

                // 开始清除缓存
                clearCache();
                // 滑动显示清理之后的界面
                slideInScrollView();
                // 显示优化结果
                // Queued on BackgroundHandler behind the boost job, so freedMemory is set when shown.
                final boolean needLoad = AdManager.needLoad;
                // needLoad is captured when the transition ends; the posted job only hops back to
                // the UI thread, since showResult touches views.
                BackgroundHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResult(needLoad);
                            }
                        });
                    }
                });
                // When an ad arrives, it is bound to a freshly inflated template and added to the
                // container 500 ms later on the UI thread.
                AdManager.showAd(adContainer, new NativeAd.NativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(final NativeAd nativeAd) {
                        // Show the ad.
                        final NativeView nativeView = (NativeView) LayoutInflater.from(getBaseContext()).inflate(R.layout.native_video_template, null);
                        AdManager.bindAdView(nativeAd, nativeView);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        adContainer.addView(nativeView);
                                    }
                                });
                            }
                        }, 500);
                    }
                });
            }
        };

        // The listener is attached before the transition starts so its end is not missed.
        transition.setAnimatorListener(animatorListenerAdapter);
        transition.startAnimation(300L);
    }


    /**
     * 向上滑动显示结果
     */
    public final void slideInScrollView() {
        // Slides from the screen height to 0 with an overshoot of tension 1.
        scrollView.animate().translationY(0)
                .setInterpolator(new OvershootInterpolator(1))
                .setListener(new AnimatorListenerAdapter() {
                    // checkIsShow runs only when the container already holds a child at the end of
                    // the slide.
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // 检测广告是否显示
                        if (adContainer.getChildCount() > 0) {
                            ((AdItemView) adContainer.getChildAt(0)).checkIsShow();
                        }
                    }
                }).start();
    }

    /**
     * 显示结果，设置优化之后的提示文字，并显示引导清理垃圾的卡片
     *
     * @param needLoad 仅输出到日志
     */
    public final void showResult(final boolean needLoad) {
        // The first child of the navigation button gets the close image, marking the screen as
        // finished.
        final ViewGroup navigationIcon = (ViewGroup) findViewById(R.id.ic_go_up_second);
        navigationIcon.getChildAt(0).setBackgroundResource(R.drawable.close);
        ((ViewGroup) titleText.getParent()).animate().translationY(0).start();

        Log2.infoWithTag("GA_AD",
                "OptimizationResultActivity->showResult(): 动画结束了，执行显示广告" + needLoad);

        // The cache total is in bytes while freedMemory is in KB, hence the 1024 factor; e.g. 2048
        // KB plus 1,000,000 B gives 3,097,152 bytes, formatted by Formatter with spaces removed.
        cacheSize = CacheCleaner.takeTotalCacheSize();
        Log2.infoWithTag("MobileGuard",
                "OptimizationResultActivity->showResult(): 清理内存数量KB="
                        + freedMemory + " 清理缓存数量B=" + cacheSize);

        final long cleanSize = freedMemory * 1024L + cacheSize;
        if (cleanSize > 0) {
            // 转换成我们能看懂的字符串形式
            String resultString = Formatter.formatFileSize(this, cleanSize);
            // 去掉其中的空格
            resultString = resultString.replace(" ", "");
            // append keeps any text already in the view; the zero case below replaces it.
            resultText.append(getString(R.string.optimize_success, resultString));
        } else {
            resultText.setText(R.string.state_best);
        }

        // Scales the text from 0 to 1 over 200 ms, making it visible.
        resultText.animate().setDuration(200).scaleX(1f).scaleY(1f).start();

        Log2.infoWithTag("MobileGuard",
                "OptimizationResultActivity->showResult(): 显示引导清理卡片");
        showAllaTixCard();
        // Set last, which enables the back key and the close button.
        resultShown = true;
    }

    public static Intent createIntent(final Context context) {
        return new Intent(context, OptimizationResultActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the optimisation is still running.
        if (!resultShown) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 在优化完成后向上滑动出现的引导清理垃圾的卡片
     */
    public final void showAllaTixCard() {
        Log2.infoWithTag("MobileGuard",
                "OptimizationResultActivity->showAllaTixCard(): 显示垃圾清理卡片");
        // Each call inflates another guide card into the container; the click listener covers the
        // whole container.
        View.inflate(this, R.layout.card_guide_junk_file, cardContainer);
        findViewById(R.id.card_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 已有所需权限
                if (BoosterPermissionsHelper.hasStoragePermissions()) {
                    // 开始进行清理
                    openJunkClean();
                } else if (BoosterPermissionsHelper.isStoragePermissionDeniedForever()) {
                    // 如果拒绝了
                    if (awaitingSettings) {
                        return;
                    }

                    // Three paths: granted opens junk cleaning, permanently denied opens app
                    // settings once, otherwise a request opens junk cleaning only on a grant.
                    awaitingSettings = true;
                    // 跳转到应用详情设置页
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // NO_HISTORY drops the settings screen once the user leaves it and
                    // EXCLUDE_FROM_RECENTS keeps it out of the recents list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.setData(Uri.parse("package:" + getPackageName()));

                    // The result returns to onActivityResult with this request code.
                    startActivityForResult(intent, requestCode);
                    overridePendingTransition(0, 0);
                } else {
                    // 申请权限
                    BoosterPermissionsHelper.requestStoragePermissionsInActivity(OptimizationResultActivity.this, new Function1<Integer, Unit>() {
                        @Override
                        public Unit invoke(final Integer result) {
                            if (result == PackageManager.PERMISSION_GRANTED) {
                                openJunkClean();
                            }

                            return null;
                        }
                    });
                }
            }
        });

        // The card slides up from below the screen after 100 ms.
        cardContainer.animate().translationY(0).setStartDelay(100).start();
    }

    /**
     * 清除缓存————在结束动画完成
     */
    public final void clearCache() {
        // Storage is freed only when due; recording the time afterwards makes a run within the
        // next minute skip it.
        if (needsCacheClear) {
            Log2.infoWithTag("MobileGuard",
                    "OptimizationResultActivity->clearCache(): 开始清理缓存");
            // 在后台清理缓存
            BackgroundHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CacheCleaner.freeStorage();
                    // 记录清除缓存的时间
                    AppPrefs.setLastDeleteCacheTime(
                            MobileGuardApplication.getInstance(), System.currentTimeMillis());
                }
            });
        }
    }

    public void openJunkClean() {
        startActivity(new Intent(this, JunkCleanActivity.class));
        // The click is logged under MainActivity's simple name with value 0.
        GaLogger.logEventWithValue(MainActivity.class.getSimpleName(), "MainClick",
                "CleanButton", 0L, null);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log2.info("MainActivity onActivityResult requestCode: " + requestCode);
        // Only this screen's settings request counts; clearing the flag lets the card open
        // settings again, and a permission now held opens junk cleaning directly.
        if (requestCode == this.requestCode) {
            awaitingSettings = false;
            if (BoosterPermissionsHelper.hasStoragePermissions()) {
                openJunkClean();
            }
        }
    }
}
