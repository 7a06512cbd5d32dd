/*
 * Dialog form of the traffic screen that refreshes the sent, received and online-time figures
 * every second while it is showing. onCreate binds the views, fills them once and calls refresh,
 * which creates a Handler on the calling thread and starts a worker running run(). The worker
 * sleeps a second and posts an empty message, and handleMessage rereads GlobalUtil's static
 * counters into the views. The volatile isLoop flag links both threads: onStop and the back button
 * clear it to end the worker, and onStart sets it again and starts a new worker after a stop.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FlowDialog extends Dialog implements View.OnClickListener, Runnable {
	private TextView clearTextView;
	private Context context;
	/**
	 * Written on the UI thread and read by the worker; volatile so the worker sees the change
	 * without further synchronization.
	 */
	private volatile boolean isLoop;
	/**
	 * Null until refresh runs from onCreate; onStart relies on that so it never starts a worker
	 * before the first one exists.
	 */
	private Handler handler;
	TextView sendTextView;
	TextView receiveTextView;
	TextView onlineTextView;
	Resources res;

	public FlowDialog(Context context) {
		super(context);
		this.context = context;
	}

	private void refresh() {
		// Created during onCreate on the UI thread, so its messages are handled there and may
		// touch the text views; the worker thread itself touches no views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				sendTextView.setText(NumberUtil.volumeFormat(
						GlobalUtil.totalSendFlow, GlobalUtil.language, true)
						+ "B");
				receiveTextView.setText(NumberUtil.volumeFormat(
						GlobalUtil.totalReceiveFlow, GlobalUtil.language, true)
						+ "B");

				// Same split as the initial fill: 59 s gives 0 h 0 min 59 s, and 60 s gives 0 h 1
				// min 0 s.
				long time = (System.currentTimeMillis() - GlobalUtil.beginSystemTime) / 1000;
				int hour = (int) time / 3600;
				int minute = (int) (time % 3600) / 60;
				int second = ((int) time) % 60;
				onlineTextView.setText(hour + res.getString(GlobalUtil.getResourcesID(res, "hour", "string")) 
						+ minute
						+ res.getString(
								GlobalUtil.getResourcesID(res, "minute", "string")) 
						+ second
						+ res.getString(
								GlobalUtil.getResourcesID(res, "second", "string")));
			}
		};
		new Thread(this).start();
	}

	private void setBackgroundDim(float x) {
		WindowManager.LayoutParams l = getWindow().getAttributes();
		l.dimAmount = x;
		getWindow().setAttributes(l);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public void onClick(View v) {
		// Both buttons share this listener, so the view ID decides the action; the IDs are
		// resolved by name on each click.
		if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonClear", "id")) {
			GlobalUtil.totalSendFlow = 0;
			GlobalUtil.totalReceiveFlow = 0;
			GlobalUtil.beginSystemTime = System.currentTimeMillis();
			// Clearing rewrites GlobalUtil's shared counters, so the next tick and any other
			// screen reading them continue from zero.
			GlobalUtil.clearSystemTime = new Date();
			sendTextView.setText("0B");
			receiveTextView.setText("0B");
			onlineTextView.setText("0" + res.getString(GlobalUtil.getResourcesID(res, "hour", "string")) 
					+ "0"
					+ res.getString(
							GlobalUtil.getResourcesID(res, "minute", "string")) 
					+ "0"
					+ res.getString(
							GlobalUtil.getResourcesID(res, "second", "string")));
			clearTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(GlobalUtil.clearSystemTime));
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonBack", "id")) {
			// Clearing isLoop before cancel ends the worker after its current sleep; it may still
			// post one last message that refreshes the views.
			isLoop = false;
			this.cancel();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = context.getResources();
		GlobalUtil.setLocale(res);
		this.setTitle(GlobalUtil.getResourcesID(res, "system_flow",
				"string"));
		setContentView(GlobalUtil.getResourcesID(res, "market_flowdialog",
				"layout"));

		sendTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "Flow_Send",
				"id"));
		receiveTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"Flow_Receive", "id"));
		onlineTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"Online_Time", "id"));
		clearTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"Clear_Time", "id"));
		sendTextView.setText(NumberUtil.volumeFormat(GlobalUtil.totalSendFlow,
				GlobalUtil.language, true)
				+ "B");
		receiveTextView.setText(NumberUtil.volumeFormat(
				GlobalUtil.totalReceiveFlow, GlobalUtil.language, true) + "B");

		long time = (System.currentTimeMillis() - GlobalUtil.beginSystemTime) / 1000;
		int hour = (int) time / 3600;
		int minute = (int) (time % 3600) / 60;
		int second = ((int) time) % 60;
		onlineTextView.setText(hour + res.getString(GlobalUtil.getResourcesID(res, "hour", "string")) + minute
				+ res.getString(
						GlobalUtil.getResourcesID(res, "minute", "string")) 
				+ second
				+ res.getString(
						GlobalUtil.getResourcesID(res, "second", "string")));

		findViewById(GlobalUtil.getResourcesID(res, "ButtonClear", "id")).setOnClickListener(
				this);
		findViewById(GlobalUtil.getResourcesID(res, "ButtonBack", "id")).setOnClickListener(
				this);

		// Set before refresh so the worker's first loop check passes, and so the onStart that
		// follows onCreate does not start a second worker.
		isLoop = true;
		this.setBackgroundDim(0.001f); // 设置背景灰度, 1为完全黑暗, 0完全透明
		refresh();
	}

	protected void onStart() {
		super.onStart();
		// Restarts the worker only after an onStop has cleared isLoop and a handler already
		// exists.
		if (!isLoop && handler != null) {
			isLoop = true;
			new Thread(this).start();
		}
	}

	protected void onStop() {
		isLoop = false;
		super.onStop();
	}

	public void run() {
		try { // 每1000ms更新一次时间
			while (isLoop) {
				// Sleeps first, so the first update arrives one second after the initial fill.
				Thread.sleep(1000);
				handler.sendEmptyMessage(0);
			}
		} catch (Exception ex) {
		}
	}
}
