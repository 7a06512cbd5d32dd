/*
 * Shows the name and phone pairs stored in the tradetelinfo table as a two-column list, and lets
 * the user add entries (through ServiceActivity, picked device contacts or a manual dialog) and
 * call, edit or delete a tapped row. onCreate builds the empty frame. onResume adds the toolbars
 * once, rebuilds the header row and calls showList, which reloads every row through initTradeInfo.
 * Each write goes through execAddOrUpdateTradeTel or a direct delete, then posts message 0 to
 * tradeTelHandler so showList runs again. The add/edit dialog's widgets are kept in public fields
 * that createContactDialog fills and DailogClickListener reads, and the highlighted row is tracked
 * in mBeforeTableRow and mTableRow.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint.FontMetrics;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class TradeTelActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener  {
	/**
	 * Shorthand for the two layout sizes used by every view built in code below.
	 */
	private static final int FP = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * mResources and res both hold getResources() and are only set in onCreate, so every resource
	 * lookup here depends on onCreate having run first.
	 */
	Resources mResources;
	private TableLayout mTableLayout;
	private TableLayout mTitleTableLayout;

	/**
	 * The row currently drawn with the selected background; showList points it at the first row on
	 * every rebuild, and onClick swaps it to the tapped row.
	 */
	private TableRow mBeforeTableRow;

	/**
	 * One params instance is shared by every header cell; onResume sets its margins before the
	 * header row is built.
	 */
	private final TableRow.LayoutParams tableTitleParams = new TableRow.LayoutParams(
			 FP, WC);
	/**
	 * Shared by every body cell and row; onResume sets a 1-pixel bottom margin on it before
	 * showList first uses it.
	 */
	private final TableRow.LayoutParams tableParams = new TableRow.LayoutParams(
			 FP, WC);
	
	/**
	 * Raw list of String[] {tradetelid as text, name, tel}, replaced on each initTradeInfo call;
	 * its size drives the 10-entry limit in setTradeTel.
	 */
	private List listsData;
	Resources res;
	
	/**
	 * The add/edit dialog; replaced on each createContactDialog call and dismissed by its OK and
	 * Cancel buttons.
	 */
	public AlertDialog dialog;
    /**
     * Besides the label text, this view's id carries the row id (or -1 for a new row) to
     * DailogClickListener.
     */
    public EditText editTextLabel;
    public EditText editTextNumber;
    public TextView errorTextView;
    /**
     * Entries in "name:number" form from getContact; isChecked is a parallel array holding the
     * multi-choice state of each entry.
     */
    public String[] mContacts;
    /**
     * The row last tapped; the row action dialog reads its two cells when an item is chosen.
     */
    public TableRow mTableRow;
    public boolean[] isChecked;
    public int result;
	/**
	 * Message 0 rebuilds the list; sending it queues the rebuild on the main looper, so it runs
	 * after the current click or dialog callback has returned.
	 */
	public Handler tradeTelHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					showList();break;
				}
			}
		};
		
		
	

	/**
	 * Handler for the dialog's add/update button: it saves only when both fields are non-blank,
	 * otherwise it reveals the red error text and leaves the dialog open.
	 */
	public class DailogClickListener implements View.OnClickListener {
		

		final TradeTelActivity activity;
	
		public DailogClickListener(TradeTelActivity activity){
			this.activity=activity;

		}
		
		public void onClick(View v) {

			
			
			
			
			// flag stays true unless the save branch runs, and the error text is shown in that
			// case.
			boolean flag=true;
			String telLabel=activity.editTextLabel.getText().toString();
			String telNumber=activity.editTextNumber.getText().toString();

			// trim is used only for the blank check, so a label of " Bob " is stored with its
			// spaces.
			if(telLabel!=null && !"".equals(telLabel.trim())&& telNumber!=null && !"".equals(telNumber.trim())){
				flag=false;
				// The label field's id is the type given to createContactDialog: -1 inserts a row,
				// any other value updates that tradetelid.
				activity.execAddOrUpdateTradeTel(activity.editTextLabel.getId(),telLabel,telNumber,activity);
				activity.errorTextView.setVisibility(View.GONE);
				activity.dialog.dismiss();
				activity.tradeTelHandler.sendEmptyMessage(0);
			
			}
			if(flag){
				activity.errorTextView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Builds and shows the add/edit dialog. type -1 labels the button "add" and later inserts; any
	 * other value is the tradetelid to update. label and number prefill the two inputs, and the
	 * widgets are stored in fields so DailogClickListener can read them.
	 */
	final void createContactDialog(int type,String label,String number) {
	

    	AlertDialog.Builder builder = new AlertDialog.Builder(
		    		TradeTelActivity.this);
    		builder.setTitle(GlobalUtil.getResourcesID(res, "trade_tel", "string"));
    		
    		
    		TableLayout argLayout=new TableLayout(TradeTelActivity.this);
    		// Column 1 holds the inputs, so they stretch to fill the space the captions leave.
    		argLayout.setColumnStretchable(1, true);
    		
    		TableRow tableRowLabel = new TableRow(TradeTelActivity.this);
    		TextView txtTitleLabel=new TextView(TradeTelActivity.this);
    		txtTitleLabel.setTextSize(20);
			String title=getResources().getString(GlobalUtil.getResourcesID(res, "trade_tel_label", "string"));
			txtTitleLabel.setText(title+":");
			TableRow.LayoutParams titlelabelParams= new TableRow.LayoutParams(WC, WC);
			txtTitleLabel.setLayoutParams(titlelabelParams);
			tableRowLabel.addView(txtTitleLabel,new TableRow.LayoutParams(FP,WC));
			
			editTextLabel = new EditText(TradeTelActivity.this);
			// The id is not a layout id here; it is how the row id reaches the save handler.
			editTextLabel.setId(type);
			editTextLabel.setText(label);
			editTextLabel.setLayoutParams(new TableRow.LayoutParams(FP, WC));
			tableRowLabel.addView(editTextLabel,new TableRow.LayoutParams(FP,WC));
		
			argLayout.addView(tableRowLabel);
    		
			TableRow tableRowNumber = new TableRow(TradeTelActivity.this);
			TextView txtTitleNumber=new TextView(TradeTelActivity.this);
			txtTitleNumber.setTextSize(20);
			String titlenumber=getResources().getString(GlobalUtil.getResourcesID(res, "trade_tel_number", "string"));
			txtTitleNumber.setText(titlenumber+":");
			titlelabelParams= new TableRow.LayoutParams(WC, WC);
			txtTitleNumber.setLayoutParams(titlelabelParams);
			tableRowNumber.addView(txtTitleNumber,new TableRow.LayoutParams(FP,WC));
			editTextNumber = new EditText(TradeTelActivity.this);
			// Phone input type brings up the numeric keypad for the number field.
			editTextNumber.setInputType(InputType.TYPE_CLASS_PHONE);
			editTextNumber.setText(number);
			editTextNumber.setLayoutParams(new TableRow.LayoutParams(FP, WC));
			tableRowNumber.addView(editTextNumber,new TableRow.LayoutParams(FP,WC));
			argLayout.addView(tableRowNumber);

			argLayout.setLayoutParams(new TableRow.LayoutParams(FP,FP));
    		
			LinearLayout dailogLayout=new LinearLayout(TradeTelActivity.this);
			dailogLayout.setLayoutParams(new TableRow.LayoutParams(FP,FP));
			dailogLayout.setOrientation(LinearLayout.VERTICAL);
			dailogLayout.addView(argLayout);
			errorTextView=new TextView(TradeTelActivity.this);
			errorTextView.setText(GlobalUtil.getResourcesID(res, "trade_tel_clew_error", "string"));
			errorTextView.setTextColor(Color.RED);
			errorTextView.setLayoutParams(new TableRow.LayoutParams(FP, WC));
			errorTextView.setGravity(Gravity.CENTER);
			// Hidden until a submit with a blank field.
			errorTextView.setVisibility(View.GONE);
			dailogLayout.addView(errorTextView);

			LinearLayout linearLayout=new LinearLayout(TradeTelActivity.this);
			linearLayout.setLayoutParams(new TableRow.LayoutParams(FP,FP));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			Button button = new Button(this);
			if(type==-1){
				button.setText(GlobalUtil.getResourcesID(res, "trade_tel_handle_add", "string"));
			}else{
				button.setText(GlobalUtil.getResourcesID(res, "trade_tel_handle_update", "string"));
			}
			button.setOnClickListener(new DailogClickListener(TradeTelActivity.this));
			// Weight 1 on both buttons makes them split the bottom row equally.
			button.setLayoutParams(new TableRow.LayoutParams(WC,WC,1));

			linearLayout.addView(button);
			
			button = new Button(this);
			button.setText(GlobalUtil.getResourcesID(res, "key_cancel", "string"));
			button.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					// Cancel only closes the dialog; nothing is written.
					dialog.dismiss();
				}});
			button.setLayoutParams(new TableRow.LayoutParams(WC,WC,1));
			linearLayout.addView(button);
			linearLayout.setGravity(Gravity.CENTER);
			dailogLayout.addView(linearLayout);
			
			dailogLayout.setLayoutParams(new TableRow.LayoutParams(FP, FP));
			builder.setView(dailogLayout);
	
			// Overwrites the dialog field, so the listeners always dismiss the dialog shown most
			// recently.
			dialog = builder.create();
			dialog.show();
			
		}

	/**
	 * Loads every row of tradetelinfo, in the order the database returns them, into listsData. An
	 * empty table yields an empty list, never null.
	 */
	private void initTradeInfo(){
		DBProvider sqlLiteDbAdapter = new DBProvider(this);
		String loginId = GlobalUtil.loginId;
		String sql = "select tradetelid,name,tel from tradetelinfo";
		Cursor cursor = sqlLiteDbAdapter.query(sql, null);
		// On a fresh cursor moveToNext lands on the first row, which the do-while then reads
		// before advancing.
		if(cursor!=null && cursor.moveToNext()){
			listsData=new ArrayList();
			do{
				// The integer id is kept as text; showList turns it back into a view id with
				// Integer.valueOf.
				String[] tel=new String[]{cursor.getInt(0)+"",cursor.getString(1),cursor.getString(2)};
				listsData.add(tel);
			}while(cursor.moveToNext());
		}else{
			listsData=new ArrayList();
		}
		cursor.close();
	}
	
	/**
	 * which is the menu position plus one, so the four items of the add menu (client services,
	 * contacts, by hand, cancel) arrive as 1 to 4.
	 */
	final void setTradeTel(int which){
		// at most 10 numbers can be stored; item 4 is cancel
		if(listsData!=null && listsData.size()>=10 && which!=4){
			Toast.makeText(this, GlobalUtil.getResourcesID(res, "trade_tel_clew_info", "string"), Toast.LENGTH_LONG).show();
			return;
		}
		// Position 4 (cancel) has no case here, so choosing it does nothing.
		switch(which){
			case 2:
				mContacts = getContact();
				if(mContacts.length > 0)
				{
					// A fresh all-false array the same length as mContacts, so the dialog opens
					// with nothing checked.
					isChecked = new boolean[mContacts.length];
					new AlertDialog.Builder(TradeTelActivity.this)
					.setTitle(GlobalUtil.getResourcesID(res, "trade_tel_contact_select", "string"))
					.setMultiChoiceItems(mContacts, isChecked, new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							// The parameter shadows the field, so the field is reached through
							// TradeTelActivity.this.
							TradeTelActivity.this.isChecked[which] = isChecked;
						}
					}).setPositiveButton(GlobalUtil.getResourcesID(res, "key_ok", "string"),new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							String name,tel;
							// Each checked entry is split at its first colon, so "Ann:555-1234" is
							// inserted with name "Ann" and tel "555-1234".
							for(int i=0,len=isChecked.length;i<len;i++)
							{
								if(isChecked[i]){
									String mContact=mContacts[i];
									name=mContact.substring(0,mContact.indexOf(":"));
									tel=mContact.substring(mContact.indexOf(":")+1);
									execAddOrUpdateTradeTel(-1,name,tel,TradeTelActivity.this);
									// A refresh is queued for each inserted contact, so picking
									// three contacts rebuilds the list three times.
									tradeTelHandler.sendEmptyMessage(0);
								}
							}
						}
					}).setNegativeButton(GlobalUtil.getResourcesID(res, "key_cancel", "string"), null).show();
					
				}
				else
				{
					Toast.makeText(this, GlobalUtil.getResourcesID(res, "trade_tel_contact_isnull", "string"), Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				// The entry is added in ServiceActivity; the list picks it up when this activity
				// resumes, since onResume calls showList.
				Intent intent=new Intent(this, ServiceActivity.class);
				intent.putExtra("isAdd", true);
				startActivity(intent);
				break;
			case 3: 
				createContactDialog(-1,"","");
				 break;
		}
	
	}
	
	/**
	 * Clears the body table, reloads listsData, and for each entry adds a row with name and number
	 * cells followed by a 1-pixel grey divider. Row ids are 1-based positions, while the number
	 * cell's id holds the tradetelid that the row actions use.
	 */
	final void showList(){
		mTableLayout.removeAllViews();
		initTradeInfo();
		
		if(listsData!=null){
			TableRow row;
			TextView c1;
			TextView c2;
			String[] tel;
			for(int i=0,len=listsData.size();i<len;i++){
				tel=(String[])listsData.get(i);
				row = new TableRow(this);
				row.setId(i+1);
				// After each rebuild the first row is the selected one; every other row starts
				// black.
				if(i==0){
					row.setBackgroundResource(GlobalUtil.getResourcesID(res, "selectedbackground", "drawable"));
					mBeforeTableRow=row;
				}else{
					row.setBackgroundColor(Color.BLACK);
				}
				TextPaint textPaint= new TextView(this).getPaint();
				FontMetrics fontMetrics = textPaint.getFontMetrics();
				// Text height from the font metrics, halved for the padding: descent 5 and top -25
				// give a height of 30 and 15 pixels of padding above and below.
				int textHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.top);
				// Both cells get a fixed width equal to the width of nine "T" characters plus 2
				// pixels, matching the header cells built in onResume.
				int textwidth=(int)textPaint.measureText("TTTTTTTTT")+2;
				int padding=textHeight>>1;
				
				c1 = new TextView(this);
				c1.setText(tel[1]);
				c1.setTextColor(getResources().getColor(GlobalUtil.getResourcesID(res, "white", "color")));
				c1.setPadding(0, padding, 0, padding);
				c1.setWidth(textwidth);
				
				row.addView(c1,tableParams);

				c2 = new TextView(this);
				c2.setText(tel[2]);
				c2.setTextColor(getResources().getColor(GlobalUtil.getResourcesID(res, "white", "color")));
				c2.setPadding(0, padding, 2, padding);
				c2.setWidth(textwidth);
				

				// The database id travels on the view, so call, update and delete in onClick need
				// no lookup in listsData.
				c2.setId(Integer.valueOf(tel[0]));
				row.addView(c2,tableParams);
				
				row.setOnClickListener(this);
				mTableLayout.addView(row, tableParams);
				
				// Dividers are separate table children, so the table's children alternate between
				// a row and a divider.
				View lineView = new View(this);
				lineView.setBackgroundColor(Color.parseColor("#666666"));
				lineView.setLayoutParams(new TableRow.LayoutParams(FP,1));
				mTableLayout.addView(lineView);
			}
		}
	
	}
	
	/**
	 * Writes one row: telid -1 inserts a new name and number, any other value updates that
	 * tradetelid. Both values pass through escapeSql, so "O'Neil" is written as 'O''Neil' in the
	 * statement.
	 */
	public void execAddOrUpdateTradeTel(final int telid,final String telLabel,final String telNumber,Context context){
		String loginId = GlobalUtil.loginId;
		DBProvider sqlLiteDbAdapter = new DBProvider(TradeTelActivity.this);
		
		String sql="";
		if(telid==-1){
			sql="insert into  tradetelinfo(name,tel) values('"+escapeSql(telLabel)+"','"+escapeSql(telNumber)+"');";
		}else{
			sql="update tradetelinfo set name='"+escapeSql(telLabel)+"',tel='"+escapeSql(telNumber)+"' where tradetelid="+telid;
		}
		sqlLiteDbAdapter.execSQL(sql);
	}
	
	// doubles single quotes so a value stays inside its SQL string literal
	private static String escapeSql(String value){
		return value==null ? null : value.replace("'", "''");
	}
	
	/**
	 * Builds "name:number" strings for each contact whose HAS_PHONE_NUMBER is above zero, running
	 * one phone query per such contact.
	 */
	public String[] getContact(){
		Cursor cursor = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
	    List<String> entries = new ArrayList<String>();
	    String[] contact = new String[0];
	    if (cursor.moveToFirst()) {
	        int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
	        int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
	        do {
	            String contactId = cursor.getString(idIndex);
	            String disPlayName = cursor.getString(nameIndex);
	            
	            int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
	            if (phoneCount > 0) {
	                Cursor phones = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

	                // Only the first phone row is used, so a contact with several numbers gives
	                // one entry.
	                if (phones.moveToFirst()) {
	                    int k=phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
	                    String strPhoneNumber =phones.getString(k);
	                    // Each entry is kept whole, so two contacts give {"A:1","B:2"}.
	                    entries.add(disPlayName+":"+strPhoneNumber);
	                }
	                phones.close();
	            }
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	    // With no entries the zero-length array is returned, so callers never
	    // get null.
	    if(!entries.isEmpty()){
	    	contact=entries.toArray(new String[0]);
	    }
	    return contact;
	}
	
	/**
	 * Handles two kinds of click. The title_right view opens the add menu. A table row moves the
	 * highlight and opens the call/update/delete menu. Any other view is ignored.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if(v.getId() == GlobalUtil.getResourcesID(res, "title_right", "id")){
			new AlertDialog.Builder(TradeTelActivity.this).setTitle(GlobalUtil.getResourcesID(res, "trade_tel_handle_clew", "string"))
					.setItems(new CharSequence[]{mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_guestservices", "string")),mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_selectcontact", "string"))
							,mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_add", "string")),mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_cancel", "string"))}
					, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// The menu position is shifted by one because setTradeTel numbers its
							// items from 1.
							setTradeTel(which+1);
						}
					}).show();
			return;
		}
		
		if(!(v instanceof TableRow))
			return;
		mTableRow=(TableRow)v;
		// Clears the old highlight before setting the new one, so only one row looks selected.
		mBeforeTableRow.setBackgroundColor(Color.BLACK);
		mTableRow.setBackgroundResource(GlobalUtil.getResourcesID(res, "selectedbackground", "drawable"));
		mBeforeTableRow=mTableRow;
		
		new AlertDialog.Builder(TradeTelActivity.this).setTitle(GlobalUtil.getResourcesID(res, "trade_tel_handle_clew", "string"))
		.setItems(new String[]{mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_handle_ophone", "string")),
				mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_handle_update", "string")),
				mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_handle_delete", "string")),
				mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_handle_cancel", "string"))}
		, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,
					int which) {
				// Child 1 is the number cell whose id is the tradetelid; child 0 is the name cell.
				TextView TextView2=(TextView)mTableRow.getChildAt(1);
				TextView TextView1=(TextView)mTableRow.getChildAt(0);
				switch(which){
					case 0:
						// Dashes are removed before dialing, so "555-1234" becomes tel:5551234;
						// ACTION_CALL starts the call directly rather than opening the dialer.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + TextView2.getText().toString().trim().replaceAll("-", "")));
						startActivity(intent);
						break;
					case 1:
						// Passing the row id as type makes the dialog show "update" and makes its
						// save an update of that row.
						createContactDialog(TextView2.getId(),TextView1.getText().toString(),TextView2.getText().toString());
						break;
					case 2:
						DBProvider sqlLiteDbAdapter = new DBProvider(TradeTelActivity.this);
						// Deletes by the id kept on the number cell, then queues a list rebuild.
						String sql="delete from  tradetelinfo where tradetelid="+TextView2.getId();
						sqlLiteDbAdapter.execSQL(sql);
						tradeTelHandler.sendEmptyMessage(0);
						break;
				}
				// Position 3 (cancel) has no case, so it only reaches this dismiss.
				dialog.dismiss();
			}
		
		

	}).show();
		
		
	}
	
	
	/**
	 * Sets res before any resource lookup, then builds a vertical container with a red notice, the
	 * header table and a scrolling body table, and adds it to tradetellinearLayout. Both tables
	 * stay empty here; onResume fills them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    res=getResources();
		setContentView(GlobalUtil.getResourcesID(res, "market_tradetel", "layout"));
		mResources =getResources();
		
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new TableRow.LayoutParams(FP,FP));
		mTableLayout = new TableLayout(this);
		mTableLayout.setLayoutParams(new TableLayout.LayoutParams(FP, WC));
		scrollView.addView(mTableLayout);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new TableRow.LayoutParams(FP,FP));
		
		TextView text = new TextView(this);
		text.setLayoutParams(new TableRow.LayoutParams(FP, WC));
		text.setText(GlobalUtil.getResourcesID(res, "trade_tel_clew", "string"));
		text.setGravity(Gravity.CENTER);
		text.setTextSize(15);
		text.setTextColor(Color.RED);
		linearLayout.addView(text);
		mTitleTableLayout = new TableLayout(this);
		mTitleTableLayout.setLayoutParams(new TableLayout.LayoutParams(FP, WC));
		linearLayout.addView(mTitleTableLayout);
		linearLayout.addView(scrollView);
		
		LinearLayout l=(LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "tradetellinearLayout", "id"));
		l.addView(linearLayout);
		

	}
	
	
	/**
	 * The menu key opens the same add menu as the toolbar button; the event still goes on to the
	 * default handling, and its result is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_MENU){
			
			new AlertDialog.Builder(TradeTelActivity.this).setTitle(GlobalUtil.getResourcesID(res, "trade_tel_handle_clew", "string"))
					.setItems(new CharSequence[]{mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_guestservices", "string")),mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_selectcontact", "string"))
							,mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_add", "string")),mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_cancel", "string"))}
					, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							setTradeTel(which+1);
						}
					}).show();
			
		}

		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	/**
	 * Toolbars are added only while their containers are empty, so returning to this screen does
	 * not duplicate them. The header and body are rebuilt on every resume, which picks up rows
	 * added in ServiceActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		
		LinearLayout topLayout = (LinearLayout)this.findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		if(topLayout.getChildCount()==0){
			ToolBar toolBar = new ToolBar(TradeTelActivity.this, 0, null);
			toolBar.setTitle(GlobalUtil.getResourcesID(res, "trade_tel", "string"));
			toolBar.setButtonText(GlobalUtil.getResourcesID(res, "trade_tel_handle_add", "string"));
			toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				public void onTabClick(int resourceId) {
					if(resourceId== GlobalUtil.getResourcesID(res, "trade_tel_handle_add", "string")) {
						// The add button does nothing unless getCurrentActivity reports this
						// activity.
						if(getCurrentActivity()!=TradeTelActivity.this)
							return;
						new AlertDialog.Builder(TradeTelActivity.this).setTitle(GlobalUtil.getResourcesID(res, "trade_tel_handle_clew", "string"))
						.setItems(new CharSequence[]{mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_guestservices", "string")),mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_selectcontact", "string"))
								,mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_add", "string")),mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_cancel", "string"))}
						, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								setTradeTel(which+1);
							}
						}).show();
					} 
				}
			});
			
			topLayout.addView(toolBar);
		}
		LinearLayout bottomLayout = (LinearLayout)this.findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		if(bottomLayout.getChildCount()==0){
			ToolBar toolBar = new ToolBar(TradeTelActivity.this, 1, null);
			bottomLayout.addView(toolBar);
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"), GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable") , GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_rank", "string"), GlobalUtil.getResourcesID(res, "menu_paihangbang1", "drawable") , GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index", "string"), GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable") , GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_inquiry", "string"), GlobalUtil.getResourcesID(res, "menu_geguziliao1", "drawable") , GlobalUtil.getResourcesID(res, "menu_geguziliao2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"), GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable") , GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
			
			toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				public void onTabClick(int resourceId) {
					Intent intent = new Intent();
					// REORDER_TO_FRONT brings an existing instance of the target activity forward
					// instead of starting a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					
					if(resourceId==GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
						intent.setClass(TradeTelActivity.this, ChoiceList.class);
						startActivity(intent);
					}else if(resourceId==GlobalUtil.getResourcesID(res, "bottom_rank", "string")) {
						intent.setClass(TradeTelActivity.this, RankList.class);
						startActivity(intent);
					} else if (resourceId == GlobalUtil.getResourcesID(res, "bottom_index", "string")) {
						intent.setClass(TradeTelActivity.this, IndexList.class);
						startActivity(intent);
					}else if(resourceId==GlobalUtil.getResourcesID(res, "bottom_inquiry", "string")) {
						new StartForDetail().foward(TradeTelActivity.this, "EHSI", null, DetailTrend.class, false);
					} else if(resourceId==GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
						backToPrevActivity(false);
					} 
				}
			});
		}
		
		// Both tables are styled and cleared on every resume before being filled again.
		mTableLayout.setBackgroundColor(Color.parseColor("#3c3c3c"));
		mTableLayout.setStretchAllColumns(true);
		mTableLayout.removeAllViews();

		mTitleTableLayout.setBackgroundColor(Color.parseColor("#3c3c3c"));
		mTitleTableLayout.setStretchAllColumns(true);
		mTitleTableLayout.removeAllViews();
		TableRow headRow;
		headRow = new TableRow(this);
		
		TextView txtTitle = new TextView(this);
		TextPaint textPaint= txtTitle.getPaint();
		FontMetrics fontMetrics = textPaint.getFontMetrics();
		int textHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.top);
		int textwidth=(int)textPaint.measureText("TTTTTTTTT")+2;
		int padding=textHeight>>1;
		
		// Header cells get 1-pixel left, top and bottom margins and body cells a 1-pixel bottom
		// margin, so the grey table background shows through as grid lines.
		tableTitleParams.setMargins(1, 1, 0, 1);
		tableParams.setMargins(0, 0, 0, 1);
		
		
		txtTitle.setText(GlobalUtil.getResourcesID(res, "trade_tel_label", "string"));
		txtTitle.setTextColor(getResources().getColor(GlobalUtil.getResourcesID(res, "white", "color")));
		txtTitle.setPadding(0, padding, 0, padding);
		txtTitle.setWidth(textwidth);
		txtTitle.setBackgroundResource(GlobalUtil.getResourcesID(res, "titlebackground", "drawable"));
		headRow.addView(txtTitle,tableTitleParams);

		txtTitle = new TextView(this);
		txtTitle.setText(GlobalUtil.getResourcesID(res, "trade_tel_number", "string"));
		txtTitle.setTextColor(getResources().getColor(GlobalUtil.getResourcesID(res, "white", "color")));
		txtTitle.setPadding(0, padding, 1, padding);
		txtTitle.setWidth(textwidth);
		txtTitle.setBackgroundResource(GlobalUtil.getResourcesID(res, "titlebackground", "drawable"));
		headRow.addView(txtTitle,tableTitleParams);

		
		mTitleTableLayout.addView(headRow);
		
		// The body is built after the margins on tableParams are set, so every row uses them.
		showList();
		super.drawTradeTel(this);
		
	}


	/**
	 * Shows a short toast and returns true, which consumes the touch event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		Toast.makeText(this, "Touch ! ", Toast.LENGTH_SHORT).show();
		return true;
	}
}
