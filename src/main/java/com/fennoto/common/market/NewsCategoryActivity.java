/*
 * Shows a table of news categories fetched in the background and opens the news list for the one
 * the user picks. onResume builds the progress dialog and calls connectServer, which resets
 * category and starts a thread running run. That loop asks DataService to fill category, waits for
 * the reply, then messages the handler. On the UI thread the handler takes the result from the
 * shared dataService.model slot, and initCategory turns it into the parallel ids and names arrays
 * that showList draws. When the broker key is "GTJ", link rows from the news_additem array come
 * before the categories, and tapping one opens its URL instead. The loop repeats every
 * GlobalUtil.interval_time seconds while isLoop is set and thread is still the running thread, so
 * onPause and refresh stop it by clearing those fields.
 */
package com.fennoto.common.market;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.NewsCategory;
import com.fennoto.common.market.model.NewsCategoryChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

public class NewsCategoryActivity extends BaseActivity implements View.OnClickListener,
        Runnable {

    /**
     * Layout constants for table rows; tableParams makes each category row full width and as tall
     * as its content.
     */
    private static final int WC = TableRow.LayoutParams.WRAP_CONTENT;
    private static final int FP = TableRow.LayoutParams.FILL_PARENT;
    private final TableRow.LayoutParams tableParams = new TableRow.LayoutParams(FP, WC);
    private TableRow.LayoutParams viewParams;
    /**
     * Index of the highlighted row over all table rows, "GTJ" link rows included, so it matches
     * the row ids set in showList.
     */
    private int row_selected = 0;
    /**
     * Total rows drawn by showList; it stays 0 until ids is non-empty, which blocks the arrow-key
     * handlers.
     */
    private int row_length = 0;
    /**
     * Parallel arrays built by initCategory: ids[k] is the category id shown with the label
     * names[k].
     */
    private int[] ids = null;
    private String[] names = null;
    /**
     * Category being opened; -1 lets connectServer and run fetch, and a chosen id of 0 or more
     * pauses refetching until onResume or refresh sets it back to -1.
     */
    int currId = -1;
    boolean isLoop = true;
    NewsCategory category;
    DataService dataService;
    ProgressDialog progressDialog;
    /**
     * The worker that owns the polling loop; run keeps going only while this field still points at
     * it.
     */
    Thread thread = null;
    private final String GTJ = "GTJ";
    private String brokerKey;
    /**
     * Time in milliseconds of the last category opened by a tap, used by onClick to ignore repeat
     * taps.
     */
    private long timeCounter;
    Resources res;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any reply other than a finished one (state 1) only closes the dialog. A slot still
            // at state 0, the value run sets before a request, is left alone.
            if (dataService.model == null || dataService.model.state != 1) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Clears a finished shared slot only when no other screen holds
                // GlobalUtil.modelLock.
                if (!GlobalUtil.modelLock) {
                    if (dataService.model != null
                            && dataService.model.state != 0)
                        dataService.model = null;
                }
                return;
            }

            // Sets GlobalUtil.modelLock while the result is moved out of the shared slot, and
            // empties the slot so the result is used only once.
            if (dataService.model instanceof NewsCategory) {
                GlobalUtil.modelLock = true;
                category = ((NewsCategory) dataService.model);
                dataService.model = null;
                GlobalUtil.modelLock = false;
                initCategory();
                showList();
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Starts a fetch only when no category is being opened. If an earlier worker is still alive,
     * it closes the dialog it just showed and returns, so only one worker runs at a time.
     */
    final void connectServer() {
        if (currId < 0) {
            progressDialog.show();
            if (thread != null && thread.isAlive()) {
                progressDialog.dismiss();
                return;
            }
            currId = -1;
            isLoop = true;
            // Reuses the existing category object and clears its children, so run fills the same
            // instance it waits on.
            if (category == null) {
                category = new NewsCategory();
            } else {
                category.state = 0;
                category.subList.clear();
            }
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Builds ids and names from category.subList. When GlobalUtil.currBrokerKey is not "GTJ", an
     * "all news" entry with id -1 comes first and every child moves down one place. For example, 3
     * children give arrays of length 4, with child 0 at index 1.
     */
    final void initCategory() {
        int i = 0;
        int size = category.subList.size();
        int temp = size;
        if (!GTJ.equals(GlobalUtil.currBrokerKey)){
            temp++;
        }
        int[] ids_ = new int[temp];
        String[] names_ = new String[temp];
        
        if (!GTJ.equals(GlobalUtil.currBrokerKey)){
          ids_[0] = -1;
          names_[0] = res.getString(GlobalUtil.getResourcesID(res, "all_news","string"));
        }
        for (; i < category.subList.size(); i++) {
            if (!GTJ.equals(GlobalUtil.currBrokerKey))
                temp = i + 1;
            else
                temp = i;
            NewsCategoryChildren childen = ((NewsCategoryChildren) category.subList
                    .get(i));
            ids_[temp] = childen.categoryId;
            names_[temp] = childen.categoryName;
        }
        // The new arrays replace the old ones only when the loop stopped at the size read before
        // the arrays were sized, so both arrays always keep one length.
        if (i == size) {
            ids = ids_;
            names = names_;
        }
    }

    /**
     * Called on every resume, so any dialog that is still showing is closed before it is replaced.
     */
    private void initProgressDialog() {
        Resources res = this.getResources();

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg","string")));
        progressDialog.setIndeterminate(true);// 设置进度条是否按步显示，简单的说就是第一个Dialog中的是否明确 ,缺省是false.
        progressDialog.setMax(100); // 设置进度条的最大值，进度条就会自己从0进行到设置的最大值   

        progressDialog.incrementProgressBy(30);// 设置好后每次往前增加
        progressDialog.incrementSecondaryProgressBy(70);

        // Touches cannot cancel the dialog, but the key listener still closes it on Back. It
        // returns false so Back also goes on to the activity.
        progressDialog.setCancelable(false);
        // Must run after progressDialog is assigned, because setBackgroundDim works on that
        // dialog's window.
        setBackgroundDim(0.001f);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressDialog.dismiss();
                }
                return false;
            }

        });
    }

    /**
     * Moves the selection down and wraps from the last row to row 0. Nothing moves while
     * row_length is 0; it is set only by showList once ids is non-empty.
     */
    private void keyDown() {
        if (row_length == 0)
            return;
        row_selected = (row_selected + 1) % row_length;
        showList();
    }

    private void keyUp() {
        if (row_length == 0)
            return;
        // Adding row_length first keeps the result non-negative, so with 5 rows, moving up from
        // row 0 gives (0 - 1 + 5) % 5 = 4, the last row.
        row_selected = (row_selected - 1 + row_length) % row_length;
        showList();
    }

    /**
     * Turns on dimming behind the dialog at an amount of 0.001, which leaves the screen behind
     * almost fully visible.
     */
    private void setBackgroundDim(float f) {
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.dimAmount = f;
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Builds the top and bottom toolbars only when their layouts are empty, so showList can call
     * this on every redraw without adding more bars.
     */
    private void setMenuClickListener() {
        // 标题
        LinearLayout topLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout","id"));
        if (topLayout.getChildCount() == 0) {
            ToolBar topBar = new ToolBar(this, 0, null);
            topBar.setTitle(GlobalUtil.getResourcesID(res, "news_label","string"));
            topBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text","string"));
            topBar.setmOnTabClickListener(new OnTabClickListener() {
                @Override
                public void onTabClick(int resID) {
                    // Toolbar taps report the string resource ID of the tapped label, so each
                    // handler compares resID with the looked-up IDs.
                    if (GlobalUtil.getResourcesID(res, "inquiry_text","string") == resID) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(NewsCategoryActivity.this, InquiryActivity.class);
                        startActivity(intent);
                    }
                }
            });
            topLayout.addView(topBar);
        }

        // 底部菜单
        LinearLayout bottomLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout","id"));
        if (bottomLayout.getChildCount() == 0) {
            ToolBar bottomBar = new ToolBar(this, 1, null);
            bottomLayout.addView(bottomBar);
            bottomBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice","string"), GlobalUtil.getResourcesID(res, "menu_zixuan1","drawable"),
                    GlobalUtil.getResourcesID(res, "menu_zixuan2","drawable")));
            bottomBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_rank","string"), GlobalUtil
                    .getResourcesID(res, "menu_paihangbang1","drawable"), GlobalUtil.getResourcesID(res, "menu_paihangbang2","drawable")));
            bottomBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index","string"), GlobalUtil
                    .getResourcesID(res, "menu_zhishu1","drawable"), GlobalUtil.getResourcesID(res, "menu_zhishu2","drawable")));
            bottomBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_refresh","string"), GlobalUtil
                    .getResourcesID(res, "menu_shuanxin1","drawable"), GlobalUtil.getResourcesID(res, "menu_shuanxin2","drawable")));
            bottomBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back","string"), GlobalUtil
                    .getResourcesID(res, "menu_fanhui1","drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2","drawable")));
            bottomBar.setmOnTabClickListener(new OnTabClickListener() {
                @Override
                public void onTabClick(int resID) {
                    Intent intent = new Intent();
                    if (resID == GlobalUtil.getResourcesID(res, "bottom_choice","string")) {
                        intent.setClass(NewsCategoryActivity.this, ChoiceList.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (resID == GlobalUtil.getResourcesID(res, "bottom_rank","string")) {
                        intent.setClass(NewsCategoryActivity.this, RankList.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (resID == GlobalUtil.getResourcesID(res, "bottom_index","string")) {
                        intent.setClass(NewsCategoryActivity.this, IndexList.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (resID == GlobalUtil.getResourcesID(res, "bottom_refresh","string")) {
                        // Refresh clears thread, which makes any running loop fail its ownership
                        // check and exit. connectServer then sees no live worker and starts a new
                        // one.
                        isLoop = false;
                        thread = null;
                        currId = -1;
                        connectServer();
                    } else if (resID == GlobalUtil.getResourcesID(res, "bottom_back","string")) {
                        backToPrevActivity(false);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the whole table from ids and names. With no ids it only calls drawTradeTel and
     * leaves the table and row_length as they were.
     */
    final void showList() {
        setMenuClickListener();

        if (ids == null || ids.length <= 0) {
            super.drawTradeTel(this);
            return;
        }
        row_length = ids.length;
        
        String[] items = null;
        // In "GTJ" mode the link rows come first. For example, 2 items and 3 ids give row_length
        // 5: rows 0 and 1 are links, and rows 2 to 4 show names[0] to names[2].
        if (GTJ.equalsIgnoreCase(brokerKey)) {
            items = res.getStringArray(GlobalUtil.getResourcesID(res, "news_additem","array"));
            row_length += items.length;
        }

        TableLayout table = (TableLayout) findViewById(GlobalUtil.getResourcesID(res, "Category_TableLayout","id"));

        table.removeAllViews();
        TextView temp = new TextView(this);
        Paint.FontMetrics fm = temp.getPaint().getFontMetrics();
        // h is half the text line height, used as padding. For example, descent - top = 30.4 gives
        // ceil 31, then 31 >> 1 = 15.
        int h = (int) Math.ceil(fm.descent - fm.top);
        h >>= 1;
        TableRow row;
        LinearLayout rowLinearLayout;
        TextView textView;
        ImageView imageView;
        View virtualView;
        for (int i = 0; i < row_length; i++) {
            // A 2-pixel separator using viewParams, set in onResume, goes before every row except
            // the first.
            if (i > 0) {
                virtualView = new View(NewsCategoryActivity.this);
                virtualView.setBackgroundColor(Color.parseColor("#393939"));
                table.addView(virtualView, viewParams);
            }

            row = new TableRow(NewsCategoryActivity.this);
            // The row id is its table index, which onClick and the key handlers use to find the
            // link item or category.
            row.setId(i);
            // The selected row gets a top, bottom or middle highlight drawable depending on
            // whether it is the first row, the last row or neither.
            if (i == row_selected) {
                if (row_selected == 0) {
                    row.setBackgroundResource(GlobalUtil.getResourcesID(res, "newground_select_top","drawable"));
                } else if (row_selected == (row_length - 1)) {
                    row.setBackgroundResource(GlobalUtil.getResourcesID(res, "newground_select_bottom","drawable"));
                } else {
                    row.setBackgroundResource(GlobalUtil.getResourcesID(res, "newground_select","drawable"));
                }
            }

            rowLinearLayout = new LinearLayout(this);
            rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLinearLayout.setWeightSum(1f);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParam.weight = 1f;
            rowLinearLayout.setLayoutParams(layoutParam);

            textView = new TextView(this);
            if (GTJ.equalsIgnoreCase(brokerKey)) {
                if (i < items.length) {
                    String s = items[i].toString();
                    // Link items are a label and a URL split at the full-width colon. Only the
                    // label is shown, and the whole string is kept if there is no colon.
                    if (s.indexOf("：") != -1) {
                        s = s.substring(0, s.indexOf("："));
                    }
                    textView.setText(s);
                }else
                    textView.setText(names[i-items.length]);
            } else {
                textView.setText(names[i]);
            }
            textView.setTextColor(Color.parseColor("#F2F2F2"));
            textView.setTextSize(23);
            textView.setPadding(h, h, 0, h);
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.weight = 1f;
            textView.setLayoutParams(textViewParams);
            rowLinearLayout.addView(textView);

            imageView = new ImageView(this);
            imageView.setImageResource(GlobalUtil.getResourcesID(res, "expand","drawable"));
            imageView.setPadding(h, 0, h, 0);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(imageParams);
            rowLinearLayout.addView(imageView);

            row.addView(rowLinearLayout, new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 1f));
            row.setOnClickListener(this);
            table.addView(row, tableParams);
        }

        super.drawTradeTel(this);
    }

    /**
     * Tapping a "GTJ" link row opens its URL. Tapping any other row opens NewsListActivity with
     * the row's title and category id.
     */
    @Override
    public void onClick(View view) {
        boolean webViewflag = false;
        String[] items = null;
        if (GTJ.equalsIgnoreCase(brokerKey)) {
            items = res.getStringArray(GlobalUtil.getResourcesID(res, "news_additem","array"));
            
            // Row ids below items.length are link rows.
            if (view.getId() < items.length)
                webViewflag = true;   
            else
                webViewflag = false;
        }

        if (webViewflag) {
            row_selected = view.getId();
            if (row_selected < items.length) {
                String url = items[row_selected].toString();
                // The URL is everything after the first full-width colon. With no colon, indexOf
                // gives -1, so substring(0) keeps the whole item.
                url = url.substring(url.indexOf("：") + 1);
                Intent intent = new Intent("android.intent.action.VIEW", Uri
                        .parse(url.trim()));
                startActivity(intent);
            }
        } else {
            // Category taps within 2000 ms of the last one opened are ignored. timeCounter starts
            // at 0, so the first tap always passes.
            if (System.currentTimeMillis() - timeCounter > 2000L) {
                row_selected = view.getId();
                int id = row_selected;
                if (GTJ.equalsIgnoreCase(brokerKey))
                    id = row_selected - items.length;
                currId = ids[id];
                // Redraws so the tapped row is highlighted before the next screen opens.
                showList();
                Intent intent = new Intent();
                intent.setClass(this, NewsListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("title", names[id]);
                bundle.putInt("categoryid", currId);
                intent.putExtras(bundle);
                startActivity(intent);
                timeCounter = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        res = this.getResources();
        brokerKey = res.getString(GlobalUtil.getResourcesID(res, "broker_key","string"));

        GlobalUtil.setLocale(res);
        setContentView(GlobalUtil.getResourcesID(res, "market_newscategory","layout"));        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
            // Subtracts the "GTJ" link rows from row_selected, as onClick does, to get the ids
            // index.
            if (ids == null)
                break;
            int index = row_selected;
            if (GTJ.equalsIgnoreCase(brokerKey))
                index = row_selected - res.getStringArray(GlobalUtil.getResourcesID(res, "news_additem","array")).length;
            // A negative index means a link row is selected, and the centre key opens nothing for
            // it.
            if (index < 0)
                break;
            currId = ids[index];
            Intent intent = new Intent();
            intent.setClass(this, NewsListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", names[index]);
            bundle.putInt("categoryid", currId);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            keyDown();
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            keyUp();
            break;
        }
        // Always hands the key on to the superclass, so its default handling still runs after
        // navigation.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Stops polling: the worker leaves its loop the next time it checks isLoop and its
        // ownership of thread, for example after its sleep ends.
        isLoop = false;
        thread = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Adds a top bar only when the layout is empty, as setMenuClickListener does, so repeated
        // resumes do not stack bars.
        ToolBar topBar = new ToolBar(this, 0, null);
        topBar.setTitle(GlobalUtil.getResourcesID(res, "news_label","string"));
        topBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text","string"));
        topBar.setmOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabClick(int resID) {
                if (GlobalUtil.getResourcesID(res, "inquiry_text","string") == resID) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(NewsCategoryActivity.this, InquiryActivity.class);
                    startActivity(intent);
                }
            }
        });
        LinearLayout topLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout","id"));
        if (topLayout.getChildCount() == 0)
            topLayout.addView(topBar);

        // Separator layout: full width, 2 pixels tall, with 5-pixel top and bottom margins. It is
        // set before connectServer so it exists before the handler can call showList.
        viewParams = new TableRow.LayoutParams(FP, 2);
        viewParams.topMargin = 5;
        viewParams.bottomMargin = 5;

        // Resetting currId to -1 lets connectServer fetch again after a category was opened.
        currId = -1;
        isLoop = true;
        initProgressDialog();
        dataService = DataService.getInstance(0);
        progressDialog.show();
        connectServer();
        isLoop = true;
        if (GlobalUtil.interval_time > 0) {
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
        }

        setMenuClickListener();
    }

    /**
     * Called by BaseActivity to reload the data; it sets the dialog's dim again and starts a fetch
     * through connectServer.
     */
    @Override
    protected void refreshUIData() {
        setBackgroundDim(0.001f);
        connectServer();
    }

    @Override
    public void run() {
        try {
            // The loop runs only while this thread is still the one in the thread field, so a
            // worker that was replaced or cleared stops on its next check.
            while (isLoop && thread == Thread.currentThread()) {
                if (isLoop) {
                    if (currId < 0) {
                        category.state = 0;
                        dataService = DataService.getInstance(0);
                        GlobalUtil.modelLock = false;
                        dataService.searchNewsCategory(category);
                        try {
                            // Blocks until the reply arrives or QueryTimeoutException is thrown;
                            // on success the handler does the UI work on the main thread.
                            Tools.waittingForResponse(category);
                            handler.sendEmptyMessage(0);
                        } catch (QueryTimeoutException e) {
                            // On timeout the loop stops, BaseActivity's handleQueryTimeout runs,
                            // and the shared slot is cleared.
                            isLoop = false;
                            thread = null;
                            handleQueryTimeout(category);
                            dataService.model = null;
                            if(progressDialog!=null)
                                progressDialog.dismiss();
                        }
                    }
                } else {
                    break;
                }
                // Waits interval_time seconds between fetches, for example 10 gives 10000 ms. A
                // value of 0 or less makes it a single pass.
                if (GlobalUtil.interval_time > 0)
                    Thread.sleep(GlobalUtil.interval_time * 1000);
                else
                    isLoop = false;
            }
            // Only the owning worker clears the shared fields, so a newer worker started in the
            // meantime is left alone.
            if (thread == Thread.currentThread()) {
                isLoop = false;
                thread = null;
            }
        } catch (Exception e) {
            // Any exception, including an interrupt during the sleep, is logged and ends this
            // worker.
            Log.e("NewsCategoryActivity", "e:" + e);
        }
    }

}
