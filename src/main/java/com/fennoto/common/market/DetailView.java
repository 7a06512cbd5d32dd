/*
 * Draws the trade rows of its DetailList and scrolls them by whole rows. The constructor creates
 * the reply handler, then either opens the push channel or starts run(), which re-queries trades
 * every interval_time seconds. All layout and scroll state lives in the DetailList. onDraw
 * refreshes height and maxDiffY, drag and D-pad input move diffY within maxDiffY to 0, and
 * drawDetailList reads diffY to place each row. Input is ignored while GlobalUtil.modelLock is
 * set.
 */
package com.fennoto.common.market;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.TradeChildren;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * Holds one DetailList and also serves as that list's polling Runnable.
 */
class DetailView extends View implements Runnable { // 实时明细控件(deal)

	/**
	 * isLoop is set before refresh so that a polling thread started there does not exit at once.
	 */
	public DetailView(DetailList _detailList, Context context) {
		super(context);
		initFlag = false;
		detailList = _detailList;
		setFocusable(true);
		setLongClickable(true);
		detailList.isLoop = true;
		refresh();
	}

	/**
	 * Rows are drawn from a first baseline of diffY + rowHeight, each rowHeight apart. Each row
	 * shows the time at the left (plus the type as a character when it is printable ASCII 32 to
	 * 126), the price centred and coloured by comparison with prvClosePrice, the volume
	 * right-aligned, and a direction glyph. Example: rowHeight 25 and diffY -50 put the first
	 * baseline at -25, off screen, and the third at 25.
	 */
	private void drawDetailList(Canvas canvas) {
		int stdX = detailList.width >> 1;
		int y = detailList.diffY + detailList.rowHeight;
		String dealPrice;
		String volume;
		// When rows are hidden above, a red marker is drawn at the top centre at 1.1 times the
		// font size, and the size on the shared paint is then restored.
		if (detailList.diffY < 0) {
			detailList.paint.setColor(detailList.res.getColor(GlobalUtil
					.getResourcesID(detailList.res, "red", "color")));
			detailList.paint.setTextSize(detailList.fontSize * 1.1F);
			canvas.drawText("\ufe3d", detailList.width >> 1, detailList.fontHeight >> 1, detailList.paint);
			detailList.paint.setTextSize(detailList.fontSize);
		}
		int totalSize = detailList.trade.subList.size();
		if (totalSize > 0 ) {
			detailList.paint.setColor(detailList.res.getColor(GlobalUtil
					.getResourcesID(detailList.res, "line_color", "color")));
			canvas.drawLine(0.0F, y - detailList.fontHeight + detailList.adjust_slight, detailList.width, y
					- detailList.fontHeight + detailList.adjust_slight, detailList.paint);
		}
		for (int index = 0; index < totalSize; index++) {
			// The index is rechecked against the current size, since the list can change after
			// totalSize was read.
			if (index < detailList.trade.subList.size()) {
				TradeChildren tradeChild = (TradeChildren) detailList.trade.subList.get(index);
				dealPrice = NumberUtil.decimalFormat(tradeChild.price,
						detailList.accuracy);
				volume = StringUtil.subNumber(NumberUtil.volumeFormat(
						tradeChild.share, GlobalUtil.language, true), 7);
				detailList.paint.setColor(detailList.res.getColor(GlobalUtil
						.getResourcesID(detailList.res, "white", "color")));
				String temp = "";
				if (tradeChild.type >= 32 && tradeChild.type <= 126) {
					temp = " " + (char) tradeChild.type;
				}
				canvas.drawText(String.valueOf(NumberUtil
						.getTimeFromStr(tradeChild.time)) + temp,
						detailList.adjust_slight, y, detailList.paint);
				if (tradeChild.price < detailList.trade.prvClosePrice)
					detailList.paint.setColor(GlobalUtil.getStockColor(
							detailList.res, GlobalUtil.usage, 1));
				else if (tradeChild.price > detailList.trade.prvClosePrice)
					detailList.paint.setColor(GlobalUtil.getStockColor(
							detailList.res, GlobalUtil.usage, 0));
				else
					detailList.paint.setColor(GlobalUtil.getStockColor(
							detailList.res, GlobalUtil.usage, 2));
				canvas.drawText(dealPrice,
						stdX
								- ((int) detailList.paint
										.measureText(dealPrice) >> 1), y,
						detailList.paint);
				detailList.paint.setColor(GlobalUtil.getStockColor(
						detailList.res, GlobalUtil.usage, 2));
				// The volume ends digitWidth + adjust_slight from the right edge, leaving room for
				// the direction glyph drawn there.
				canvas.drawText(
						volume,
						detailList.width
								- detailList.paint.measureText(volume)
								- detailList.digitWidth
								- detailList.adjust_slight, y, detailList.paint);

				if (tradeChild.direction == 1) {
					detailList.paint.setColor(GlobalUtil.getStockColor(
							detailList.res, GlobalUtil.usage, 1));
					canvas.drawText("\u2193", detailList.width
							- detailList.adjust_slight - detailList.digitWidth,
							y, detailList.paint);
				} else if (tradeChild.direction == 2) {
					detailList.paint.setColor(GlobalUtil.getStockColor(
							detailList.res, GlobalUtil.usage, 0));
					canvas.drawText("\u2191", detailList.width
							- detailList.adjust_slight - detailList.digitWidth,
							y, detailList.paint);
				}

				y += detailList.rowHeight;
				detailList.paint.setColor(detailList.res.getColor(GlobalUtil
						.getResourcesID(detailList.res, "line_color", "color")));
				canvas.drawLine(0.0F, y - detailList.fontHeight + detailList.adjust_slight, detailList.width, y
						- detailList.fontHeight + detailList.adjust_slight, detailList.paint);
				// Drawing stops at the first row whose next baseline passes height. If rows
				// remain, a red marker is drawn at the bottom and isEnd is cleared; if this was
				// the last row, isEnd is set. When the whole list fits, isEnd keeps its previous
				// value.
				if (y > detailList.height) {
					if (index < totalSize - 1) {
						detailList.paint.setColor(detailList.res
								.getColor(GlobalUtil.getResourcesID(
										detailList.res, "red", "color")));
						detailList.paint.setTextSize(detailList.fontSize * 1.1F);
						canvas.drawText("\ufe3e", detailList.width >> 1, y
								- (detailList.fontHeight >> 1) + detailList.adjust_slight,
								detailList.paint);
						detailList.paint.setTextSize(detailList.fontSize);
						detailList.isEnd = false;
					} else {
						detailList.isEnd = true;
					}
					break;
				}
			}
			
		}
	}

