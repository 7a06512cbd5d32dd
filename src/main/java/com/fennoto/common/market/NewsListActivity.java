/*
 * Shows a paged news list for one category and opens a detail screen for the chosen item. Each
 * fetch puts a request model into the shared DataService, and a worker thread blocks in
 * Tools.waittingForResponse and then messages the handler. The handler reads dataService.model
 * under GlobalUtil.modelLock and either merges or replaces the list and redraws it with showList,
 * or starts NewsDetailActivity. The field currId picks the mode: negative for list requests, a
 * news id for a detail request, so it must be set before connectServer runs. An optional thread
 * repeats the first-page request every GlobalUtil.interval_time seconds while isLoop stays true.
 */
package com.fennoto.common.market;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.NewsDetail;
import com.fennoto.common.market.model.NewsList;
import com.fennoto.common.market.model.NewsListChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

public class NewsListActivity extends BaseActivity implements View.OnClickListener,Runnable{  
	NewsList tempnewsList;			//返回的新闻列表对象
	/**
	 * The list on screen; it grows when load-more pages are merged in and is replaced by every
	 * first-page response.
	 */
	NewsList newsList;
	
	DataService dataService;	//数据处理
	ProgressDialog progressDialog;
	NewsDetail newsDetail;
	Resources res;
	
	/**
	 * Index into newsList.subList of the highlighted row; showList paints it and connectServer
	 * uses it to build the detail request.
	 */
	int row_selected = 0;
	private int row_length = 0;
	private String title;
	private TableRow.LayoutParams tableParams;
	/**
	 * Time in milliseconds of the last accepted row click; onClick ignores clicks within 2000 ms
	 * of it.
	 */
	private long timeCounter;
	private TableRow.LayoutParams viewParams;
	private int categoryId;
	/**
	 * Set to the screen width in onResume and applied to every row's text, so showList relies on
	 * onResume having run.
	 */
	private int textWidth;
	
	/**
	 * -1 means list mode; 0 or more is the newsId of the item whose detail is being fetched.
	 * onResume, refreshUIData and the refresh tab reset it to -1.
	 */
	int currId=-1; //当前信息ID标识
	/**
	 * Cleared by onClick so that coming back from the detail screen redraws the cached list
	 * instead of fetching again; onResume sets it back to true.
	 */
	private Boolean refreshWhenBack = true;
	private final static int FP = TableRow.LayoutParams.FILL_PARENT;
    private final static int WC = TableRow.LayoutParams.WRAP_CONTENT;
    
	boolean isLoop=true;//是否需要继续刷新
    Thread thread = null;//刷新线程
    
