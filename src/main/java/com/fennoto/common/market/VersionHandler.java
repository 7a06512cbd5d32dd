/*
 * Prompts for a software update whenever a message reaches this handler, then starts the update
 * route the user picks. A single shared instance, made and rebound by getInstance, holds the
 * activity used for resources, dialogs and intents. The prompt appears only while that activity is
 * the one BaseActivity reports as current. Accepting leads to a choice of local download, app
 * market or cancel, and a failed market launch falls back to the local download.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.market.service.GlobalUtil;

import java.text.MessageFormat;

/**
 * 更新提示框，用于进行软件更新
 */
public class VersionHandler extends Handler {
	/**
	 * Replaced by getInstance or setActivity, and compared with the current activity before any
	 * dialog is shown.
	 */
	Activity activity;
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that first calls
	 * getInstance.
	 */
	private VersionHandler(Activity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * 执行本地更新程序
	 */
	final void execLocalUpdate() {
		// A null or blank broker_key falls back to a fixed default key.
		String local_key = getResources().getString(GlobalUtil.getResourcesID(getResources(), "broker_key", "string"));
		if(local_key==null || "".equals(local_key.trim()))
			local_key = "EXAMPLE";
		// The lowercased key fills both the folder and the file prefix: key "Abc" gives a path
		// ending in "abc/abc_v" followed by GlobalUtil.softVersionUpdate and ".apk".
		local_key = local_key.toLowerCase();
		String url = MessageFormat.format("http://www.update.example/app_update/android/{0}/{1}_v{2}.apk", local_key, local_key, GlobalUtil.softVersionUpdate);
		// An ACTION_VIEW intent on a web address hands the download to whichever app handles such
		// links.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
	}
	
	/**
	 * 单例模式获得VersionHandler的实例
	 */
	public static VersionHandler getInstance(Activity activity){
		// Later calls keep the first instance; a non-null activity rebinds it, and a null one
		// leaves the current binding in place.
		if(versionHandler==null)
			versionHandler = new VersionHandler(activity);
		else if(activity!=null)
			versionHandler.setActivity(activity);
		return versionHandler;
	}
	
	final Resources getResources(){
		return activity != null ? activity.getResources() : null;
	}

	/**
	 * getVersionHandler returns this without creating it, so it is null until getInstance has run
	 * once.
	 */
	private static VersionHandler versionHandler;
	public static VersionHandler getVersionHandler() {
		return versionHandler;
	}

	public Activity getActivity() {
		return activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Message contents are ignored; the prompt is skipped when no activity is bound or the
		// bound one is not in front.
		if(activity==null || activity != BaseActivity.getCurrentActivity()) 
			return;
		TextView textView = new TextView(activity);
		textView.setText(GlobalUtil.getResourcesID(getResources(), "version_info", "string"));
		new AlertDialog.Builder(activity)
			.setTitle(GlobalUtil.getResourcesID(getResources(), "version_alert", "string"))
			.setView(textView)
			.setPositiveButton(GlobalUtil.getResourcesID(getResources(), "go_update", "string"), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int which) {
					// The first dialog is closed before the mode chooser opens, so only one prompt
					// is visible at a time.
					dialog.dismiss();
					new AlertDialog.Builder(activity)
					.setTitle(GlobalUtil.getResourcesID(getResources(), "market_select_updatemode", "string"))
					.setItems(new String[]{
							getResources().getString(GlobalUtil.getResourcesID(getResources(), "market_select_localupdate", "string")),
							getResources().getString(GlobalUtil.getResourcesID(getResources(), "market_select_marketupdate", "string")),
							getResources().getString(GlobalUtil.getResourcesID(getResources(), "key_cancel", "string"))
					}, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// which is the index into the items array: 0 is local download, 1 is
							// market, and 2 (cancel) falls to default and only dismisses.
							switch(which){
								case 0:
									execLocalUpdate();
									break;
								case 1:
									try{
										// If no app handles the market link, startActivity throws;
										// the catch shows a toast and downloads locally instead.
										Intent intent = new Intent(Intent.ACTION_VIEW, 
												Uri.parse("market://details?id=" + activity.getPackageName())); 
										activity.startActivity(intent);  
									}catch (Exception e) {
										Toast.makeText(BaseActivity.getCurrentActivity(), GlobalUtil.getResourcesID(getResources(), "market_not_google_market", "string"), Toast.LENGTH_LONG).show();
										execLocalUpdate();
									}
									break;
								default:
										
							}
							dialog.dismiss();
						}
					}).show();
				}
			}).setNegativeButton(GlobalUtil.getResourcesID(getResources(), "since_update", "string"), null).create().show();
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
