/*
 * Shows one order from the OrderDetail passed under "order" in the launching intent's extras.
 * onCreate loads the key and value string arrays for price type, order side and order status,
 * while onResume applies the locale, sets the layout, measures text and attaches the back button
 * and dialog handlers. A TimerUtil thread is started on each onResume and stopped in onPause.
 */
package com.fennoto.css.trade;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennoto.common.market.TimerUtil;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.OrderDetail;

public class OrderActivity extends TradeBaseActivity {

	private RelativeLayout orderLayout;
	private DataService dataService;

	private OrderDetail order;

	private Resources resources;

	private Paint paint;
	private int lineHeight;
	private int screenWidth;
	private int digitWidth;
	private int rowHeight;

	private CharSequence[] priceTypeKeys = null;
	private CharSequence[] priceTypeValues = null;

	private CharSequence[] orderSideKeys = null;
	private CharSequence[] orderSideValues = null;

	private CharSequence[] orderStatusKeys = null;
	private CharSequence[] orderStatusValues = null;

	private TimerUtil loopTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The launching intent must carry extras, since the bundle is used without a null check.
		Bundle bundle = this.getIntent().getExtras();
		order = (OrderDetail) bundle.getSerializable("order");

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		resources = this.getResources();

		priceTypeKeys = resources.getTextArray(GlobalUtil.getResourcesID(resources,
				"trade_pricetype_keys", "array"));
		priceTypeValues = resources.getTextArray(GlobalUtil.getResourcesID(
				resources, "trade_pricetype_values", "array"));

		orderSideKeys = resources.getTextArray(GlobalUtil.getResourcesID(
				resources, "trade_orderside_keys", "array"));
		orderSideValues = resources.getTextArray(GlobalUtil.getResourcesID(
				resources, "trade_orderside_values", "array"));

		orderStatusKeys = resources.getTextArray(GlobalUtil.getResourcesID(
				resources, "trade_orderstatus_keys", "array"));
		orderStatusValues = resources.getTextArray(GlobalUtil
				.getResourcesID(resources, "trade_orderstatus_values", "array"));

	}

	@Override
	protected void onPause() {
		this.loopTimer.setLoop(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalUtil.setLocale(resources);
		// The content view is set on every resume, after GlobalUtil.setLocale is applied to the
		// resources, so each return rebuilds the views.
		setContentView(GlobalUtil.getResourcesID(resources, "css_trade_order",
				"layout"));
		this.findViewById(GlobalUtil.getResourcesID(resources,
				"title_left", "id"));
		orderLayout = (RelativeLayout) findViewById(GlobalUtil.getResourcesID(
				resources, "Order_RelativeLayout", "id"));
		paint = (new TextView(this)).getPaint();
		Paint.FontMetrics fm = paint.getFontMetrics();
		lineHeight = (int) Math.ceil(fm.descent - fm.top);
		digitWidth = (int) paint.measureText("2");

		paint.setColor(resources.getColor(GlobalUtil.getResourcesID(resources,
				"white", "color")));

		dataService = DataService.getInstance(0);

		// One and a half lines: with lineHeight 20 this is 20 + (20 >> 1) = 30.
		rowHeight = lineHeight + (lineHeight >> 1);
		
		new MenuClickListener(this);

		// 绑定事件
		this.findViewById(
				GlobalUtil.getResourcesID(resources, "Menu_Back", "id"))
				.setOnClickListener(new OrderBackClickListener(this));

		OrderFilledDialogHandler.getInstance(this);
		AlertDialogHandler.getInstance(this);
		// onPause reads this field, which is always set by then because onResume precedes onPause;
		// each resume starts a fresh timer thread.
		this.loopTimer = new TimerUtil();
		new Thread(this.loopTimer).start();
		
		super.drawTradeTel(this);
	}

}
