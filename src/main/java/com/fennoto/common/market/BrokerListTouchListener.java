/*
 * Touch handler for the broker queue area: it records where a press started, notes whether any
 * move followed, and on release tells a horizontal swipe of more than 30 pixels from a tap. A
 * swipe switches both broker views between the normal and code-only styles. A tap goes to the
 * activity's expand and collapse handler.
 */
package com.fennoto.common.market;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.fennoto.common.common.component.BrokersView.BrokersDisplayStyle;

/**
 * 处理BrokersView的touch事件.
 */
class BrokerListTouchListener implements View.OnTouchListener {
	final TeletextActivity activity;
	
	/**
	 * Press position in raw screen coordinates, stored on ACTION_DOWN and compared on ACTION_UP.
	 */
	private Point point;
	private boolean isMoved;
	
	BrokerListTouchListener(TeletextActivity ac) {
		this.activity = ac;
		point = new Point(0, 0);
		isMoved = false;
	}

	/**
	 * X轴滑动处理.
	 * <br><b>状态切换处理</b>
	 * <br> 默认 -> 仅代码显示
	 * <br> 仅代码显示 -> 默认
	 * <br> 全部显示 ->（无处理）。
	 */
	private void onTouchXMoved() {
		// 移动事件.
		// 港期分时与明细和指数分时与明细控件分时界面需屏蔽滑动事件
		if(activity.isFuturesPrice || activity.isIndexPrice) {
			return;
		}
		
		// Only the buy view's style is read, because every style change shown here is posted to
		// both views as a pair. A view in the full-data style is left unchanged by a swipe.
		BrokersDisplayStyle style = activity.buyBrokersView.getDisplayStyle();
		if (style==BrokersDisplayStyle.DISPLAY_CODE_ONLY) {
			// change DISPLAY_CODE_ONLY to DISPLAY_NORMAL
			activity.buyBrokersView.postInvalidate(BrokersDisplayStyle.DISPLAY_NORMAL);
			activity.sellBrokersView.postInvalidate(BrokersDisplayStyle.DISPLAY_NORMAL);
		} else if (style==BrokersDisplayStyle.DISPLAY_NORMAL) {
			// change DISPLAY_NORMAL to DISPLAY_CODE_ONLY
			activity.buyBrokersView.postInvalidate(BrokersDisplayStyle.DISPLAY_CODE_ONLY);
			activity.sellBrokersView.postInvalidate(BrokersDisplayStyle.DISPLAY_CODE_ONLY);
		}
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		final int x = (int) event.getRawX();
		final int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			point.x = x;
			point.y = y;
			break;
		}
		case MotionEvent.ACTION_UP: {
			if(isMoved){
				isMoved = false;
				
				// Only the horizontal distance counts. For example, a press at x=100 released at
				// x=140 is a swipe (40 > 30). Released at x=120, it counts as a tap even though it
				// moved.
				if(x -point.x>30){
					onTouchXMoved();
				}else if(point.x-x>30){
					onTouchXMoved();
				}else{
					activity.onClickBrokersView();
				}
				
			}else{
				activity.onClickBrokersView();
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			isMoved = true;
		}
		}
		// Returning true consumes every event, so this listener keeps getting the MOVE and UP
		// events that follow a DOWN.
		return true;
	}
}
