/*
 * Shows one news item from a list handed over in the launching Intent and lets the user step to
 * the previous or next item. The item appears in a WebView when its text starts with "http:",
 * otherwise as plain text. onResume reads the detail, list model and index from the extras, builds
 * the progress dialog, then lays out content and toolbars. A prev/next tap sets nextIndex and
 * calls connectServer, which asks the shared DataService for that item on a background thread. A
 * main-thread Handler then either relaunches this activity with the fetched detail or shows a
 * retry or login dialog, using DataService.model and GlobalUtil.modelLock to coordinate the shared
 * result.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.model.NewsDetail;
import com.fennoto.common.market.model.NewsList;
import com.fennoto.common.market.model.NewsListChildren;
import com.fennoto.common.market.model.NewsMine;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.Vector;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {
	ProgressDialog progressDialog;
	/**
	 * Entries are NewsListChildren taken from the model's subList; selectedIndex and nextIndex
	 * index into it.
	 */
	Vector newsList;
	MainModel model;
	/**
	 * Position of the shown item, or 0 without extras; the toolbar shows it one-based, so index 2
	 * of 5 items reads "[3/5]".
	 */
	int selectedIndex;
	/**
	 * Target position chosen by a prev/next tap; it becomes "selectedindex" in the relaunch
	 * Intent.
	 */
	int nextIndex;
	NewsDetail newsDetail;
	Handler handler;
	DataService dataService;
	Resources res;
	
	private Handler closeProgressDialogHandler = new ProgressDismissHandler(this);
	
	/**
	 * Shows the dialog and builds the result handler first; the request itself is only sent when
	 * nextIndex lies inside newsList.
	 */
	final void connectServer() {
		progressDialog.show();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only a result with state 1 counts as success; a missing model or any other state
				// takes this failure branch.
				if(dataService.model == null || dataService.model.state != 1)
				{
					// The back key dismisses the dialog, so a dialog still showing means the user
					// is still waiting and should see the failure.
					if(progressDialog.isShowing()) {
						progressDialog.dismiss();
						// At a timer of 10000 or more only OK is offered, which brings
						// LoginActivity to the front; below that the user may retry or go back.
						if(dataService.timer >= 10000) {
							AlertDialog alertDialog = new AlertDialog.Builder(NewsDetailActivity.this)
							.setTitle(GlobalUtil.getResourcesID(res, "net_close", "string"))
							.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									intent.setClass(NewsDetailActivity.this, LoginActivity.class);
									startActivity(intent);
								}
							})
							.create();
							alertDialog.show();
						} else {
							AlertDialog alertDialog = new AlertDialog.Builder(NewsDetailActivity.this)
							.setTitle(GlobalUtil.getResourcesID(res, "net_busy_refresh", "string"))
							.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Restores the near-zero dim before connectServer shows the
									// same dialog again.
									setBackgroundDim((float)0.001);
									connectServer();
								}
							})
							.setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel", "string"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									backToPrevActivity(false);
								}
							})
							.create();
							alertDialog.show();
						}
					}
					// A stale non-zero-state result is dropped unless modelLock is set; a state-0
					// model is left in place.
					if(!GlobalUtil.modelLock && dataService.model != null && dataService.model.state != 0) {
						dataService.model = null;
					}
				} else {
					// modelLock is held while the shared result is read, so the clearing step in
					// the failure branch skips it meanwhile.
					GlobalUtil.modelLock = true;
					if(dataService.model instanceof NewsDetail) {
						newsDetail = (NewsDetail) dataService.model;
						dataService.model = null;
						GlobalUtil.modelLock = false;

						// Navigates only if the user has not cancelled; the new screen gets
						// nextIndex, the same list model and the fetched detail, and
						// REORDER_TO_FRONT brings an existing instance forward instead of stacking
						// another.
						if(progressDialog.isShowing()) {
							Intent intent = new Intent();
							intent.setClass(NewsDetailActivity.this, NewsDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("selectedindex",nextIndex);
							bundle.putSerializable("newslist", model);
							bundle.putSerializable("newsdetail", newsDetail);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
						progressDialog.dismiss();
					}
					// Released on every success path, including a result that is not a NewsDetail.
					GlobalUtil.modelLock = false;
				}
			}
		};
		// The request is a fresh NewsDetail copied from the list entry with state 0; the handler
		// later accepts dataService.model only when its state is 1.
		if(nextIndex >= 0 && nextIndex < newsList.size()) {
			NewsListChildren nlc = (NewsListChildren)newsList.get(nextIndex);
			newsDetail = new NewsDetail();
			newsDetail.newsId = nlc.newsId;
			newsDetail.source = nlc.source;
			newsDetail.title = nlc.title;
			newsDetail.issueDate = nlc.issueDate;
			newsDetail.state = 0;
			dataService = DataService.getInstance(0);
			dataService.searchNewsDetail(newsDetail);
			
			// Waiting happens off the UI thread; on success the handler is messaged, while a
			// QueryTimeoutException goes to handleQueryTimeout and clears the shared result
			// instead.
			new Thread(new Runnable(){
				public void run() {
					try {
						Tools.waittingForResponse(newsDetail);
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
						handleQueryTimeout(e.getModel());
						dataService.model = null;
						if(progressDialog != null)
							progressDialog.dismiss();
					}
				}
			}).start();
		}
	}
	
	private void initProgressDialog()
	{
		final Resources res2 = getResources();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(res2.getString(GlobalUtil.getResourcesID(res2, "progress_msg",
				"string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		progressDialog.setCancelable(false);
		setBackgroundDim((float)0.001);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // setCancelable(false) blocks the default back dismissal, so it is done here;
                // returning false lets the key event continue to normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                	progressDialog.dismiss();
                }
                return false;
            }
        });
	}
	
	/**
	 * Picks the layout by whether text starts with "http:"; null text takes the plain layout.
	 * setContentView replaces the whole view, so the toolbars are added again afterwards.
	 */
	private void loadText() {
		if(newsDetail.text != null && newsDetail.text.startsWith("http:")) {
			setContentView(GlobalUtil.getResourcesID(res, "market_newsdetail_web", "layout"));
			// The dialog stays up until the WebChromeClient reports progress 100.
			progressDialog.show();
			TextView newsTitle = (TextView)findViewById(GlobalUtil.getResourcesID(res, "News_Title", "id"));
			newsTitle.setText(newsDetail.title);
			newsTitle.setTextSize(18);
			newsTitle.setTextColor(Color.parseColor("#B35900"));
			WebView webView = (WebView) findViewById(GlobalUtil.getResourcesID(res, "webview", "id"));
			webView.getSettings().setJavaScriptEnabled(true); 	//设置js可用
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//将图片调整到适合webview的大小
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			webView.loadUrl(newsDetail.text);
			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					if(progress == 100) {
						if(progressDialog != null)
							progressDialog.dismiss();
					}
				}
			});
		} else {
			setContentView(GlobalUtil.getResourcesID(res, "market_newsdetail", "layout"));
			TextView newsTitle = (TextView)findViewById(GlobalUtil.getResourcesID(res, "News_Title", "id"));
			newsTitle.setText(newsDetail.title);
			newsTitle.setTextSize(18);
			newsTitle.setTextColor(Color.parseColor("#B35900"));
			TextView newsText = (TextView)findViewById(GlobalUtil.getResourcesID(res, "News_Text", "id"));
			newsText.setText(newsDetail.text);
		}
		setMenuClickListener();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cached for every resource lookup in the other methods; onCreate runs before onResume, so
		// it is set by then.
		res = getResources();
		GlobalUtil.setLocale(res);
	}
	
    @Override  
    protected void onPause() {  
    	super.onPause();  
    }  
    
	@Override
	public void onResume() {
		super.onResume();
		// The extras use the same three keys that connectServer puts into its relaunch Intent.
		if(getIntent().getExtras() != null) {
			newsDetail = (NewsDetail)getIntent().getExtras().getSerializable("newsdetail");
			model = (MainModel)getIntent().getExtras().getSerializable("newslist");
			selectedIndex = getIntent().getExtras().getInt("selectedindex");
		}
		else {
			newsDetail = null;
			model = null;
			selectedIndex = 0;
		}
		// newsList is only assigned for NewsList or NewsMine models.
		if(model instanceof NewsList)
			newsList = ((NewsList)model).subList;
		else if(model instanceof NewsMine)
			newsList = ((NewsMine)model).subList;
		// Order matters: loadText may show progressDialog and reads newsList and selectedIndex, so
		// all of them must be ready first.
		initProgressDialog();
    	loadText();
    	// Set here so the tab handler can test dataService.model before any connectServer call.
    	dataService = DataService.getInstance(0);
    	ExitHandler.getInstance(this);
    	VersionHandler.getInstance(this);
    	super.drawTradeTel(this);
	}

	@Override
	public void onClick(View v) {	}
	
	/**
	 * Needs progressDialog already built; an amount of 0.001 leaves the background almost
	 * undimmed.
	 */
	final void setBackgroundDim(float amount)
	{
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.dimAmount = amount;
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	private void setMenuClickListener() {
		LinearLayout topLayout = (LinearLayout)this.findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		// Toolbars are added only to empty containers, so a reused layout never gets duplicates.
		if(topLayout.getChildCount() == 0) {
			ToolBar toolBar = new ToolBar(this, 0, null);
			toolBar.setTitleText(newsDetail.source+"["+(selectedIndex + 1) + "/" + newsList.size() + "]");
			toolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
			toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				@Override
				public void onTabClick(int id) {
					if(id == GlobalUtil.getResourcesID(res, "inquiry_text", "string"))
					{
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.setClass(NewsDetailActivity.this, InquiryActivity.class);
						startActivity(intent);
					}
				}
			});
			topLayout.addView(toolBar);
		}
		LinearLayout bottomLayout = (LinearLayout)this.findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		if(bottomLayout.getChildCount() == 0) {
			ToolBar toolBar = new ToolBar(this, 1, null);
			bottomLayout.addView(toolBar);
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "prev_news", "string"), GlobalUtil.getResourcesID(res, "menu_shangyi1", "drawable"), GlobalUtil.getResourcesID(res, "menu_xiayi2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "prev_back", "string"), GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "next_news", "string"), GlobalUtil.getResourcesID(res, "menu_xiayi1", "drawable"), GlobalUtil.getResourcesID(res, "menu_xiayi2", "drawable")));
			toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				@Override
				public void onTabClick(int id) {
					if(id == GlobalUtil.getResourcesID(res, "prev_news", "string"))
					{
						// Stepping back needs a previous item and no pending shared result;
						// otherwise the first-item toast shows, even when only a result is
						// pending.
						if(selectedIndex > 0 && dataService.model == null) {
							nextIndex = selectedIndex - 1;
							connectServer();
						} else {
							Toast toast = Toast.makeText(NewsDetailActivity.this, GlobalUtil.getResourcesID(res, "first_news_info", "string"), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						
					}
					else if(id == GlobalUtil.getResourcesID(res, "next_news", "string"))
					{
						// With 5 items, next is allowed from index 0 to 3, moving to at most index
						// 4.
						if(selectedIndex < newsList.size() - 1 && dataService.model == null)
						{
							nextIndex = selectedIndex + 1;
							connectServer();
						} else {
							Toast toast = Toast.makeText(NewsDetailActivity.this, GlobalUtil.getResourcesID(res, "last_news_info", "string"), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						
					}
					else if(id == GlobalUtil.getResourcesID(res, "prev_back", "string"))
					{
						// Leaves this screen the same way the cancel button of the retry dialog
						// does.
						backToPrevActivity(false);
					}
				}
			});
		}
	}
}
