/*
 * A stock lookup screen with its own on-screen keyboard. Each key press edits the query field and
 * rebuilds a table of matching codes from two global stock maps. Tapping a row or the confirm
 * button sends the chosen code on in one of two ways: to a follow-up screen picked by the
 * "nextactivity" extra, or, when the "isAdd" extra is set, to the watch list through
 * Tools.addChoice. Each match is stored in three parallel lists at the same index, and that index
 * doubles as the row's view id, so onClick uses it to tell result rows apart from keyboard keys.
 * onResume reloads the extras and clears the field and table, then starts a caret-blink thread
 * that onPause stops.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class InquiryActivity extends BaseActivity implements View.OnClickListener
{
  /**
   * Code of the selected match. showList gives the row whose code equals it the selected colour,
   * and searchList overwrites it with the raw field text.
   */
  String currCode = "";
  EditText editText;

  private TextView marketType;

  /**
   * Read from the intent extras in onResume. "PriceDetail", "DetailList", "KLine" and "teletext"
   * each pick a destination; null or any other value goes to the trend detail screen.
   */
  private String nextActivity;

  /**
   * String array taken from the "ids" extra and passed through unchanged to SearchPrice and
   * SearchDetailList.
   */
  private String[] ids;

  private TableLayout abcKeyBoardTableLayout;

  private TableLayout numberKeyBoardTableLayout;

  /**
   * Case of the letter keys: 0 is lower case, 1 is upper case. changeKey(-1) flips it.
   */
  private int keyChangeState;

  /**
   * Reset to false on every onResume and then read from the "isAdd" extra. When true, both the
   * confirm button and row taps add to the watch list instead of opening a detail screen.
   */
  private boolean isAdd;

  /**
   * The activity ExitHandler was holding before this one was created. onClick goes back when it is
   * one of the detail or chart screens.
   */
  private Activity prevActivity;

  Resources res;

  StockCode stockCode;
  DataService dataService;
  Handler handler;

  /**
   * Row layout used for every result row: full width, height wrapped to content.
   */
  private final int FP = ViewGroup.LayoutParams.MATCH_PARENT;
  private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

  /**
   * Caret position written back to the field after each edit.
   */
  private int selection;

  private final TableRow.LayoutParams tableParams = new TableRow.LayoutParams(
      FP, WC);

  /**
   * Time of the last accepted row tap. It starts at 0, so the first tap always passes the 2000 ms
   * check.
   */
  private long timeCounter;

  /**
   * Result row ids are indexes into idList, nameList and accuracyList. showList rebuilds all three
   * together on every call.
   */
  private ArrayList idList;

  private ArrayList nameList;

  private ArrayList accuracyList;

  private DBProvider provider = null;

  // 切换键盘状态
  private void changeKey(int state)
  {
    // Passing -1 toggles the current state; for example, keyChangeState 0 becomes state 1 (upper
    // case). Passing 0 or 1 forces that state.
    if (state == -1)
    {
      state = keyChangeState == 0 ? 1 : 0;
    }
    // Rewrites the case of every Button in every TableRow of the letter keyboard. Children that
    // are not TableRows, and cells that are not Buttons, are left alone.
    int childcount = abcKeyBoardTableLayout.getChildCount();
    for (int j = 0; j < childcount; j++)
    {
      View row = abcKeyBoardTableLayout.getChildAt(j);
      if (row instanceof TableRow)
      {
        int childcount2 = ((TableRow) row).getChildCount();
        for (int k = 0; k < childcount2; k++)
        {
          View target = ((TableRow) row).getChildAt(k);
          if (target instanceof Button)
          {
            String text = ((Button) target).getText().toString();
            ((Button) target).setText(state == 0 ? text.toLowerCase() : text
                .toUpperCase());
          }
        }
      }
    }
    keyChangeState = state;
    // The shift key's icon is switched to match the new state.
    ImageButton tbn = (ImageButton) findViewById(GlobalUtil.getResourcesID(res,"key_changetype", "id"));
    if (state == 0)
    {
      tbn.setImageResource(GlobalUtil.getResourcesID(res,"market_key_up", "drawable"));
    }
    else
    {
      tbn.setImageResource(GlobalUtil.getResourcesID(res,"market_key_up_select", "drawable"));
    }
  }

  // 删除按键
  private void deleteKey()
  {
    // The selection start can be past the end when text was selected backwards, so the two are
    // swapped first.
    int posBegin = editText.getSelectionStart();
    int posEnd = editText.getSelectionEnd();
    if (posBegin > posEnd)
    {
      int temp = posBegin;
      posBegin = posEnd;
      posEnd = temp;
    }

    StringBuffer str = new StringBuffer(editText.getText());
    // With a range selected, the whole range is removed. With only a caret, the character before
    // it is removed; for example, "60051" with the caret at 3 becomes "6051" with the caret at 2.
    // A caret at 0 changes nothing.
    if (posEnd > posBegin)
    {
      str.delete(posBegin, posEnd);
      selection = posBegin;
      editText.setText(str);
      editText.setSelection(selection);
    }
    else
    {
      if (posBegin > 0)
      {
        str.delete(posBegin - 1, posEnd);
        selection = posBegin - 1;
        editText.setText(str);
        editText.setSelection(selection);
      }
    }
    // The match list is rebuilt even when nothing was deleted.
    showList();
  }

  /**
   * Does anything only in "teletext" mode, where the trimmed field text goes to
   * TeletextPriceSearcher. Both the confirm path and the D-pad centre key reach it.
   */
  private void query()
  {
    if ("teletext".equals(nextActivity))
    {
      String key = editText.getText().toString().trim();
      System.out.println("key:" + key);
      TeletextPriceSearcher searcher = new TeletextPriceSearcher();
      searcher.search(this, key);
    }
  }

  // 查询股票信息
  private void queryStockInfo(String type)
  {

    // The result of trim() is never null, so only blank input triggers the alert and the early
    // return.
    String key = editText.getText().toString().trim();
    if (key == null || "".equals(key.trim()))
    {
      Toast.makeText(this,
          GlobalUtil.getResourcesID(res,"inquiry_alert", "string"), Toast.LENGTH_LONG)
          .show();
      return;
    }
    // In add mode the typed text is resolved through searchList. Otherwise it is routed by
    // nextActivity, and the type filter reaches only SearchStock.
    if (isAdd)
    {
      searchList();
    }
    else
    {
      if (nextActivity != null)
      {
        if ("PriceDetail".equals(nextActivity))
        {
          SearchPrice sp = new SearchPrice();
          sp.search(this, key, ids);
        }
        else if ("DetailList".equals(nextActivity))
        {
          SearchDetailList sp = new SearchDetailList();
          sp.search(this, key, ids, true);
        }
        else if ("KLine".equals(nextActivity))
        {
          // nextActivity is non-null only when onResume found an extras bundle, so getExtras() is
          // present here.
          int periodtype = getIntent().getExtras().getInt("periodtype");
          SearchKLine sk = new SearchKLine();
          sk.search(this, periodtype, key);
        }
        else if ("teletext".equals(nextActivity))
        {
          query();
        }
        else
        {
          SearchStock ss = new SearchStock();
          ss.search(this, key, true, type);
        }
      }
      else
      {
        SearchStock searchStock = new SearchStock();
        searchStock.search(this, key, true, type);
      }
      editText.requestFocus();
    }
  }

  // 查找符合条件的列表
  private void searchList()
  {
    // Uses the raw field text as both the request key and the selected code. Empty text sends no
    // request.
    currCode = editText.getText().toString().trim();
    if (!"".equals(currCode))
    {
      stockCode = new StockCode();
      stockCode.reqKey = currCode;
      // Fresh request: the key, a result cap taken from GlobalUtil.max_items, and state 0. The
      // handler below acts only once the shared model reaches state 1.
      stockCode.reqMax = GlobalUtil.max_items;
      stockCode.state = 0;
      dataService = DataService.getInstance(0);
      handler = new Handler()
      {
        @Override
        public void handleMessage(Message msg)
        {
          super.handleMessage(msg);
          // The reply is read from the shared dataService.model, not from the message. The read is
          // wrapped in the global modelLock flag, and the model is cleared afterwards so a later
          // message cannot reuse it.
          if (dataService.model != null)
          {
            if (dataService.model.state == 1)
            {
              if (dataService.model instanceof StockCode)
              {
                GlobalUtil.modelLock = true;
                stockCode = (StockCode) dataService.model;
                GlobalUtil.modelLock = false;
                dataService.model = null;

                // Zero matches shows a centred toast. Exactly one match is added to the watch list
                // directly. Two or more open SearchList with the whole result and "ChoiceInput" as
                // its next step.
                if (stockCode.subList.size() == 0)
                {
                  Toast toast = Toast.makeText(InquiryActivity.this,
                      GlobalUtil.getResourcesID(res,"choice_nostock", "string"),
                      Toast.LENGTH_SHORT);
                  toast.setGravity(Gravity.CENTER, 0, 0);
                  toast.show();
                }
                else if (stockCode.subList.size() == 1)
                {
                  currCode = stockCode.subList.get(0).code;
                  Tools.addChoice(InquiryActivity.this, currCode);
                }
                else
                {
                  Intent intent = new Intent();
                  intent.setClass(InquiryActivity.this, SearchList.class);
                  Bundle bundle = new Bundle();
                  bundle.putSerializable("stockcode", stockCode);
                  bundle.putString("nextactivity", "ChoiceInput");
                  intent.putExtras(bundle);
                  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                  startActivity(intent);
                }
              }
            }
          }
        }

      };
      // The request is sent before the worker starts. The worker blocks in waittingForResponse,
      // then wakes the handler with message 0. On timeout it calls handleQueryTimeout, clears the
      // model and posts no message.
      dataService.searchCode(stockCode);
      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            Tools.waittingForResponse(stockCode);
            handler.sendEmptyMessage(0);
          }
          catch (QueryTimeoutException e)
          {
            handleQueryTimeout(e.getModel());
            dataService.model = null;
          }
        }

      }).start();
    }
  }

  // 显示符合条件的列表
  private void showList()
  {
    // Clears the three lists and the table on every call, so row ids restart at 0 and always match
    // the list indexes.
    idList = new ArrayList();
    nameList = new ArrayList();
    accuracyList = new ArrayList();
    TableLayout tableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,"Inquiry_TableLayout",
        "id"));
    tableLayout.removeAllViews();
    tableLayout.setStretchAllColumns(true);
    TextView temp = new TextView(this);
    Paint.FontMetrics fm = temp.getPaint().getFontMetrics();
    // Vertical padding is a quarter of the default text height (descent minus top), rounded up;
    // for example, a height of 20.5 becomes 21, then 5 after the shift.
    int verticalPadding = (int) Math.ceil(fm.descent - fm.top);
    verticalPadding = verticalPadding >> 2;
    // Matching is done on the upper-cased text. Empty text leaves the table empty, but the trade
    // phone row below is still redrawn.
    String key = editText.getText().toString().toUpperCase();
    if (!"".equals(key))
    {
      TableRow row = null;
      TextView label1 = null;
      TextView label2 = null;
      // First pass, over defaultStockMap. Each key is split at its first "|": the part before it
      // is the code shown on screen, the part after it is decodeCode, which is stored in idList.
      for (Map.Entry entry : (Set<Map.Entry>) GlobalUtil.defaultStockMap.entrySet())
      {
        String tempCode = ((String) entry.getKey());
        int index = tempCode.indexOf("|");
        String code = StringUtil.subString(tempCode, 0, index);
        String decodeCode = StringUtil.subString(tempCode, index + 1, tempCode
            .length());
        // The substring search runs on decodeCode with its first character dropped and
        // upper-cased.
        String serachCode = StringUtil.subString(decodeCode, 1, decodeCode.length()).toUpperCase();
        // A prefix match on the shown code gives a red row. Otherwise, a substring match anywhere
        // in searchCode gives a default-coloured row whose code is formatted by
        // Tools.getStockCodeDisplayString. The map value is split the same way, into accuracy
        // before the "|" and name after it.
        if (code.startsWith(key))
        {
          String tempName = (String) entry.getValue();
          index = tempName.indexOf("|");
          String accuracy = StringUtil.subString(tempName, 0, index);
          String name = StringUtil.subString(tempName, index + 1, tempName
              .length());
          row = new TableRow(this);
          label1 = new TextView(this);
          label1.setText(code);
          label1.setTextColor(Color.RED);
          label1.setPadding(0, verticalPadding, 0, verticalPadding);
          row.addView(label1);
          label2 = new TextView(this);
          label2.setText(name);
          label2.setTextColor(Color.RED);
          label2.setPadding(0, verticalPadding, 0, verticalPadding);
          row.addView(label2);
          // The row id equals its index in the parallel lists before the add; onClick depends on
          // this.
          row.setId(idList.size());
          idList.add(decodeCode);
          nameList.add(name);
          accuracyList.add(accuracy);
          if (decodeCode.equals(currCode))
          {
            row.setBackgroundColor(res.getColor(GlobalUtil.getResourcesID(res,"selected_color",
                "color")));
          }
          row.setOnClickListener(this);
          tableLayout.addView(row, tableParams);
        }
        else if (serachCode.indexOf(key) >= 0)
        {
          code = Tools.getStockCodeDisplayString(decodeCode);
          String tempName = (String) entry.getValue();
          index = tempName.indexOf("|");
          String accuracy = StringUtil.subString(tempName, 0, index);
          String name = StringUtil.subString(tempName, index + 1, tempName
              .length());
          row = new TableRow(this);
          label1 = new TextView(this);
          label1.setText(code);
          label1.setPadding(0, verticalPadding, 0, verticalPadding);
          row.addView(label1);
          label2 = new TextView(this);
          label2.setText(name);
          label2.setPadding(0, verticalPadding, 0, verticalPadding);
          row.addView(label2);
          row.setId(idList.size());
          idList.add(decodeCode);
          nameList.add(name);
          accuracyList.add(accuracy);
          if (decodeCode.equals(currCode))
          {
            row.setBackgroundColor(res.getColor(GlobalUtil.getResourcesID(res,"selected_color",
                "color")));
          }
          row.setOnClickListener(this);
          tableLayout.addView(row, tableParams);
        }
      }

      // Second pass, over allStockMap. Its keys are matched by substring with the first character
      // dropped, and the full key, not the trimmed one, goes into idList.
      for (Map.Entry entry : (Set<Map.Entry>) GlobalUtil.allStockMap.entrySet())
      {
        String tempCode = ((String) entry.getKey());
        String decodeCode = StringUtil.subString(tempCode, 1, tempCode
            .length()).toUpperCase();
        if (decodeCode.indexOf(key) >= 0)
        {
          String accuracy;
          String name = decodeCode;
          String value = (String) entry.getValue();
          // An empty value falls back to decodeCode. With a "|", accuracy is the text before it
          // and the name is the text after it unless that is empty; for example, "2|" gives
          // accuracy "2" and decodeCode as the name. Without a "|", accuracy defaults to "3" and
          // the whole value becomes the name.
          if (value == null || "".equals(value))
          {
            value = decodeCode;
          }
          int index = value.indexOf("|");
          if (index >= 0)
          {
            accuracy = StringUtil.subString(value, 0, index);
            String exchange = StringUtil.subString(value, index + 1, value
                .length());
            if (!"".equals(exchange))
            {
              name = exchange;
            }
          }
          else
          {
            accuracy = "3";
            name = value;
          }
          String displayCode = Tools.getStockCodeDisplayString(tempCode);
          row = new TableRow(this);
          label1 = new TextView(this);
          label1.setText(displayCode);
          label1.setTextColor(Color.WHITE);
          label1.setPadding(0, verticalPadding, 0, verticalPadding);
          row.addView(label1);
          label2 = new TextView(this);
          label2.setText(name);
          label2.setTextColor(Color.WHITE);
          label2.setPadding(0, verticalPadding, 0, verticalPadding);
          row.addView(label2);
          row.setId(idList.size());
          idList.add(tempCode);
          nameList.add(name);
          accuracyList.add(accuracy);
          //如果是当前选中item，变换背景颜色
          if (tempCode.equals(currCode))
          {
            // Matches from this map are drawn in white; the highlighted one gets the selected
            // background.
            row.setBackgroundColor(res.getColor(GlobalUtil.getResourcesID(res,"selected_color",
                "color")));
          }
          row.setOnClickListener(this);
          tableLayout.addView(row, tableParams);
        }
      }
    }
    // The trade phone image is drawn by the base class and then hidden on this screen.
    super.drawTradeTel(this);
    super.getTradeImageView().setVisibility(View.GONE);
  }

  // 输入字符
  public void addKey(View v)
  {
    // 输入框内容少于20个字符时才添加
    if (editText.getText().length() < 20 && v instanceof Button)
    {
      // Only Buttons are accepted, and only while the field holds fewer than 20 characters. The
      // key's text replaces any selection and is inserted at the caret; for example, "600" with
      // characters 1 to 2 selected plus "A" gives "6A0" with the caret at 2.
      String value = ((Button) v).getText().toString();
      int posBegin = editText.getSelectionStart();
      int posEnd = editText.getSelectionEnd();
      if (posBegin > posEnd)
      {
        int temp = posBegin;
        posBegin = posEnd;
        posEnd = temp;
      }

      StringBuffer str = new StringBuffer(editText.getText());
      if (posEnd > posBegin)
      {
        str.delete(posBegin, posEnd);
      }

      // When the caret is at the end, the text is appended, because insert at that index is not
      // needed.
      if (posBegin < str.length())
      {
        str.insert(posBegin, value);
      }
      else
      {
        str.append(value);
      }

      selection = posBegin + value.length();
      editText.setText(str);
      editText.setSelection(selection);
      showList();
    }
  }

  public void execSecrch(){
    // The market type filter is applied only when the US market option is enabled; otherwise an
    // empty type is passed.
    if(GlobalUtil.ISSHOWUSSTOCKMARKET){
      queryStockInfo(GlobalUtil.searchMarketType);
    }else{
      queryStockInfo("");  
    } 
  }
  
  @Override
  public void onClick(View arg0)
  {
    // Each branch compares the clicked view's id with a resource id looked up by name. Any id that
    // matches no branch is treated as a result row.
    int r_id = 0;

    if (arg0.getId() == GlobalUtil.getResourcesID(res,"marketType", "id")){
      // The market filter toggles between "" and "N"; any other non-blank value also resets to "".
      // The label then shows either the US search text or the all-markets text.
      if("".equals(GlobalUtil.searchMarketType.trim())){
        GlobalUtil.searchMarketType = "N";
      }else{
        GlobalUtil.searchMarketType = "";
      }
      
      r_id = "N".equals(GlobalUtil.searchMarketType.trim()) ? GlobalUtil.getResourcesID(res,"market_search_us", "string") : GlobalUtil.getResourcesID(res,"market_search_all", "string");    
      marketType.setText(r_id);  
    }else if (arg0.getId() == GlobalUtil.getResourcesID(res,"keyborad_clearall", "id"))
    {
      // Empties the field and the table without calling showList.
      editText.setText("");
      TableLayout tableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,"Inquiry_TableLayout", "id"));
      tableLayout.removeAllViews();
    }
    else if (arg0.getId() == GlobalUtil.getResourcesID(res,"keyborad_type_switch", "id"))
    {
      Button button = (Button) arg0;
      // The label names the keyboard the press will switch to. Showing the letter keyboard also
      // forces lower case.
      if ("abc".equals(button.getText()))
      {
        button.setText("123");
        abcKeyBoardTableLayout.setVisibility(View.VISIBLE);
        numberKeyBoardTableLayout.setVisibility(View.GONE);
        changeKey(0);
      }
      else
      {
        button.setText("abc");
        abcKeyBoardTableLayout.setVisibility(View.GONE);
        numberKeyBoardTableLayout.setVisibility(View.VISIBLE);
      }
    }
    else if (arg0.getId() == GlobalUtil.getResourcesID(res,"keyborad_state", "id"))
    {
      Button button = (Button) arg0;
      // The show/hide state is taken from the button's current label, which is compared with the
      // key_hidden string.
      if (button.getText().equals(res.getString(GlobalUtil.getResourcesID(res,"key_hidden", "string"))))
      {
        button.setText(GlobalUtil.getResourcesID(res,"key_show", "string"));
        View abcLayout = findViewById(GlobalUtil.getResourcesID(res,"keyboard_linearlayout", "id"));
        abcLayout.setVisibility(View.GONE);
      }
      else
      {
        button.setText(GlobalUtil.getResourcesID(res,"key_hidden", "string"));
        View abcLayout = findViewById(GlobalUtil.getResourcesID(res,"keyboard_linearlayout", "id"));
        abcLayout.setVisibility(View.VISIBLE);
      }
    }
    else if (arg0.getId() == GlobalUtil.getResourcesID(res,"key_numberclear", "id")
        || arg0.getId() == GlobalUtil.getResourcesID(res,"key_abcclear", "id"))
    {
      deleteKey();
    }
    else if (arg0.getId() == GlobalUtil.getResourcesID(res,"key_changetype", "id"))
    {
      changeKey(-1);
    }
    //快速搜索（确定）按钮
    else if (arg0.getId() == GlobalUtil.getResourcesID(res,"inquiry_ok", "id"))
    {
      execSecrch();
    }
    else
    {
      //添加自选股
      if (isAdd)
      {
        //若点击了搜索出的列表，则触发相关操作
        if (arg0.getId() < idList.size())
        {
          //若点击时间间隔小于2000毫秒，则不响应此次点击
          if (System.currentTimeMillis() - timeCounter > 2000)
          {
            // Only taps more than 2000 ms after the last accepted one get here. The row's code
            // becomes the selection and showList redraws it highlighted.
            currCode = (String) idList.get(arg0.getId());
            showList();
            String[] requestId = new String[idList.size()];
            for (int i = 0; i < requestId.length; i++)
            {
              requestId[i] = (String) idList.get(i);
            }
            // In add mode the tapped code goes straight to the watch list, and no screen is
            // opened.
            Tools.addChoice(this, currCode);
            timeCounter = System.currentTimeMillis();
            return;
          }
        }
      }
      else
      {
        // The tapped code is sent by nextActivity, together with the full list of shown codes, so
        // the target screen can step through them.
        if (arg0.getId() < idList.size())
        {
          //若点击时间间隔小于2000毫秒，则不响应此次点击
          if (System.currentTimeMillis() - timeCounter > 2000)
          {
            currCode = (String) idList.get(arg0.getId());
            showList();
            String[] requestId = new String[idList.size()];
            for (int i = 0; i < requestId.length; i++)
            {
              requestId[i] = (String) idList.get(i);
            }
            if (nextActivity != null)
            {
              if ("PriceDetail".equals(nextActivity))
              {
                StartForDetail startPriceDetail = new StartForDetail();
                startPriceDetail.foward(this, currCode, requestId,
                    PriceDetail.class, true);
              }
              else if ("DetailList".equals(nextActivity))
              {
                EnterDetailList enterDetailList = new EnterDetailList();
                // Name and accuracy come from the same row index. The accuracy text is converted
                // to an int by NumberUtil.getInt.
                enterDetailList.search(this, currCode, (String) nameList
                    .get(arg0.getId()), NumberUtil.getInt((String) accuracyList
                    .get(arg0.getId()), 0, 10), requestId, true);
              }
              else if ("KLine".equals(nextActivity))
              {
                int periodtype = getIntent().getExtras().getInt("periodtype");
                EnterKLine enterKLine = new EnterKLine();
                enterKLine.search(this, periodtype, currCode,
                    (String) nameList.get(arg0.getId()), NumberUtil.getInt(
                        (String) accuracyList.get(arg0.getId()), 0, 10), true);
              }
              else if ("teletext".equals(nextActivity))
              {
                // Teletext search takes the code without its first character.
                String teletextCode = currCode.substring(1);
                TeletextPriceSearcher searcher = new TeletextPriceSearcher();
                searcher.search(this, teletextCode);
              }
              else
              {
                StartForDetail trendDetail = new StartForDetail();
                trendDetail.foward(this, (String) idList.get(arg0.getId()),
                    requestId, DetailTrend.class, true);
              }
            }
            else
            {
              StartForDetail trendDetail = new StartForDetail();
              trendDetail.foward(this, (String) idList.get(arg0.getId()),
                  requestId, DetailTrend.class, true);
            }

            //返回前一activity
            if (prevActivity instanceof DetailTrend
                || prevActivity instanceof DetailList
                || prevActivity instanceof PriceDetail
                || prevActivity instanceof KLineActivity)
            {
              // When the screen underneath was a detail or chart screen, this screen returns to it
              // after starting the new one.
              backToPrevActivity(false);
            }
            // The debounce timestamp is updated only for taps that were acted on.
            timeCounter = System.currentTimeMillis();
            return;
          }
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The no-title feature is requested before setContentView, as Android requires.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    res=getResources();
    // The locale is applied before the layout is inflated, so string resources resolve in the
    // chosen language.
    GlobalUtil.setLocale(res);
    this.setContentView(GlobalUtil.getResourcesID(res,"market_inquiry", "layout"));

    ToolBar topToolBar = new ToolBar(this, 0,
        new ToolBarMember.OnTabClickListener()
        {
          @Override
          public void onTabClick(int tabID)
          {
            if (tabID == GlobalUtil.getResourcesID(res,"prev_back", "string"))
            {
              backToPrevActivity(false);
            }
          }
        });
    topToolBar.setTitle(GlobalUtil.getResourcesID(res,"inquiry_label", "string"));
    topToolBar.setButtonText(GlobalUtil.getResourcesID(res,"prev_back", "string"));
    ((LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res,
        "topLinearLayout", "id"))).addView(topToolBar);

    LinearLayout llBottom = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res,
        "bottomLinearLayout", "id"));
    // The bottom toolbar is built only if its container is still empty. Its inquiry tab runs the
    // same search as the confirm key.
    if (llBottom.getChildCount() == 0)
    {
      ToolBar bottomToolBar = new ToolBar(this, 1, null);
      llBottom.addView(bottomToolBar);
      bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
          "bottom_choice", "string"), GlobalUtil.getResourcesID(res,"menu_zixuan1",
          "drawable"), GlobalUtil.getResourcesID(res,"menu_zixuan2", "drawable")));
      bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
          "bottom_rank", "string"), GlobalUtil.getResourcesID(res,"menu_paihangbang1",
          "drawable"), GlobalUtil.getResourcesID(res,"menu_paihangbang2", "drawable")));
      bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
          "bottom_index", "string"), GlobalUtil.getResourcesID(res,"menu_zhishu1",
          "drawable"), GlobalUtil.getResourcesID(res,"menu_zhishu2", "drawable")));
      bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
          "bottom_inquiry", "string"), GlobalUtil.getResourcesID(res,"menu_geguziliao1",
          "drawable"), GlobalUtil.getResourcesID(res,"menu_geguziliao2", "drawable")));
      bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
          "bottom_back", "string"), GlobalUtil.getResourcesID(res,"menu_fanhui1",
          "drawable"), GlobalUtil.getResourcesID(res,"menu_fanhui2", "drawable")));
      bottomToolBar
          .setmOnTabClickListener(new ToolBarMember.OnTabClickListener()
          {

            @Override
            public void onTabClick(int tabID)
            {

              Intent intent = new Intent();

              if (tabID == GlobalUtil.getResourcesID(res,"bottom_choice", "string"))
              {
                intent.setClass(InquiryActivity.this, ChoiceList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
              }
              else if (tabID == GlobalUtil.getResourcesID(res,"bottom_rank", "string"))
              {
                intent.setClass(InquiryActivity.this, RankList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
              }
              else if (tabID == GlobalUtil.getResourcesID(res,"bottom_index", "string"))
              {
                intent.setClass(InquiryActivity.this, IndexList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
              }
              else if (tabID == GlobalUtil.getResourcesID(res,"bottom_inquiry", "string"))
              {
                execSecrch();
              }
              else if (tabID == GlobalUtil.getResourcesID(res,"bottom_back", "string"))
              {
                backToPrevActivity(false);
              }
            }
          });
    }

    marketType = (TextView) findViewById(GlobalUtil.getResourcesID(res,"marketType", "id"));
    marketType.setOnClickListener(this);
    
    // 获取查询框，去掉光标和默认的输入键盘
    editText = (EditText) findViewById(GlobalUtil.getResourcesID(res,
        "inquiry_edittext", "id"));
    // An input type of TYPE_NULL and a non-focusable field keep the system keyboard away, so text
    // comes only from the on-screen keys. The blinking hint acts as the caret.
    editText.setInputType(InputType.TYPE_NULL);
    editText.setFocusable(false);

    // 记录前一个界面的activity
    ExitHandler handler = ExitHandler.getInstance(null);
    // Captures the previously registered activity before registering this one, so onClick can
    // return to it.
    prevActivity = handler.getActivity();
    handler.setActivity(this);
    VersionHandler.getInstance(this);

    // changeKey and onClick need both keyboard tables, so they must be looked up before any key is
    // pressed.
    abcKeyBoardTableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,
        "abc_keyboard_TableLayout", "id"));
    numberKeyBoardTableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,
        "number_keyboard_TableLayout", "id"));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // In teletext mode the D-pad centre key also runs the query. The event still goes to the
    // default handling afterwards.
    if ("teletext".equals(nextActivity))
    {
      switch (keyCode)
      {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        {
          query();
        }
          break;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  Handler caretBlinkHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);

      // Toggles only while this class is the current activity. The hint swaps between "|" and ""
      // to imitate a blinking caret.
      if (InquiryActivity.this.getClass().getName().equals(
          BaseActivity.getCurrentActivity().getClass().getName()))
      {
        String s = editText.getHint().equals("|") ? "" : "|";
        editText.setHint(s);
      }
    }
  };
  /**
   * Shared with the blink thread: onPause clears it to end the loop, and onResume sets it again
   * before starting a new thread.
   */
  boolean caretBlinking = true;

  protected void onPause()
  {
    caretBlinking = false;
    super.onPause();
  }

  public void onResume()
  {
    super.onResume();
    
    // Refreshes the market label, since the filter is global and another screen may have changed
    // it.
    int r_id = "N".equals(GlobalUtil.searchMarketType.trim()) ? GlobalUtil.getResourcesID(res,"market_search_us", "string") : GlobalUtil.getResourcesID(res,"market_search_all", "string");    
    marketType.setText(r_id);  
    
    if(GlobalUtil.ISSHOWUSSTOCKMARKET){
      marketType.setVisibility(View.VISIBLE);
    }else{
      marketType.setVisibility(View.GONE);
    }

    // Extras are read again on each resume. Without a bundle, the mode falls back to plain search
    // with no target screen.
    isAdd = false;
    Bundle bundle = getIntent().getExtras();
    if (bundle != null)
    {
      nextActivity = bundle.getString("nextactivity");
      ids = getIntent().getExtras().getStringArray("ids");
      isAdd = bundle.getBoolean("isAdd", false);
    }
    else
    {
      nextActivity = null;
      ids = null;
    }

    ImageButton bt = (ImageButton) findViewById(GlobalUtil.getResourcesID(res,
        "inquiry_ok", "id"));
    // The confirm button shows an add icon in add mode and a search icon otherwise.
    if (isAdd)
    {
      bt.setImageResource(GlobalUtil.getResourcesID(res,"add", "drawable"));
    }
    else
    {
      bt.setImageResource(GlobalUtil.getResourcesID(res,"market_key_query", "drawable"));
    }

    super.drawTradeTel(this);
    super.getTradeImageView().setVisibility(View.GONE);

    // Each resume starts with an empty field and table, so matches from an earlier visit are not
    // shown.
    editText.setText("");

    TableLayout tableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,"Inquiry_TableLayout",
        "id"));
    tableLayout.removeAllViews();

    caretBlinking = true;

    // Posts a blink tick every 500 ms until onPause clears caretBlinking. Each resume starts a new
    // thread.
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // Once per loop the worker posts a tick to the UI thread and then sleeps 500 ms. An
        // interrupt is only logged and the loop goes on.
        while (caretBlinking)
        {
          try
          {
            caretBlinkHandler.sendEmptyMessage(0);
            Thread.sleep(500);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
      }
    }).start();
  }
}
