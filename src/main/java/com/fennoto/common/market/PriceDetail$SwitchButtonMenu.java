package com.fennoto.common.market;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.service.GlobalUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 页面顶部显示区域
 *
 */
class PriceDetail$SwitchButtonMenu extends View implements View.OnTouchListener{   
	/**
	 * Toggled through setIsShow; while false, onDraw skips the ten/five label and its marker, and
	 * onTouch ignores every event.
	 */
	private boolean isShow = false;
	private int defaultItemFontColor = 0xff999999;
	private int selectItemFontColor = Color.parseColor("#33B5E5");
	final PriceDetail priceDetail;
	   
    public PriceDetail$SwitchButtonMenu(PriceDetail priceDt, Context c){
        super(c);
        this.priceDetail = priceDt;
        super.setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the owning detail view and height is three font lines; onTouch treats
        // touches below that same height as outside the label area.
        setMeasuredDimension(priceDetail.width,priceDetail.fontHeight*3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String overview = null;          // 概述
    	
    	Rect rect = new Rect();
    	getDrawingRect(rect);// 获得控件的区域
        int w = rect.width();
        int h = rect.height();

        // draw bound
        priceDetail.p.setColor(defaultItemFontColor);
        // Drawn at h-1, not h, so the one-pixel bottom border lands inside the drawing rect and is
        // not clipped.
        canvas.drawLine(0, h-1, w, h-1, priceDetail.p);

        // draw ten/five price lable
        if(priceDetail.isTenPrice) {
        	overview = priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "ten_price", "string"));
        }
        else
        	overview = priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "five_price", "string"));
        priceDetail.p.setColor(selectItemFontColor);
        // Measured with whichever label is current; the price text below is offset by half this
        // width, so switching labels moves it.
        Rect ftwRect = priceDetail.getTextRect(overview, priceDetail.fontSize);
        // 右侧五档/十档标签所占宽度
        float five_ten_price_w = ftwRect.width() + priceDetail.adjust_slight*4;
        
        Path pth = new Path();
        // Small triangle in the bottom-right corner: from two adjustment steps left of the edge up
        // to half the label height at the edge.
        pth.moveTo(w - priceDetail.adjust_slight * 2, h-2);
        pth.lineTo(w, h-(ftwRect.height()>>1));
        pth.lineTo(w, h-2);
        pth.close();
        
        //////////////////////////////////////////////////////////////////////
		
        priceDetail.p.setStyle(Paint.Style.FILL);
        priceDetail.p.setColor(defaultItemFontColor);
        if(isShow) {
            // Drawn in the default grey even though the paint was set to the select colour just
            // before, because the colour is set again after the fill style.
            canvas.drawText(overview, w-ftwRect.width()-priceDetail.adjust_slight*2, 
            	h-(ftwRect.height()>>2), priceDetail.p);
            canvas.drawPath(pth, priceDetail.p);
        }
        //////////////////////////////////////////////////////////////////////
        
        priceDetail.p.setStyle(Paint.Style.STROKE);
        // draw code
        String mCode = priceDetail.getCode();

        // The int cast binds before the multiplication, so 2/3 is integer math on the truncated
        // size, e.g. fontSize 20 gives 13.
        Rect rt1 = priceDetail.getTextRect(mCode, (int)priceDetail.fontSize * 2 / 3);
        
        // reset() clears the style, colour and size set above, so every value used after this
        // point must be set again.
        priceDetail.p.reset();
        priceDetail.p.setTextSize((int)priceDetail.fontSize * 2 / 3);
        priceDetail.p.setColor(Color.WHITE);
        canvas.drawText(mCode, priceDetail.adjust_slight, rt1.height() + priceDetail.adjust_slight, priceDetail.p);
        
	    // 显示美股时间
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
	    TimeZone tz = TimeZone.getTimeZone("GMT");
        sdf.setTimeZone(tz);
        sdf.applyPattern("yyyy-MM-dd HH:mm ");
        // The spacing is subtracted and the result formatted as GMT, so the shown text is a local
        // clock shifted by that offset and labelled EST.
        double estTime = System.currentTimeMillis() - GlobalUtil.usTimeSpacing;
        String estStr = sdf.format(estTime);
        estStr += "EST";
        // A zero spacing means no offset is known, and the time line is then left out.
        if(GlobalUtil.usTimeSpacing != 0d) {
        	// Only codes starting with N or n count as US here; charAt(0) throws on an empty
        	// reqCode.
        	if('N' == priceDetail.stockPrice.reqCode.charAt(0) || 'n' == priceDetail.stockPrice.reqCode.charAt(0))
        		canvas.drawText(estStr, priceDetail.adjust_slight, h - 2, priceDetail.p);
        }
        
        // 按照涨跌显示不同颜色
        String arrow = "";
        // Stays 0 (transparent) when the price equals the previous close, so unchanged price,
        // difference and rate are not visible; the arrow also stays empty.
        int detailsColor = 0;
        if(priceDetail.current_price > priceDetail.prvClose) {
        	detailsColor = GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0);
        	arrow = "↑";
        }
		else if(priceDetail.current_price < priceDetail.prvClose) {
			detailsColor = GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1);
        	arrow = "↓";
        }
        
        // draw price
        String price_str = NumberUtil.decimalFormat(priceDetail.current_price, priceDetail.accuracy);
        // Cut to 7 characters so the double-size price fits on the left.
        price_str = StringUtil.subNumber(price_str, 7);
        
        // Measured at the double size used for drawing, so priceLength places the arrow just after
        // the price.
        Rect ftRect = priceDetail.getTextRect(price_str, 2 * priceDetail.fontSize);
        
        int priceLength = ftRect.width();
        
        if('N' == priceDetail.stockPrice.reqCode.charAt(0) || 'n' == priceDetail.stockPrice.reqCode.charAt(0))
        	canvas.drawText("USD", priceDetail.adjust_slight, ftRect.height(), priceDetail.p);
        
        priceDetail.p.setTextSize(2 * priceDetail.fontSize);
        priceDetail.p.setColor(detailsColor);
        canvas.drawText(price_str, ftwRect.width()/2, rt1.height()/2 + priceDetail.adjust_slight + ftRect.height(), priceDetail.p);

        priceDetail.p.setTextSize(4 * priceDetail.fontSize / 3);
        canvas.drawText(arrow, ftwRect.width()/2 + priceLength + priceDetail.adjust_slight * 2, rt1.height()/2 + ftRect.height(), priceDetail.p);
        
        if(!(priceDetail.stockPrice.child instanceof IndexPriceChildren)) {//判断是否是指数
        	if('N' == priceDetail.stockPrice.reqCode.charAt(0) || 'n' == priceDetail.stockPrice.reqCode.charAt(0)) {
	            // Element 4 is taken as the sum; values above one million are divided by 100
	            // before the market-status lookup.
	            double sum = priceDetail.buy_volume[4];
	            if(sum > 1000000d)
	            	sum = sum / 100d;
	            int stats = NumberUtil.getUSMarketStats(priceDetail.res, sum);
	            String wang1 = priceDetail.res.getString(stats);  
	            // Measured from the code text, not the status text, so the status line is
	            // right-aligned by the code's width.
	            Rect rt5 = priceDetail.getTextRect(mCode, (int)priceDetail.fontSize * 2 / 3);
	            priceDetail.p.reset();
	            priceDetail.p.setTextSize((int)priceDetail.fontSize * 2 / 3);
	            priceDetail.p.setColor(Color.WHITE);
	            canvas.drawText(wang1, priceLength + (ftwRect.width()/4) + priceDetail.adjust_slight * 2 - rt5.width(), rt5.height() + priceDetail.adjust_slight, priceDetail.p);
        	}
        }

	    String strdiff = StringUtil.subNumber(priceDetail.difference, 8);
	    //////////
	    Rect ftStr = priceDetail.getTextRect(strdiff, priceDetail.fontSize);
	    //////////
        float x = w - (ftStr.width() + priceDetail.adjust_slight) - five_ten_price_w;
        int y = h - priceDetail.adjust_slight*2;
        
		priceDetail.p.setColor(detailsColor);
	    priceDetail.p.setTextSize(priceDetail.fontSize);
	    canvas.drawText(strdiff, x, y, priceDetail.p); 
	    
	    priceDetail.p.setColor(Color.WHITE);
	    String priceRise = priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "rise_down", "string"));
	    //////////
	    ftStr = priceDetail.getTextRect(priceRise, priceDetail.fontSize);
	    //////////
	    x -= (ftStr.width() + priceDetail.adjust_slight * 2);
	    canvas.drawText(priceRise, x, y, priceDetail.p);
	    
	    // The rate row sits at 1.5 label heights from the top, e.g. a height of 12 gives y = 18,
	    // and reuses the x of the rise/fall label.
	    y = ftStr.height() + (ftStr.height()>>1);
	    priceDetail.p.setColor(Color.WHITE);
	    priceRise = priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "rise_rate", "string"));
        //////////
	    ftStr = priceDetail.getTextRect(priceRise, priceDetail.fontSize);
	    //////////
	    canvas.drawText(priceRise, x, y, priceDetail.p);
	    
	    String rise = StringUtil.subNumber(priceDetail.rate, 8);
	    x += (ftStr.width() + priceDetail.adjust_slight);
	    
	    ftStr = priceDetail.getTextRect(rise, priceDetail.fontSize);
	    priceDetail.p.setColor(detailsColor);
	    canvas.drawText(rise, x, y, priceDetail.p);
	    
	    // Leaves the shared paint in a plain white, fontSize state for the other views that draw
	    // with it.
	    priceDetail.p.reset();
	    priceDetail.p.setTextSize(priceDetail.fontSize);
    	priceDetail.p.setColor(Color.WHITE);
    }
	
	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}
	   
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The hit area always uses the ten-price label width, whichever label is showing.
		String overview = priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "ten_price", "string"));
		Rect ftw = priceDetail.getTextRect(overview, priceDetail.fontSize);
		if(isShow) {
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_UP:
	            float upx = event.getX();
	            float upy = event.getY();
	            // Only the upper right area, as wide as the label plus four adjustment steps,
	            // reacts.
	            if(upx > getWidth() - ftw.width() - priceDetail.adjust_slight * 4 
	            		&& upy < priceDetail.fontHeight*3) {
	            	// diffY = 0, 恢复原先位置
	        		priceDetail.diffY = 0;
	                // From ten levels, any tap in the area goes back to five; going to ten needs
	                // the tap to fall between 1.5 and 3 label heights.
	                if(priceDetail.isTenPrice) {
	                	priceDetail.isTenPrice = false;
	                	this.postInvalidate();
	                    priceDetail.priceView.postInvalidate();
	                }
	            	else {
	            		if(upy > (ftw.height() + (ftw.height() >> 1))
	            				&& upy < (ftw.height() * 3)) {
	            			priceDetail.isTenPrice = true;
	                    	this.postInvalidate();
	                        priceDetail.priceView.postInvalidate();
	            		}
	            	}
	            }
	            break;
	        }
		}
		// Always consumed, so this view takes every touch, even when isShow is false.
		return true;
	}
}