    //定义Handler对象
  	final Handler handler = new Handler () {
  		//当有消息发送出来的时候就执行Handler的这个方法
		@Override
  		public void handleMessage(Message msg) {
  			super.handleMessage(msg);
  			// Runs on the thread that built the activity, since the handler is created during
  			// field initialization. A message is only used when the model exists and has state 1;
  			// otherwise the dialog is dismissed and nothing is drawn.
  			if( dataService.model ==null || dataService.model.state != 1 ){
  				if( progressDialog.isShowing() ) progressDialog.dismiss();
  				if( !GlobalUtil.modelLock && dataService.model != null && dataService.model.state == 1 ){
  					dataService.model =null;
  				}
  				return;
  			}

  			// Detail mode. The model is read and cleared while modelLock is held, and the lock is
  			// released on both paths, so it is not left set.
  			if( currId >= 0 ){
  				GlobalUtil.modelLock = true;
  				if( dataService.model instanceof NewsDetail )
  	  				newsDetail = (NewsDetail)dataService.model;
	  			else{
	      			GlobalUtil.modelLock = false;  				
	  				return;
	      		}
  				
  				dataService.model = null;
      			GlobalUtil.modelLock = false;  				
  				
  				// The detail screen is only opened while the dialog is still showing. Pressing
  				// Back dismisses it through the key listener in initProgressDialog, so a response
  				// that arrives afterwards is dropped.
  				if( progressDialog.isShowing()){
    				Intent intent = new Intent();
    				intent.setClass(NewsListActivity.this, NewsDetailActivity.class);
    				//传值到NewsDetailActivity
    				Bundle bundle = new Bundle();
    				// The receiving activity gets the row index, the whole current list and the
    				// fetched detail as serializable extras.
    				bundle.putInt("selectedindex", row_selected);
    				bundle.putSerializable("newslist",newsList);
    				bundle.putSerializable("newsdetail",newsDetail);
    				intent.putExtras(bundle);
    				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

    				startActivity(intent);
    			}
  				progressDialog.dismiss();
      		}else{
  				// List mode. A model that is not a NewsList is left in place and the message is
  				// dropped.
  				if( dataService.model instanceof NewsList ){
  					GlobalUtil.modelLock = true;
  	  				tempnewsList = (NewsList)dataService.model;
  				}else
	  				return;
  				dataService.model = null;
      			GlobalUtil.modelLock = false;  				
      			
  				// what is 1 only from loadMoreData, so that page is appended; 0 comes from
  				// connectServer and the refresh thread and replaces the list. Example: 20 items
  				// plus a page of 20 gives resNum 40 and 40 items.
  				if( msg.what==1 ){
  		  			/**
  					 * 更新newList的信息
  					 */
  		  			if( tempnewsList.resNum >0 ){
  		  				newsList.totalRecords = tempnewsList.totalRecords;
  		  				newsList.resNum += tempnewsList.resNum;
  		  				newsList.subList.addAll(tempnewsList.subList);
  		  			}
  				}else
  	      			newsList = tempnewsList;

  				showList();
  				progressDialog.dismiss();
      		}
  		}
  	};
	//提交请求并处理返回结果
    final void connectServer()
    {		
		// Negative currId requests the first 20 items of categoryId from position 0. state starts
		// at 0, and the handler only uses a model whose state is 1.
		if( currId < 0 ){
			tempnewsList = new NewsList();
			tempnewsList.newsClassifyId = categoryId;
			tempnewsList.fromPos = 0;
			tempnewsList.reqNum = 20;
			tempnewsList.state = 0;

			//回显数据模型
			dataService = DataService.getInstance(0);
            GlobalUtil.modelLock = false;
			dataService.searchNewsList(tempnewsList);
			//使用新线程等待返回结果
			new Thread(
					new Runnable() {
	  					public void run() {
	  						try{
								// Blocks this background thread, not the UI thread, until the call
								// returns or throws QueryTimeoutException.
								Tools.waittingForResponse(tempnewsList);
	  	   						handler.sendEmptyMessage(0);
	  						}catch( QueryTimeoutException ote){
	  							handleQueryTimeout(tempnewsList);
								dataService.model = null;
	  							if( progressDialog != null )
	  								progressDialog.dismiss();
	  						}
	  					}
	  				}
			).start();
		}else{
			// The detail request copies source, title and issue date from the selected row, so
			// row_selected must index the item whose newsId is currId.
			NewsListChildren newslistchildren = (NewsListChildren)newsList.subList.get(row_selected);
			newsDetail = new NewsDetail();
			newsDetail.newsId = currId;
			newsDetail.source = newslistchildren.source;
			newsDetail.title = newslistchildren.title;
			newsDetail.issueDate = newslistchildren.issueDate;
			newsDetail.state = 0;

			//回显数据模型
			dataService = DataService.getInstance(0);
            GlobalUtil.modelLock = false;
			dataService.searchNewsDetail(newsDetail);

			//使用新线程等待返回结果
			new Thread(
					new Runnable() {
	  					public void run() {
	  						try{
								Tools.waittingForResponse(newsDetail);
	  	   						handler.sendEmptyMessage(0);
	  						}catch( QueryTimeoutException ote){
	  							handleQueryTimeout(newsDetail);
								dataService.model = null;
	  							if( progressDialog != null )
	  								progressDialog.dismiss();
	  						}
	  					}
	  				}
			).start();
		}
    }
	
    /**
     * Scales uniformly so the bitmap fits inside scaleX by scaleY pixels. A zero bound leaves that
     * side unconstrained, and both zero returns null. Example: a 200 by 100 bitmap with bounds 100
     * and 100 gives ratios 0.5 and 1.0; the smaller, 0.5, wins, so the result is 100 by 50.
     */
    private Bitmap execScaleXY(Bitmap bitmap,float scaleX,float scaleY){
    	if( scaleX == 0 && scaleY ==0 )
    		return null;
    	
    	//Bitmap对象的像素宽高
		int iBitmapWidth = bitmap.getWidth();
		int iBitmapHeight = bitmap.getHeight();
		
		float minScaleValue = 0; //缩放比例
		
		if( scaleX == 0 )
			minScaleValue = scaleY/iBitmapHeight;
		else if( scaleY ==0 )
			minScaleValue = scaleX/iBitmapWidth;
		else{
			float scaleYValue = scaleY/iBitmapHeight;
			float scaleXValue = scaleX/iBitmapWidth;
			
			minScaleValue = scaleYValue>scaleXValue?scaleXValue:scaleYValue;
		}
		
		Matrix matrix = new Matrix();

		matrix.postScale(minScaleValue, minScaleValue);		
		// The source bitmap is recycled below, so callers must not use the bitmap they passed in.
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, iBitmapWidth,iBitmapHeight,
																	  matrix, true); 
		//当人不再使用Bitmap要回收Bitmap占的资源 
		if(!bitmap.isRecycled()){
			bitmap.recycle();
		}

