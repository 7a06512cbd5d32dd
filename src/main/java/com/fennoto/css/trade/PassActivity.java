/*
 * Changes a password. onClick checks the old, new and confirm fields, then shows a non-cancelable
 * progress dialog and starts a worker thread. That thread's run calls TradeDataService.modPass and
 * signals a PassResultHandler with message 0. The int extra "type", read in every onResume, picks
 * the title resource and is passed to modPass, so the intent must carry it. onResume starts a
 * TimerUtil thread that onPause stops, and onCreate adds the six bottom toolbar members only when
 * the toolbar is still empty.
 */
package com.fennoto.css.trade;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.TimerUtil;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.service.ErrorMessages;
import com.fennoto.css.trade.service.TradeDataService;

/**
 * 修改密码
 */
public class PassActivity extends TradeBaseActivity implements View.OnClickListener, Runnable {
    DBProvider db;
    private EditText oldPwdText;
    private EditText newPwdText;
    private EditText confirmPwdText;
    private String oldPwd;
    String newPwd;
    private String confirmPwd;
    /**
     * Written by run on the worker thread before message 0 is sent, so it is meant to be read only
     * after that message arrives.
     */
    int result;
    ProgressDialog progressDialog;
    private Handler resultHandler;
    /**
     * Set in onResume before any click can happen, so run always sees the value for the current
     * intent.
     */
    private int passType;
    /**
     * A new TimerUtil is created on each resume; onPause stops it, which assumes onResume has run
     * first.
     */
    private TimerUtil timer;
    /**
     * Assigned in onCreate; every resource id lookup in this class goes through it.
     */
    Resources res;


    @Override
    public void onClick(View v) {
        // Button ids are found by resource name at runtime, so each click does a lookup per
        // compared id.
        if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonOk", "id")) {
            oldPwd = oldPwdText.getText().toString().trim();
            newPwd = newPwdText.getText().toString().trim();
            confirmPwd = confirmPwdText.getText().toString().trim();
            // The first failing check wins and shows a centered short toast. The order is: empty
            // old password, then a trimmed new password shorter than 6 or longer than 8
            // characters, then a confirmation that differs. For example, "abcde" stops at the
            // length check even when the confirmation matches.
            if ("".equals(oldPwd)) {
                Toast toast = Toast.makeText(PassActivity.this, GlobalUtil.getResourcesID(res, "pwd_warning", "string"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (newPwd.length() < 6 || newPwd.length() > 8) {
                Toast toast = Toast.makeText(PassActivity.this, GlobalUtil.getResourcesID(res, "newpwd_warning", "string"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (!newPwd.equals(confirmPwd)) {
                Toast toast = Toast.makeText(PassActivity.this, GlobalUtil.getResourcesID(res, "confirm_error", "string"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // The dialog can't be cancelled, so the user waits for the worker; key events go
                // to PassKeyListener.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
                progressDialog.setIndeterminate(true);
                progressDialog.setMax(100);
                progressDialog.incrementProgressBy(30);
                progressDialog.incrementSecondaryProgressBy(70);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // A dimAmount of 0.001 together with FLAG_DIM_BEHIND keeps the screen behind the
                // dialog almost undimmed.
                WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
                lp.dimAmount = 0.001f; //设置黑暗度
                progressDialog.getWindow().setAttributes(lp);
                progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                progressDialog.setOnKeyListener(new PassKeyListener(this));
                // The handler exists before the worker thread that reports to it starts.
                resultHandler = new PassResultHandler(this);
                // run reads oldPwd, newPwd and passType from fields set just above, on the UI
                // thread.
                new Thread(this).start();
            }

        } else if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonCancel", "id")) {
            this.finish();
        } else if (v.getId() == GlobalUtil.getResourcesID(res, "Menu_Back", "id")) {
            // With REORDER_TO_FRONT an existing FundsActivity is brought forward rather than
            // stacked again.
            Intent intent = new Intent();
            intent.setClass(this, FundsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        res = this.getResources();
        // The locale is applied before the layout is inflated so its strings follow it.
        GlobalUtil.setLocale(res);
        setContentView(GlobalUtil.getResourcesID(res, "css_trade_pass", "layout"));
        oldPwdText = (EditText) findViewById(GlobalUtil.getResourcesID(res, "OldPassText", "id"));
        newPwdText = (EditText) findViewById(GlobalUtil.getResourcesID(res, "NewPwdText", "id"));
        confirmPwdText = (EditText) findViewById(GlobalUtil.getResourcesID(res, "ConfirmPwdText", "id"));
        findViewById(GlobalUtil.getResourcesID(res, "ButtonOk", "id")).setOnClickListener(this);
        findViewById(GlobalUtil.getResourcesID(res, "ButtonCancel", "id")).setOnClickListener(this);
        db = new DBProvider(this);
        ToolBar tb = (ToolBar) findViewById(GlobalUtil.getResourcesID(res, "bottomToolBar", "id"));
        // Filling only an empty toolbar avoids duplicate members and a second listener if the
        // layout already has members.
        if (tb.getmTabMembers().size() == 0) {
            tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_position", "string"), GlobalUtil.getResourcesID(res, "menu_chicang1", "drawable"), GlobalUtil.getResourcesID(res, "menu_chicang2", "drawable")));
            tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_order", "string"), GlobalUtil.getResourcesID(res, "menu_xiadan1", "drawable"), GlobalUtil.getResourcesID(res, "menu_xiadan2", "drawable")));
            tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_query", "string"), GlobalUtil.getResourcesID(res, "menu_chaxun1", "drawable"), GlobalUtil.getResourcesID(res, "menu_chaxun2", "drawable")));
            tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_setting", "string"), GlobalUtil.getResourcesID(res, "menu_shezhi2", "drawable"), GlobalUtil.getResourcesID(res, "menu_shezhi2", "drawable")));
            tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_refresh", "string"), GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"), GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
            tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_back", "string"), GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
            tb.setmOnTabClickListener(new PassMenuTabListener(this));
        }

    }

    @Override
    protected void onPause() {
        timer.setLoop(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        OrderFilledDialogHandler.getInstance(this);
        AlertDialogHandler.getInstance(this);
        timer = new TimerUtil();
        new Thread(timer).start();
        // getExtras() has to be non-null here. SystemActivity sends 1 or 0, and any value other
        // than 1 gets the login title. The title is the string followed by "[accountNo]".
        passType = getIntent().getExtras().getInt("type");
        String title;
        if (passType == 1) {
            title = res.getString(GlobalUtil.getResourcesID(res, "trade_pass", "string")) + "[" + ErrorMessages.accountNo + "]";
        } else {
            title = res.getString(GlobalUtil.getResourcesID(res, "trade_pass_login", "string")) + "[" + ErrorMessages.accountNo + "]";
        }
        ToolBar tb = (ToolBar) findViewById(GlobalUtil.getResourcesID(res, "topToolBar", "id"));
        tb.setTitleText(title);
        tb.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
        tb.setmOnTabClickListener(new PassInquiryTabListener(this));
        super.drawTradeTel(this);
    }

    @Override
    public void run() {
        // The result goes into a field, and the handler gets only an empty message 0, so the
        // outcome has to be read from result.
        result = TradeDataService.getInstance(0).modPass(oldPwd, newPwd, passType);
        resultHandler.sendEmptyMessage(0);
    }
}
