/*
 * Runs off the UI thread: it stores template.getCurrentItem() in template.data, then sends an
 * empty message 1 to the template's handler.
 */
package com.fennoto.css.trade;

/**
 * 后台线程获取数据。
 * 
 */
final class DetailLoadRunnable implements Runnable {

	final AbstractDetailTemplate template;

	DetailLoadRunnable(AbstractDetailTemplate template) {
		this.template = template;
	}

	@Override
	public final void run() {
		// 子线程获取数据，通知主线程显示
		this.template.data = template.getCurrentItem();
		template.handler.sendEmptyMessage(1);
	}

}
