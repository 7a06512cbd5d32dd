/*
 * Shows the detail text of one market section for a stock and lets the user jump from it to
 * related quote screens. onResume reads the section ids, names, stock code, name and precision
 * from the launching intent, builds the progress dialog and calls connectServer. connectServer
 * queries DataService on a worker thread and posts message 0 or 1 to the handler. On 0 the handler
 * fills the text view and rebuilds the toolbars through setMenuClickListener; on 1 it shows a
 * failure dialog that leaves the screen. The fields ids, names and selectedIndex are shared by the
 * query, the toolbar title and the section picker, so they must stay in step.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.SectionDetail;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class SectionDetailActivity extends BaseActivity {

    /**
     * Holds the request and, once the worker thread's wait returns, the reply; showDetail reads
     * its context text, so it must be filled before message 0 is handled.
     */
    SectionDetail sectionDetail;
    String stockCode = null;//股票代码
    String stockName = null;//股票名称
    /**
     * Read from the "accuracy" extra (0 when there are no extras) and passed unchanged to the
     * K-line and detail-list screens.
     */
    int accuracy = 0;//小数精度

    DataService dataService;

    Resources res;
    ProgressDialog progressDialog;

    private Dialog menuDialog;

    /**
     * Parallel arrays from the intent where names[i] labels section ids[i]; for example
     * selectedIndex 2 queries ids[2] and titles the screen names[2] + "-" + stockName.
     */
    String[] names;
    int[] ids;
    int selectedIndex;

    private DBProvider provider = null;


    /**
     * Runs on the thread that created the activity, so the worker thread in connectServer hands
     * results here instead of touching views: what 0 means the query ended with state 1, what 1
     * means any other state.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what) {
                case 0: {
                    showDetail();
                }
                break;
                case 1: {
                    // A failed query leaves nothing to show, so the only button goes back to the
                    // previous screen.
                    new AlertDialog.Builder(SectionDetailActivity.this)
                            .setTitle(GlobalUtil.getResourcesID(res,"inquiry_failure","string"))
                            .setPositiveButton(GlobalUtil.getResourcesID(res,"dialog_ok","string"), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    //返回
                                    backToPrevActivity(false);
                                }
                            })
                            .create()
                            .show();
                }
                break;
            }
        }
    };

    //连接服务器获取板块详细信息
    final void connectServer() {

        // Shown before the guard so either branch can close it; when dataService.model is already
        // set, no request is sent and the dialog is dismissed at once.
        progressDialog.show();
        Log.e("===","==dataService.model=="+dataService.model);
        if (dataService.model == null) {
            Thread t = new Thread() {

                public void run() {

                    // A fresh SectionDetail for each query; state starts at 0 and only state 1
                    // after the wait counts as success.
                    sectionDetail = new SectionDetail();
                    sectionDetail.sectionId = ids[selectedIndex];
                    sectionDetail.reqCode = stockCode;
                    sectionDetail.state = 0;

                    dataService.searchSectionDetail(sectionDetail);
                    try {
                        // Blocks this worker thread, not the UI, until a reply arrives or the wait
                        // throws QueryTimeoutException.
                        Tools.waittingForResponse(sectionDetail);
                        if (sectionDetail.state == 1) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }

                    } catch (QueryTimeoutException e) {

                        e.printStackTrace();
                        // On timeout neither handler message is sent; the model carried by the
                        // exception goes to handleQueryTimeout instead.
                        handleQueryTimeout(e.getModel());


                    } finally {
                        // Runs on success, failure and timeout alike, clearing dataService.model
                        // so the next connectServer call passes the null check and can query
                        // again.
                        dataService.model = null;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            };
            t.start();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    //初始化等待提示
    private void initProgressDialog() {
        // This local shadows the field res and is used only for the progress text.
        Resources res = getResources();
        // onResume calls this on every resume, so an older dialog is closed before it is replaced.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
        progressDialog.setIndeterminate(true);
        progressDialog.setMax(100);
        progressDialog.incrementProgressBy(30);
        progressDialog.incrementSecondaryProgressBy(70);
        // Not cancelable by default, but the key listener below still closes it on BACK; returning
        // false lets the key event go on to normal handling.
        progressDialog.setCancelable(false);
        // Must run after the dialog is constructed, since setBackgroundDim reads the dialog's
        // window.
        setBackgroundDim(0.001f);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressDialog.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Keeps FLAG_DIM_BEHIND but with a near-zero dimAmount, so the screen behind the dialog stays
     * almost undimmed.
     */
    private void setBackgroundDim(float fAmount) {
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.dimAmount = fAmount;
        progressDialog.getWindow().setAttributes(params);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    //菜单事件的统一绑定处理
    private void setMenuClickListener() {
        // Called from onResume and again from showDetail after each successful query.
        LinearLayout layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
        // Clearing first means the child-count check below always passes, so the top toolbar is
        // rebuilt on each call and its title picks up the current names[selectedIndex].
        layout.removeAllViews();
        if (layout.getChildCount() == 0) {
            ToolBar toolBar = new ToolBar(this, 0, null);

            //标题
            toolBar.setTitleText(names[selectedIndex]+ "-" + stockName);
            //按钮
            toolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
            toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {

                @Override
                public void onTabClick(int id) {
                    // Clicks are matched by comparing the id with the same string resource id that
                    // was used as the button's label.
                    if (id == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
                        Intent intent = new Intent();
                        intent.setClass(SectionDetailActivity.this, InquiryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                }
            });
            layout.addView(toolBar);
        }

        // The bottom bar is not cleared, so its five members, its click handler and the custom
        // menu dialog are built only on the first call, while the layout is still empty.
        layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
        if (layout.getChildCount() == 0) {
            ToolBar bottomToolBar = new ToolBar(this, 1, null);
            layout.addView(bottomToolBar);

            bottomToolBar.addToolBarMember(new ToolBarMember(
                            GlobalUtil.getResourcesID(res, "bottom_choice", "string"),
                            GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),
                            GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")
                    )
            );

            bottomToolBar.addToolBarMember(new ToolBarMember(
                            GlobalUtil.getResourcesID(res, "bottom_rank", "string"),
                            GlobalUtil.getResourcesID(res, "menu_paihangbang1", "drawable"),
                            GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")
                    )
            );

            bottomToolBar.addToolBarMember(new ToolBarMember(
                            GlobalUtil.getResourcesID(res, "bottom_index", "string"),
                            GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"),
                            GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")
                    )
            );

            bottomToolBar.addToolBarMember(new ToolBarMember(
                            GlobalUtil.getResourcesID(res, "bottom_inquiry", "string"),
                            GlobalUtil.getResourcesID(res, "menu_geguziliao1", "drawable"),
                            GlobalUtil.getResourcesID(res, "menu_geguziliao2", "drawable")
                    )
            );

            bottomToolBar.addToolBarMember(new ToolBarMember(
                            GlobalUtil.getResourcesID(res, "bottom_back", "string"),
                            GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
                            GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")
                    )
            );


            // Each branch compares the clicked id with the label id of a member added above; an id
            // matching none does nothing.
            bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {

                @Override
                public void onTabClick(int id) {
                    Intent intent = new Intent();
                    if (id == GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
                        intent.setClass(SectionDetailActivity.this, ChoiceList.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);

                    } else if (id == GlobalUtil.getResourcesID(res, "bottom_rank", "string")) {
                        intent.setClass(SectionDetailActivity.this, RankList.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);

                    } else if (id == GlobalUtil.getResourcesID(res, "bottom_index", "string")) {
                        intent.setClass(SectionDetailActivity.this, IndexList.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);

                    } else if (id == GlobalUtil.getResourcesID(res, "bottom_inquiry", "string")) {
                        // Opens the trend screen for the fixed code "EHSI" rather than the current
                        // stock.
                        new StartForDetail().foward(SectionDetailActivity.this,
                                 "EHSI", null, DetailTrend.class, false
                        );
                    } else if (id == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
                        backToPrevActivity(false);
                    }
                }
            });

            //菜单
            List<ToolBarMember> menuMembers = new ArrayList<ToolBarMember>();
            // Menu items pass -1 as the third id, where the bottom members pass a second drawable.
            menuMembers.add(new ToolBarMember(
                    GlobalUtil.getResourcesID(res, "menu_trend", "string"),
                    GlobalUtil.getResourcesID(res, "menu_fenshi", "drawable"),
                    -1)
            );

            menuMembers.add(new ToolBarMember(
                    GlobalUtil.getResourcesID(res, "menu_price", "string"),
                    GlobalUtil.getResourcesID(res, "menu_baojia", "drawable"),
                    -1)
            );

            menuMembers.add(new ToolBarMember(
                    GlobalUtil.getResourcesID(res, "menu_kline", "string"),
                    GlobalUtil.getResourcesID(res, "menu_kxian", "drawable"),
                    -1)
            );

            menuMembers.add(new ToolBarMember(
                    GlobalUtil.getResourcesID(res, "menu_detail", "string"),
                    GlobalUtil.getResourcesID(res, "menu_mingxi", "drawable"),
                    -1)
            );

            menuMembers.add(new ToolBarMember(
                    GlobalUtil.getResourcesID(res, "menu_add", "string"),
                    GlobalUtil.getResourcesID(res, "menu_tianjia", "drawable"),
                    -1)
            );

            menuMembers.add(new ToolBarMember(
                    GlobalUtil.getResourcesID(res, "menu_stock", "string"),
                    GlobalUtil.getResourcesID(res, "menu_geguziliao", "drawable"),
                    -1)
            );
            // Every action except menu_stock works on stockCode; menu_add hands it to
            // Tools.addChoice.
            CustomizeMenu menu = new CustomizeMenu(SectionDetailActivity.this, menuMembers, new ToolBarMember.OnTabClickListener() {

                @Override
                public void onTabClick(int id) {

                    if (id == GlobalUtil.getResourcesID(res, "menu_trend", "string")) {
                        new StartForDetail().foward(SectionDetailActivity.this,stockCode,
                                null, com.fennoto.common.market.DetailTrend.class, false
                        );
                    } else if (id == GlobalUtil.getResourcesID(res, "menu_price", "string")) {
                        new StartForDetail().foward(SectionDetailActivity.this,stockCode,
                                null, com.fennoto.common.market.PriceDetail.class, false
                        );
                    } else if (id == GlobalUtil.getResourcesID(res, "menu_kline", "string")) {
                        new EnterKLine().search(SectionDetailActivity.this, 3, stockCode, stockName, accuracy, false);
                    } else if (id == GlobalUtil.getResourcesID(res, "menu_detail", "string")) {
                        // Label for the detail list; for example, name "ABC" with display code
                        // "0001" gives "ABC[0001]".
                        String stockDisplayCode = Tools.getStockCodeDisplayString(stockCode);
                        String stock = stockName + "[" + stockDisplayCode + "]";
                        new EnterDetailList().search(SectionDetailActivity.this, stockCode, stock, accuracy, null, false);
                    } else if (id == GlobalUtil.getResourcesID(res, "menu_add", "string")) {
                        //添加到自选股
                        Tools.addChoice(SectionDetailActivity.this, stockCode);
                    } else if (id == GlobalUtil.getResourcesID(res, "menu_stock", "string")) {
                        //其他版块列表
                        AlertDialog alert = new AlertDialog.Builder(SectionDetailActivity.this)
                                .setItems(names, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Picking another section changes selectedIndex and reruns
                                        // the query; the new title appears when showDetail
                                        // rebuilds the top bar on success.
                                        selectedIndex = which;
                                        connectServer();
                                    }
                                })
                                .show();
                        // Applies the same near-zero dim as the progress dialog, after show() so
                        // that the dialog's window exists.
                        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
                        params.dimAmount = 0.001f;
                        alert.getWindow().setAttributes(params);
                        alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                }
            });

            // Kept for onMenuOpened; stays null until the bottom bar is first built.
            menuDialog = menu.createMenuDailog();
        }
    }

    //显示板块详细
    final void showDetail() {
        // Runs on the UI thread through handler message 0, after sectionDetail has been filled by
        // the worker.
        TextView text = (TextView) findViewById(GlobalUtil.getResourcesID(res, "Section_Text", "id"));
        text.setText(sectionDetail.context);
        setMenuClickListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cached here for every later resource lookup in the class, including the handler and the
        // click listeners.
        res = getResources();
        GlobalUtil.setLocale(res);
        setContentView(GlobalUtil.getResourcesID(res, "market_sectiondetail", "layout"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single placeholder item so that the menu key leads to onMenuOpened.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Shows the custom dialog instead and returns false so the system menu panel does not
        // open.
        if (menuDialog != null) {
            menuDialog.show();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Extras are read on every resume, not only in onCreate; with no extras, ids and names
        // stay null, yet connectServer and the toolbar title index into them.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            selectedIndex = bundle.getInt("selected");
            ids = bundle.getIntArray("ids");
            names = bundle.getStringArray("names");
            stockCode = bundle.getString("code");
            stockName = bundle.getString("stockname");
            accuracy = bundle.getInt("accuracy");
        } else {
            selectedIndex = 0;
            ids = null;
            names = null;
            stockCode = null;
            stockName = null;
            accuracy = 0;
        }


        // Order matters: connectServer shows progressDialog and uses dataService, so both are set
        // first.
        initProgressDialog();
        dataService = DataService.getInstance(0);
        connectServer();
        ExitHandler.getInstance(this);
        VersionHandler.getInstance(this);
        // Builds the toolbars at once from the intent's values; showDetail rebuilds the top bar
        // again once the query succeeds.
        setMenuClickListener();

        super.drawTradeTel(this);
    }

    @Override
    protected void refreshUIData() {
        // A refresh simply repeats the section query with the current selectedIndex.
        connectServer();
    }


}