	/**
	 * Converts drag distance into whole rows. Example: touchY 100, y 160 and rowHeight 25 give 2
	 * rows, so diffY rises by 50 (clamped to 0) and touchY moves to 150, keeping the leftover 10
	 * px for the next event. Dragging up scrolls only when maxDiffY is negative, and stops at it.
	 */
	private void move(int y) {
		if (!GlobalUtil.modelLock) {
			int distY = Math.abs(y - detailList.touchY) / detailList.rowHeight;
			if (distY > 0)
				if (y > detailList.touchY) {
					detailList.diffY = detailList.diffY + detailList.rowHeight
							* distY;
					detailList.touchY = detailList.touchY + detailList.rowHeight
							* distY;
					if (detailList.diffY > 0)
						detailList.diffY = 0;
				} else if (detailList.maxDiffY < 0) {
					detailList.diffY = detailList.diffY - detailList.rowHeight
							* distY;
					detailList.touchY = detailList.touchY - detailList.rowHeight
							* distY;
					if (detailList.diffY < detailList.maxDiffY)
						detailList.diffY = detailList.maxDiffY;
				}
			postInvalidate();
		}
	}

	/**
	 * The handler is created on the constructing thread. For each reply it reruns initTitle,
	 * redraws, updates the ADR list, clears modelLock and closes the progress dialog. In push mode
	 * the activity is registered and the channel opened; otherwise a positive interval starts
	 * run() on a new thread. With neither, data changes only on a manual refresh.
	 */
	private void refresh() {
		detailList.handler = new Handler() { // 刷新处理

			public void handleMessage(Message message) {
				super.handleMessage(message);
				detailList.initTitle();
				postInvalidate();
				if (detailList.trade != null) {
					detailList.initADRList(detailList.trade.reqKey);
				} else {
					ImageView imageView = detailList.getADRImageView();
					if (imageView != null)
						imageView.setVisibility(View.GONE);
				}

				GlobalUtil.modelLock = false;
				detailList.progressDialog.dismiss();
			}
		};
		if (GlobalUtil.pushFlag == 1) {
			detailList.dataService.currActivity = detailList;
			detailList.dataService.requestItemChannel(detailList.trade.reqKey,
					1, 1);

		} else if (GlobalUtil.interval_time > 0) {
			new Thread(this).start();
		}
	}

