/*
 * Draws one side of a broker queue straight onto the canvas with a single Paint. The list and the
 * display style arrive through the two postInvalidate overloads, which may run off the UI thread,
 * and onDraw reads them at the next frame. Nothing is drawn until a list has arrived. Names seen
 * in any list are stored in BrokersMap, so a later list that carries only codes can still show
 * them.
 */
package com.fennoto.common.common.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.fennoto.common.market.BrokersMap;
import com.fennoto.common.market.model.Broker;
import com.fennoto.common.market.model.BrokerList;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * One side (buy or sell) of a stock's broker queue: a row "code name" per broker, or the codes
 * alone in columns. Names come from the list and are kept in BrokersMap for later pushes, whose
 * lists carry codes only.
 */
public class BrokersView extends View {

	public enum BrokerType {
		BUY, SELL
	}

	public enum BrokersDisplayStyle {
		DISPLAY_NORMAL, DISPLAY_ALL_DATA, DISPLAY_CODE_ONLY
	}

	/**
	 * Fixed at construction; it sets both the text alignment and which edge of a column x is
	 * measured from in onDraw.
	 */
	private final BrokerType brokerType;
	private BrokersDisplayStyle displayStyle = BrokersDisplayStyle.DISPLAY_NORMAL;
	private BrokerList brokerList;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BrokersView(Context context, BrokerType brokerType) {
		super(context);
		this.brokerType = brokerType;
		Resources res = getResources();
		paint.setTextSize(res.getDimension(GlobalUtil.getResourcesID(res, "sp12", "dimen")));
		paint.setColor(res.getColor(GlobalUtil.getResourcesID(res, "teletext_brokers_name_fg", "color")));
		// The sell queue is written from the right edge of each column.
		paint.setTextAlign(brokerType == BrokerType.SELL ? Paint.Align.RIGHT : Paint.Align.LEFT);
	}

	public BrokersDisplayStyle getDisplayStyle() {
		return displayStyle;
	}

	/** Switches the style and redraws; may be called from any thread. */
	public void postInvalidate(BrokersDisplayStyle style) {
		this.displayStyle = style;
		postInvalidate();
	}

	/** Shows a new queue and redraws; may be called from any thread. */
	public void postInvalidate(BrokerList list) {
		// Every carried name is cached before the list is published, so a later code-only list for
		// the same brokers still finds it in onDraw.
		for (Broker broker : list.brokers) {
			if (broker.brokerName != null) {
				BrokersMap.getInstance().putSimpleName(broker.brokerCode, broker.brokerName);
			}
		}
		this.brokerList = list;
		postInvalidate();
	}

	/** Code only: four codes a row. Otherwise one broker a row, as many rows as fit. */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (brokerList == null) {
			return;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		// A row spans from the font's top to its descent, so the baseline of row r sits at (r + 1)
		// * rowHeight - descent and the glyphs stay inside their row.
		float rowHeight = (float) Math.ceil(fm.descent - fm.top);
		int columns = displayStyle == BrokersDisplayStyle.DISPLAY_CODE_ONLY ? 4 : 1;
		float columnWidth = (float) getWidth() / columns;
		// max counts cells: the full rows that fit, at least one even when the view is shorter
		// than a row, times the columns. Height 100 with rowHeight 16 gives 6 rows, so 24 codes in
		// code-only style and 6 brokers otherwise.
		int max = Math.max(1, (int) (getHeight() / rowHeight)) * columns;
		for (int i = 0; i < brokerList.brokers.size() && i < max; i++) {
			Broker broker = brokerList.brokers.get(i);
			if (broker.brokerCode == 0) {
				// an empty place in the queue
				continue;
			}
			// Codes are zero-padded to four digits, so 123 shows as "0123".
			String text = String.format("%04d", broker.brokerCode);
			if (displayStyle != BrokersDisplayStyle.DISPLAY_CODE_ONLY) {
				String name = broker.brokerName != null ? broker.brokerName
						: BrokersMap.getInstance().getSimpleName(broker.brokerCode);
				if (name != null) {
					text = text + " " + name;
				}
			}
			// Cell i lies in column i % columns and row i / columns. A sell entry is anchored 2 px
			// inside its column's right edge (the paint is right-aligned) and a buy entry 2 px
			// inside the left edge. With width 400 in code-only style the columns are 100 wide, so
			// sell entry 5 is drawn at x = 100 + 98 = 198 in row 1.
			float x = (i % columns) * columnWidth + (brokerType == BrokerType.SELL ? columnWidth - 2 : 2);
			canvas.drawText(text, x, (i / columns + 1) * rowHeight - fm.descent, paint);
		}
	}
}
