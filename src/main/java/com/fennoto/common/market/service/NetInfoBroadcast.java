/*
 * Singleton that holds the connection status and pushes each change to the foreground Activity
 * when it implements NetInfoReceiver. A daemon Timer runs NetworkCheckingTask, which checks device
 * connectivity and reports loss or recovery through onNetworkDisabed and onNetworkResume. When
 * logged in and idle for more than ten seconds, the task also asks DataService to check its
 * socket. setNetStatus closes DataService index 0's connection and clears the login flag on every
 * failure-type status; the static isNetEverInterrupted flag ties the loss and resume notices
 * together.
 */
package com.fennoto.common.market.service;

import android.app.Activity;
import android.util.Log;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 网络参数信息（如网络状态等）通知类。
 * <p>
 * 本类通过定时器检查网络状态，并通过NetInfoReceiver接口向当前Activity发送网络状态信息。
 * </p>
 */
public class NetInfoBroadcast {
	
	public static final String LOG_TAG = "NetInfoBroadcast";
	
	/**
	 * 网络状态：没有连接。
	 */
	public static final int NET_STATUS_NOT_CONNECTED = 0;

	/**
	 * 网络状态：正在连接服务器。
	 */
	public static final int NET_STATUS_CONNECTING = 1;

	/**
	 * 网络状态：已连接服务器。
	 */
	public static final int NET_STATUS_CONNECT_SUCCESS = 2;

	/**
	 * 网络状态：连接服务器失败\连接关闭。
	 */
	public static final int NET_STATUS_CONNECT_FAILED = 3;

	/**
	 * 网络状态：连接被中断。
	 */
	public static final int NET_STATUS_CONNECT_INTERRUPTED = 4;

	/**
	 * 网络状态：连接服务器超时。
	 */
	public static final int NET_STATUS_CONNECT_TIMEOUT = 5;

	/**
	 * Passed straight to the receiver by onNetworkDisabed instead of going through setNetStatus.
	 */
	public static final int NET_STATUS_NO_AVAILABLE_NETWORK = -1;
	
	/**
	 * Passed straight to the receiver by onNetworkResume; netStatus is not changed.
	 */
	public static final int NET_STATUS_NETWORK_RESUMED = -2;
	
	/**
	 * 网络连接状态单例。
	 */
	private static NetInfoBroadcast netInfoBroadcast = null;
	
	/**
	 * 网络当前状态。
	 */
	private int netStatus = NET_STATUS_NOT_CONNECTED;

	
	/**
	 * Set on the first check that finds no network and cleared on resume, so the no-network notice
	 * goes out once per outage and the resume notice follows only an outage.
	 */
	static boolean isNetEverInterrupted = false;
	
	/**
	 * 定时器（用于检查网络状态){@link NetworkCheckingTask}。
	 */
	private Timer checkTimer;
	
	/**
	 * 单例模式私有构造函数。
	 */
	private NetInfoBroadcast() {
	}

	/**
	 * 获取联网指示单例。
	 * 
	 * @return 联网指示单例
	 */
	public static NetInfoBroadcast getInstance() {
		if (netInfoBroadcast == null) {
			netInfoBroadcast = new NetInfoBroadcast();
		}
		return netInfoBroadcast;
	}