	/**
	 * The first draw starts scrolled to the bottom: diffY becomes maxDiffY, or 0 when every row
	 * fits.
	 */
	protected void onDraw(Canvas canvas) {
		detailList.height = detailList.layout.getHeight();
		detailList.maxDiffY = detailList.height / detailList.rowHeight
				* detailList.rowHeight - detailList.rowHeight
				* detailList.trade.subList.size();
		if (!initFlag) {
			detailList.diffY = detailList.maxDiffY;
			if (detailList.diffY > 0)
				detailList.diffY = 0;
			initFlag = true;
		}
		drawDetailList(canvas);
	}

	/**
	 * D-pad up and down shift the list by one row, clamped to maxDiffY and 0; the base class
	 * result is returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!GlobalUtil.modelLock) {
			boolean flag = super.onKeyDown(keyCode, event);
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				detailList.diffY = detailList.diffY - detailList.rowHeight;
				if (detailList.diffY < detailList.maxDiffY)
					detailList.diffY = detailList.maxDiffY;
				postInvalidate();
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				detailList.diffY = detailList.diffY + detailList.rowHeight;
				if (detailList.diffY > 0)
					detailList.diffY = 0;
				postInvalidate();
				break;

			default:
				break;
			}
			return flag;
		} else {
			return false;
		}

	}

	/**
	 * Returning true for a touch within height is what makes the later MOVE events arrive here.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!GlobalUtil.modelLock) {
			int actionId = event.getAction();
			int y = (int) event.getY();
			// Touches below the drawn height are passed on. DOWN starts a drag.
			if (y <= detailList.height) {
				switch (actionId) {
				case MotionEvent.ACTION_DOWN:
					detailList.touchY = y;
					break;
					
				case MotionEvent.ACTION_MOVE:
					move(y);
					break;
				default:
					break;
				}
				super.onTouchEvent(event);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Polls while isLoop is set. Each pass sleeps interval_time seconds first, rechecks isLoop,
	 * and, when nothing is pending, sends a trade query whose helper thread waits and then posts
	 * to handler. After the loop, a finished model that is not locked is cleared. Any exception,
	 * such as an interrupt during sleep, ends the loop and is logged.
	 */
	public void run() {
		try {
			int _sleep = GlobalUtil.interval_time * 1000;
			while (detailList.isLoop) {
				Thread.sleep(_sleep);
				if (!detailList.isLoop)
					break;
				if (detailList.dataService.model == null
						&& detailList.klineHandler == null) {
					detailList.trade.reqLan = GlobalUtil.language;
					detailList.trade.state = 0;
					detailList.dataService.searchTrade(detailList.trade);
					Thread thread = new Thread(new Runnable() {
						public void run() {
							try {
								Tools.waittingForResponse(detailList.trade);
								detailList.handler.sendEmptyMessage(0);
							} catch (QueryTimeoutException e) {
								detailList.handleQueryTimeout(e.getModel());
								detailList.dataService.model = null;
							}
						}

					});
					thread.start();
				}
			}
			if (!GlobalUtil.modelLock
					&& detailList.dataService.model != null
					&& detailList.dataService.model.state == 1)
				detailList.dataService.model = null;
			return;
		} catch (Exception e) {
			Log.e("DetailTrend", (new StringBuilder("e:")).append(e).toString());
		}
	}

	/**
	 * Owning screen that holds all the data and scroll state this view reads and writes.
	 */
	final DetailList detailList;
	/**
	 * False until the first onDraw has positioned the list.
	 */
	private boolean initFlag;
}
