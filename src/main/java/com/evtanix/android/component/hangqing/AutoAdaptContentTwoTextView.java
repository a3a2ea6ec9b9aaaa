/*
 * Draws a main text and an optional extra text on one shared baseline: the main text starts at the
 * left padding and the extra text follows it after a gap. The main text shrinks until both fit the
 * width. setText(main, sub) switches to this mode; with no extra text, onDraw falls back to normal
 * TextView drawing. The main text's size is kept in subTextSize between draws, so each draw starts
 * from the last fitted size and grows back to the default only when the text fits.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import unnamed.AppLog;

public class AutoAdaptContentTwoTextView extends DigitalTextView {
	
	private String subText;//两行，附加的数据
	/**
	 * Current size of the main text, not of the extra text; it starts at 0, so the first fit
	 * always restores defaultTextSize.
	 */
	private float subTextSize;
	private int defaultTextSize;//主内容，默认字体大小；
	private int subSize;//自定义的附加文本大小;
	private int subToMainSpace =20;//两行数据之间的间隔
	private int textColor=Color.WHITE;//数据字体颜色，默认白色，支持自定义颜色

    public AutoAdaptContentTwoTextView(Context context) {
        super(context);
        initFields();
    }

    public AutoAdaptContentTwoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFields();
    }


    public AutoAdaptContentTwoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFields();
    }

    /**
     * Runs after the superclass constructor, so the size and color read here include any set from
     * XML.
     */
    private void initFields() {
        defaultTextSize = (int) getPaint().getTextSize();
        textColor=getPaint().getColor();
    }
    
	public void setText(String textMain,String textSub){
		// Stored before setText so the extra text is already in place when the main text changes.
		subText=textSub;
		setText(textMain);
	}
	@Override
	public void setTextColor(int color) {
		textColor=color;
		super.setTextColor(color);
	}
	
	public void setSubTextSize(int subTextSize) {
		subSize = subTextSize;
	}
	
	/**
	 * A value of -1 leaves the current gap unchanged.
	 */
	public void setSubToMainTextSpace(int mSpace) {
		if(mSpace !=-1){
		    subToMainSpace = mSpace;
		}
	}
    /*
          需要的参数，一定要设置view的宽度固定
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT is -1 and WRAP_CONTENT is -2, so only WRAP_CONTENT or lower values log the
        // warning; exact widths pass.
        if (params != null && params.width < ViewGroup.LayoutParams.MATCH_PARENT) {
            AppLog.logWarn("AutoAdaptContentTwoTextView", "AutoAdaptContentTwoTextView need set width is LayoutParams.MATCH_PARENT or set the exact Width");
        }
    }

	@Override
	protected void onDraw(Canvas canvas) {
		if(subText==null){
			super.onDraw(canvas);
		} else {
			drawTwoLines(canvas);
		}
	}

	private void drawTwoLines(Canvas canvas) {
		int viewWidth=getWidth();
		int leftPadding=getPaddingLeft();
		int rightPadding=getPaddingRight();
		
		//初始化附加内容画笔
		TextPaint subPaint = new TextPaint();
		subPaint.setTypeface(getPaint().getTypeface());
		subPaint.setColor(textColor);
		subPaint.setAntiAlias(true);
		// A subSize of 0 means no custom size was set, so the extra text uses the main text's
		// default size.
		subPaint.setTextSize(subSize == 0 ? defaultTextSize : subSize);
		
		float subTextWidth = subText==null?0:subPaint.measureText(subText);
		// Example: width 300, padding 10 and 10, a gap of 20 and extra text 60 wide leave 200
		// pixels for the main text.
		float leftTextWidth = viewWidth -subToMainSpace-subTextWidth-leftPadding-rightPadding;
		int viewHeight=getHeight();
		
		//防止个别特殊情况宽高为0时，无法绘制
		boolean check=leftTextWidth<10||viewHeight<10;
		// Below 10 pixels either way nothing is drawn, not even the main text.
		if(check){
			AppLog.logError("AutoAdaptContentTwoTextView", "view width or height is to small width:"+viewWidth+"viewHeight:"+getHeight());
			return;
		}
		
		String mainText = getText()==null?"":getText().toString();
		TextPaint mainPaint = new TextPaint();
		mainPaint.setTypeface(getPaint().getTypeface());
		mainPaint.setColor(textColor);
		mainPaint.setTextSize(subTextSize);
		mainPaint.setColor(textColor);
		mainPaint.setAntiAlias(true);
		// x2 is the main text's width after fitting, so the extra text begins right after it plus
		// the gap.
		float x2=fitTextSize(mainPaint,leftTextWidth,mainText);
		
		//单行baseline高度需要调整;
		float baseLineHeight=viewHeight/2+getTextHeight(mainPaint)/2;
		// 绘制附加内容
		canvas.drawText(subText, x2 + leftPadding+subToMainSpace, baseLineHeight, subPaint);
		// 绘制主体内容
		canvas.drawText(mainText,leftPadding,baseLineHeight,mainPaint);
	}
	
	private float fitTextSize(TextPaint textPaint,float leftTextWidth, String text) {
		
		// 获取单行字符串的长度
		int textWidths = (int) textPaint.measureText(text);
		
		// Restores the default only when the text already fits at a smaller size; the loop then
		// shrinks 1px per pass until the measured width is within leftTextWidth.
		if(textWidths < leftTextWidth && subTextSize < defaultTextSize){
			//恢复主体内容默认大小
			textPaint.setTextSize(defaultTextSize);
			textWidths = (int) textPaint.measureText(text);
			subTextSize = (float) defaultTextSize;
		}
		
		while(textWidths > leftTextWidth){
			subTextSize -= 1.0f;
			textPaint.setTextSize(subTextSize);
			textWidths = (int) textPaint.measureText(text);
		}
		return textWidths;
	}
	private float getTextHeight(Paint paint) {
	    
		if(paint==null){
		   return 0; }
	    Paint.FontMetrics fm = paint.getFontMetrics();
	    // ascent is negative, so descent minus ascent is the full line height, rounded up; ascent
	    // -22.3 and descent 5.8 give 29.
	    return (float) Math.ceil(fm.descent - fm.ascent);
	}



}