		return resizeBmp;    	
    }

	private void initProgressDialog(){
		Resources res = getResources();
		// Touch and Back do not cancel the dialog by themselves; only the key listener below
		// dismisses it.
		progressDialog = new ProgressDialog(NewsListActivity.this);
		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res,"progress_msg", "string")));
		progressDialog.setIndeterminate(true); 
		progressDialog.setMax(100); 
		progressDialog.incrementProgressBy(30); 
		progressDialog.incrementSecondaryProgressBy(70);	
		progressDialog.setCancelable(false);
		
		// Must run after the dialog is created, because setBackgroundDim reads its window; 0.001
		// leaves the screen behind almost undimmed.
		setBackgroundDim((float)0.001);
		
	    //添加Dialog事件侦听器 

	    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode,  
	                KeyEvent event){
	        	
	    		// Returning false leaves the key event unconsumed.
	    		if( keyCode == KeyEvent.KEYCODE_BACK ){
	    			progressDialog.dismiss();
	    		}
	    		return false;  
	        }  
	        
	    });
	}

	private void keyDown(){
		// The selection wraps at both ends. Nothing moves while row_length is 0, which it stays
		// until showList has drawn a non-empty list.
		if( row_length == 0 )
			return;
		row_selected = (row_selected + 1)%row_length;
		showList();
	}

	private void keyUp(){
		if( row_length == 0 )
			return;
		// Adding row_length keeps the operand non-negative. With 5 rows and row_selected 0, (0 - 1
		// + 5) % 5 = 4, the last row.
		row_selected = (row_selected - 1 + row_length)%row_length;
		showList();
	}

	//加载更多数据，用户点击数据后触发的动作
	final void loadMoreData(){
		// 下一页的位置
		int nextid = newsList.resFromPos + newsList.resNum;

		// Merging in the handler never changes resFromPos, while resNum grows by each page.
		// Example: totalRecords 55 after one page gives 0 + 20 = 20, so items from 20 on are
		// requested. After three pages, 0 + 55 reaches the total and only the dialog is closed.
		if (nextid >= newsList.totalRecords){
			if( progressDialog != null )
				progressDialog.dismiss();
			return;
		}

		tempnewsList = new NewsList();
		tempnewsList.newsClassifyId = categoryId;
		tempnewsList.fromPos = nextid;
		tempnewsList.reqNum = 20;
		tempnewsList.state = 0;

		//回显数据模型
		dataService = DataService.getInstance(0);
		GlobalUtil.modelLock = false;
		dataService.searchNewsList(tempnewsList);
		//使用新线程等待返回结果
		new Thread(
				new Runnable() {
					public void run() {
						try{
							Tools.waittingForResponse(tempnewsList);
							// Message 1 makes the handler append this page instead of replacing
							// the list.
							handler.sendEmptyMessage(1);
						}catch(QueryTimeoutException ote){
							handleQueryTimeout(tempnewsList);
							dataService.model = null;
							if( progressDialog != null )
								progressDialog.dismiss();
						}
					}
				}
		).start();
	}
	
	//设置窗口背景暗度淡
	private void setBackgroundDim(float dimAmount){

	    WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
	    lp.dimAmount = dimAmount;
	    progressDialog.getWindow().setAttributes(lp);

	    // dimAmount only takes effect with FLAG_DIM_BEHIND set.
	    progressDialog.getWindow().addFlags(
	            WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	//设置Menu动作
	private void setMenuClickListener(){
		// Each bar is only built when its layout is empty. onResume adds the top bar first, so
		// when called from there only the bottom bar is built, and only once per layout.
		LinearLayout linearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		if( linearLayout.getChildCount() == 0 ){
			//上方按钮
			ToolBar tbTop = new ToolBar(this, 0, null);
			tbTop.setTitleText(title);
			tbTop.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));

			tbTop.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				@Override
				public void onTabClick(int tabId) {
					if( tabId == GlobalUtil.getResourcesID(res, "inquiry_text", "string")){
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    				intent.setClass(NewsListActivity.this, InquiryActivity.class);
	    				startActivity(intent);					
					}
				}
			});
			linearLayout.addView(tbTop);
		}
		
		linearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		if( linearLayout.getChildCount() == 0 ){
			//底部按钮
			ToolBar tbButtom = new ToolBar(this, 1, null);
			linearLayout.addView(tbButtom);
			tbButtom.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"),
															GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),
															GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
			tbButtom.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_rank", "string"),
															GlobalUtil.getResourcesID(res, "menu_paihangbang1", "drawable"),
															GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")));
			tbButtom.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index", "string"),
															GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"),
															GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));
			tbButtom.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_refresh", "string"),
															GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"),
															GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
			tbButtom.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"),
															GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
															GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));

			// Tabs are identified by the string resource ids they were registered with, so each
			// branch compares tabId against that id.
			tbButtom.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				
				@Override
				public void onTabClick(int tabId) {
					Intent intent = new Intent();
					
					if( tabId == GlobalUtil.getResourcesID(res, "bottom_choice", "string")){
	    				intent.setClass(NewsListActivity.this, ChoiceList.class);
	    				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    				startActivity(intent);
					} else if( tabId == GlobalUtil.getResourcesID(res, "bottom_rank", "string")){
	    				intent.setClass(NewsListActivity.this, RankList.class);
	    				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    				startActivity(intent);
					} else if( tabId == GlobalUtil.getResourcesID(res, "bottom_index", "string")){
	    				intent.setClass(NewsListActivity.this, IndexList.class);
	    				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    				startActivity(intent);
					} else if( tabId == GlobalUtil.getResourcesID(res, "bottom_refresh", "string")){
    					// Refresh stops the periodic loop and fetches the first page again in list
    					// mode.
    					isLoop = false;    					
    					thread = null;//刷新线程
    					currId=-1; //详细信息切换到列表信息
	    				progressDialog.show();
						connectServer();
					} else if( tabId == GlobalUtil.getResourcesID(res, "bottom_back", "string")){
	    				backToPrevActivity(false);
					}
				}
			});
		}
	}
	
	//动态生成TableLayout来显示列表
    final void showList(){
    	// A null or empty list rebuilds nothing, and row_length keeps its earlier value.
    	if(newsList != null &&
    	   newsList.subList.size() > 0 ){
    		// Pages are counted at 20 items. totalRecords 55 gives 54 / 20 + 1 = 3 pages, and
    		// resFromPos 20 shows page 2. Merged pages leave resFromPos as it was, so the page
    		// number stays that of the first loaded page.
    		this.setTitle(title + "[" + (newsList.resFromPos/20 + 1) +"/" + ((newsList.totalRecords-1)/20 + 1)+"]");
    		row_length = newsList.subList.size();
    		
    		TextView text;
    		TableLayout table_layout = (TableLayout)findViewById(GlobalUtil.getResourcesID(res, "News_TableLayout", "id"));
    		table_layout.removeAllViews();
    		TableRow tr;
    		
            Paint pt  = new TextView(this).getPaint();
            Paint.FontMetrics metrics = pt.getFontMetrics(); 
            int td_height = (int) Math.ceil((metrics.descent - metrics.top));
            
            tableParams = new TableRow.LayoutParams(FP, WC);
    		
    		for(int i=0;i < row_length;i++){
    			NewsListChildren nlc = (NewsListChildren)newsList.subList.get(i);
    			if( i>0 ){
    				// A one-pixel separator, using viewParams from onResume, goes between rows but
    				// not before the first.
    				View view = new View(this);
    				view.setBackgroundColor(res.getColor(GlobalUtil.getResourcesID(res, "line_color", "color")));
    		        table_layout.addView(view,viewParams);
    			}

    			//新建一个行,并给该行新建一个ID。  
    	        tr = new TableRow(this);
    	        // The row id is its list index; onClick reads it back to find the item, so ids and
    	        // subList positions must stay aligned.
    	        tr.setId(i);  
    	        
    			String colorcode = "#B35900";    	        
    	        //改变背景颜色
    	        if( i == row_selected ){
    	            tr.setBackgroundColor(Color.parseColor("#107DEF"));
    	            // The selected row's metadata line loses the fixed colour used on other rows.
    	            colorcode = "";
    	        }
    	        
    			StringBuffer sb = new StringBuffer();
    			// The text is HTML: two non-breaking spaces and the title, then a smaller line
    			// with source, date, time and the 1-based position, such as "(3)" for the third
    			// row.
    			sb.append("&nbsp;&nbsp;"+nlc.title).append("<br/>")
    				.append("<small><font color='" + colorcode +"'>").append(nlc.source).append(" ")
    				.append(nlc.issueDateStr).append(" ")
    				.append(nlc.issueTimeStr).append(" ")
    				.append(String.format("(%d)", i+1))
    				.append("</font></small>");

    			text = new TextView(this);
    			//标题
    			text.setText(Html.fromHtml(sb.toString()));
    			text.setSingleLine(false);
    			text.setWidth(textWidth);
    			text.setGravity(Gravity.CENTER_VERTICAL);
    			text.setPadding(10, 5, 10, 5);
    			text.setTextSize(18);
    	        tr.addView(text,tableParams);
    	        tr.setOnClickListener(this);
				table_layout.addView(tr,tableParams);
    		}
    		
    		// Counts records not yet loaded. Example: totalRecords 55 with fromPos 0 and resNum 40
    		// leaves 15, shown on the button between the two resource strings.
    		int totalappend = newsList.totalRecords-(newsList.fromPos+newsList.resNum);
    		if( totalappend >0 ){
	            tr = new TableRow(this);  

	            final Button button = new Button(this);
	            
	            String append1 = getString(GlobalUtil.getResourcesID(res,"news_append1", "string")).toString();
				String append2 = getString(GlobalUtil.getResourcesID(res,"news_append2", "string")).toString();
				
				button.setText(append1+String.valueOf(totalappend)+append2);
				tr.addView(button,tableParams);
				table_layout.addView(tr,tableParams);

				button.setOnClickListener(new View.OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			// Hiding the button blocks repeat taps. The fetch starts 2000 ms later on
		    			// the handler's thread, and the handler then redraws the whole table.
		    			button.setVisibility(View.GONE);
	    				progressDialog.show();
		    			handler.postDelayed(new Runnable(){

							@Override
							public void run() {
								button.setVisibility(View.VISIBLE);
			    				loadMoreData();
							}
		    				
		    			}, 2000);
		    		}
		    	});
    		} 
    	}
    	// Runs even when no list was drawn.
    	super.drawTradeTel(this);
    }

    /**
     * Row clicks switch to detail mode. Ids at or beyond the list size are ignored, as are clicks
     * within 2000 ms of the last accepted one, so a double tap sends one request.
     */
    @Override
	public void onClick(View view) {
		if( view.getId() >= newsList.subList.size() 
			|| (System.currentTimeMillis() - timeCounter) <= 2000)
			return;
		
		refreshWhenBack =false; //详细信息时，列表界面不刷新显示
		// The view id is the row index set in showList.
		row_selected = view.getId();
		currId = ((NewsListChildren)newsList.subList.get(row_selected)).newsId;
		showList();
		timeCounter = System.currentTimeMillis();
		progressDialog.show();
		connectServer();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Android requires requestWindowFeature before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//取消顶部的标题栏
        res = getResources();	//国际化初始化环境
        GlobalUtil.setLocale(res);

        setContentView(GlobalUtil.getResourcesID(res,"market_newslist", "layout"));

		// The dialog is created once here; onResume and every fetch path show it, so it must exist
		// before onResume.
		initProgressDialog();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The selection keys redraw the list, and every key, handled or not, is still passed on to
    	// the superclass.
    	switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				keyDown();
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				keyUp();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// With no list or an empty subList there is nothing to open.
				if( newsList == null || newsList.subList.size() == 0 )
					break;
				// Unlike a click, this path leaves refreshWhenBack true, so coming back from the
				// detail screen fetches the list again.
				progressDialog.show();
				setBackgroundDim((float)0.001);				
				currId = ((NewsListChildren)newsList.subList.get(row_selected)).newsId;
				connectServer();
				break;
			default:
				break;
			}
    	return super.onKeyDown(keyCode, event);
    }

    @Override
	protected void onPause() {
		// The refresh thread reads isLoop only at the top of each pass, so a pass already running
		// finishes first.
		isLoop=false;//取消循环申请
		thread = null;//取消线程		
		super.onPause();
	}
    
    @Override
	public void onResume(){
    	super.onResume();
		// The table is cleared on every resume, so it must be redrawn below, by showList from the
		// cached list or by a fresh fetch.
		View table_layout = findViewById(GlobalUtil.getResourcesID(res, "News_TableLayout", "id"));
		((TableLayout)table_layout).removeAllViews();
		
		//获取跳转时传递的参数
    	if( this.getIntent().getExtras() != null ){
	    	// Without extras, title is null and categoryId is 0.
	    	title = this.getIntent().getExtras().getString("title");
	    	categoryId = this.getIntent().getExtras().getInt("categoryid");
    	}else{
    		title = null;
    		categoryId = 0;
    	}

    	LinearLayout linearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
    	ToolBar tbTop;
    	if( linearLayout.getChildCount() == 0 ){
			//上方按钮
    		tbTop = new ToolBar(this, 0, null);
    		linearLayout.addView(tbTop);
    	}else
    		tbTop = (ToolBar)linearLayout.getChildAt(0);
    	
		tbTop.setTitleText(title);
		tbTop.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		tbTop.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			@Override
			public void onTabClick(int tabId) {
				if( GlobalUtil.getResourcesID(res, "inquiry_text", "string") == tabId ){
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    				intent.setClass(NewsListActivity.this, InquiryActivity.class);
    				startActivity(intent);					
				}
			}
		});
		
		//获取屏幕宽度
		textWidth = getWindowManager().getDefaultDisplay().getWidth();

        //实例化对象viewParams，后面用来添加行之间的分隔线View
        viewParams = new TableRow.LayoutParams(FP, 1);  
        // The separator params are one pixel high with 5-pixel margins above and below.
        viewParams.topMargin = 5;
        viewParams.bottomMargin = 5;
        
        //详细信息未查询
        currId = -1;

        //行列表从详细列表返回
        if (!refreshWhenBack && 
        		newsList != null &&
        		newsList.resNum > 0 ){
        	//不刷新，直接显示
        	refreshWhenBack = true;
        	// Returning from a clicked item redraws the kept list without a request and re-arms
        	// the flag, so the next resume fetches again.
        	showList();
        }else{
        	// Every other resume, including the first, fetches the first page.
        	dataService = DataService.getInstance(0);

        	progressDialog.show();
        	connectServer();
        }
        // Runs after the top bar exists, so only the bottom bar can be built by it.
        setMenuClickListener();
	}
	
	@Override
	protected void refreshUIData(){
		// Turns on periodic refresh. The list is fetched now, and a refresh thread is started only
		// when an interval is set and no earlier thread is still alive.
		isLoop=true;//开启循环申请
		currId = -1;	// 获取列表，定时刷新包括点选详细情况时
		progressDialog.show();
		setBackgroundDim((float)0.001);
		connectServer();
		if (GlobalUtil.interval_time >0 && (thread == null || !thread.isAlive())) {
			thread = new Thread(this);
			thread.start();
		}
	}
	
	//开启线程进行刷新
	public void run(){
		// Each pass reuses tempnewsList, which refreshUIData's connectServer call has already set.
		// A request is only sent when the model slot is empty and the screen is in list mode.
		try {
			while ( isLoop&& isLoop ) {
				if( dataService.model ==null && currId < 0){
					/**
					 * 定时刷新新闻列表
					 */
                    tempnewsList.state = 0;
                    // Always requests from position 0 and posts message 0, so each tick replaces
                    // the list and drops pages added by load-more.
                    tempnewsList.fromPos = 0;
                    //更新数据模型
        			GlobalUtil.modelLock = false;
        			dataService.searchNewsList(tempnewsList);
					try{
						Tools.waittingForResponse(tempnewsList);
	   					handler.sendEmptyMessage(0);
					}catch(QueryTimeoutException ote){
	   					// A timeout ends the loop; refreshUIData must be called again to restart
	   					// it.
	   					isLoop=false;
	   					thread = null;
						handleQueryTimeout(tempnewsList);
						dataService.model = null;
						if( progressDialog != null )
							progressDialog.dismiss();
					}
				}
				// interval_time is in seconds: 30 sleeps 30000 ms. Zero or less stops the loop
				// after one pass.
				if( GlobalUtil.interval_time > 0 )
					Thread.sleep(GlobalUtil.interval_time*1000);
				else {
					isLoop=false;
					break;
				}		
			}
			isLoop=false;
			thread = null;
		} catch (Exception e) {
			// An interrupt or any other exception ends the loop and is only logged.
			Log.e("NewsListActivity", "e:"+e);
		}
	}   
}
