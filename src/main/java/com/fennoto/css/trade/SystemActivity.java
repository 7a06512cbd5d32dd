/*
 * Screen that opens PassActivity: the Password view sends type 1 and LoginPassword sends type 0.
 * onCreate sets the top title with the account number and fills the six-member bottom toolbar only
 * when it is still empty. Each onResume shows Password only when ErrorMessages.lastErrorCode is 0,
 * rebinds the click listeners and starts a TimerUtil thread that onPause stops.
 */
package com.fennoto.css.trade;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.TimerUtil;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.service.ErrorMessages;

public class SystemActivity extends TradeBaseActivity implements View.OnClickListener {
    Resources res;
    private TimerUtil timer;

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // The int "type" put here is what PassActivity reads in onResume to choose its title and
        // what it passes to modPass.
        if (view.getId() == GlobalUtil.getResourcesID(this.res, "Password", "id")) {
            intent.setClass(this, PassActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            intent.putExtras(bundle);
        } else if (view.getId() == GlobalUtil.getResourcesID(this.res, "LoginPassword", "id")) {
            intent.setClass(this, PassActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            intent.putExtras(bundle);
        }
        // REORDER_TO_FRONT brings an existing PassActivity forward rather than creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.res = this.getResources();
        GlobalUtil.setLocale(res);
        setContentView(GlobalUtil.getResourcesID(this.res, "css_trade_system", "layout"));
        ToolBar tb = (ToolBar) findViewById(GlobalUtil.getResourcesID(this.res, "bottomToolBar", "id"));
        // Members are added only to an empty toolbar, so no duplicates or extra listener appear.
        if (tb.getmTabMembers().size() == 0) {
            tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.res, "bottom_menu_position", "string"), GlobalUtil.getResourcesID(this.res, "menu_chicang1", "drawable"), GlobalUtil.getResourcesID(this.res, "menu_chicang2", "drawable")));
            tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.res, "bottom_menu_order", "string"), GlobalUtil.getResourcesID(this.res, "menu_xiadan1", "drawable"), GlobalUtil.getResourcesID(this.res, "menu_xiadan2", "drawable")));
            tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.res, "bottom_menu_query", "string"), GlobalUtil.getResourcesID(this.res, "menu_chaxun1", "drawable"), GlobalUtil.getResourcesID(this.res, "menu_chaxun2", "drawable")));
            tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.res, "bottom_menu_setting", "string"), GlobalUtil.getResourcesID(this.res, "menu_shezhi2", "drawable"), GlobalUtil.getResourcesID(this.res, "menu_shezhi2", "drawable")));
            tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.res, "bottom_menu_refresh", "string"), GlobalUtil.getResourcesID(this.res, "menu_shuanxin1", "drawable"), GlobalUtil.getResourcesID(this.res, "menu_shuanxin2", "drawable")));
            tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.res, "bottom_menu_back", "string"), GlobalUtil.getResourcesID(this.res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(this.res, "menu_fanhui2", "drawable")));
            tb.setmOnTabClickListener(new SystemMenuTabListener(this));
        }
        ToolBar topToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(this.res, "topToolBar", "id"));
        // The title text and account number are set once here, unlike PassActivity, which rebuilds
        // its title on every resume.
        topToolBar.setTitleText(this.res.getString(GlobalUtil.getResourcesID(this.res, "trade_system", "string")) + "[" + ErrorMessages.accountNo + "]");
        topToolBar.setButtonText(GlobalUtil.getResourcesID(this.res, "inquiry_text", "string"));
        topToolBar.setmOnTabClickListener(new SystemInquiryTabListener(this));
    }

    @Override
    protected void onPause() {
        timer.setLoop(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Password is hidden unless the last error code is 0; LoginPassword always stays visible.
        if (ErrorMessages.lastErrorCode == 0) {
            findViewById(GlobalUtil.getResourcesID(this.res, "Password", "id")).setVisibility(View.VISIBLE);
        } else {
            findViewById(GlobalUtil.getResourcesID(this.res, "Password", "id")).setVisibility(View.GONE);
        }
        // The listener is bound even while Password is GONE; a GONE view receives no clicks.
        findViewById(GlobalUtil.getResourcesID(this.res, "Password", "id")).setOnClickListener(this);
        findViewById(GlobalUtil.getResourcesID(this.res, "LoginPassword", "id")).setOnClickListener(this);
        // Only the constructor call matters here, given this activity; the instance isn't kept.
        new MenuClickListener(this);
        OrderFilledDialogHandler.getInstance(this);
        AlertDialogHandler.getInstance(this);
        timer = new TimerUtil();
        new Thread(timer).start();
        super.drawTradeTel(this);
    }
}
