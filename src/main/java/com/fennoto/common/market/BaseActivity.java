/*
 * Provides the shared base for the market screens. Every subclass registers itself in static lists
 * during onCreate and onResume, so static helpers can find the screen in front, keep a back stack
 * of class-to-extras entries and finish every screen on exit. Network status arrives through
 * receiveNetMessage and netHandler, which call the NetInfoListener hooks; some of those start
 * autoConnect, which logs in again on a worker thread under one shared lock. drawTradeTel, called
 * by subclasses, overlays a timed web banner, a flipping quote ticker, a trade-phone button and an
 * ADR button. Worker threads never touch views; they post to basehHandler or uiHandler, which run
 * on the thread that built the activity.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fennoto.common.common.component.MyViewFlipper;
import com.fennoto.common.common.util.BizCalculator;
import com.fennoto.common.common.util.Const;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.model.MultiStock;
import com.fennoto.common.market.model.MultiStockChildren;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.common.market.service.NetInfoBroadcast;
import com.fennoto.common.market.service.NetInfoListener;
import com.fennoto.common.market.service.NetInfoReceiver;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class BaseActivity extends Activity implements NetInfoListener, NetInfoReceiver, Runnable {
    /**
     * Message codes handled only by uiHandler. They are separate from the NetInfoBroadcast status
     * codes that netHandler receives.
     */
    private final static int MSG_NET_ERROR_NEED_RELOGIN = 1;
    private final static int MSG_NET_BUSY = 2;
    private final static int MSG_NO_AVAILABLE_NETWORK = 3;
    /**
     * Decoded in drawTradeTel for the trade-phone and ADR buttons and recycled in onDestroy, so
     * they must not be used after the activity is destroyed.
     */
    private Bitmap adrBitmap, mBitmap;
    private ImageView adrImageView, tradeImageView;
    private DataService dataService;
    private LinearLayout adrLinearLayout, tradeTelLinearLayout;// ADR链接线路变量区
    /**
     * Locale seen at the last check. reloadResAndGetLocaleChangeState compares the current locale
     * against it to report a change once.
     */
    private Locale lastLocale;
    private RelativeLayout advRelativeLayout;
    /**
     * At most one busy dialog per activity is referenced here. cancelNetBusyDialog dismisses it
     * and sets the field back to null, and the early-return check in showNetBusyDialog relies on
     * that null.
     */
    private AlertDialog netBusyDialog;
    public Resources res;
    /**
     * Snapshot of GlobalUtil.usage taken in onCreate and after each onResume. A difference on the
     * next onResume sets isStyleChanged.
     */
    private int lastStyle;
    /**
     * Holder for getInstance. It stays set to whatever instance was last passed in, across
     * activities.
     */
    private static BaseActivity baseActivity;
    ViewFlipper mFlipper;
    /**
     * Quote request built by drawTradeTel when GlobalUtil.LEDMultiStock is still null. It is
     * published globally only after the server fills it.
     */
    private MultiStock lEDMultiStock;
    public final String LOG_TAG = getClass().getSimpleName();
    WebView webView;
    /**
     * Back-navigation stack shared by all screens. Each element is a map with exactly one key, an
     * activity class, mapped to the extras Bundle it was opened with, which may be null. onResume
     * pushes entries, and the back methods read them by the map's single key.
     */
    private static List activityStackList = new ArrayList();
    /**
     * Registry of every activity that has run onCreate and not yet onDestroy. exit uses it to
     * finish them all.
     */
    private static List activityList = new ArrayList();
    /**
     * Activity most recently created or resumed. Back navigation, dialogs and the overlays all
     * resolve "the current screen" through this field.
     */
    static Activity currentActivity;
    static DBProvider provider;
    /**
     * Static lock, so reconnect threads started by any instance run one after another instead of
     * logging in concurrently.
     */
    static final Object autoConnectLock = new Object();
    /**
     * Class name of the activity that last received the banner. A banner is built only when the
     * caller's class differs, so A, B, A shows it three times while A reopened directly after A
     * shows it once.
     */
    private static String bannerOwnerClassName;
    /**
     * Items of the trade-phone dialog: one "name:tel" entry per database row, then the two fixed
     * labels. The click handler depends on that order.
     */
    static String[] Tels;
    /**
     * Both flags are recomputed on every onResume and read by subclasses through isStyleChanged
     * and isLocaleChanged.
     */
    private boolean isStyleChanged = false;
    private boolean isLocaleChanged = false;
    /**
     * Receiver of the callbacks dispatched by netHandler. onCreate sets it to this, and onDestroy
     * clears it so late messages are ignored.
     */
    NetInfoListener netInfoListener;
    /**
     * Returns the List.add result. Calling it twice for one activity stores it twice.
     */
    private static boolean addActivity(Activity activity) {
        return activityList.add(activity);
    }

    /**
     * Chooses one of four code arrays from ISSHOWOTHERMARKET and isDelayedService, then sends each
     * code to this instance's dataService with the given state. listenerFlipper passes 0 when
     * another app comes to the front and 1 when this app returns.
     */
    final void execFlipper(int state) {
        String[] codes;
        if (GlobalUtil.ISSHOWOTHERMARKET) {
            if (!GlobalUtil.isDelayedService) {
                codes = Const.AStockCode;
            } else {
                codes = Const.AStockCodeDelayeds;

            }

        } else {
            if (!GlobalUtil.isDelayedService) {
                codes = Const.notAStockCodes;

            } else {
                codes = Const.notAStockCodeDelayeds;

            }
        }
        // An exception on one code ends the loop, so the codes after it are not sent. The
        // exception is only printed.
        try {
            for (int i = 0; i < codes.length; i++) {

                dataService.requestItemChannel(codes[i], state, 6);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shutdown path used by the exit menu. It first sends state 0 for every ticker code through
     * DataService instance 0 and stops the NetInfoBroadcast check timer. It then finishes every
     * registered activity other than the current one, finishes the current one last, and ends the
     * process.
     */
    public static void exit() {
        String[] codes;
        if (GlobalUtil.ISSHOWOTHERMARKET) {
            if (!GlobalUtil.isDelayedService) {
                codes = Const.AStockCode;
            } else {
                codes = Const.AStockCodeDelayeds;

            }

        } else {
            if (!GlobalUtil.isDelayedService) {
                codes = Const.notAStockCodes;

            } else {
                codes = Const.notAStockCodeDelayeds;

            }
        }
        try {
            for (int i = 0; i < codes.length; i++) {
                DataService.getInstance(0).requestItemChannel(codes[i], 0, 6);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        NetInfoBroadcast.getInstance().stopCheckTimer();

        // getActivities returns a copy, so onDestroy removing entries from activityList cannot
        // change the list during this loop.
        List list = BaseActivity.getActivities();

        if (list != null) {

            for (Activity activity : (List<Activity>) list) {

                // The current activity is skipped here so that it is finished last, after the
                // loop.
                if (currentActivity != activity) {

                    activity.finish();

                    Log.i("BaseActivity", "Activity " + activity.getClass() + " is finished!!!");

                }

            }

        }

        if (currentActivity != null) {

            currentActivity.finish();

            Log.i("BaseActivity", "Activity " + currentActivity.getClass() + " is finished!!!");

        }

        // killProcess on the app's own pid normally does not return, so System.exit runs only if
        // it does.
        android.os.Process.killProcess(android.os.Process.myPid());

        System.exit(0);

    }

    /**
     * Returns a new list each time, so callers may change it without touching the registry.
     */
    public static List getActivities() {
        return new ArrayList(activityList);
    }

    /**
     * Returns the live shared stack, not a copy, so any change a caller makes is seen by every
     * screen.
     */
    public static List getActivityStackList() {
        return activityStackList;

    }

    public static Activity getCurrentActivity() {
        return currentActivity;

    }

    /**
     * A non-null argument replaces the stored instance. A null argument returns the stored one, or
     * creates one with the plain constructor if there is none; such an object has never gone
     * through onCreate, so its res field is null.
     */
    public static BaseActivity getInstance(BaseActivity instance) {

        if (instance != null)
            baseActivity = instance;

        if (baseActivity == null)
            baseActivity = new BaseActivity();

        return baseActivity;

    }

    /**
     * Builds one ticker row. Child 0 is the name TextView; child 1 is a LinearLayout with four
     * weighted cells for price, change, change ratio and volume, each starting with a placeholder.
     * updateLinearLayout reaches the cells by these child indexes, so the order must not change.
     * The initial colour is green when usage is 1 and red otherwise.
     */
    private LinearLayout getLinearLayout(String code, String stockName) {
        int color;
        if (GlobalUtil.usage == 1) {
            color = Color.GREEN;
        } else {
            color = Color.RED;
        }
        LinearLayout linearLayoutBase = new LinearLayout(currentActivity);

        LinearLayout linearLayoutName = new LinearLayout(currentActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);

        TextView codeTextView = new TextView(currentActivity);

        codeTextView.setText(stockName);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        codeTextView.setLayoutParams(layoutParams);
        codeTextView.setGravity(Gravity.CENTER);
        codeTextView.setTextColor(color);
        linearLayoutBase.addView(codeTextView);

        TextView nominalPriceTextView = new TextView(currentActivity);
        // This single weighted LayoutParams object is shared by the four cells, so they split the
        // row's remaining width equally.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        nominalPriceTextView.setText("~~");
        nominalPriceTextView.setLayoutParams(layoutParams);
        nominalPriceTextView.setGravity(Gravity.CENTER);
        nominalPriceTextView.setTextColor(color);
        linearLayoutName.addView(nominalPriceTextView);

        TextView upDownTextView = new TextView(currentActivity);
        upDownTextView.setText("~~");
        upDownTextView.setLayoutParams(layoutParams);
        upDownTextView.setGravity(Gravity.CENTER);
        upDownTextView.setTextColor(color);
        linearLayoutName.addView(upDownTextView);

        TextView upDownRatioTextView = new TextView(currentActivity);
        upDownRatioTextView.setText("~~%");
        upDownRatioTextView.setLayoutParams(layoutParams);
        upDownRatioTextView.setGravity(Gravity.CENTER);
        upDownRatioTextView.setTextColor(color);
        linearLayoutName.addView(upDownRatioTextView);

        TextView totalShareDecimalFormatTextView = new TextView(currentActivity);
        totalShareDecimalFormatTextView.setText("~~");
        totalShareDecimalFormatTextView.setLayoutParams(layoutParams);
        totalShareDecimalFormatTextView.setGravity(Gravity.CENTER);
        totalShareDecimalFormatTextView.setTextColor(color);
        linearLayoutName.addView(totalShareDecimalFormatTextView);

        linearLayoutName.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1));
        linearLayoutBase.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1));
        linearLayoutBase.addView(linearLayoutName);

        return linearLayoutBase;
    }

    /**
     * Applies the app-wide locale to res through GlobalUtil, then compares the result with
     * lastLocale. The method returns true only on the call where the locale changes and records
     * the new one. For example, lastLocale en with res now zh returns true; the next call then
     * returns false.
     */
    private boolean reloadResAndGetLocaleChangeState() {

        boolean b = false;
        GlobalUtil.setLocale(res);
        Locale locale = res.getConfiguration().locale;

        if (!locale.equals(this.lastLocale)) {
            b = true;
            this.lastLocale = locale;

        }

        return b;

    }

    private static boolean removeActivity(Activity activity) {
        return activityList.remove(activity);

    }

    /**
     * Reports device model, "Android" plus the OS release, the soft_type and broker_key strings
     * and the version to the server through DataService instance 0. It also stores the version in
     * GlobalUtil.softVersion. autoConnect calls it from its worker thread after a successful
     * login.
     */
    final void sendSoftProperties() {

        String br = android.os.Build.MODEL;

        String osver = "Android" + android.os.Build.VERSION.RELEASE;

        String softType = res
                .getString(GlobalUtil.getResourcesID(res, "soft_type", "string"));
        // 获取软件版本
        GlobalUtil.softVersion = res.getString(GlobalUtil.getResourcesID(res, "version_text", "string"));
        // Also replaces this instance's dataService field. The null check skips sending when no
        // instance 0 exists.
        dataService = DataService.getInstance(0);

        if (dataService != null) {
            dataService.sendProperties(br, osver, softType, GlobalUtil.softVersion, res
                    .getString(GlobalUtil.getResourcesID(res, "broker_key", "string")));
        }

    }

    /**
     * Logs the new class and returns the argument unchanged. A null argument clears
     * currentActivity.
     */
    private static Activity setCurrentActivity(Activity activity) {
        if (activity != null) {
            Log.i("BaseActivity", "currentActivity=" + activity.getClass());

        }

        currentActivity = activity;

        return activity;

    }



    /**
     * Runs on the UI thread; showNetBusyDialog(boolean) reaches it through uiHandler. It returns
     * without showing anything while the shutdown-guest dialog is up, while a busy dialog is
     * already showing, or when the context is not the current activity, so only the visible screen
     * ever shows one.
     */
    final void showNetBusyDialog(Context context, boolean showRetry) {

        if ((GlobalUtil.isShutdownGuestDialogShow) || (this.netBusyDialog != null && this.netBusyDialog.isShowing()))
            return;

        /** 只在当前显示的Activity上弹出 **/
        if (getCurrentActivity() != context)
            return;

        Log.w(LOG_TAG, this + ">>>>>showNetBusyDialog(" + showRetry + ")");

        // Drops any earlier, no longer showing dialog before the field is overwritten.
        cancelNetBusyDialog();

        // With showRetry, OK closes the dialog and calls the refreshUIData hook so a subclass can
        // reload, and Cancel only closes it. Without showRetry, there is a single OK that closes
        // it.
        if (showRetry) {

            this.netBusyDialog = new AlertDialog.Builder(context)
                    .setTitle(
                            GlobalUtil.getResourcesID(this.res,
                                                      "net_busy_refresh", "string"))
                    .setPositiveButton(
                            GlobalUtil.getResourcesID(this.res,
                                                      "dialog_ok", "string"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    cancelNetBusyDialog();
                                    refreshUIData();

                                }

                            })
                    .setNegativeButton(
                            GlobalUtil.getResourcesID(this.res,
                                                      "dialog_cancel", "string"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    cancelNetBusyDialog();

                                }

                            }).create();

        } else {

            this.netBusyDialog = new AlertDialog.Builder(context)
                    .setTitle(
                            GlobalUtil.getResourcesID(context.getResources(),
                                                      "net_busy_confirm", "string"))
                    .setPositiveButton(
                            GlobalUtil.getResourcesID(context.getResources(),
                                                      "dialog_ok", "string"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    cancelNetBusyDialog();

                                }

                            }).create();

        }

        // Back closes the dialog and the event is consumed. The listener fires for both key down
        // and key up; the second call finds netBusyDialog null and returns at once.
        this.netBusyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                boolean handled = false;

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        cancelNetBusyDialog();
                        handled = true;
                        break;

                    default:
                        break;
                }

                return handled;

            }

        });

        this.netBusyDialog.show();

    }

    /**
     * Recolours and refills one ticker row from a quote. flag means "not down". For code EHIFC it
     * is true when the price is 0 or not below hsiPrice; for every other code it is true when the
     * price is 0 or not below the previous close. For example, price 10.5 with previous close 10.0
     * sets flag.
     */
    final void updateLinearLayout(LinearLayout linearLayout, MultiStockChildren multiStockChildren) {
        int color;
        boolean flag = false;

        if ("EHIFC".equals(multiStockChildren.code)) {

            if (multiStockChildren.nominalPrice == 0F
                    || hsiPrice - multiStockChildren.nominalPrice <= 0.0D)
                flag = true;
        } else if (multiStockChildren.nominalPrice == 0F
                || multiStockChildren.nominalPrice - multiStockChildren.prvClosePrice >= 0F) {
            flag = true;
        }
        // usage 0 paints a true flag red and a false flag green; any other usage swaps the two
        // colours.
        if (GlobalUtil.usage == 0) {
            if (flag) {
                color = Color.RED;
            } else {
                color = Color.GREEN;
            }
        } else {
            if (flag) {
                color = Color.GREEN;
            } else {
                color = Color.RED;
            }
        }
        // Child indexes follow the layout built in getLinearLayout: 0 is the name, and 1 holds the
        // four value cells.
        TextView codeTextView = (TextView) linearLayout.getChildAt(0);

        codeTextView.setTextColor(color);
        codeTextView.postInvalidate();
        LinearLayout linearLayoutChild = (LinearLayout) linearLayout.getChildAt(1);

        TextView price = (TextView) linearLayoutChild.getChildAt(0);
        price.setText(NumberUtil.decimalFormat(multiStockChildren.nominalPrice, 2));
        price.setTextColor(color);

        TextView changeTextView = (TextView) linearLayoutChild.getChildAt(1);

        changeTextView.setText(BizCalculator.getUpDownString(multiStockChildren.nominalPrice,
                                                             multiStockChildren.prvClosePrice, 2));
        changeTextView.setTextColor(color);

        // For EHIFC the third cell shows the gap to hsiPrice with no decimals and an inverted
        // sign. For example, hsiPrice 20000 and price 19950 give "-50", price 20010 gives "+10",
        // and an equal price gives "+0".
        if ("EHIFC".equals(multiStockChildren.code)) {

            TextView textView = (TextView) linearLayoutChild.getChildAt(2);
            String hisi = NumberUtil.decimalFormat(Math.abs(hsiPrice
                    - multiStockChildren.nominalPrice), 0);
            textView.setText(hsiPrice - multiStockChildren.nominalPrice > 0.0 ? "-"
                    + hisi
                    : "+" + hisi);
            textView.setTextColor(color);

        } else {
            TextView textView = (TextView) linearLayoutChild.getChildAt(2);

            textView.setText(BizCalculator.getUpDownExtentString(multiStockChildren.nominalPrice,
                                                                 multiStockChildren.prvClosePrice,
                                                                 2));
            textView.setTextColor(color);
        }
        // The fourth cell shows the share count for EHIFC, and the turnover formatted for
        // GlobalUtil.language for every other code.
        if ("EHIFC".equals(multiStockChildren.code)) {

            TextView textView = (TextView) linearLayoutChild.getChildAt(3);

            textView.setText(NumberUtil.decimalFormat(multiStockChildren.share, 0));
            textView.setTextColor(color);

        } else {
            TextView textView = (TextView) linearLayoutChild.getChildAt(3);

            textView.setText(
                    NumberUtil.volumeFormat(multiStockChildren.turnover, GlobalUtil.language, true));
            textView.setTextColor(color);
        }

    }

    /**
     * Last EHSI price copied by the LED branch of basehHandler. It is 0 until the first update,
     * and the EHIFC row is measured against it.
     */
    double hsiPrice;

    /**
     * Starts at most one reconnect thread per call. It returns at once after three global
     * failures, while the net-error or shutdown-guest dialog is up, when the network is down, or
     * when loginSucc is 0, which drawTradeTel treats as logged in. Each try logs in to a randomly
     * chosen server of the right kind and waits intervalMs between tries. For example, (1000, 3)
     * makes up to three tries one second apart, but only two if autoConnectFaildTimes was already
     * 1.
     */
    public void autoConnect(final long intervalMs, final int times) {

        // 当前网络状态是否连接成功，是否已经重连，须未超过次数
        if ((GlobalUtil.autoConnectFaildTimes >= 3) || (GlobalUtil.isNetErrDialogShow)
                || (GlobalUtil.isShutdownGuestDialogShow))
            return;

        if (!Tools.checkNetWorkStatus(this) || GlobalUtil.loginSucc == 0)
            return;

        Log.e(LOG_TAG, "autoConnect() interval=" + intervalMs + ", times=" + times);

        new Thread() {
            public void run() {
                // A thread that waited for the lock evaluates the loop conditions again before
                // trying, so it does nothing if another thread's result changed the flags or
                // counters meanwhile.
                synchronized (autoConnectLock) {

                    // Starts non-zero so the loop is entered; 0 is the only value treated as
                    // success.
                    int resultCode = 1;
                    int currTimes = 0;

                    // 当前网络状态是否连接成功，是否已经重连，须未超过次数
                    while ((GlobalUtil.autoConnectFaildTimes < 3) && (!GlobalUtil.isNetErrDialogShow)
                            && (!GlobalUtil.isShutdownGuestDialogShow) && (GlobalUtil.loginSucc != 0)
                            && resultCode != 0 && currTimes < times
                            && Tools.checkNetWorkStatus(BaseActivity.this)) {
                        String area = "";

                        // Draws random indexes until the server's realTime matches the mode:
                        // delayed service needs realTime 0 and live service needs a non-zero
                        // value. serverList must hold at least one matching server for this loop
                        // to end, and an empty list makes nextInt throw.
                        do {
                            Random random = new Random();
                            area = String.valueOf(random.nextInt(GlobalUtil.serverList.size()));

                        } while (GlobalUtil.isDelayedService ? GlobalUtil.serverList.get(Integer.parseInt(area)).realTime != 0
                                : GlobalUtil.serverList.get(Integer.parseInt(area)).realTime == 0);

                        // The chosen index also selects which DataService instance performs the
                        // login.
                        resultCode = DataService.getInstance(Integer.parseInt(area)).login(GlobalUtil.userLoginInfo);
                        currTimes++;

                        if (resultCode == 0)
                            break;

                        // The failure count is global. Once it reaches 3, every later autoConnect
                        // from any screen stops until a success resets it to 0.
                        GlobalUtil.autoConnectFaildTimes++;
                        Log.e(LOG_TAG, "autoConnectFaildTimes=" + GlobalUtil.autoConnectFaildTimes);

                        // No sleep after the last allowed try, so times of 1 never waits, whatever
                        // intervalMs is.
                        if (currTimes >= times)
                            break;

                        try {// 休眠一段时间
                            TimeUnit.MILLISECONDS.sleep(intervalMs);

                        } catch (InterruptedException e) {
                            e.printStackTrace();

                        }

                    }

                    // Inside the anonymous Thread, this is the thread object, so the log names the
                    // thread rather than the activity.
                    if (resultCode != 0) {

                        Log.e(LOG_TAG, this + " auto connect unsuccessfully!"
                                + currTimes);

                    } else {
                        // On success, the client properties are sent again and the failure count
                        // is cleared, which re-enables later reconnects.
                        sendSoftProperties();
                        GlobalUtil.autoConnectFaildTimes = 0;
                        Log.e(LOG_TAG, this + " auto connect successfully!" + currTimes);

                    }

                }

            }

        }.start();

    }

    /**
     * 返回到前一个Activity
     * @param finishCurr 是否结束当前Activity
     */
    public void backToNewPrevActivity(boolean finishCurr) {
        // 获取到上一个Activity的类
        int index = activityStackList.size() - 1;
        // Searches the stack from the top for the newest entry whose class is the current
        // activity's class. If that entry is not the bottom one, the method opens the entry below
        // it with its saved extras and removes the current entry. Nothing happens when the current
        // class is absent (index -1) or at the bottom (index 0).
        for (; index >= 0; index--) {
            Class activityState = (Class) ((Map) activityStackList.get(index)).keySet()
                    .iterator()
                    .next();
            if (activityState == currentActivity.getClass())
                break;
        }
        // Unlike backToPrevActivity, this path adds no SINGLE_TOP flag and has no fallback when
        // the current entry is at the bottom.
        if (index > 0) {
            Class preActivityClass = (Class) ((Map) activityStackList.get(index - 1)).keySet()
                    .iterator()
                    .next();
            Intent intent = new Intent();
            intent.setClass(currentActivity, preActivityClass);
            // 获取上一个Activity的数据
            Bundle preActivityBundle = (Bundle) ((Map) activityStackList.get(index - 1))
                    .get(preActivityClass);
            // 向前一个Activity传递数据
            if (preActivityBundle != null)
                intent.putExtras(preActivityBundle);

            // The removal happens after startActivity. The target's onResume later pushes its own
            // entry again, and that push de-duplicates against the top.
            startActivity(intent);
            // 从Activity的堆栈列表删除
            activityStackList.remove(index);
            if (finishCurr)
                finish();

        }
    }

    /**
     * Returns to the previous screen in activityStackList. Entries are matched by class identity,
     * so the newest entry of the current class decides the position. For example, with [Main,
     * List, Detail] and Detail current, index is 2, List is started with its extras and index 2 is
     * removed. With [Main, List] and an unlisted current class, index is -1, so the fallback
     * starts Main and removes List.
     */
    public void backToPrevActivity(boolean finishCurr) {
        int activityStackSize = activityStackList.size();
        int index = activityStackSize - 1;
        for (; index >= 0; index--) {
            Class activity = (Class) ((Map) activityStackList.get(index)).keySet()
                    .iterator()
                    .next();
            Log.e("", "class---" + activity);
            if (activity == currentActivity.getClass())
                break;
        }

        try {
            // The whole body is inside try. With fewer than two entries, get(size - 2) throws, the
            // exception is printed, and nothing happens.
            if (index > 0) {
                // 获取到上一个Activity的类
                Class preActivityClass = (Class) ((Map) activityStackList.get(index - 1)).keySet()
                        .iterator()
                        .next();
                Intent intent = new Intent();
                intent.setClass(currentActivity, preActivityClass);
                // SINGLE_TOP reuses the target when it is already on top; onNewIntent then stores
                // the new intent so onResume records the passed extras.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // 获取上一个Activity的数据

                Bundle preActivityBundle = (Bundle) ((Map) activityStackList.get(index - 1)).get(preActivityClass);
                // 向前一个Activity传递数据
                if (preActivityBundle != null)
                    intent.putExtras(preActivityBundle);

                startActivity(intent);
                // 从Activity的堆栈列表删除
                activityStackList.remove(index);
                if (finishCurr)
                    finish();

            } else {
                // Fallback when the current screen is at the bottom or not listed. It always goes
                // to the second-to-last entry and drops the last one, whichever class that is.
                Class activityState = (Class) ((Map) activityStackList.get(activityStackSize - 2)).keySet()
                        .iterator()
                        .next();

                Intent intent = new Intent();
                intent.setClass(currentActivity, activityState);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // 获取上一个Activity的数据

                Bundle preActivityBundle = (Bundle) ((Map) activityStackList.get(activityStackSize - 2)).get(activityState);
                // 向前一个Activity传递数据
                if (preActivityBundle != null)
                    intent.putExtras(preActivityBundle);

                startActivity(intent);
                // 从Activity的堆栈列表删除
                activityStackList.remove(activityStackSize - 1);
                if (finishCurr)
                    finish();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Safe to call repeatedly; only the first call after a show dismisses anything.
     */
    protected void cancelNetBusyDialog() {

        if (this.netBusyDialog == null)
            return;

        this.netBusyDialog.dismiss();

        this.netBusyDialog = null;

    }

    /**
     * Removes only the newest stack entry for this class. It does not start or finish any
     * activity.
     */
    public void close() {

        int i = activityStackList.size() - 1;

        for (;; i--) {

            if (i < 0)
                break;

            Class activity = (Class) ((Map) activityStackList.get(i)).keySet()
                    .iterator()
                    .next();

            // Compares with getClass(), this instance's class, rather than currentActivity, so it
            // works even when another screen is in front.
            if (activity == getClass()) {
                activityStackList.remove(i);
                break;

            }
        }

    }



    /** 绘制交易电话 **/
    public void drawTradeTel(BaseActivity baseActivity) {
        // Adds the overlays to the given activity. A web banner appears for delayed service and
        // hides after ten seconds. The quote ticker goes inside the Flipper_LinearLayout
        // container. A trade-phone button is added on every screen except TradeTelActivity, and an
        // ADR button only on four detail screens. Views are created with both the argument and
        // this as context, so callers pass the same activity they call it on.
        String url = "";

        // The banner is built only in delayed-service mode with isshowadv set, and only while this
        // instance has no banner layout yet.
        if (GlobalUtil.isDelayedService && GlobalUtil.isshowadv) {
            if (advRelativeLayout == null) {
                //获取窗口高度
                int screen_height = baseActivity.getWindowManager().getDefaultDisplay().getHeight();
                // A ninth of the screen height becomes the banner's bottom margin. For example,
                // 1920 pixels gives 213.
                int Relative_height = screen_height / 9;


                String nameA = baseActivity.getClass().getName();

                // Class names containing "trade" never get a banner, and neither does any build
                // whose broker_key string has any text.
                if (nameA.indexOf("trade") == -1 && "".equals(res.getString(GlobalUtil.getResourcesID(res, "broker_key", "string")))) {
                    if (bannerOwnerClassName == null || !bannerOwnerClassName.equals(nameA)) {
                        bannerOwnerClassName = nameA;
                        advRelativeLayout = new RelativeLayout(baseActivity);
                        webView = new WebView(baseActivity);

                        webView.getSettings().setJavaScriptEnabled(true);

                        try {
                            // Uses the configured server address plus the banner path when one is
                            // set, and a fixed address otherwise.
                            if (GlobalUtil.ServerAddress != null && !"".equals(GlobalUtil.ServerAddress.trim())) {
                                url = GlobalUtil.ServerAddress + "smx/mobile/banner/android/tsci.htm";
                            } else {
                                url = "http://ads.example/smx/mobile/banner/android/tsci.htm";
                            }
                            final String bannerUrl = url;
                            final WebView bannerView = webView;
                            // Probes the banner address on a worker thread. Any response other
                            // than HTTP 200, or any exception, hides the WebView on the UI thread
                            // through basehHandler. Loading starts below at the same time and does
                            // not wait for the probe.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean exists = false;
                                    HttpURLConnection urlCon = null;
                                    try {
                                        URL requestUrl = new URL(bannerUrl);
                                        urlCon = (HttpURLConnection) requestUrl.openConnection();
                                        exists = urlCon.getResponseCode() == HttpURLConnection.HTTP_OK;//资源存在
                                    } catch (Exception e) {
                                        exists = false;
                                    } finally {
                                        if (urlCon != null) {
                                            urlCon.disconnect();
                                        }
                                    }
                                    if (!exists) {
                                        basehHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                bannerView.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                            // Network errors happen on the probe thread and are handled there;
                            // this catch only sees failures while the URL or thread is being set
                            // up.
                            webView.setVisibility(View.GONE);
                        }
                        webView.loadUrl(url);
                        RelativeLayout.LayoutParams wbLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        wbLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        int bottomHeight;
                        //主界面的广告使用固定的底部边距
                        if (nameA.indexOf("MainActivity") != -1) {
                            bottomHeight = 25;
                        } else {
                            bottomHeight = Relative_height;
                        }
                        webView.setBackgroundColor(Color.TRANSPARENT);
                        wbLayoutParams.setMargins(0, 0, 0, bottomHeight);
                        advRelativeLayout.addView(webView, wbLayoutParams);
                        // what records the overlay just started: 0 for the banner and 1 for the
                        // ticker. The class's own run() switches on it.
                        what = 0;
                        // 10秒后隐藏广告
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(10000);
                                    basehHandler.sendEmptyMessage(ADV);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                        // addContentView puts the layout on top of the screen's existing content
                        // without replacing it.
                        baseActivity.addContentView(advRelativeLayout, param);
                    }
                }
            }
        }

        // The ticker appears only on layouts that contain a view with id Flipper_LinearLayout.
        // Without one, this whole part is skipped.
        LinearLayout linearLayoutBase = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "Flipper_LinearLayout", "id"));

        if (linearLayoutBase != null) {
            // An existing flipper is reused, so calling drawTradeTel again on the same screen does
            // not stack a second one.
            if (linearLayoutBase.getChildCount() == 0) {
                mFlipper = new MyViewFlipper(this);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                mFlipper.setLayoutParams(layoutParams);
                linearLayoutBase.addView(mFlipper);
            } else {
                mFlipper = (ViewFlipper) linearLayoutBase.getChildAt(0);
            }
            // The ticker is filled only when loginSucc is 0, the logged-in value noted here.
            if (GlobalUtil.loginSucc == 0 && mFlipper != null) {// 已登录执行下面的代码
                boolean LEDMultiStock = false;
                boolean flipper = false;

                // A non-null GlobalUtil.LEDMultiStock means quotes were already fetched on an
                // earlier screen. In that case no request is sent, and rows are built only when
                // the flipper is empty.
                if (GlobalUtil.LEDMultiStock != null) {
                    LEDMultiStock = true;
                }

                if (mFlipper.getChildCount() == 0) {
                    flipper = true;
                }

                dataService = DataService.getInstance(0);
                String[] codes;
                // Three flags choose one of eight code arrays: US market shown or not, other
                // market shown or not, and delayed or live service.
                if (GlobalUtil.ISSHOWUSSTOCKMARKET) {
                    if (GlobalUtil.ISSHOWOTHERMARKET) {
                        if (!GlobalUtil.isDelayedService) {
                            codes = Const.AStockCodeShowUS;
                        } else {
                            codes = Const.AStockCodeDelayedsShowUS;
                        }
                    } else {
                        if (!GlobalUtil.isDelayedService) {
                            codes = Const.notAStockCodesShowUS;
                        } else {
                            codes = Const.notAStockCodeDelayedsShowUS;
                        }
                    }

                } else {
                    if (GlobalUtil.ISSHOWOTHERMARKET) {
                        if (!GlobalUtil.isDelayedService) {
                            codes = Const.AStockCode;
                        } else {
                            codes = Const.AStockCodeDelayeds;
                        }
                    } else {
                        if (!GlobalUtil.isDelayedService) {
                            codes = Const.notAStockCodes;
                        } else {
                            codes = Const.notAStockCodeDelayeds;
                        }
                    }
                }

                // A fresh request starts in state 0. The waiting thread below publishes it only
                // after the state becomes 1.
                if (!LEDMultiStock) {

                    lEDMultiStock = new MultiStock();
                    lEDMultiStock.codes = codes;
                    lEDMultiStock.reqSize = codes.length;
                    lEDMultiStock.state = 0;
                }
                if (flipper) {
                    for (int i = 0; i < codes.length; i++) {
                        String code = codes[i];
                        // Each entry of led_stockcodenames is split at its first colon into code
                        // and display name. The last entry whose code matches wins, and a code
                        // with no entry gets an empty name. Every entry must contain a colon, or
                        // substring(0, -1) throws. For example, "X1:Name" maps code X1 to "Name".
                        String[] arr = res
                                .getStringArray(GlobalUtil.getResourcesID(res, "led_stockcodenames", "array"));
                        String codeName = "";
                        for (String s : arr) {
                            int index = s.indexOf(":");

                            if (s.substring(0, index).equals(code)) {

                                codeName = s.substring(index + 1, s.length());
                            }
                        }
                        // Sub-entries are created only for a new request. Their order equals the
                        // codes order and therefore the row order, and the LED update depends on
                        // that match.
                        if (!LEDMultiStock) {
                            MultiStockChildren multiStockChildren = new MultiStockChildren();
                            multiStockChildren.code = code;
                            multiStockChildren.name = codeName;
                            lEDMultiStock.subList.add(multiStockChildren);
                        }
                        mFlipper.addView(getLinearLayout(code, codeName));

                    }
                    // Flipping starts before the slide animations are loaded; the animations apply
                    // from the next switch.
                    mFlipper.startFlipping();
                    mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                            GlobalUtil.getResourcesID(res, "push_up_in", "anim")));
                    mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                            GlobalUtil.getResourcesID(res, "push_up_out", "anim")));
                }

                if (!LEDMultiStock) {

                    // Subscribes every code with state 1 and sets dataService.currActivity to the
                    // screen in front before the combined quote request.
                    for (int i = 0; i < codes.length; i++) {
                        dataService.currActivity = currentActivity;

                        dataService.requestItemChannel(codes[i], 1, 6);
                    }
                    dataService.searchMultiStockData(lEDMultiStock);
                    what = 1;
                    final MultiStock multiStock = lEDMultiStock;
                    final DataService service = dataService;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits up to 20 seconds for the server to fill the request. A
                                // timeout is only printed. The global copy and an immediate LED
                                // refresh happen only when the state reached 1.
                                Tools.waittingForResponse(multiStock, 20000L);
                                if (multiStock.state == 1) {
                                    GlobalUtil.LEDMultiStock = multiStock;
                                    basehHandler.sendEmptyMessage(LED);
                                }
                            } catch (QueryTimeoutException e) {

                                e.printStackTrace();
                            } finally {
                                // Clears the service's pending model only if it is still this
                                // request, so a newer request by another screen keeps its model.
                                if (service.model == multiStock) {
                                    service.model = null;
                                }
                            }
                            // The foreground watcher is started after the wait, whether or not the
                            // quotes arrived.
                            listenerFlipper();
                        }
                    }).start();
                }
                if (flipper) {
                    // Sends LED every refurbish milliseconds (30 s), starting at once, so rows
                    // refresh from GlobalUtil.LEDMultiStock. An interrupt during sleep ends the
                    // thread; onDestroy triggers this through ledThread.
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            while (!Thread.currentThread().isInterrupted()) {
                                basehHandler.sendEmptyMessage(LED);
                                try {
                                    Thread.sleep(refurbish);
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                        }
                    });
                    ledThread = thread;
                    thread.start();
                }
            }
        }

        // The old button is removed from its container before a new container is built, so
        // repeated calls do not keep showing earlier buttons.
        if (tradeTelLinearLayout != null) {
            tradeTelLinearLayout.removeAllViews();
        }

        if (TradeTelActivity.class != currentActivity.getClass()) {

            tradeTelLinearLayout = new LinearLayout(baseActivity);

            tradeImageView = new ImageView(this);
            tradeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(BaseActivity.this, "succes! ", Toast.LENGTH_LONG).show();

                }
            });
            // The drawable's width also serves as its assumed height when the button is placed
            // below.
            mBitmap = BitmapFactory.decodeResource(getResources(),
                    GlobalUtil.getResourcesID(res, "wttel", "drawable"));
            int imageWidth = mBitmap.getWidth();
            tradeImageView.setImageBitmap(mBitmap);

            Display currDisplay = getWindowManager().getDefaultDisplay();
            int dw = currDisplay.getWidth();
            int dh = currDisplay.getHeight();

            tradeImageView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // When not logged in, tapping shows only a notice with an OK button.
                    if (GlobalUtil.loginSucc != 0) {
                        new AlertDialog.Builder(currentActivity)
                                .setTitle(
                                        GlobalUtil.getResourcesID(res,
                                                "nologinclewinfo", "string"))
                                .setPositiveButton(
                                        GlobalUtil.getResourcesID(res,
                                                "key_ok", "string"), null)
                                .show();
                    } else {
                        List<String[]> list = new ArrayList<String[]>();

                        // Reads every saved trade phone from the tradetelinfo table. The cursor is
                        // closed once all rows are copied; a null cursor leaves the list empty.
                        provider = new DBProvider(BaseActivity.this);
                        String sql = "select tradetelid,name,tel from tradetelinfo";

                        Cursor cursor = provider.query(sql, null);
                        if (cursor != null) {
                            if (cursor.moveToNext()) {
                                list = new ArrayList<String[]>();
                                do {
                                    String[] str = new String[3];
                                    str[0] = cursor.getInt(0) + "";
                                    str[1] = cursor.getString(1);
                                    str[2] = cursor.getString(2);
                                    list.add(str);

                                } while (cursor.moveToNext());
                            }

                            cursor.close();
                        }
                        if (list.size() > 0) {

                            // The dialog has one item per row plus two fixed labels. For example,
                            // two rows give four items: indexes 0 and 1 dial, index 2 opens
                            // TradeTelActivity, and index 3 only closes the dialog.
                            Tels = new String[list.size() + 2];
                            for (int i = 0; i < list.size(); i++) {
                                String[] obj = list.get(i);
                                Tels[i] = obj[1] + ":" + obj[2];
                            }
                            Tels[list.size()] = getResources()
                                    .getString(
                                            GlobalUtil
                                                    .getResourcesID(res,
                                                            "trade_tel",
                                                            "string"));
                            Tels[list.size() + 1] = getResources()
                                    .getString(
                                            GlobalUtil
                                                    .getResourcesID(
                                                            res,
                                                            "trade_tel_cancel",
                                                            "string"));
                            new AlertDialog.Builder(BaseActivity.this)
                                    .setTitle(
                                            GlobalUtil.getResourcesID(res,
                                                    "trade_tel_handle_clew",
                                                    "string"))
                                    .setItems(Tels,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    String str = Tels[which];
                                                    // Items without a colon are the two fixed labels, so
                                                    // those label strings must not contain a colon.
                                                    // Every other item dials the text after its first
                                                    // colon.
                                                    if (str.indexOf(":") == -1) {
                                                        if (which == Tels.length - 2) {
                                                            Intent intent = new Intent(
                                                                    BaseActivity.this,
                                                                    TradeTelActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    } else {
                                                        String tel = str.substring(str.indexOf(":") + 1, str.length());

                                                        // Trims the number, removes hyphens, and calls
                                                        // directly with ACTION_CALL, which needs the
                                                        // CALL_PHONE permission. For example, "12-34"
                                                        // becomes tel:1234.
                                                        Intent intent = new Intent(
                                                                Intent.ACTION_CALL,
                                                                Uri.parse("tel:" + tel.trim().replaceAll("-", "")));
                                                        startActivity(intent);
                                                    }

                                                    dialog.dismiss();
                                                }
                                            }).show();
                        } else {

                            // With no saved numbers, tapping goes straight to TradeTelActivity.
                            Intent intent = new Intent(
                                    BaseActivity.this,
                                    TradeTelActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });
            tradeImageView.setImageBitmap(mBitmap);
            // The integer alpha uses the 0 to 255 scale, so 99 is roughly 39 percent opaque.
            tradeImageView.setAlpha(99);
            tradeTelLinearLayout.addView(tradeImageView);
            // Padding places the image near the bottom right. For example, width 1080, height 1920
            // and image width 100 give a left padding of 975 and a top padding of 1920 - 100 - 384
            // = 1436.
            tradeTelLinearLayout.setPadding(dw - imageWidth - 5, dh
                    - imageWidth - dh / 5, 0, 0);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            tradeTelLinearLayout.setLayoutParams(param);

            // The button is built but not added when currBrokerKey equals GTJ, ignoring case.
            if (!"GTJ".equalsIgnoreCase(GlobalUtil.currBrokerKey)) {
                baseActivity.addContentView(tradeTelLinearLayout, param);
            }
        }

        // ADR前置机链接变量区

        if ((adrLinearLayout != null && adrImageView != null)) {
            // On later calls, the existing ADR layout is added again. Any exception, such as the
            // layout already having a parent, is ignored, and the button stays hidden until
            // initADRList shows it.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            try {
                baseActivity.addContentView(adrLinearLayout, param);
            } catch (Exception ex) {
            }

            adrImageView.setVisibility(View.GONE);

        } else {
            // A new ADR button is created only on KLineActivity, TeletextActivity, DetailTrend and
            // PriceDetail; every other screen returns here.
            if (KLineActivity.class != currentActivity.getClass()
                    && TeletextActivity.class != currentActivity.getClass()
                    && DetailTrend.class != currentActivity.getClass()
                    && PriceDetail.class != currentActivity.getClass()) {
                return;
            }

            adrLinearLayout = new LinearLayout(baseActivity);

            adrImageView = new ImageView(this);
            adrBitmap = BitmapFactory.decodeResource(getResources(),
                    GlobalUtil.getResourcesID(res, "adr", "drawable"));
            int imageWidth = adrBitmap.getWidth();
            adrImageView.setImageBitmap(adrBitmap);

            Display currDisplay = getWindowManager().getDefaultDisplay();
            int dw = currDisplay.getWidth();
            int dh = currDisplay.getHeight();

            adrImageView.setImageBitmap(adrBitmap);

            adrImageView.setAlpha(150);
            adrLinearLayout.addView(adrImageView);
            // The top padding is dh - imageWidth - dh / 2, which places the button around
            // mid-height. For example, 1920 and 100 give 860.
            adrLinearLayout.setPadding(
                    dw - imageWidth - 5,
                    dh
                            - imageWidth
                            - dh / 2, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            adrLinearLayout.setLayoutParams(params);

            baseActivity.addContentView(adrLinearLayout, params);
            // Starts hidden; initADRList decides per stock code whether to show it.
            adrImageView.setVisibility(View.GONE);

        }
    }

    public ImageView getADRImageView() {
        return adrImageView;

    }

    /**
     * Uses the same search as the back methods. It returns null when the current class is not in
     * the stack or is at its bottom.
     */
    public Class getPrevActivityClass() {

        int activityStackSize = activityStackList.size();

        int index = activityStackSize - 1;

        for (; index >= 0; index--) {

            Class activityState = (Class) ((Map) activityStackList.get(index)).keySet()
                    .iterator()
                    .next();

            if (activityState == currentActivity.getClass())
                break;

        }

        Class preActivityClass = null;

        if (index > 0) {
            preActivityClass = (Class) ((Map) activityStackList.get(index - 1)).keySet()
                    .iterator()
                    .next();

        }

        return preActivityClass;

    }

    public ImageView getTradeImageView() {
        return tradeImageView;
    }

    /**
     * Empty hook; subclasses override it to receive pushed data.
     */
    public void handlePush(Serializable model) {

    }

    /**
     * Picks the dialog for a timed-out query. With the network up and the timed-out model still
     * pending in DataService instance 0, a logged-in user gets the busy dialog with retry and
     * anyone else gets the error dialog. With any other model, the busy dialog is shown; with the
     * network down, the settings dialog. Dialogs go through uiHandler, so this may be called off
     * the UI thread.
     */
    public void handleQueryTimeout(MainModel model) {
        dataService = DataService.getInstance(0);

        if (Tools.checkNetWorkStatus(this)) {
            if ((dataService.model != null) && (dataService.model == model))
                if (GlobalUtil.loginSucc == 0) {
                    showNetBusyDialog(true);

                } else {
                    showNetErrorDialog();

                }
            else
                showNetBusyDialog(true);
        } else {
            showNetSettingDialog();

        }

        // The lock flag and pending model are always cleared, so the next query is not blocked by
        // this one.
        GlobalUtil.modelLock = false;
        dataService.model = null;

    }

    /**
     * Shows the ADR button only for codes made of E and a digit or starting with N, and hides it
     * for every other code. For E codes, the code is compared with GlobalUtil.adrStockArray after
     * every E and all leading zeros are removed from both. For example, "E00700" and "E0700" both
     * reduce to "700" and match.
     */
    protected void initADRList(String market) {
        ImageView imageView = getADRImageView();
        if (imageView != null) {
            final String stockCode = market;
            boolean isAdr = false;
            // The test reads the character after E, so an E code must be at least two characters
            // long; 48 to 57 are the character codes of 0 to 9.
            if (stockCode == null
                    || (!((((stockCode.startsWith("E") && stockCode
                    .substring(1).charAt(0) >= 48) && (stockCode
                    .substring(1).charAt(0) <= 57)) || stockCode
                    .startsWith("N"))))) {

                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }


                return;
            }

            String str = stockCode.replaceAll("E", "");
            while (str.startsWith("0")) {
                str = str.substring(1);
            }
            for (int i = 0; i < GlobalUtil.adrStockArray.length; i++) {
                String tmp = GlobalUtil.adrStockArray[i].replaceAll("E", "");
                while (tmp.startsWith("0")) {
                    tmp = tmp.substring(1);
                }

                if (str.equals(tmp)) {
                    isAdr = true;
                    break;
                }
            }
            final boolean isAdrStock = isAdr;

            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);

                // E codes open a list from market_adr_list. A non-ADR stock sees items 0, 1, 2 and
                // 4 of that array, so the array needs at least five items. Picking index 0 to 2
                // opens ADRWebView with that index as type; index 3 opens type 3 only for ADR
                // stocks and otherwise does nothing.
                if ('E' == stockCode.charAt(0)) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            String[] temp = res
                                    .getStringArray(GlobalUtil.getResourcesID(res, "market_adr_list", "array"));
                            if (!isAdrStock) {
                                String[] temp2 = new String[4];
                                temp2[0] = temp[0];
                                temp2[1] = temp[1];
                                temp2[2] = temp[2];
                                temp2[3] = temp[4];
                                temp = temp2;
                            }
                            final String[] tempTitleList = temp;
                            AlertDialog dialog = new AlertDialog.Builder(
                                    BaseActivity.this).setItems(temp,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent();
                                            intent.setClass(BaseActivity.this,
                                                    ADRWebView.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            switch (which) {
                                                case 0:
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("type", 0);
                                                    bundle.putString("title",
                                                            tempTitleList[which]);
                                                    bundle.putString("stockcode",
                                                            stockCode);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    break;
                                                case 1:
                                                    bundle = new Bundle();
                                                    bundle.putInt("type", 1);
                                                    bundle.putString("title",
                                                            tempTitleList[which]);
                                                    bundle.putString("stockcode",
                                                            stockCode);
                                                    intent.putExtras(bundle);

                                                    startActivity(intent);
                                                    break;
                                                case 2:
                                                    bundle = new Bundle();
                                                    bundle.putInt("type", 2);
                                                    bundle.putString("title",
                                                            tempTitleList[which]);
                                                    bundle.putString("stockcode",
                                                            stockCode);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    break;
                                                case 3:
                                                    if (isAdrStock) {
                                                        bundle = new Bundle();
                                                        bundle.putInt("type", 3);
                                                        bundle.putString("title",
                                                                tempTitleList[which]);
                                                        bundle.putString("stockcode",
                                                                stockCode);
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                        }
                                    }).show();
                            WindowManager.LayoutParams lp = dialog.getWindow()
                                    .getAttributes();

                            // A near-zero dim amount with FLAG_DIM_BEHIND keeps the screen behind
                            // the list almost undimmed.
                            lp.dimAmount = 0.001f;
                            dialog.getWindow().setAttributes(lp);
                            dialog.getWindow().addFlags(
                                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        }
                    });
                } else if ('N' == stockCode.charAt(0)) {
                    // N codes show a disclaimer dialog instead of a list.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            AlertDialog dialog = new AlertDialog.Builder(
                                    BaseActivity.this)
                                    .setTitle(
                                            GlobalUtil
                                                    .getResourcesID(res,
                                                            "system_duty",
                                                            "string"))
                                    .setMessage(
                                            GlobalUtil.getResourcesID(res,
                                                    "us_duty_text", "string"))
                                    .setPositiveButton(
                                            GlobalUtil.getResourcesID(res,
                                                    "key_ok", "string"), null)
                                    .show();

                            WindowManager.LayoutParams lp = dialog.getWindow()
                                    .getAttributes();

                            lp.dimAmount = 0.001f;
                            dialog.getWindow().setAttributes(lp);
                            dialog.getWindow().addFlags(
                                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        }
                    });

                }
            }

        } else {
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }

        }
    }

    protected boolean isLocaleChanged() {
        return isLocaleChanged;
    }

    protected boolean isStyleChanged() {
        return isStyleChanged;
    }

    /**
     * Starts an endless watcher that checks the top task's package every 500 ms. On leaving the
     * app it sends state 0 for the ticker codes once, and on returning it sends state 1 once, with
     * isExec tracking which was sent last. Each tick away from the app also sets
     * GlobalUtil.isExitApp, and every tick calls GlobalUtil.screenOutTime.
     */
    public void listenerFlipper() {
        packageName = getCurrentActivity().getApplication().getPackageName();
        new Thread(new Runnable() {
            public void run() {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                while (true) {
                    String tmp;
                    try {

                        tmp = am.getRunningTasks(1).get(0).topActivity
                                .getPackageName();

                        // isExec starts true because drawTradeTel has just subscribed, so the
                        // first change seen is a departure.
                        if ((!packageName.equals(tmp)) && isExec) {
                            execFlipper(0);
                            isExec = false;

                        } else if (packageName.equals(tmp) && !isExec) {

                            execFlipper(1);
                            isExec = true;

                        }
                        if (!packageName.equals(tmp)) {
                            GlobalUtil.isExitApp = true;
                        }
                        GlobalUtil.screenOutTime();

                        Thread.sleep(500);
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }

                }

            }

        }).start();
    }

    /**
     * Only logs; the reconnect is left to onInterrupted and onNetworkResumed.
     */
    public void onConnectFailed() {
        Log.e(LOG_TAG, "onConnectFailed!!!" + GlobalUtil.loginSucc);
    }

    public void onConnectTimeout() {

    }

    public void onConnected() {

    }

    public void onConnecting() {

    }

    protected void onCreate(Bundle savedInstanceState) {

        // Installed on every onCreate, so the most recently created activity owns the handler for
        // all threads. A crash logs the error, finishes that activity and ends the process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            /**
             * 程序崩溃时结束当前Activity并结束进程
             */

            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e(BaseActivity.this.getClass().getSimpleName(), ex.getLocalizedMessage());
                ex.printStackTrace();

                BaseActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }

        });
        // res and the two snapshots must be set before subclasses use them in their own onCreate
        // and before onResume compares them.
        this.res = getResources();
        this.lastLocale = this.res.getConfiguration().locale;
        this.lastStyle = GlobalUtil.usage;

        System.err.println(getClass().getName() + " onCreate()>>>>>");

        super.onCreate(savedInstanceState);
        // Registers this screen as current and in the registry, and makes it the receiver of its
        // own network callbacks.
        setCurrentActivity(this);
        addActivity(this);
        registerNetInfoListener(this);

    }

    /**
     * Adds a single exit item with id Menu.FIRST; onOptionsItemSelected handles it.
     */
    public boolean onCreateOptionsMenu(Menu menu)

    {
        super.onCreateOptionsMenu(menu);

        menu.add(0, Menu.FIRST, 0, this.res.getString(GlobalUtil.getResourcesID(this.res, "menu_exit", "string")))
                .setIcon(android.R.drawable.ic_delete);

        return true;

    }

    /**
     * Releases what this screen owns: its registry entry, any global dialog, both decoded bitmaps,
     * the ticker refresh thread and queued LED messages. It also drops the network listener so
     * netHandler ignores later status messages.
     */
    protected void onDestroy() {
        Log.e("", "--------------" + getClass() + " onDestroy()!");

        removeActivity(this);

        if (GlobalUtil.currDialog != null) {
            GlobalUtil.currDialog.dismiss();
            GlobalUtil.currDialog = null;

        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (adrBitmap != null && !adrBitmap.isRecycled()) {
            adrBitmap.recycle();
            adrBitmap = null;
        }
        if (ledThread != null) {
            ledThread.interrupt();
            ledThread = null;
        }
        basehHandler.removeMessages(LED);
        removeNetInfoListener();
        super.onDestroy();
        System.gc();
    }

    public void onDisconnected() {
    }

    public void onDisconnecting() {

    }

    /**
     * A single try with no wait, because autoConnect never sleeps after its last allowed attempt.
     */
    public void onInterrupted() {
        Log.e(LOG_TAG, "onInterrupted!!!" + GlobalUtil.loginSucc);
        autoConnect(1000, 1);

    }

    /**
     * Back is always consumed, and the screen is not finished. backToPrevActivity(false) opens the
     * previous stacked screen, with a short pause first. Other keys keep the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                Thread.sleep(50);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            backToPrevActivity(false);

            System.gc();

        } else {
            flag = super.onKeyDown(keyCode, event);

        }

        return flag;

    }

    /**
     * Runs on the UI thread through netHandler, so the dialog can be shown directly.
     */
    public void onNetworkDisabled() {
        Log.e(LOG_TAG, "onNetworkDisabled!!!" + GlobalUtil.loginSucc);
        Tools.showNetSettingDialog(this);

    }

    /**
     * Up to three reconnect attempts one second apart once the network returns.
     */
    public void onNetworkResumed() {
        Log.e(LOG_TAG, "onNetworkResumed!!!" + GlobalUtil.loginSucc);
        autoConnect(1000, 3);

    }

    /**
     * Storing the new intent makes the next onResume record its extras in the back stack.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {

            // For the GTJ build with tradeLoginState 0, the method first calls logout() through
            // reflection on the getInstance(0) object of the class named by
            // tradeProtocalClassName. Any failure is printed, and exit runs either way.
            if ("GTJ".equals(res.getString(GlobalUtil.getResourcesID(res, "broker_key", "string")))
                    && GlobalUtil.tradeLoginState == 0)
                try {
                    Class<?> portalClassTemp = Class.forName(GlobalUtil.tradeProtocalClassName);
                    Method getInstanceMethod = portalClassTemp.getMethod("getInstance", Integer.TYPE);
                    Object portalObject = getInstanceMethod.invoke(null, 0);
                    Method sendORSMethod = portalClassTemp.getMethod("logout");
                    sendORSMethod.invoke(portalObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // exit ends the process, so the super call below is not reached for this item.
            exit();

        }

        return super.onOptionsItemSelected(item);

    }

    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard. When no view has focus, getCurrentFocus returns null and the
        // resulting exception is ignored.
        try {
            ( (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE) ).hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignored) {
        }
    }

    protected void onResume() {
        setCurrentActivity(this);
        ExitHandler.getInstance(this);
        VersionHandler.getInstance(this);
        dataService = DataService.getInstance(0);
        // Clears any model still pending from a previous screen so its timeout is not matched to
        // this screen.
        dataService.model = null;
        // Style is compared with the snapshot before the snapshot is updated, so isStyleChanged is
        // true only on the first resume after usage changes.
        this.isLocaleChanged = reloadResAndGetLocaleChangeState();
        this.isStyleChanged = (this.lastStyle == GlobalUtil.usage ? false : true);
        this.lastStyle = GlobalUtil.usage;
        // Refreshes the ticker rows at once from the last global quotes.
        if (basehHandler != null) {
            basehHandler.sendEmptyMessage(LED);
        }

        // Any MainActivity resets the back stack, so it is always the bottom entry.
        if (this instanceof MainActivity) {
            activityStackList.clear();

        }

        int activityStackSize = activityStackList.size();

        // When the top entry is already this class, it is replaced so that the stored extras match
        // the latest intent.
        if (activityStackSize > 0
                && getClass() == ((Map) activityStackList.get(activityStackSize - 1)).keySet().iterator().next()) {
            activityStackList.remove(--activityStackSize);

        }

        Map map = new HashMap();

        map.put(getClass(), getIntent().getExtras());

        activityStackList.add(map);

        activityStackSize = activityStackList.size();

        // Folds an A, B, A pattern. For example, [Main, List, Detail] plus a resumed List becomes
        // [Main, List, Detail, List]; index 1 is List, so it is removed, giving [Main, Detail,
        // List].
        if (activityStackSize >= 3
                && getClass() == ((Map) activityStackList.get(activityStackSize - 3)).keySet().iterator().next()) {
            activityStackList.remove(activityStackSize - 3);

        }

        Log.e("", this + " onResume activityStackList=" + activityStackList);

        super.onResume();

    }

    /**
     * Stores the time of the last touch in whole minutes since the epoch unless
     * GlobalUtil.actionIsBooleanOutTime is set. For example, 1,200,000 ms stores 20.
     */
    public void onUserInteraction() {
        if (!GlobalUtil.actionIsBooleanOutTime) {
            GlobalUtil.afterActionTime = System.currentTimeMillis() / 60000;
        }

        super.onUserInteraction();

    }


    /**
     * May be called from any thread; the status code is queued on netHandler so listener callbacks
     * run on the UI thread.
     */
    public final void receiveNetMessage(int msg) {

        netHandler.sendEmptyMessage(msg);

    }

    /**
     * Empty hook; the retry button of the busy dialog calls it.
     */
    protected void refreshUIData() {

    }

    public void registerNetInfoListener(NetInfoListener listener) {

        this.netInfoListener = listener;

    }

    public void removeNetInfoListener() {

        this.netInfoListener = null;

    }

    /**
     * Package name of this app; the foreground watcher compares the top task's package against it.
     */
    String packageName;

    boolean isExec = true;

    /**
     * ADV hides the banner. LED copies GlobalUtil.LEDMultiStock into the flipper rows in list
     * order; the row index advances only when a row exists at that position.
     */
    Handler basehHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case ADV:
                    if (webView != null) {
                        webView.setVisibility(View.GONE);
                    }
                    break;
                case LED:
                    if (mFlipper != null && GlobalUtil.LEDMultiStock != null) {
                        int index = 0;
                        Iterator<MultiStockChildren> iterator = GlobalUtil.LEDMultiStock.subList
                                .iterator();
                        while (iterator.hasNext()) {
                            MultiStockChildren multiStockChildren = iterator.next();
                            // The EHSI price is stored before its own row is drawn. An EHIFC entry
                            // listed before EHSI is therefore measured against the previous tick's
                            // price.
                            if ("EHSI".equals(multiStockChildren.code)) {
                                hsiPrice = multiStockChildren.nominalPrice;
                            }

                            View view = mFlipper.getChildAt(index);
                            if (view != null) {
                                updateLinearLayout((LinearLayout) view, multiStockChildren);
                                index++;
                            }
                        }
                    }
                    break;
            }
        }

    };

    /**
     * 定时的时间
     */
    int refurbish = 30000;

    /**
     * Runnable body driven by what: for ADV it sleeps ten seconds on the calling thread and then
     * posts ADV to hide the banner; LED does nothing.
     */
    @Override
    public void run() {
        switch (what) {
            case ADV:
                try {
                    Thread.sleep(10000);
                    basehHandler.sendEmptyMessage(ADV);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case LED:

                break;
        }

    }

    /**
     * Used both as basehHandler message codes and as values of what.
     */
    private final static int ADV = 0;
    private final static int LED = 1;
    private int what;
    /**
     * Ticker refresh thread from drawTradeTel, kept so that onDestroy can interrupt it.
     */
    private Thread ledThread;
    /**
     * Maps NetInfoBroadcast status codes to listener callbacks. Status codes not listed are
     * ignored, and everything is ignored once the listener has been removed.
     */
    private Handler netHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!(netInfoListener == null))
                switch (msg.what) {
                    case NetInfoBroadcast.NET_STATUS_NO_AVAILABLE_NETWORK:
                        netInfoListener.onNetworkDisabled();
                        break;
                    case NetInfoBroadcast.NET_STATUS_CONNECTING:
                        netInfoListener.onConnecting();
                        break;
                    case NetInfoBroadcast.NET_STATUS_CONNECT_SUCCESS:
                        netInfoListener.onConnected();
                        break;
                    case NetInfoBroadcast.NET_STATUS_CONNECT_FAILED:
                        netInfoListener.onConnectFailed();
                        break;
                    case NetInfoBroadcast.NET_STATUS_CONNECT_INTERRUPTED:
                        netInfoListener.onInterrupted();
                        break;
                    case NetInfoBroadcast.NET_STATUS_CONNECT_TIMEOUT:
                        netInfoListener.onConnectTimeout();
                        break;
                    case NetInfoBroadcast.NET_STATUS_NETWORK_RESUMED:
                        netInfoListener.onNetworkResumed();
                        break;
                }

        }

    };

    /**
     * Callable from any thread. The flag is boxed into msg.obj and unboxed by uiHandler before the
     * dialog is shown.
     */
    public void showNetBusyDialog(boolean showRetry) {
        Message msg = new Message();
        msg.what = MSG_NET_BUSY;
        msg.obj = showRetry;
        uiHandler.sendMessage(msg);

    }

    public void showNetErrorDialog() {

        uiHandler.sendEmptyMessage(MSG_NET_ERROR_NEED_RELOGIN);

    }

    public void showNetSettingDialog() {

        uiHandler.sendEmptyMessage(MSG_NO_AVAILABLE_NETWORK);

    }

    /**
     * Runs dialog work on the UI thread. Any exception while showing a dialog is logged with its
     * message code rather than thrown.
     */
    private Handler uiHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                switch (msg.what) {
                    case MSG_NET_ERROR_NEED_RELOGIN:
                        Tools.showNetErrDialog(BaseActivity.this);
                        break;
                    case MSG_NET_BUSY:
                        boolean showRetry = (Boolean) msg.obj;
                        showNetBusyDialog(BaseActivity.this, showRetry);
                        break;
                    case MSG_NO_AVAILABLE_NETWORK:
                        Tools.showNetSettingDialog(BaseActivity.this);
                        break;
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Handler.handleMessage(Message): what=" + msg.what + "->" + ex);
                ex.printStackTrace();
            }
        }

    };

}
