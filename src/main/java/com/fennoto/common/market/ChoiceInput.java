/*
 * Runs a screen where a code is typed on an on-screen keypad instead of the system keyboard, with
 * a live list of matches from two global maps and a search that can add a code to a choice list.
 * Each key press goes through KeyOnClickListener, which edits the EditText text and caret itself
 * and then calls showList, so the match table is rebuilt after every edit. Pressing a ok key calls
 * searchList, which sends a StockCode request through DataService and waits for the answer on a
 * worker thread. That thread wakes a Handler on the UI thread, which shows a toast, adds the
 * single match, or opens SearchList. Tapping a row in the match table adds that row's code
 * directly, at most once every two seconds.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * The activity is also the click listener for ButtonOk and for every generated table row, while
 * keypad keys use the separate KeyOnClickListener.
 */
public class ChoiceInput extends BaseActivity implements OnClickListener {

	/**
	 * Receives text only from the custom keypad; its caret is set by hand after every edit.
	 */
	EditText codeEditText;

	Resources res;

	LayoutInflater inflater;

	/**
	 * Holds the match table; its ABOVE rule is switched between the keypad container and the menu
	 * row when the keypad is swapped or hidden.
	 */
	RelativeLayout listLayout;
	/**
	 * The table of the keypad layout most recently inflated by the abc or s123 keys.
	 */
	TableLayout tableLayout;
	/**
	 * Current keypad mode: 0 is digits, 1 is lower-case letters, 2 is upper-case letters; the caps
	 * and display keys branch on it.
	 */
	int keyType;
	/**
	 * True while the keypad keys are hidden; the display key flips it and its own label.
	 */
	boolean isHidden;

	/**
	 * Caret position kept across setText calls, which would otherwise leave the cursor at a
	 * default position.
	 */
	int selection;
	/**
	 * Code last searched for or picked from the table; rows whose code equals it are painted with
	 * selected_color.
	 */
	String currCode = "";

	/**
	 * Taken from DataService.getInstance(0) in searchList; its model field carries the reply that
	 * the Handler reads.
	 */
	DataService dataService;
	/**
	 * Created for each search on the UI thread, so messages posted by the worker thread are
	 * handled on the main thread.
	 */
	Handler handler;
	/**
	 * The request object of the current search, replaced by the reply model once the reply
	 * arrives.
	 */
	StockCode stockCode;

	private static final int WC = LayoutParams.WRAP_CONTENT;
	private static final int FP = LayoutParams.FILL_PARENT;
	/**
	 * Rows fill the table width and wrap their height.
	 */
	private final TableRow.LayoutParams tableParams = new TableRow.LayoutParams(
			FP, WC);

