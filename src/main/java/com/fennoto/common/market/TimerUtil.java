/*
 * Runnable for its own thread that wakes every 60000 ms and calls checkSocket(0) on the shared
 * DataService whenever its activeTime is more than 30000 ms old. setLoop(false) ends the loop
 * after the current sleep.
 */
package com.fennoto.common.market;

import com.fennoto.common.market.service.DataService;

/**
 * 
 * 定时器工具类
 * 
 *
 */
public class TimerUtil implements Runnable{

	private boolean isLoop = true;
	
	public void run() {
		try {
			//每分钟执行一次
			DataService dataService = DataService.getInstance(0);
			//启动定时器
			while(isLoop){
				//如果当前时间点减去最后一次通讯交互时间点大于30秒即30000毫秒
				if((System.currentTimeMillis()-dataService.activeTime)>30000){
					//验证连接
					dataService.checkSocket(0);
				}
				// An exception, including an interrupt during this sleep, ends the loop for good.
				Thread.sleep(60000);
			}
		} catch (Exception ex) {
			System.err.println(this.getClass().getName()+" Exception info :"+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * 
	 * 设置定时器终止标志位
	 * @param isLoop
	 */
	public void setLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}
}