	/**
	 * Returns whether a receiver was found; it sends the stored netStatus, so the field must be
	 * assigned before this call.
	 */
	private boolean broadcastToCurrentActivity() {
		Activity activity = BaseActivity.getCurrentActivity();
		if (activity != null && activity instanceof NetInfoReceiver) {
			((NetInfoReceiver)activity).receiveNetMessage(netStatus);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Runs on the timer thread while the device has no connectivity; both statuses it may set pass
	 * through setNetStatus's close-and-logout path.
	 */
	final void onNetworkDisabed(NetInfoReceiver receiver) {
		if (GlobalUtil.loginSucc == 0) {
			// 只有之前已登录时才设置连接为中断状态
			setNetStatus(NET_STATUS_CONNECT_INTERRUPTED);
		} else {
			setNetStatus(NET_STATUS_NOT_CONNECTED);
		}
		
		// Only the receiver present on the first failed check of an outage gets the no-network
		// notice.
		if (receiver != null && !isNetEverInterrupted) {
			receiver.receiveNetMessage(NET_STATUS_NO_AVAILABLE_NETWORK);
		}
		
		isNetEverInterrupted = true;
	}
	
	/**
	 * The task calls this only while isNetEverInterrupted is set; clearing the flag re-arms the
	 * no-network notice for the next outage.
	 */
	final void onNetworkResume(NetInfoReceiver receiver) {
		isNetEverInterrupted = false;
		if (receiver != null) {
			receiver.receiveNetMessage(NET_STATUS_NETWORK_RESUMED);
		}
	}
	
	/**
	 * 获取当前网络状态。
	 * 
	 * @return 网络状态
	 * 
	 * @see #netStatus
	 */
	public synchronized int getNetStatus() {
		return netStatus;
	}

	/**
	 * 设置网络状态，同时将会把状态传递给当前Activity。
	 * 
	 * @param netStatus
	 *            网络状态
	 * @return 状态是否发生了变化
	 */
	public synchronized boolean setNetStatus(int netStatus) {
		// Repeating the current status does nothing and returns false, so a failure status closes
		// the connection only on the change into it.
		if (this.netStatus != netStatus) {
			switch (netStatus) {
			case NetInfoBroadcast.NET_STATUS_NOT_CONNECTED:
			case NetInfoBroadcast.NET_STATUS_CONNECT_FAILED:
			case NetInfoBroadcast.NET_STATUS_CONNECT_TIMEOUT:
			case NetInfoBroadcast.NET_STATUS_CONNECT_INTERRUPTED:
				// CONNECTING and CONNECT_SUCCESS skip this block and are only stored and
				// broadcast.
				DataService ds = DataService.getInstance(0);
				if (ds != null && ds.conn != null) {
					ds.conn.closeAll();
				}
				GlobalUtil.loginSucc = -1; // 一旦断开连接即登出，以便下次连接行情须重新登录
				break;
			}
			// Assigned before the broadcast because broadcastToCurrentActivity reads the field.
			this.netStatus = netStatus;

			broadcastToCurrentActivity();
			
			return true;
		}

		return false;
	}

	/**
	 * 开始定时器来触发检查网络状态。
	 */
	public void startCheckTimer() {
		// The 10 ms period is raised to the 100 ms floor below, so the default checks every 100
		// ms.
		startCheckTimer(0, 10);
	}

	/**
	 * 开始定时器来触发检查网络状态。
	 * 
	 * @param delay
	 *            多久之后开始执行检查
	 * @param period
	 *            每隔多久执行一次检查
	 */
	public void startCheckTimer(long delay, long period) {
		// Does nothing while a timer exists, so repeated starts never stack tasks; stopCheckTimer
		// must run first to change the delay or period.
		if (checkTimer == null) {
			// A daemon thread, so the timer does not keep the process alive.
			checkTimer = new Timer("NetworkCheckingTimer", true);
			if (delay < 0) {
				delay = 0;
			}
			if (period < 100) {
				period = 100;
			}
			checkTimer.schedule(new NetworkCheckingTask(this), delay, period);
			Log.i(NetInfoBroadcast.LOG_TAG, getClass().getSimpleName() + ".startCheckTimer()" + " "
						+ "delay=" + delay + " " + "peroid=" + period);
		}
	}

	/**
	 * 停止定时器来禁止检查网络状态。
	 */
	public void stopCheckTimer() {
		Log.i(NetInfoBroadcast.LOG_TAG, getClass().getSimpleName() + ".stopCheckTimer()");
		if (checkTimer != null) {
			// cancel drops the scheduled task; a run already in progress finishes.
			checkTimer.cancel();
			checkTimer = null;
		}
	}

	/**
	 * 检查网络状态并通知当前Activity。
	 * <p>
	 * 该任务在定时器线程中检查网络状态，以防主线程阻塞。
	 * 
	 */
	class NetworkCheckingTask extends TimerTask {
		private final NetInfoBroadcast owner;

		NetworkCheckingTask(NetInfoBroadcast owner) {
			this.owner = owner;
		}
		
		@Override
		public void run() {
			// Without a current Activity the connectivity check is skipped and only the keep-alive
			// step below runs.
			Activity activity = BaseActivity.getCurrentActivity();
			NetInfoReceiver receiver = null;
			if (activity != null && activity instanceof NetInfoReceiver) {
				receiver = (NetInfoReceiver) activity;
			}
			
			if (activity != null) {
				// A disconnected device ends this pass early, so no socket check runs while the
				// network is down.
				if (!Tools.checkNetWorkStatus(activity)) {
					owner.onNetworkDisabed(receiver);
					return;
				} else {
					Tools.cancelNetSettingDialog();
					if (isNetEverInterrupted) {
						owner.onNetworkResume(receiver);
					}
				}
			}
			
			// 定时活动
			if (GlobalUtil.loginSucc == 0 && System.currentTimeMillis() - DataService.getInstance(0).activeTime > 10000) {
				try {
					DataService ds = DataService.getInstance(0);
					ds.checkSocket(0);// 检测socket连接
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
