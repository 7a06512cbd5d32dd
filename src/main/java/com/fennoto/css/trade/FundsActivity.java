/*
 * Shows the trading account's funds screen: onCreate builds the bottom menu, measures text to size
 * table columns and adds a FundsSummaryView, and every onResume rebuilds the top bar, resets the
 * data table and starts a FundsLoadThread behind a progress dialog. The loaded CurrencyList is
 * kept in accountInfo, from which initCurrencySpinner picks the account to show via resolveAccount
 * and fills a currency Spinner with HKD first. The fields currency and exchangeRate hold the shown
 * currency and its rate, and selectedItem holds the row handed to StockDetailActivity by
 * tryAutoConnect; reload clears both accountInfo and selectedItem before loading again.
 */
package com.fennoto.css.trade;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.AccountBalance;
import com.fennoto.css.trade.model.CurrencyList;
import com.fennoto.css.trade.model.TradeList;
import com.fennoto.css.trade.service.ErrorMessages;
import com.fennoto.css.trade.service.TradeDataService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: FundsActivity
 * @Description: 资产
 * 
 */
public class FundsActivity extends TradeBaseActivity {

	public static final String TAG = FundsActivity.class.getSimpleName();

	private ToolBar topToolBar;
	private ToolBar bottomToolBar;
	/**
	 * The text metrics below are taken once in onCreate from a default TextView's Paint, so column
	 * widths and spinner offsets follow the device's default text size.
	 */
	Paint paint;
	int lineHeight;
	int screenWidth;
	int digitWidth;
	private int percentWidth;
	private int codeWidth;
	private int nameWidth;
	private int chineseWidth;

	CharSequence[] titles = null;
	int positiveColor = 0xffffff00;
	int labelColor = 0xffffffff;

	/**
	 * Null until a load completes and again after reload; while null, resolveAccount returns null
	 * and the currency Spinner is disabled.
	 */
	CurrencyList accountInfo;
	ProgressDynDialog progressDialog;
	DataTable dataTable;

	TradeDataService tradeService;
	FundsSummaryView fundsView;

	Spinner accountSpinner;

	// 显示资金的币种
	String currency = "HKD";

	// 当前币种汇率
	double exchangeRate = 1;

	TradeList selectedItem;

	Handler handler = new FundsHandler(this);

	@Override
	public void handlePush(Serializable model) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		setContentView(GlobalUtil.getResourcesID(res, "css_trade_funds",
				"layout"));

		bottomToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(res,
				"bottomToolBar", "id"));
		bottomToolBar
				.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
						res, "bottom_menu_position", "string"),
						GlobalUtil.getResourcesID(res, "menu_chicang2",
								"drawable"), GlobalUtil.getResourcesID(res,
								"menu_chicang2", "drawable")));
		bottomToolBar
				.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
						res, "bottom_menu_order", "string"),
						GlobalUtil.getResourcesID(res, "menu_xiadan1",
								"drawable"), GlobalUtil.getResourcesID(res,
								"menu_xiadan2", "drawable")));
		bottomToolBar
				.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
						res, "bottom_menu_query", "string"),
						GlobalUtil.getResourcesID(res, "menu_chaxun1",
								"drawable"), GlobalUtil.getResourcesID(res,
								"menu_chaxun2", "drawable")));
		bottomToolBar
				.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
						res, "bottom_menu_setting", "string"),
						GlobalUtil.getResourcesID(res, "menu_shezhi1",
								"drawable"), GlobalUtil.getResourcesID(res,
								"menu_shezhi2", "drawable")));
		bottomToolBar
				.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
						res, "bottom_menu_refresh", "string"),
						GlobalUtil.getResourcesID(res, "menu_shuanxin1",
								"drawable"), GlobalUtil.getResourcesID(res,
								"menu_shuanxin2", "drawable")));
		bottomToolBar
				.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
						res, "bottom_menu_back", "string"),
						GlobalUtil.getResourcesID(res, "menu_fanhui1",
								"drawable"), GlobalUtil.getResourcesID(res,
								"menu_fanhui2", "drawable")));
		bottomToolBar
				.setmOnTabClickListener(new BottomMenuClickListener(this));

		// lineHeight spans the font's top to its descent, rounded up; the Latin width samples add
		// 2 px of padding and the Chinese sample adds none, so a ten-T sample measuring 60.3 px
		// gives codeWidth ceil(60.3) + 2 = 63.
		paint = new TextView(this).getPaint();
		Paint.FontMetrics fm = paint.getFontMetrics();
		lineHeight = (int) Math.ceil(fm.descent - fm.top);
		digitWidth = (int) paint.measureText("2");

		percentWidth = (int) Math.ceil(paint.measureText("+999.99%")) + 2;
		codeWidth = (int) Math.ceil(paint.measureText("TTTTTTTTTT")) + 2;
		nameWidth = (int) Math.ceil(paint.measureText("TTTTTTTTTTTT")) + 2;
		chineseWidth = (int) Math.ceil(paint.measureText("股票股票股票股票"));

		paint.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white",
				"color")));

		titles = res.getTextArray(GlobalUtil.getResourcesID(res,
				"css_trade_stock_titles", "array"));

		positiveColor = res.getColor(GlobalUtil.getResourcesID(res, "yellow",
				"color"));
		labelColor = res.getColor(GlobalUtil.getResourcesID(res, "label_color",
				"color"));

		// The summary view is added to Funds_View_Layout here, and initCurrencySpinner later adds
		// its hidden Spinner to the same layout.
		fundsView = new FundsSummaryView(this, this);

		((LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res,
				"Funds_View_Layout", "id"))).addView(fundsView);

		progressDialog = new ProgressDynDialog(this,
				res.getString(GlobalUtil.getResourcesID(res, "progress_msg",
						"string")));

		drawTradeTel(this);

	}

	protected final void showExitDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(
						GlobalUtil.getResourcesID(res, "trade_exit", "string"))
				.setMessage(
						GlobalUtil.getResourcesID(res, "trade_exit_info",
								"string"))
				.setPositiveButton(
						GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
						new ExitConfirmListener(this))
				.setNegativeButton(
						GlobalUtil.getResourcesID(res, "dialog_cancel",
								"string"), new EmptyClickListener(this))
				.create();
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// The top bar is configured on every resume so its title picks up the current
		// ErrorMessages.userInfo.accountId, shown in brackets after the label.
		topToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(res,
				"topToolBar", "id"));
		topToolBar.setMove(false);
		topToolBar.setTitleText(res.getString(GlobalUtil.getResourcesID(res,
				"trade_money_stock", "string"))
				+ "["
				+ ErrorMessages.userInfo.accountId
				+ "]");
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "trade_exit",
				"string"));
		topToolBar.setmOnTabClickListener(new TabClickListener(this));

		// initTable runs before loadData, so headers and column widths are in place before the
		// FundsLoadThread is started.
		initTable();

		progressDialog.setMessage( res.getString(GlobalUtil.getResourcesID(res, "progress_msg",
		"string")));
		progressDialog.show();

		loadData();

		if (GlobalUtil.marketortradelogin) {
			int resource = GlobalUtil.language;
			ErrorMessages.initErrorMessages();
		}

		super.onResume();
	}

	private void initTable() {
		dataTable = (DataTable) this.findViewById(GlobalUtil.getResourcesID(
				res, "data_table", "id"));
		dataTable.setOnRowClickListener(new RowClickListener(this));

		titles = res.getTextArray(GlobalUtil.getResourcesID(res,
				"css_trade_stock_titles", "array"));
		dataTable.setHeaderTitles(titles);

		// Column 1 gets the Chinese-text width, columns 6 to 9 the wider name width and all others
		// the code width; with ten titles that is code, chinese, code, code, code, code, name,
		// name, name, name.
		int[] widthArray = new int[titles.length];
		for (int i = 0; i < widthArray.length; i++) {
			if (i == 1) {
				widthArray[i] = chineseWidth;
			} else if (i == 9 || i == 6 || i == 7 || i == 8) {
				widthArray[i] = nameWidth;
			} else {
				widthArray[i] = codeWidth;
			}
		}

		dataTable.setBaseColIndexArray(null);
		dataTable.setColWidthArray(widthArray);
	}

	private void loadData() {
		new FundsLoadThread(this).start();
	}

	/**
	 * 选择帐户然后根据选中的币种决定默认使用哪个帐户
	 */
	AccountBalance resolveAccount(CurrencyList accountInfo) {
		// Returns null when accountInfo is null or already has a selected account. Otherwise it
		// looks up the current currency first and, when that is empty or not found, falls back to
		// the default account and adopts its currency; e.g. currency USD absent from the list
		// gives the default account and currency becomes that account's code.
		AccountBalance selectedAcount = null;
		if (accountInfo != null && accountInfo.selected == null) {
			if (currency != null && !"".equals(currency)) {
				selectedAcount = accountInfo.findByCurrency(currency);
			}
			if (selectedAcount == null) {
				selectedAcount = accountInfo.getDefaultCurrency();
				if (selectedAcount != null) {
					currency = selectedAcount.currency;
				}
			}
		}
		return selectedAcount;
	}

	/**
	 * 创建并填充币种下拉框，港币排在首位；没有可用帐户时禁用
	 */
	void initCurrencySpinner() {
		int i = 0;
		// The Spinner is created and added to the layout only on the first call; later calls reuse
		// it and just refill its adapter.
		if (accountSpinner == null) {
			// its list opens as a dialog: a drop-down anchored to this invisible Spinner closes at the next layout
			accountSpinner = new Spinner(this, Spinner.MODE_DIALOG);
			accountSpinner.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Places the Spinner two and a half lines down less 5 px: with lineHeight 20 that is
			// 10 + 40 - 5 = 45, and its height is then set to two lines, here 40.
			params.topMargin = (lineHeight >> 1) + lineHeight * 2 - 5;
			params.leftMargin = 0;
			((LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res,
					"Funds_View_Layout", "id"))).addView(accountSpinner, params);
			ViewGroup.LayoutParams layoutParams = accountSpinner
					.getLayoutParams();
			layoutParams.height = lineHeight * 2;
			accountSpinner.setLayoutParams(layoutParams);
		}
		AccountBalance selectedAccount = resolveAccount(accountInfo);
		if (selectedAccount != null) {
			accountSpinner.setEnabled(true);
			List<String> currencies = new ArrayList<String>();
			// Moves each HKD balance to the front of both accountInfo.currencies and the name list
			// while keeping the rest in order; removing at index and inserting at 0 keeps the
			// size, so every element is still visited once. For [USD, HKD, CNY] both lists become
			// [HKD, USD, CNY].
			for (int index = 0; index < accountInfo.currencies.size(); index++) {
				AccountBalance balance = (AccountBalance) accountInfo.currencies
						.get(index);
				if ("HKD".equals(balance.currency)) {
					accountInfo.currencies.remove(index);
					accountInfo.currencies.add(0, balance);
					currencies.add(0, balance.currency);
				} else {
					currencies.add(balance.currency);
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, currencies);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			accountSpinner.setAdapter(adapter);
			// Selects the entry matching the resolved account's currency; if none matches, the
			// adapter's default selection stays.
			for (; i < currencies.size(); i++) {
				String item = currencies.get(i);
				if (selectedAccount.currency.equals(item)) {
					accountSpinner.setSelection(i);
					break;
				}
			}
			accountSpinner
					.setOnItemSelectedListener(new CurrencySelectListener(this));
			return;
		}
		// No account was resolved, so the shown currency is cleared and the Spinner disabled; this
		// also happens when accountInfo already carries a selected account.
		currency = null;
		accountSpinner.setEnabled(false);
	}

	/**
	 * Passes the current selectedItem under "model" and the row position under "index";
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing StockDetailActivity forward instead of
	 * stacking a new one.
	 */
	public final void tryAutoConnect(int position) {
		Intent intent = new Intent();
		intent.setClass(this, StockDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", selectedItem);
		bundle.putInt("index", position);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * The cached account data and row selection are cleared before loading, so resolveAccount
	 * works from the fresh data.
	 */
	public final void reload() {
		accountInfo = null;
		selectedItem = null;
		progressDialog.show();
		loadData();
	}
}