	private DBProvider provider = null;
	/**
	 * Code of each row in showList; a row's view id is its index here, which onClick uses to look
	 * the code up.
	 */
	private ArrayList idList;
	/**
	 * Display names kept in the same order as idList.
	 */
	private ArrayList nameList;
	/**
	 * Time of the last accepted row tap, used to drop taps that come within 2000 ms of it.
	 */
	private long timeCounter;
	private KeyOnClickListener keyOnClickListener;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The EditText gets InputType.TYPE_NULL so the system soft keyboard does not open and only
		// the custom keys change the text.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = this.getResources();
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_choice_input",
				"layout"));

		codeEditText = (EditText) findViewById(GlobalUtil.getResourcesID(res,
				"StockCode", "id"));
		codeEditText.setInputType(InputType.TYPE_NULL);
		Button ok = (Button) findViewById(GlobalUtil.getResourcesID(res,
				"ButtonOk", "id"));
		ok.setOnClickListener(this);

		// Kept so the key listener can inflate the letter and digit keypad layouts later.
		inflater = LayoutInflater.from(this);

		// 顶部菜单条
		ToolBar toolBar1 = new ToolBar(ChoiceInput.this,
				0, null);
		toolBar1.setTitle(GlobalUtil.getResourcesID(res, "choice_add",
				"string"));
		toolBar1.setButtonText(GlobalUtil.getResourcesID(res, "prev_back",
				"string"));
		// Tab ids are compared with the string resource ids that label the tabs, so a tab is known
		// by its text resource.
		toolBar1
				.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
					@Override
					public void onTabClick(int viewId) {
						if (viewId == GlobalUtil.getResourcesID(res,
								"prev_back", "string")) {
							backToPrevActivity(false);
						}
					}
				});
		((LinearLayout) findViewById(GlobalUtil.getResourcesID(res,
				"topLinearLayout", "id"))).addView(toolBar1);

		// 底部菜单条
		LinearLayout layout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));
		// The bottom toolbar is built only when the container is empty, so it is never added twice
		// to the same layout.
		if (layout.getChildCount() == 0) {
			ToolBar toolBar = new ToolBar(ChoiceInput.this,
					1, null);
			layout.addView(toolBar);
			toolBar
					.addToolBarMember(new ToolBarMember(GlobalUtil
							.getResourcesID(res, "bottom_choice", "string"),
							GlobalUtil.getResourcesID(res, "menu_zixuan1",
									"drawable"), GlobalUtil.getResourcesID(res,
									"menu_zixuan2", "drawable")));
			toolBar
					.addToolBarMember(new ToolBarMember(GlobalUtil
							.getResourcesID(res, "bottom_rank", "string"),
							GlobalUtil.getResourcesID(res,
									"menu_paihangbang1", "drawable"),
							GlobalUtil.getResourcesID(res, "menu_paihangbang2",
									"drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_index", "string"),
					GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_inquiry", "string"),
					GlobalUtil.getResourcesID(res, "menu_geguziliao1",
							"drawable"), GlobalUtil.getResourcesID(res,
							"menu_geguziliao2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_back", "string"),
					GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
			toolBar
					.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
						@Override
						public void onTabClick(int viewId) {
							// Each navigation tab reuses an existing instance of the target screen
							// through FLAG_ACTIVITY_REORDER_TO_FRONT instead of stacking a new
							// one.
							Intent intent = new Intent();
							if (viewId == GlobalUtil.getResourcesID(res,
									"bottom_choice", "string")) {
								intent.setClass(ChoiceInput.this,
										ChoiceList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							} else if (viewId == GlobalUtil.getResourcesID(res,
									"bottom_rank", "string")) {
								intent.setClass(ChoiceInput.this, RankList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							} else if (viewId == GlobalUtil.getResourcesID(res,
									"bottom_index", "string")) {
								intent.setClass(ChoiceInput.this,
										IndexList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							} else if (viewId == GlobalUtil.getResourcesID(res,
									"bottom_inquiry", "string")) {
								new StartForDetail().foward(ChoiceInput.this,
										"EHSI", null,
										DetailTrend.class, true);
							} else if (viewId == GlobalUtil.getResourcesID(res,
									"bottom_back", "string")) {
								backToPrevActivity(false);
							}
						}
					});
		}

		listLayout = (RelativeLayout) findViewById(GlobalUtil.getResourcesID(
				res, "Lst_LinearLayout", "id"));
		// The listener must exist before initDigits, which attaches it to every digit key;
		// otherwise the keys would get a null listener.
		keyOnClickListener = new KeyOnClickListener(this);

		initDigits();

		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
	}

	/**
	 * Static nested listener that reaches the activity through an explicit reference; it handles
	 * every key of both keypads, and any key it does not know by id inserts its own label.
	 */
	static class KeyOnClickListener implements OnClickListener {

		final ChoiceInput activity;

		KeyOnClickListener(ChoiceInput activity) {
			this.activity = activity;
		}

		/**
		 * Replaces the selected range with key, or inserts key at the caret, then moves the caret
		 * past it. The selection ends are swapped first because they can be reversed. Example:
		 * text "600" with caret 1..1 and key "1" gives "6100" and caret 2; text "600" with 1..3
		 * selected and key "9" leaves "6" after the delete, start 1 equals the length, so "9" is
		 * appended to give "69" with caret 2.
		 */
		private void addKey(String key) {
			int start = activity.codeEditText.getSelectionStart();
			int end = activity.codeEditText.getSelectionEnd();
			if (start > end) {
				int temp = start;
				start = end;
				end = temp;
			}

			StringBuffer sb = new StringBuffer(activity.codeEditText.getText());
			if (start < end) {
				sb.delete(start, end);
			}
			if (start < sb.length()) {
				sb.insert(start, key);
			} else {
				sb.append(key);
			}
			// The new caret is computed from the normalized start, so it stays right after the
			// inserted text wherever the selection was.
			activity.selection = start + key.length();
			activity.codeEditText.setText(sb);
			activity.codeEditText.setSelection(activity.selection);
			// Every edit refreshes the match table.
			activity.showList();
		}

		/**
		 * Works as backspace: it removes the selected range, or else the one character before the
		 * caret. Example: "600" with caret 2 runs delete(1, 2), giving "60" with caret 1. With the
		 * caret at 0 and no selection the text is unchanged, but the list is still rebuilt.
		 */
		private void deleteKey() {
			int start = activity.codeEditText.getSelectionStart();
			int end = activity.codeEditText.getSelectionEnd();
			if (start > end) {
				int temp = start;
				start = end;
				end = temp;
			}

			StringBuffer sb = new StringBuffer(activity.codeEditText.getText());
			if (start < end) {
				sb.delete(start, end);
				activity.selection = start;
				activity.codeEditText.setText(sb);
				activity.codeEditText.setSelection(activity.selection);
			} else {
				if (end > 0) {
					// start equals end here, so this removes exactly the character at end - 1.
					sb.delete(end - 1, start);
					activity.selection = end - 1;
					activity.codeEditText.setText(sb);
					activity.codeEditText.setSelection(activity.selection);
				}
			}
			activity.showList();
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == GlobalUtil.getResourcesID(activity.res, "del",
					"id")) {
				deleteKey();
			} else if (view.getId() == GlobalUtil.getResourcesID(activity.res,
					"caps", "id")) {
				// Caps only toggles between the two letter modes; in digit mode (0) it does
				// nothing.
				if (activity.keyType == 1) {
					activity.setUpLetters();
				} else if (activity.keyType == 2) {
					activity.setLowLetters();
				}
			} else if (view.getId() == GlobalUtil.getResourcesID(activity.res,
					"abc", "id")) {
				activity.isHidden = false;
				// Switches to the letter keypad: a new layout is inflated and its table replaces
				// whatever the keypad container held.
				View viewTmp = activity.inflater.inflate(GlobalUtil
						.getResourcesID(activity.res, "market_key_letter",
								"layout"), null);
				activity.tableLayout = (TableLayout) viewTmp
						.findViewById(GlobalUtil.getResourcesID(activity.res,
								"Key_TableLayout", "id"));
				LinearLayout layout = (LinearLayout) activity
						.findViewById(GlobalUtil.getResourcesID(activity.res,
								"Key_LinearLayout", "id"));
				layout.removeAllViews();
				// The table must be in the activity's view tree before initLowLetters, because
				// that method finds the keys with the activity's findViewById.
				layout.addView(activity.tableLayout);
				activity.initLowLetters();
				LayoutParams compLayout = (LayoutParams) activity.listLayout
						.getLayoutParams();
				// Anchors the match list above the keypad again, undoing any re-anchoring done by
				// the hide toggle.
				compLayout.addRule(RelativeLayout.ABOVE, GlobalUtil
						.getResourcesID(activity.res, "Key_LinearLayout", "id"));
				activity.listLayout.setLayoutParams(compLayout);
			} else if (view.getId() == GlobalUtil.getResourcesID(activity.res,
					"s123", "id")) {
				activity.isHidden = false;
				// Same switch as the abc branch, but to the digit keypad, which is wired by
				// initDigits and sets keyType to 0.
				View viewTmp = activity.inflater.inflate(GlobalUtil
						.getResourcesID(activity.res, "market_key_item",
								"layout"), null);
				activity.tableLayout = (TableLayout) viewTmp
						.findViewById(GlobalUtil.getResourcesID(activity.res,
								"Key_TableLayout", "id"));
				LinearLayout layout = (LinearLayout) activity
						.findViewById(GlobalUtil.getResourcesID(activity.res,
								"Key_LinearLayout", "id"));
				layout.removeAllViews();
				layout.addView(activity.tableLayout);
				activity.initDigits();
				LayoutParams compLayout = (LayoutParams) activity.listLayout
						.getLayoutParams();
				compLayout.addRule(RelativeLayout.ABOVE, GlobalUtil
						.getResourcesID(activity.res, "Key_LinearLayout", "id"));
				activity.listLayout.setLayoutParams(compLayout);
			} else if (view.getId() == GlobalUtil.getResourcesID(activity.res,
					"display", "id")) {
				// Shows or hides the keys of the current keypad and changes the label on the
				// display button to the opposite action.
				if (activity.isHidden) {
					activity.isHidden = false;
					String show = activity.res.getString(GlobalUtil
							.getResourcesID(activity.res, "key_hidden",
									"string"));
					((Button) activity.findViewById(GlobalUtil
							.getResourcesID(activity.res, "display", "id")))
							.setText(show);
					LayoutParams compLayout = (LayoutParams) activity.listLayout
							.getLayoutParams();
					compLayout
							.addRule(RelativeLayout.ABOVE, GlobalUtil
									.getResourcesID(activity.res,
											"Key_LinearLayout", "id"));
					activity.listLayout.setLayoutParams(compLayout);
					switch (activity.keyType) {
					case 0:
						activity.displayDigits(View.VISIBLE);
						break;
					case 1:
					case 2:
						activity.displayLetters(View.VISIBLE);
						break;
					}
				} else {
					activity.isHidden = true;
					String show = activity.res.getString(GlobalUtil
							.getResourcesID(activity.res, "key_show", "string"));
					((Button) activity.findViewById(GlobalUtil
							.getResourcesID(activity.res, "display", "id")))
							.setText(show);
					LayoutParams compLayout = (LayoutParams) activity.listLayout
							.getLayoutParams();
					// While the keys are hidden the list is anchored above Menu_TableRow instead
					// of the keypad container.
					compLayout.addRule(RelativeLayout.ABOVE, GlobalUtil
							.getResourcesID(activity.res, "Menu_TableRow",
									"id"));
					activity.listLayout.setLayoutParams(compLayout);
					switch (activity.keyType) {
					case 0:
						activity.displayDigits(View.INVISIBLE);
						break;
					case 1:
					case 2:
						activity.displayLetters(View.INVISIBLE);
						break;
					}
				}
				// Focus and the saved caret are restored because pressing the button moves focus
				// away from the text field.
				activity.codeEditText.requestFocus();
				activity.codeEditText.setSelection(activity.selection);
			} else if (view.getId() == GlobalUtil.getResourcesID(activity.res,
					"ok", "id")) {
				activity.searchList();
			} else if (view.getId() == GlobalUtil.getResourcesID(activity.res,
					"cancel", "id")) {
				activity.backToPrevActivity(false);
			} else {
				// Inserts the button's visible label, so a digit key can insert several characters
				// and the letter keys insert whatever case setLowLetters or setUpLetters last
				// wrote on them.
				addKey(((Button) view).getText().toString());
			}
		}
	}

	/**
	 * Puts the keypad in digit mode, resets the ok label and attaches the key listener to every
	 * digit key and control key of the digit layout.
	 */
	final void initDigits() {
		keyType = 0;
		Button ok = (Button) findViewById(GlobalUtil.getResourcesID(res, "ok",
				"id"));
		ok.setText(GlobalUtil.getResourcesID(res, "key_ok", "string"));
		findViewById(GlobalUtil.getResourcesID(res, "n600", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n1", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n2", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n3", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n601", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n4", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n5", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n6", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n000", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n7", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n8", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n9", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n300", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n002", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n0", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "del", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "abc", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "display", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "ok", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "cancel", "id"))
				.setOnClickListener(keyOnClickListener);
	}

	/**
	 * Hides or shows only the character keys and del; abc, display, ok and cancel are left alone
	 * so the keypad can be shown again and the search can still be started.
	 */
	final void displayDigits(int visible) {
		findViewById(GlobalUtil.getResourcesID(res, "n600", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "n1", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "n2", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "n3", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "n601", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "n4", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "n5", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "n6", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "n000", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "n7", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "n8", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "n9", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "n300", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "n002", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "n0", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "del", "id"))
				.setVisibility(visible);
	}

	/**
	 * Puts the keypad in lower-case mode and wires the letter keys and the control keys of the
	 * letter layout. It sets no labels; the inflated layout supplies them.
	 */
	final void initLowLetters() {
		keyType = 1;
		Button ok = (Button) findViewById(GlobalUtil.getResourcesID(res, "ok",
				"id"));
		ok.setText(GlobalUtil.getResourcesID(res, "key_ok", "string"));
		findViewById(GlobalUtil.getResourcesID(res, "a", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "b", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "c", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "d", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "e", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "f", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "g", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "h", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "i", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "j", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "k", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "l", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "m", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "o", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "p", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "q", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "r", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "s", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "t", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "u", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "v", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "w", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "x", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "y", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "z", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "del", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "caps", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "s123", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "display", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "ok", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "cancel", "id"))
				.setOnClickListener(keyOnClickListener);
	}

	/**
	 * Letter counterpart of displayDigits; caps is hidden along with the letters, while s123,
	 * display, ok and cancel stay visible.
	 */
	final void displayLetters(int visible) {
		findViewById(GlobalUtil.getResourcesID(res, "a", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "b", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "c", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "d", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "e", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "f", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "g", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "h", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "i", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "j", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "k", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "l", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "m", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "n", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "o", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "p", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "q", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "r", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "s", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "t", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "u", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "v", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "w", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "x", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "y", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "z", "id")).setVisibility(
				visible);
		findViewById(GlobalUtil.getResourcesID(res, "del", "id"))
				.setVisibility(visible);
		findViewById(GlobalUtil.getResourcesID(res, "caps", "id"))
				.setVisibility(visible);
	}

	/**
	 * Writes lower-case labels on the letter keys; because addKey inserts labels, this also
	 * changes what the keys type.
	 */
	final void setLowLetters() {
		keyType = 1;
		Button ok = (Button) findViewById(GlobalUtil.getResourcesID(res, "ok",
				"id"));
		ok.setText(GlobalUtil.getResourcesID(res, "key_ok", "string"));
		((Button) findViewById(GlobalUtil.getResourcesID(res, "a", "id")))
				.setText("a");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "b", "id")))
				.setText("b");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "c", "id")))
				.setText("c");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "d", "id")))
				.setText("d");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "e", "id")))
				.setText("e");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "f", "id")))
				.setText("f");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "g", "id")))
				.setText("g");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "h", "id")))
				.setText("h");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "i", "id")))
				.setText("i");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "j", "id")))
				.setText("j");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "k", "id")))
				.setText("k");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "l", "id")))
				.setText("l");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "m", "id")))
				.setText("m");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "n", "id")))
				.setText("n");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "o", "id")))
				.setText("o");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "p", "id")))
				.setText("p");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "q", "id")))
				.setText("q");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "r", "id")))
				.setText("r");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "s", "id")))
				.setText("s");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "t", "id")))
				.setText("t");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "u", "id")))
				.setText("u");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "v", "id")))
				.setText("v");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "w", "id")))
				.setText("w");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "x", "id")))
				.setText("x");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "y", "id")))
				.setText("y");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "z", "id")))
				.setText("z");
	}

	/**
	 * Writes upper-case labels on the letter keys and sets keyType to 2, so the next caps press
	 * returns to lower case.
	 */
	final void setUpLetters() {
		keyType = 2;
		Button ok = (Button) findViewById(GlobalUtil.getResourcesID(res, "ok",
				"id"));
		ok.setText(GlobalUtil.getResourcesID(res, "key_ok", "string"));
		((Button) findViewById(GlobalUtil.getResourcesID(res, "a", "id")))
				.setText("A");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "b", "id")))
				.setText("B");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "c", "id")))
				.setText("C");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "d", "id")))
				.setText("D");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "e", "id")))
				.setText("E");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "f", "id")))
				.setText("F");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "g", "id")))
				.setText("G");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "h", "id")))
				.setText("H");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "i", "id")))
				.setText("I");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "j", "id")))
				.setText("J");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "k", "id")))
				.setText("K");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "l", "id")))
				.setText("L");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "m", "id")))
				.setText("M");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "n", "id")))
				.setText("N");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "o", "id")))
				.setText("O");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "p", "id")))
				.setText("P");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "q", "id")))
				.setText("Q");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "r", "id")))
				.setText("R");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "s", "id")))
				.setText("S");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "t", "id")))
				.setText("T");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "u", "id")))
				.setText("U");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "v", "id")))
				.setText("V");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "w", "id")))
				.setText("W");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "x", "id")))
				.setText("X");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "y", "id")))
				.setText("Y");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "z", "id")))
				.setText("Z");
	}

	/**
	 * Starts a search for the trimmed text of the field. currCode is updated even when the text is
	 * empty, but only non-empty text sends a request.
	 */
	final void searchList() {
		String temp = (codeEditText.getText().toString()).trim();
		currCode = temp;
		if (!"".equals(temp)) {
			stockCode = new StockCode();
			stockCode.reqKey = temp; // 条件
			stockCode.reqMax = GlobalUtil.max_items; // 每页最大记录数
			// State 0 marks the request as waiting; the Handler accepts the model only once its
			// state is 1.
			stockCode.state = 0; // 设置状态为请求数据状态
			dataService = DataService.getInstance(0);
			// The Handler is created before searchCode and before the worker thread starts, so it
			// exists by the time the thread posts its message.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The reply is used only if it is present, done (state 1) and a StockCode;
					// otherwise the message is ignored.
					if ((dataService.model != null)
							&& (dataService.model.state == 1)
							&& (dataService.model instanceof StockCode)) {
						// GlobalUtil.modelLock is held only while the shared model is copied into
						// stockCode.
						GlobalUtil.modelLock = true;
						stockCode = (StockCode) dataService.model;
						GlobalUtil.modelLock = false;
						// Clearing the shared model keeps a later message from handling the same
						// reply twice.
						dataService.model = null;
						if (stockCode.subList.size() == 0) {
							Toast toast = Toast.makeText(ChoiceInput.this,
									GlobalUtil.getResourcesID(res, "choice_nostock",
									"string"), Toast.LENGTH_SHORT);
							toast.setGravity(
									Gravity.CENTER_VERTICAL
											| Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
						} else if (stockCode.subList.size() == 1) {
							currCode = stockCode.subList
									.get(0).code;
							Tools.addChoice(ChoiceInput.this, currCode);
						} else {
							// Several matches go to SearchList along with the reply; nextactivity
							// tells it which screen started it.
							Intent intent = new Intent();
							intent.setClass(ChoiceInput.this, SearchList.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("stockcode", stockCode);
							bundle.putString("nextactivity", "ChoiceInput");
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					}
				}
			};

			dataService.searchCode(stockCode);

			// Waiting for the reply happens on a separate thread so the UI thread is not blocked;
			// only the Handler touches views.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Tools.waittingForResponse(stockCode);
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
						handleQueryTimeout(e.getModel());
						dataService.model = null;
					}
				}
			}).start();
		}
	}

	/**
	 * Rebuilds the match table from the current text, upper-cased. Both maps are scanned in full
	 * on every call and the lists are reset, so row ids always start at 0. A code found in both
	 * maps gives a row for each.
	 */
	final void showList() {
		
		idList = new ArrayList();
		nameList = new ArrayList();
	
		TableLayout table = (TableLayout) findViewById(GlobalUtil
				.getResourcesID(res, "Add_TableLayout", "id"));
		table.removeAllViews();
		table.setStretchAllColumns(true); // 设置每列全部拉伸
	
		TextView view = new TextView(this);
		Paint.FontMetrics fm = view.getPaint().getFontMetrics();
		// Row padding is a quarter of the font's line height from top to descent; top is negative,
		// so the difference is positive. Example: descent 5.2 and top -20.1 give ceil(25.3) = 26,
		// and 26 >> 2 = 6 pixels.
		int margin = (int) (Math.ceil(fm.descent - fm.top)) >> 2;
	
		String code = codeEditText.getText().toString().toUpperCase();
		// An empty field leaves the table empty.
		if (!"".equals(code)) {
			Iterator i = null;
			Entry e = null;
			String key = null;
			int index = 0;
			String fixedCode = null;
			for (i = GlobalUtil.defaultStockMap.entrySet().iterator(); i.hasNext();) {
				e = (Entry) i.next();
				key = (String)e.getKey();
				// Keys of defaultStockMap are split at the first "|": the part before it is
				// matched by prefix, and the part after it is the code stored for the row; its
				// text after the first character is matched anywhere, ignoring case.
				index = key.indexOf("|");
				fixedCode = StringUtil.subString(key, 0, index);
				key = StringUtil.subString(key, index + 1, key.length());
				String upperKey = StringUtil.subString(key, 1, key.length()).toUpperCase();
				// A prefix match on the leading part gives a red row that shows that part;
				// otherwise a match inside the rest gives a row in the default color that shows
				// the formatted code.
				if (fixedCode.startsWith(code)) {
					TableRow row = new TableRow(this);
					TextView text = new TextView(this);
					text.setText(fixedCode);
					text.setTextColor(Color.RED);
					text.setPadding(0, margin, 0, margin);
					row.addView(text);
					String value =(String)e.getValue();
					// The display name is the text after the first "|" of the value; with no "|"
					// the index becomes 0, so the whole value is used.
					index = value.indexOf("|") + 1;
					String name = StringUtil.subString(value, index, value.length());
					text = new TextView(this);
					text.setText(name);
					text.setTextColor(Color.RED);
					text.setPadding(0, margin, 0, margin);
					row.addView(text);
					// The row id is the index the code gets in idList, which lets onClick find the
					// code from the tapped row.
					row.setId(idList.size());
					idList.add(key);
					nameList.add(name);
					if (key.equals(currCode)) {
						row.setBackgroundColor(res
								.getColor(GlobalUtil.getResourcesID(res,
										"selected_color", "color")));
					}
					row.setOnClickListener(this);
					table.addView(row, tableParams);
				} else if (upperKey.indexOf(code) >= 0) {
					TableRow row = new TableRow(this);
					TextView text = new TextView(this);
					text.setText(Tools.getStockCodeDisplayString(key));
					text.setPadding(0, margin, 0, margin);
					row.addView(text);
					String value =(String)e.getValue();
					index = value.indexOf("|") + 1;
					String name = StringUtil.subString(value, index, value.length());
					text = new TextView(this);
					text.setText(name);
					text.setPadding(0, margin, 0, margin);
					row.addView(text);
					row.setId(idList.size());
					idList.add(key);
					nameList.add(name);
					if (key.equals(currCode)) {
						row.setBackgroundColor(res
								.getColor(GlobalUtil.getResourcesID(res,
										"selected_color", "color")));
					}
					row.setOnClickListener(this);
					table.addView(row, tableParams);
				}
			}
			// Keys of allStockMap are matched on their text after the first character,
			// upper-cased; these rows are white and store the full original key in idList.
			for (i = GlobalUtil.allStockMap.entrySet().iterator(); i.hasNext();) {
				e = (Entry) i.next();
				key = (String) e.getKey();
				key = StringUtil.subString(key, 1, key.length()).toUpperCase();

				if (key.indexOf(code) >= 0) {
					TableRow row = new TableRow(this);
					TextView text = new TextView(this);
					text.setText(Tools.getStockCodeDisplayString((String)e.getKey()));
					text.setTextColor(Color.WHITE);
					text.setPadding(0, margin, 0, margin);
					row.addView(text);
					String value =(String)e.getValue();
					// An empty or missing value falls back to the stripped, upper-cased key.
					if (value == null || "".equals(value)) {
						value = key;
					}
					// the displayed name follows the "|" in the value, falling back to the code
					index = value.indexOf("|");
					// With a "|" the text after it becomes the name unless it is empty, in which
					// case the stripped key is shown; without a "|" the whole value is the name.
					if(index>=0)
					{
						value = StringUtil.subString(value, index+1, value.length());
						if(!"".equals(value))
						{
							key = value;
						}
					}
					else
					{
						key = value;
					}
					text = new TextView(this);
					text.setText(key);
					text.setTextColor(Color.WHITE);
					text.setPadding(0, margin, 0, margin);
					row.addView(text);
					row.setId(idList.size());
					idList.add((String)e.getKey());
					nameList.add(key);
					if (((String)e.getKey()).equals(currCode)) {
						row.setBackgroundColor(res
								.getColor(GlobalUtil.getResourcesID(res,
										"selected_color", "color")));
					}
					row.setOnClickListener(this);
					table.addView(row, tableParams);
				}
			}
		}
	}

	/**
	 * Handles ButtonOk and taps on table rows; a row is recognized by its id being below
	 * idList.size().
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonOk", "id")) {
			this.searchList();
		} else if (v.getId() < idList.size()) {
			// Taps within 2000 ms of the last accepted one are dropped, so a fast double tap adds
			// a code only once.
			if ((System.currentTimeMillis() - timeCounter) > 2000) {
				currCode = (String) idList.get(v.getId());
				// The list is redrawn so the highlight moves to the tapped code before it is
				// added.
				this.showList();
				String[] s = new String[idList.size()];
				for (int j = 0; j < s.length; j++) {
					s[j] = (String)idList.get(j);
				}
				Tools.addChoice(this, currCode);
				timeCounter = System.currentTimeMillis();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Passes this activity to the drawTradeTel method of the base class each time the screen
		// resumes.
		super.drawTradeTel(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
