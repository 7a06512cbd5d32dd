/*
 * Draws one of three toolbar layouts, chosen by `type`, and turns taps into callbacks. TOP is a
 * title bar with a logo, an optional right-hand button, status texts and optional previous/next
 * arrows. BOTTOM is an icon tab strip and MIDDLE is a text tab strip. `onDraw` recomputes geometry
 * fields (`width`, `titleImageX`, `titleButtonX`, `upImageLeft`, `downImageLeft`), and `onTouch`
 * reads those same fields for hit-testing, so taps are only mapped correctly after at least one
 * draw. Text is sized by `getAdapterTextSize` and bitmaps by `execScaleXY`. Tab identity passed to
 * the `OnTabClickListener` is a string resource ID.
 */
package com.fennoto.common.common.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;

import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.ChoiceList;
import com.fennoto.common.market.DutyActivity;
import com.fennoto.common.market.FlowDialog;
import com.fennoto.common.market.HelpDialog;
import com.fennoto.common.market.LoginActivity;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.ParameterActivity;
import com.fennoto.common.market.RankList;
import com.fennoto.common.market.ServiceActivity;
import com.fennoto.common.market.TradeTelActivity;
import com.fennoto.common.market.VersionDialog;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class ToolBar extends View implements OnTouchListener {
    /**
     * Layout selectors for `type`. With any other value `onDraw` paints only the background and
     * `onTouch` ignores the tap.
     */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int MIDDLE = 2;
    private int type; // 类型
    /**
     * String resource ID of the highlighted MIDDLE tab; 0 means nothing was chosen, and the first
     * slot is highlighted instead.
     */
    private int selectResourceID;
    /**
     * Stored by the overridden `setBackgroundResource` and applied later by `setBackground`; 0
     * means unset.
     */
    private int backgroundResource;
    /**
     * Stored by the overridden `setBackgroundColor`; a non-zero value takes precedence over
     * `backgroundResource`. The MIDDLE layout also compares it with one fixed color to switch
     * underline and separator styles.
     */
    private int backgroundColor; // 背景色
    private Paint mPaint;
    private Paint mActiveTextPaint;
    private Paint mInactiveTextPaint;
    /**
     * String resource ID for the title; when non-zero it wins over `titleText`. The two setters
     * clear each other, so only one is set at a time.
     */
    private int title; // 标题
    private String titleText; // 标题
    /**
     * String resource ID of the right-hand TOP button label; 0 hides the button. The same ID is
     * sent to the listener when the button area is tapped.
     */
    private int buttonText; // 按钮
    private String bottomTips; // 底部提示
    /**
     * Enables the previous/next arrow images in the TOP layout and their tap areas.
     */
    private boolean isMove;
    /**
     * Left edges of the two arrows, written by `onDraw` and read by `onTouch`. `moveImageWidth` is
     * the width of the up bitmap before scaling, and is used as the tap width of both arrows.
     */
    private float upImageLeft;
    private float downImageLeft;
    private float moveImageWidth;
    /**
     * Together with `GlobalUtil.isDelayedService`, this makes the TOP bar show the `delay_tips`
     * text while `GlobalUtil.loginSucc` is 0.
     */
    private boolean isDelay;// 是否延时
    Context context = null;
    Resources res;
    /**
     * Full drawing width from the last draw, used by `onTouch` to locate the right-hand button
     * area.
     */
    private int width;

    /**
     * Raw list of `ToolBarMember`, cast on each read; list order is the left-to-right slot order
     * for BOTTOM and MIDDLE.
     */
    private ArrayList mTabMembers = new ArrayList();
    /**
     * May stay null; then TOP button/arrow taps and all tab taps reach no one, and BOTTOM
     * sub-menus also stay closed.
     */
    private OnTabClickListener mOnTabClickListener = null;

    /**
     * Builds the bar in code with its layout type and click listener. `mPaint` starts as an
     * anti-aliased fill paint that later drawing steps recolor.
     */
    public ToolBar(Context context, int type, OnTabClickListener listener) {
        super(context);
        mOnTabClickListener = listener;
        this.context = context;
        res = context.getResources();
        this.type = type;
        mPaint = new Paint();
        mActiveTextPaint = new Paint();
        mInactiveTextPaint = new Paint();
        mPaint.setStyle(Style.FILL);
        mPaint.setColor(Color.YELLOW);
        mPaint.setAntiAlias(true);
    }

    /**
     * XML constructor: no listener is set here, so `setmOnTabClickListener` must be called for
     * taps to report anything.
     */
    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        res = context.getResources();
        // The attribute and styleable IDs are looked up by name at runtime through
        // `GlobalUtil.getResourcesID`. A missing `type` attribute yields 0, that is TOP.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{GlobalUtil.getResourcesID(res, "type", "attr")});
        type = a.getInt(GlobalUtil.getResourcesID(res, "toolbarstyle_type", "styleable"), 0);
        a.recycle();
        mPaint = new Paint();
        mActiveTextPaint = new Paint();
        mInactiveTextPaint = new Paint();
        mPaint.setStyle(Style.FILL);
        mPaint.setColor(Color.YELLOW);
        mPaint.setAntiAlias(true);
    }

    /**
     * Right edge of the logo area (logo width plus two margins); a TOP tap left of this counts as
     * a logo tap.
     */
    private float titleImageX = 0;
    /**
     * Width of the right-hand button area measured from the right edge; it is only written when a
     * button is drawn, and until then 0 puts the button area beyond the view.
     */
    private float titleButtonX = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background and the touch listener are both applied from inside `onDraw`, so the view
        // reacts to taps only after its first draw.
        setBackground();
        setOnTouchListener(this);
        Rect drawingRect = new Rect();
        getDrawingRect(drawingRect);
        width = drawingRect.right - drawingRect.left;
        // `height` is half the view height (shift right by one) and serves as the layout unit; for
        // example, a 96 px tall view gives 48.
        float height = (drawingRect.bottom - drawingRect.top) >> 1;

        // Base font: TOP fits a sample string into `height`, BOTTOM into four fifths of it (48
        // gives 38.4). A width of 0 means no width limit. MIDDLE keeps 0 here and sizes its own
        // paint later.
        int fontSize = 0;
        if (type == TOP) {
            fontSize = getAdapterTextSize(0, height, "测试");
        } else if (type == BOTTOM) {
            fontSize = getAdapterTextSize(0, height / 5 * 4, "测试");
        }
        // Floor of 9 px so text stays legible; MIDDLE always lands here, since only BOTTOM and TOP
        // computed a size.
        if (fontSize < 9) {
            fontSize = 9;
        }

        // Both tab text paints are centred, so a `drawText` x passed to them is the middle of the
        // text.
        mActiveTextPaint.setTextAlign(Paint.Align.CENTER);
        mActiveTextPaint.setTextSize(fontSize);
        mActiveTextPaint.setColor(Color.WHITE);
        mActiveTextPaint.setAntiAlias(true);
        mInactiveTextPaint.setTextAlign(Paint.Align.CENTER);
        mInactiveTextPaint.setTextSize(fontSize);
        mInactiveTextPaint.setColor(0xff999999);
        mInactiveTextPaint.setAntiAlias(true);


        float h = height / 24;
        Math.ceil(h);
        int gray = 46;
        for (int i = 0; i < 24; i++) {
            mPaint.setARGB(255, gray, gray, gray);
            Math.ceil(i * h);
            gray--;
        }

        if (type == TOP) {
            mPaint.setColor(0xff434343);
            // One-pixel separator along the bottom edge of the title bar.
            canvas.drawLine(drawingRect.left, drawingRect.bottom - 1, drawingRect.right, drawingRect.bottom, mPaint);

            Bitmap logo = BitmapFactory.decodeResource(getResources(), GlobalUtil.getResourcesID(res, "icon", "drawable"));
            // With margin m = height/3, the logo is scaled to a height of 2·(height − m) =
            // 4/3·height. For height 48, m is 16 and the logo is 64 tall, drawn at (16,16),
            // leaving 16 px above and below in the 96 px view.
            float marginHeight = height / 3f;
            Bitmap sacreen = execScaleXY(logo, 0, height - marginHeight + (height - marginHeight));
            canvas.drawBitmap(sacreen, marginHeight, marginHeight, null);
            // Records where the logo area ends, for both the title width budget and `onTouch`.
            titleImageX = sacreen.getWidth() + marginHeight * 2;

            Paint borderPaint = new Paint();
            borderPaint.setColor(Color.BLACK);
            borderPaint.setStrokeWidth(res.getDimension(GlobalUtil.getResourcesID(res, "sp1", "dimen")));
            borderPaint.setStyle(Style.STROKE);

            if (buttonText != 0) {
                mPaint.setARGB(37, 255, 255, 255);
                // Button area width is one ninth of the view width plus four margins; a 720 px
                // wide view with m 16 gives 80 + 64 = 144. The rectangle runs from right−144 to
                // right−16, inset by m vertically.
                titleButtonX = (drawingRect.right - drawingRect.left) / 9f + marginHeight * 4;
                RectF rf = new RectF(drawingRect.right - titleButtonX, drawingRect.top + marginHeight, drawingRect.right - marginHeight, drawingRect.bottom - marginHeight);
                // Translucent fill first, then a black outline of the same rounded rectangle, with
                // a stroke width taken from the `sp1` dimension.
                canvas.drawRoundRect(rf, 5, 5, mPaint);
                canvas.drawRoundRect(rf, 5, 5, borderPaint);
                mPaint.setColor(0xff999999);
                mPaint.setTextSize(fontSize);
                Paint paint = new Paint();
                paint.setTextSize(fontSize);
                Rect rect = new Rect();
                paint.getTextBounds(res.getString(buttonText), 0, res.getString(buttonText).length(), rect);
                int drawY = (int) height + (rect.height() >> 1);
                // The label's x is the midpoint between `right − titleButtonX` and `right − m`
                // minus half the text width. The baseline is the vertical centre plus half the
                // text height, which roughly centres the glyphs.
                canvas.drawText(res.getString(buttonText), drawingRect.right - ((titleButtonX + marginHeight) / 2) - (rect.width() / 2), drawY, mPaint);
            }

            // The delay tip needs `loginSucc` 0 plus either the global or the local delay flag. It
            // is skipped for one specific broker key when the current activity's class name
            // contains "trade".
            if (GlobalUtil.loginSucc == 0 && (GlobalUtil.isDelayedService || isDelay)) {
                String className = BaseActivity.getCurrentActivity().getClass().getName();
                if ("GTJ".equals(GlobalUtil.currBrokerKey) && className.indexOf("trade") != -1) {

                } else {
                    mPaint.setColor(0xff999999);
                    mPaint.setTextSize(fontSize);
                    Paint paint = new Paint();
                    paint.setTextSize(fontSize);
                    Rect rect = new Rect();
                    paint.getTextBounds(res.getString(GlobalUtil.getResourcesID(res, "delay_tips", "string")), 0, res.getString(GlobalUtil.getResourcesID(res, "delay_tips", "string")).length(), rect);
                    mPaint.setColor(0xffff0000);
                    // The tip's font is the largest that fits between logo and button at half the
                    // bar height. It is centred horizontally, with the baseline at half the text
                    // height measured at the base font size, which keeps it near the top edge.
                    float fontSize2 = getAdapterTextSize(drawingRect.right - titleButtonX - titleImageX, height / 2, res.getString(GlobalUtil.getResourcesID(res, "delay_tips", "string")));
                    mPaint.setTextSize(fontSize2);
                    int font2Size = getTextRect(res.getString(GlobalUtil.getResourcesID(res, "delay_tips", "string")), fontSize2).width() >> 1;
                    canvas.drawText(res.getString(GlobalUtil.getResourcesID(res, "delay_tips", "string")), (drawingRect.right >> 1) - font2Size, rect.height() / 2, mPaint);
                    // Resets `mPaint` to white after the red tip so later steps do not inherit the
                    // red.
                    mPaint.setColor(0xffffffff);
                }
            }

            // 底部提示
            if (bottomTips != null && bottomTips.length() > 0) {
                Paint paint = new Paint();
                paint.setTextSize(fontSize);
                Rect rect = new Rect();
                mPaint.setColor(0xffffff00);
                paint.getTextBounds(bottomTips, 0, bottomTips.length(), rect);
                // Bottom tip uses the same fitting as the delay tip. It is drawn in yellow,
                // centred, with its baseline half a text height above the bottom edge, so it sits
                // under the title.
                float fontSize2 = getAdapterTextSize(drawingRect.right - titleButtonX - titleImageX, height / 2, bottomTips);
                mPaint.setTextSize(fontSize2);
                mPaint.getTextBounds(bottomTips, 0, bottomTips.length(), rect);
                int font2Size = getTextRect(bottomTips, fontSize2).width() >> 1;
                canvas.drawText(bottomTips, (drawingRect.right >> 1) - font2Size, drawingRect.height() - (rect.height() >> 1), mPaint);
                mPaint.setColor(0xffffffff);
            }

            // Title text is chosen as the resource string when `title` is set, else `titleText`.
            // It is fitted to the space between logo and button minus one margin, and to `height`.
            if (title != 0 || titleText != null) {
                String drawString = null;
                if (title != 0) {
                    drawString = res.getString(title);
                } else {
                    drawString = titleText;
                }
                mPaint.setColor(0xff999999);
                mPaint.setTextSize(fontSize);
                Paint paint = new Paint();
                paint.setTextSize(fontSize);
                Rect rect = new Rect();
                paint.getTextBounds(drawString, 0, drawString.length(), rect);
                int drawY = (int) height + (rect.height() >> 1);
                float fontSize2 = getAdapterTextSize(drawingRect.right - titleButtonX - titleImageX - marginHeight, height, drawString);
                mPaint.setTextSize(fontSize2);
                int font2Size = getTextRect(drawString, fontSize2).width() >> 1;
                // Horizontal centre of the view shifted left by two margins; the baseline uses the
                // same centring rule as the button label.
                canvas.drawText(drawString, (drawingRect.right >> 1) - font2Size - marginHeight * 2, drawY, mPaint);
            }

            if (isMove) {
                Paint alphaPaint = new Paint();
                alphaPaint.setAlpha(100);
                Bitmap upImage = BitmapFactory.decodeResource(getResources(), GlobalUtil.getResourcesID(res, "up", "drawable"));
                moveImageWidth = upImage.getWidth();
                // Both arrows are scaled to 4/3·height and drawn at y = height/4 with alpha 100,
                // so they fill most of the bar.
                Bitmap upScreen = execScaleXY(upImage, 0, (height) * 4 / 3);
                // The up arrow sits a quarter of the way into the free middle region (between logo
                // and button), moved left by its scaled width rounded down to even.
                upImageLeft = titleImageX + marginHeight + (drawingRect.right - titleButtonX - titleImageX - marginHeight) / 4 - ((upScreen.getWidth() >> 1) * 2);
                canvas.drawBitmap(upScreen, upImageLeft, (height) / 4, alphaPaint);
                Bitmap downImage = BitmapFactory.decodeResource(getResources(), GlobalUtil.getResourcesID(res, "down", "drawable"));
                Bitmap downScreen = execScaleXY(downImage, 0, (height) * 4 / 3);
                // The down arrow sits half the free region to the right of the up arrow, plus half
                // an arrow width; `onTouch` reads both left edges.
                downImageLeft = upImageLeft + (upScreen.getWidth() >> 1) + ((int) (drawingRect.right - titleButtonX - titleImageX - marginHeight) >> 1);
                canvas.drawBitmap(downScreen, downImageLeft, (height) / 4, alphaPaint);
                upScreen.isRecycled();
                downScreen.isRecycled();
            }
            sacreen.isRecycled();
        } else if (type == BOTTOM) {
            // BOTTOM splits the width into equal slots; the size guard avoids division by zero
            // when there are no members.
            int width = drawingRect.right / (mTabMembers.size() == 0 ? 1 : mTabMembers.size());

            for (int i = 0; i < mTabMembers.size(); i++) {
                ToolBarMember member = (ToolBarMember) mTabMembers.get(i);
                Bitmap b = BitmapFactory.decodeResource(getResources(), member.getIconResourceId());
                Bitmap bm = BitmapFactory.decodeResource(getResources(), member.getmSelectedIconResourceId());
                // Each icon is scaled to `height − 2` and centred in its slot; with slot width 240
                // and an icon 40 wide, it is drawn at 240·i + 100.
                Bitmap newb = execScaleXY(b, 0, height - 2);
                Bitmap newbm = execScaleXY(bm, 0, height - 2);
                int move = width * i + (width / 2 - newb.getWidth() / 2);

                int resourceID = member.getStringResourceID();
                canvas.drawBitmap(newb, move, drawingRect.top + height / 5, null);
                // Labels use the centred inactive paint, so x is the slot centre and the baseline
                // sits 4 px above the bottom.
                canvas.drawText(res.getString(member.getStringResourceID()), width * i + width / 2, drawingRect.bottom - 4, mInactiveTextPaint);
                newbm.isRecycled();
                newb.isRecycled();
            }
            mPaint.setColor(0xff434343);

            if (type == TOP) {
                canvas.drawLine(drawingRect.left, drawingRect.bottom - 1, drawingRect.right, drawingRect.bottom, mPaint);
            } else if (type == BOTTOM) {
                // BOTTOM bars get their separator along the top edge instead of the bottom.
                canvas.drawLine(drawingRect.left, drawingRect.top, drawingRect.right, drawingRect.top + 1, mPaint);
            }
            System.gc();
        } else if (type == MIDDLE) {
            // MIDDLE uses the same equal-width slots. `mPaint` is replaced with a fresh white fill
            // paint on each draw, so settings left by earlier draws do not carry over.
            int width = drawingRect.right / (mTabMembers.size() == 0 ? 1 : mTabMembers.size());
            mPaint = new Paint();
            mPaint.setStyle(Style.FILL);
            mPaint.setColor(Color.parseColor("#FFFFFFFF"));
            mPaint.setAntiAlias(true);
            int fontsize2 = getAdapterTextSize(0, height, "测试");
            mPaint.setTextSize((float) fontsize2);
            // Width of one sample character, used as padding on each side of the underline.
            Rect testSize = getTextRect("测", fontsize2);
            for (int i = 0; i < mTabMembers.size(); i++) {
                ToolBarMember member = (ToolBarMember) mTabMembers.get(i);
                Rect size = getTextRect(res.getString(member.getStringResourceID()), fontsize2);
                // 文字颜色
                if (member.getStringResourceID() == selectResourceID || (selectResourceID == 0 && i == 0)) {
                    mPaint.setColor(Color.parseColor("#33B5E5"));
                    Paint underlinePaint = new Paint();
                    underlinePaint.setStyle(Style.FILL);
                    underlinePaint.setColor(Color.parseColor("#33B5E5"));
                    underlinePaint.setStrokeWidth((float) 2);
                    float startX = width * i;
                    // On the one fixed light background, the selected tab gets a 4 px underline
                    // across the whole slot at `bottom − 2`.
                    if(backgroundColor == Color.parseColor("#DCDCDC")){
                    	underlinePaint.setStrokeWidth((float) 4);
                    	canvas.drawLine(startX, drawingRect.bottom - 2, startX + width, drawingRect.bottom - 2, underlinePaint);
                    }else{
	                    // Otherwise the underline spans the text plus one sample character on each
	                    // side, clamped to the slot. With slot 240, text 60 and character 20, it
	                    // runs from `startX + 70` to `startX + 170`.
	                    float pointX1 = startX + (float) (width / 2) - size.width() / 2 - testSize.width();
	                    float pointX2 = startX + (float) (width / 2) + size.width() / 2 + testSize.width();
	                    if (pointX1 < startX)
	                        pointX1 = startX;
	                    if (pointX2 > startX + width)
	                        pointX2 = startX + width;
	                    canvas.drawLine(pointX1, drawingRect.bottom - 1, pointX2, drawingRect.bottom - 1, underlinePaint);
                    }
                } else {
                    // Unselected text color also depends on the light-background check.
                    if(backgroundColor == Color.parseColor("#DCDCDC")){
                    	mPaint.setColor(Color.parseColor("#70404040"));
                    }else{
                    	mPaint.setColor(0xff999999);
                    }
                }
                // `mPaint` is left-aligned, so x is the slot centre minus half the text width. The
                // baseline is at two thirds of the height (`bottom − bottom/3`, integer division).
                canvas.drawText(res.getString(member.getStringResourceID()), width * i + width / 2 - size.width() / 2, (float) (drawingRect.bottom)
                        - (float) (drawingRect.bottom / 3), mPaint);

                // Vertical separators sit at each inner slot boundary, not after the last slot.
                // They span `bottom/5` to `bottom − bottom/5` on the light background, and
                // `bottom/3` to two thirds of the height otherwise.
                if (i + 1 != mTabMembers.size()) {
                    mPaint.setStrokeWidth((float) 1);
                    mPaint.setColor(0xff999999);
                    if(backgroundColor == Color.parseColor("#DCDCDC")){
	                    canvas.drawLine(((i + 1) * width), drawingRect.bottom - (drawingRect.bottom - (float) (drawingRect.bottom / 5)), ((i + 1) * width),
	                    		drawingRect.bottom - (float) (drawingRect.bottom / 5), mPaint);
                    }else{
                    	canvas.drawLine(((i + 1) * width), drawingRect.bottom - (drawingRect.bottom - (float) (drawingRect.bottom / 3)), ((i + 1) * width),
                                drawingRect.bottom - (float) (drawingRect.bottom / 3), mPaint);
                    }
                }
            }
            // Closes the MIDDLE strip with a 1 px line along the bottom edge.
            mPaint.setShader(null);
            mPaint.setColor(0xff999999);
            mPaint.setStrokeWidth((float) 1);
            canvas.drawLine(0, drawingRect.bottom - 1, drawingRect.right, drawingRect.bottom - 1, mPaint);
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Appends a slot without redrawing; the caller must invalidate to show it.
     */
    public void addToolBarMember(ToolBarMember member) {
        mTabMembers.add(member);
    }

    public ArrayList getmTabMembers() {
        return mTabMembers;
    }

    /**
     * Replaces the list reference itself, so later changes made through either reference affect
     * the bar.
     */
    public void setmTabMembers(ArrayList mTabMembers) {
        this.mTabMembers = mTabMembers;
    }

    public void setmOnTabClickListener(OnTabClickListener mOnTabClickListener) {
        this.mOnTabClickListener = mOnTabClickListener;
    }

    /**
     * Setting a resource title clears `titleText`; `postInvalidate` may be called from a non-UI
     * thread.
     */
    public void setTitle(int title) {
        this.titleText = null;
        this.title = title;
        this.postInvalidate();
    }

    /**
     * Setting plain text zeroes `title`, because a non-zero `title` would otherwise win in
     * `onDraw`.
     */
    public void setTitleText(String titleText) {
        this.title = 0;
        this.titleText = titleText;
        this.postInvalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                if (type == ToolBar.TOP) {
                    // TOP hit-tests in order: logo area (VersionDialog on LoginActivity, the
                    // common menu elsewhere), then the right-hand button area, then the arrows if
                    // `isMove` is set. The first match wins.
                    if (event.getX() < titleImageX && BaseActivity.getCurrentActivity() instanceof LoginActivity) {
                        new VersionDialog(context).show();
                    } else if (event.getX() < titleImageX && !(BaseActivity.getCurrentActivity() instanceof LoginActivity)) {
                        showCommonMenuDailog();
                    } else if (event.getX() > (width - titleButtonX)) {
                        if (this.mOnTabClickListener != null) {
                            this.mOnTabClickListener.onTabClick(buttonText);
                        }
                    } else if (isMove && upImageLeft < event.getX() && upImageLeft + moveImageWidth > event.getX()) {
                        if (this.mOnTabClickListener != null) {
                            this.mOnTabClickListener.onTabClick(GlobalUtil.getResourcesID(res, "menu_prev", "string"));
                        }
                    } else if (isMove && downImageLeft < event.getX() && downImageLeft + moveImageWidth > event.getX()) {
                        if (this.mOnTabClickListener != null) {
                            this.mOnTabClickListener.onTabClick(GlobalUtil.getResourcesID(res, "menu_next", "string"));
                        }
                    }
                    // TOP taps exit here without redrawing.
                    break;
                } else if (type == ToolBar.BOTTOM) {
                    Rect drawingRect = new Rect();
                    ToolBar.this.getDrawingRect(drawingRect);
                    float width = drawingRect.right / (mTabMembers.size() == 0 ? 1 : mTabMembers.size());
                    // Slot index is x/width minus its fractional part, that is the floor; x = 500
                    // with slot width 240 gives 2.083 − 0.083 = 2. The size check drops taps that
                    // map past the last slot.
                    int position = (int) (event.getX() / width - (event.getX() / width) % 1);
                    if (mTabMembers.size() <= position)
                        break;
                    ToolBarMember member = (ToolBarMember) mTabMembers.get(position);
                    if (this.mOnTabClickListener != null) {
                        // A member with sub-members opens a CustomizeMenu of them, wired to the
                        // same listener, instead of reporting its own ID; both paths require a
                        // listener.
                        if (member.getToolBarMembers().size() > 0) {
                            CustomizeMenu customizeMenu = new CustomizeMenu(context, member.getToolBarMembers(), mOnTabClickListener);
                            customizeMenu.createMenuDailog().show();
                        } else {
                            this.mOnTabClickListener.onTabClick(member.getStringResourceID());
                        }
                    }
                    // After a BOTTOM tap the bar redraws only when the current activity's class
                    // name contains "trade"; otherwise `break` skips `invalidate`.
                    String className = BaseActivity.getCurrentActivity().getClass().getName();
                    // 只有交易页面需要重绘
                    if (className.indexOf("trade") == -1) {
                        break;
                    }
                } else if (type == ToolBar.MIDDLE) {
                    Rect drawingRect = new Rect();
                    ToolBar.this.getDrawingRect(drawingRect);
                    float width = drawingRect.right / (mTabMembers.size() == 0 ? 1 : mTabMembers.size());
                    int position = (int) (event.getX() / width - (event.getX() / width) % 1);
                    if (mTabMembers.size() <= position)
                        break;
                    ToolBarMember member = (ToolBarMember) mTabMembers.get(position);
                    // MIDDLE updates the selection before calling back, then falls through to
                    // `invalidate` so the highlight moves.
                    this.selectResourceID = member.getStringResourceID();
                    if (this.mOnTabClickListener != null) {
                        this.mOnTabClickListener.onTabClick(member.getStringResourceID());
                    }
                } else {
                    break;
                }
                invalidate();
                break;
            }
        }
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    @Override
    public void setBackgroundResource(int resource) {
        this.backgroundResource = resource;
    }

    /**
     * Precedence: stored color, then stored resource, then the `titlebarbgimg` drawable. The super
     * setters are called, since the overrides only store values.
     */
    private void setBackground() {
        if (backgroundColor != 0)
            super.setBackgroundColor(backgroundColor);
        else if (backgroundResource != 0) {
            super.setBackgroundResource(backgroundResource);
        } else
            super.setBackgroundResource(GlobalUtil.getResourcesID(res, "titlebarbgimg", "drawable"));
    }

    /**
     * Neither flag setter redraws; each takes effect at the next draw.
     */
    public void setDelay(boolean isDelay) {
        this.isDelay = isDelay;
    }

    public void setMove(boolean isMove) {
        this.isMove = isMove;
    }

    public int getTitle() {
        return title;
    }

    /**
     * Passing 0 removes the button at the next draw.
     */
    public void setButtonText(int buttonText) {
        this.buttonText = buttonText;
        this.postInvalidate();
    }

    public void setBottomTips(String bottomTips) {
        this.bottomTips = bottomTips;
        this.postInvalidate();
    }

    public int getButtonText() {
        return buttonText;
    }

    public String getBottomTips() {
        return bottomTips;
    }

    public String getTitleText() {
        return titleText;
    }

    public boolean isDelay() {
        return isDelay;
    }

    /**
     * Sets the highlighted MIDDLE tab by string ID and schedules a redraw; 0 falls back to the
     * first tab.
     */
    public void setSelectResourceID(int selectResourceID) {
        this.selectResourceID = selectResourceID;
        this.postInvalidate();
    }

    /**
     * Linear search from size 1 upward, with a new Paint at each step. It stops at the first size
     * whose line height (ceil of descent − ascent) exceeds a non-zero `height`, or whose advance
     * width exceeds a non-zero `width`, and returns one less. Both bounds 0 returns 0, and the
     * result can also be 0 if size 1 already overflows.
     */
    private int getAdapterTextSize(float width, float height, String string) {
        int fontSize = 0;
        if (width != 0 || height != 0) {
            while (true) {
                fontSize += 1;
                Paint p = new Paint();
                p.setTextSize(fontSize);
                p.measureText(string, 0, string.length());
                Paint.FontMetrics fm = p.getFontMetrics();
                double realheight = Math.ceil(fm.descent - fm.ascent);
                float setLength = p.measureText(string, 0, string.length());
                if (height != 0 && height < realheight) {
                    fontSize -= 1;
                    break;
                }
                if (width != 0 && width < setLength) {
                    fontSize -= 1;
                    break;
                }
            }
        }
        return fontSize;
    }

    /**
     * Returns a rectangle at the origin with the advance width and the rounded-up line height.
     * This is wider and taller than the tight glyph box `getTextBounds` gives.
     */
    private Rect getTextRect(String text, float fontSize) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(fontSize);
        p.measureText(text, 0, text.length());
        Paint.FontMetrics fm = p.getFontMetrics();
        double height = Math.ceil(fm.descent - fm.ascent);
        int width = (int) p.measureText(text, 0, text.length());
        Rect rect = new Rect();
        rect.set(0, 0, width, (int) height);
        return rect;
    }

    // 按比例缩放，宽或高为 0 时只按另一边缩放，都不为 0 时取较小的比例
    private Bitmap execScaleXY(Bitmap pathorgname, float x, float y) {
        // Returns null when both targets are 0; every caller here passes x = 0 and a target
        // height. For example, a 100×50 bitmap with y = 64 scales by 1.28 to about 128×64.
        Bitmap bm = null;
        if (!(x == 0 && y == 0)) {
            int width = pathorgname.getWidth();
            int height = pathorgname.getHeight();
            float scale;
            if (x == 0) {
                scale = y / height;
            } else if (y == 0) {
                scale = x / width;
            } else {
                float scaleByHeight = y / height;
                scale = x / width;
                if (!(scaleByHeight > scale)) {
                    scale = scaleByHeight;
                }
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // The scaled copy is created with filtering on, so downscaled icons are smoothed.
            bm = Bitmap.createBitmap(pathorgname, 0, 0, width, height, matrix, true);
            if (!pathorgname.isRecycled()) {
                pathorgname.isRecycled();
            }
        }
        return bm;
    }

    /**
     * Builds the logo menu: home, optional, rank and system settings, plus trade only when
     * `GlobalUtil.isTrade` is set. Every entry uses −1 as its third `ToolBarMember` argument.
     */
    private void showCommonMenuDailog() {
        ArrayList<ToolBarMember> tabMembers = new ArrayList<ToolBarMember>();
        ToolBarMember p1 = new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_home", "string"), GlobalUtil.getResourcesID(res, "menu_zhuye", "drawable"), -1);
        tabMembers.add(p1);
        ToolBarMember p2 = new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_optional", "string"), GlobalUtil.getResourcesID(res, "menu_zixuan", "drawable"), -1);
        tabMembers.add(p2);
        ToolBarMember p3 = new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_rank", "string"), GlobalUtil.getResourcesID(res, "menu_zhishu", "drawable"), -1);
        tabMembers.add(p3);

        ToolBarMember p4 = new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_systemsetting", "string"), GlobalUtil.getResourcesID(res, "menu_shezhi", "drawable"),
                -1);
        tabMembers.add(p4);

        if (GlobalUtil.isTrade) {
            ToolBarMember p5 = new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_trade", "string"), GlobalUtil.getResourcesID(res, "menu_jiaoyi", "drawable"), -1);
            tabMembers.add(p5);
        }

        OnTabClickListener l = new OnTabClickListener() {
            @Override
            public void onTabClick(int id) {
                // Every branch except settings falls through to start the chosen activity with
                // `REORDER_TO_FRONT`, which brings an existing instance forward instead of
                // stacking a new one.
                Intent intent = new Intent();
                if (GlobalUtil.getResourcesID(res, "menu_home", "string") == id) {// 主页
                    intent.setClass(context, MainActivity.class);
                } else if (GlobalUtil.getResourcesID(res, "menu_optional", "string") == id) {// 自选
                    intent.setClass(context, ChoiceList.class);
                } else if (GlobalUtil.getResourcesID(res, "menu_rank", "string") == id) {// 排行
                    intent.setClass(context, RankList.class);
                } else if (GlobalUtil.getResourcesID(res, "menu_systemsetting", "string") == id) {// 设置
                    // Settings opens a list from the `systemlist` array. The `which` positions 0–6
                    // map in array order to parameters, flow, version, help, service, duty and
                    // trade-phone screens, so the array order must match these cases.
                    AlertDialog alertDialog = new AlertDialog.Builder(context).setItems(GlobalUtil.getResourcesID(res, "systemlist", "array"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case 0: {
                                    Intent intent = new Intent();
                                    intent.setClass(context, ParameterActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    context.startActivity(intent);
                                }
                                break;
                                case 1: {
                                    FlowDialog fd = new FlowDialog(context);
                                    fd.show();
                                }
                                break;
                                case 2: {
                                    VersionDialog bd = new VersionDialog(context);
                                    bd.show();
                                }
                                break;
                                case 3: {
                                    HelpDialog hd = new HelpDialog(context);
                                    hd.show();
                                }
                                break;
                                case 4: {
                                    Intent intent = new Intent();
                                    intent.setClass(context, ServiceActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    context.startActivity(intent);
                                }
                                break;
                                case 5: {
                                    Intent intent = new Intent();
                                    intent.setClass(context, DutyActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    context.startActivity(intent);
                                }
                                break;
                                case 6: {
                                    Intent intent = new Intent();
                                    intent.setClass(context, TradeTelActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    context.startActivity(intent);
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }).show();
                    // The window attributes are changed after `show()`: dimming stays on with an
                    // almost-zero amount. The `return` skips the activity launch at the end of the
                    // method.
                    WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                    params.dimAmount = 0.001f;
                    alertDialog.getWindow().setAttributes(params);
                    alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    return;
                } else if (GlobalUtil.getResourcesID(res, "menu_trade", "string") == id) {
                    // A non-zero `tradeLoginState` opens the trade login class; 0 opens the trade
                    // main class. Both are loaded by name from `GlobalUtil` fields.
                    if (GlobalUtil.tradeLoginState != 0) {
                        try {
                            intent.setClass(context, Class.forName(GlobalUtil.tradeLoginClassName));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            intent.setClass(context, Class.forName(GlobalUtil.tradeMainClassName));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            }
        };
        // The menu reports taps through `l`, which maps each entry's string ID to its screen.
        CustomizeMenu customizeMenu = new CustomizeMenu(context, tabMembers, l);
        customizeMenu.createMenuDailog().show();
    }
}
