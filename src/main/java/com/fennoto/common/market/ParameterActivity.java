/*
 * Settings screen that shows language, usage, maximum item count, refresh interval and a push
 * checkbox, preselected from static fields in GlobalUtil. onCreate loads four resource string
 * arrays, and only then can the init methods build a spinner adapter over each array and pick the
 * entry matching the stored value. Spinner listeners copy the chosen positions into index fields,
 * and onResume re-syncs the controls from GlobalUtil. On OK, onClick writes the indexes back to
 * GlobalUtil and the userinfo table; if the language changed, it also finishes other activities
 * before navigating back.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so one onClick handles the OK, Cancel and title_right views by
 * comparing view ids.
 */
public class ParameterActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set in onCreate before any other use. Every id, string, layout and array lookup in this
	 * class goes through it via GlobalUtil.getResourcesID.
	 */
	Resources res = null;
	
	private Spinner languageSpinner;
	private Spinner usageSpinner;
	private Spinner itemSpinner;
	private Spinner intervalSpinner;
	private CheckBox pushBox;

	private ArrayAdapter languageAdapter;
	private ArrayAdapter usageAdapter;
	private ArrayAdapter intervalAdapter;
	private ArrayAdapter itemAdapter;

	
	/**
	 * Filled from resource arrays in onCreate. The items entries and all ints entries except the
	 * first are parsed as numbers to match and store settings.
	 */
	private CharSequence[] lans = null;
	private CharSequence[] usages = null;
	private CharSequence[] items = null;
	private CharSequence[] ints = null;
	
	
	/**
	 * Written by the spinner listeners and read in onClick. languageIndex holds position + 1, the
	 * same one-based form as GlobalUtil.language; the other three hold raw spinner positions.
	 */
	int languageIndex;
	int usageIndex;
	int itemIndex;
	int intervalIndex;

	EditText dialogEditText;
	
	/**
	 * Builds an inquiry dialog whose OK button trims the text in dialogEditText and passes it to
	 * SearchStock.search; Cancel does nothing beyond closing the dialog.
	 */
	private AlertDialog dialogCreate(){
		
		return new AlertDialog.Builder(this)
		.setTitle(GlobalUtil.getResourcesID(res, "inquiry_label", "string"))
		.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				String name = dialogEditText.getText().toString().trim();
				
				new SearchStock().search(ParameterActivity.this, name, false, "");
			}

		})
		.setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel", "string"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked Cancel */
			}

		})
		.create();
	}

	/**
	 * Requires ints to be loaded first. Position 0 stands for an interval of zero, so the matching
	 * loop starts at 1 and parses only later entries. For example, if interval_time is 30 and
	 * ints[2] parses to 30, position 2 is selected. If nothing matches, the selection is left as
	 * it is.
	 */
	private void initInterval() {

		intervalSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(res, "System_Spinner4", "id"));

		intervalAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, ints);

		intervalAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		intervalSpinner.setAdapter(intervalAdapter);

		if (GlobalUtil.interval_time != 0) {
			for (int i = 1; i < ints.length; i++) {
				if (GlobalUtil.interval_time == NumberUtil.getInt(ints[i].toString(), 0, 10)) {
					intervalSpinner.setSelection(i);
					break;
				}
			}
		} else {
			intervalSpinner.setSelection(0); //不刷新
		}

		intervalSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView parent, View v,
							int position, long id) {
						intervalIndex = position;
					}

					public void onNothingSelected(AdapterView parent) {
					}
				});
	}

	private void initLanguage() {

		languageSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(res, "System_Spinner1", "id"));

		languageAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, lans);

		languageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		languageSpinner.setAdapter(languageAdapter);
		
		// GlobalUtil.language is one-based, so language 1 maps to spinner position 0.
		languageSpinner.setSelection(GlobalUtil.language - 1);

		languageSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView parent, View v,
							int position, long id) {
						// Stores the choice back in one-based form, so position 0 becomes 1 and
						// can be compared directly with GlobalUtil.language in onClick.
						languageIndex = position + 1;
					}

					public void onNothingSelected(AdapterView parent) {
					}
				});
	}
	
	/**
	 * Unlike the interval list, every entry here is numeric. The loop therefore checks from index
	 * 0 and selects the first entry whose parsed value equals GlobalUtil.max_items.
	 */
	private void initMaxItems() {

		itemSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(res, "System_Spinner3", "id"));

		itemAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, items);

		itemAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		itemSpinner.setAdapter(itemAdapter);

		for (int i = 0; i < items.length; i++) {
			if (GlobalUtil.max_items == NumberUtil.getInt(items[i].toString(), 0, 10)) {
				itemSpinner.setSelection(i);
				break;
			}
		}

		itemSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView parent, View v,
							int position, long id) {
						itemIndex = position;
					}

					public void onNothingSelected(AdapterView parent) {
					}
				});
	}

	private void initUsage() {

		usageSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(res, "System_Spinner2", "id"));

		usageAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, usages);

		usageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		usageSpinner.setAdapter(usageAdapter);

		// usage is stored as a zero-based spinner position, so it is used as is without any
		// offset.
		usageSpinner.setSelection(GlobalUtil.usage);

		usageSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView parent, View v,
							int position, long id) {
						usageIndex = position;
					}

					public void onNothingSelected(AdapterView parent) {
					}
				});
	}
	
	public void onClick(View v) {
		
		if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonOk", "id")) {

			// Sets the JVM default locale from languageIndex. A value outside 0 to 2 leaves the
			// default locale unchanged.
			switch (languageIndex) {
			case 0:
				Locale.setDefault(new Locale("en", "US"));
				break;
			case 1:
				Locale.setDefault(new Locale("zh", "CN"));
				break;
			case 2:
				Locale.setDefault(new Locale("tw", "TW"));
				break;
			}
			
			int pushFlag = 0;
			
			if (pushBox.isChecked()) {
				pushFlag = 1;
			}
			
			boolean languageChangedFlag = false;

			// Read before any activities are finished below, because the navigation choice at the
			// end depends on it.
			Class prevClass = this.getPrevActivityClass(); 
			
			// The comparison must run before GlobalUtil.language is overwritten further down, or a
			// change could never be detected.
			if (GlobalUtil.language != languageIndex) {
				
				languageChangedFlag = true;
				
				Log.i(this.getClass().getSimpleName(), "Language Changed!!!");
				
				// Emptied here; GlobalUtil.initStockMap runs after the settings are saved.
				GlobalUtil.stockNames.clear();

				List activityList = getActivities();
				// Finishes every tracked activity except this one and any
				// MarketDataTableUITemplate instance.
				for (int i = 0; i < activityList.size(); i++) {
					Activity activity = (Activity) activityList.get(i);
					if (activity instanceof MarketDataTableUITemplate) {
						continue;
					}
					if (activity != this) {
						Log.v(this.getClass().getSimpleName(), activity + " is finished!!!");
						activity.finish();
					}
				}
			}

			GlobalUtil.language = languageIndex;
			GlobalUtil.usage = usageIndex;
			// Stores the parsed number rather than the position. For example, if itemIndex is 1
			// and items[1] reads "50", max_items becomes 50.
			GlobalUtil.max_items = NumberUtil.getInt(items[itemIndex].toString(), 0, 10);
			
			// Position 0 is the zero-interval entry and is not parsed; any other position is
			// parsed from its text.
			if (intervalIndex == 0)
				GlobalUtil.interval_time = 0;
			else
				GlobalUtil.interval_time = NumberUtil.getInt(ints[intervalIndex].toString(), 1, 10);

			GlobalUtil.pushFlag = pushFlag;

			DBProvider db = new DBProvider(ParameterActivity.this);
			// The statement has no WHERE clause, so it sets these columns on every row of
			// userinfo. The values come from ints and parsed resource entries, not from free text.
			String sql = "update userinfo set language=" + languageIndex + ",usage="
					+ usageIndex + ",maxitems=" + GlobalUtil.max_items + ",interval=" + GlobalUtil.interval_time + ",pushflag=" + pushFlag;
			db.execSQL(sql);
			
			GlobalUtil.initStockMap();

			// When the language changed, the previous screen's class decides the navigation: the
			// five list screens use backToPrevActivity(true), and anything else uses
			// backToNewPrevActivity(true).
			if (languageChangedFlag) {
				if (prevClass == RankList.class || prevClass == SearchList.class || 
						prevClass == HistoryList.class||prevClass == ChoiceList.class||prevClass == IndexList.class) { //从排行榜进来的
					this.backToPrevActivity(true);
				} else {
					this.backToNewPrevActivity(true);
				}
			}
			else {
				this.backToPrevActivity(false);
			}
			
			
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "title_right", "id")){
			Intent intent = new Intent();
			intent.setClass(ParameterActivity.this, InquiryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonCancel", "id")) {
			
			// Cancel leaves GlobalUtil and the database untouched; it only reports RESULT_CANCELED
			// with the incoming intent and goes back.
			this.setResult(Activity.RESULT_CANCELED, this.getIntent());
			
			this.backToPrevActivity(false);
		}
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		res = this.getResources();

		// Called before the layout is inflated and before any strings or arrays are read from res.
		GlobalUtil.setLocale(res);	
		
		setContentView(GlobalUtil.getResourcesID(res, "market_parameter", "layout"));

		ToolBar topTab = new ToolBar(this, 0, null);
		topTab.setTitle(GlobalUtil.getResourcesID(res, "system_label", "string"));
		topTab.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		
		topTab.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			
			// The parameter named res shadows the Resources field, which is why the lookup goes
			// through ParameterActivity.this.res.
			public void onTabClick(int res) {
				if (res == GlobalUtil.getResourcesID(ParameterActivity.this.res, "inquiry_text", "string")) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(ParameterActivity.this, InquiryActivity.class);
					startActivity(intent);
				}				
			}
		});
		
		LinearLayout title_right = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		title_right.addView(topTab);
		
		LinearLayout bottomLayout = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		// The bottom toolbar is built only when the layout has no children, which prevents a
		// second toolbar from being added to it.
		if (bottomLayout.getChildCount() == 0)
		{
			ToolBar tab = new ToolBar(this, 1, null);

			bottomLayout.addView(tab);
					

			tab.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"), 
					GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"), GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
			tab.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_rank", "string"), 
					GlobalUtil.getResourcesID(res, "menu_paihangbang1", "drawable"), GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")));
			tab.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index", "string"), 
					GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"), GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));
			tab.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_inquiry", "string"), 
					GlobalUtil.getResourcesID(res, "menu_geguziliao1", "drawable"), GlobalUtil.getResourcesID(res, "menu_geguziliao2", "drawable")));
			tab.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"), 
					GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));

			
			tab.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				
				// Each tab is identified by its string resource id. Its four navigation targets
				// are brought to the front or forwarded, and the back tab returns without saving
				// anything.
				public void onTabClick(int res) {
					Intent intent = new Intent();
					
					if (res == GlobalUtil.getResourcesID(ParameterActivity.this.res, "bottom_choice", "string")) {
						intent.setClass(ParameterActivity.this, ChoiceList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (res == GlobalUtil.getResourcesID(ParameterActivity.this.res, "bottom_rank", "string")) {
						intent.setClass(ParameterActivity.this, RankList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (res == GlobalUtil.getResourcesID(ParameterActivity.this.res, "bottom_index", "string")) {
						intent.setClass(ParameterActivity.this, IndexList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (res == GlobalUtil.getResourcesID(ParameterActivity.this.res, "bottom_inquiry", "string")) {
						StartForDetail detail = new StartForDetail();
						detail.foward(ParameterActivity.this, 
									"EHSI", null, DetailTrend.class, false);
					} else if (res == GlobalUtil.getResourcesID(ParameterActivity.this.res, "bottom_back", "string")) {
						ParameterActivity.this.backToPrevActivity(false);
					}
				}

			});
		}

		Button btnOk = (Button) this.findViewById(GlobalUtil.getResourcesID(res, "ButtonOk", "id"));

		btnOk.setOnClickListener(this);

		Button btnCancel = (Button) this.findViewById(GlobalUtil.getResourcesID(res, "ButtonCancel", "id"));
		btnCancel.setOnClickListener(this);

		
		// These arrays must be loaded before the four init calls below, because each init method
		// builds its adapter from them and searches them for the stored value.
		lans = res.getTextArray(GlobalUtil.getResourcesID(res, "languages", "array"));
		usages = res.getTextArray(GlobalUtil.getResourcesID(res, "usages", "array"));
		items = res.getTextArray(GlobalUtil.getResourcesID(res, "maxitems", "array"));
		ints = res.getTextArray(GlobalUtil.getResourcesID(res, "intervals", "array"));

		             
		initLanguage();
		initUsage();
		initMaxItems();
		initInterval();

		pushBox = (CheckBox) findViewById(GlobalUtil.getResourcesID(res, "PushBox", "id"));

		// Only a pushFlag of exactly 1 checks the box; any other value leaves the box in its
		// layout default state.
		if (GlobalUtil.pushFlag == 1) {
			pushBox.setChecked(true);
		}
		
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
		
		super.drawTradeTel(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Repeats the preselection of the init methods so the controls match GlobalUtil whenever the
	 * screen returns. Selection changes fire the spinner listeners, which also refresh the index
	 * fields.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		languageSpinner.setSelection(GlobalUtil.language - 1);
		usageSpinner.setSelection(GlobalUtil.usage);
		
		for (int i = 0; i < items.length; i++) {
			if (GlobalUtil.max_items == NumberUtil.getInt(items[i].toString(), 0, 10)) {
				itemSpinner.setSelection(i);
				break;
			}
		}

		if (GlobalUtil.interval_time != 0) {
			for (int i = 1; i < ints.length; i++) {
				if (GlobalUtil.interval_time == NumberUtil.getInt(ints[i].toString(), 0, 10)) {
					intervalSpinner.setSelection(i);
					break;
				}
			}
		} else {
			intervalSpinner.setSelection(0); //不刷新
		}

		// Unlike onCreate, this branch also clears the box when pushFlag is not 1.
		if (GlobalUtil.pushFlag == 1) {
			pushBox.setChecked(true);
		} else {			
			pushBox.setChecked(false);
		}
	}
	
	
}
