/*
 * Draws an optional coloured label followed by a sequence of label/value items that flow left to
 * right and wrap onto new lines. A line wraps when the next item would pass the width, or before a
 * configured break index. The same flow runs three times: once to paint translucent backgrounds,
 * once to draw the text, and once in measureHeight to size the element. Those passes must stay in
 * step or the text and background will not match the measured height. The class listens to its
 * model, re-measures when items change, and asks the controller to refresh when the height
 * differs.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

import java.util.Iterator;
import java.util.List;

public class CurveColorText extends CurveView implements CurveColorTextModel.ColorChangeListener,
		CurveUnit.CursorVisibleListener {

	protected int horizontalGap = 8;
	protected int lineSpacing = 3;
	protected int breakIndex = 0;

	protected float mLineHeight = 0;
	protected boolean isSmall = false;

	protected float labelWidth = 0;

	
	/**
	 * 数据model
	 */
	protected CurveColorTextModel dataModel;
	
	private boolean isVisibility = true;
	private boolean isDrawBackground = false;
	
	private boolean enabled = true;
	private Rect mRect;

	private boolean isHighlight = false;  //是否要求高亮显示

	/**
	 * Spacing is scaled for screen density, and the line spacing by the scale squared: at scale 2
	 * the gap becomes 16 and the spacing 12. The line height is taken from the 19 px text size set
	 * just before.
	 */
	public CurveColorText(){
		this.paint.setAntiAlias(true);
		this.paint.setTextSize(19);
		if (Density.scale > 0) {
			horizontalGap = (int) (horizontalGap * Density.scale);
			lineSpacing = (int) (lineSpacing * Density.scale * Density.scale);
		}
		mLineHeight = getTextHeight();
	}

	@Override
	public void setTextSizeIfChanged(float textSize){
		super.setTextSizeIfChanged(textSize);
		// Keeps the cached line height in step with the new text size, since every wrap step
		// advances by it.
		mLineHeight = getTextHeight();
	}
	
	/**
	 * Stores a copy of the given model rather than the caller's instance. Items whose line
	 * description disagrees with isShowHoriIndicator are then removed; k is stepped back after
	 * each removal so the item shifted into slot k is also checked. With a null model, the current
	 * model is still filtered.
	 */
	public void setColorTextItems(CurveColorTextModel colorTextModel, boolean isShowHoriIndicator) {
		if (colorTextModel != null) {
			dataModel = colorTextModel.copy();

			if (dataModel != null) {
				dataModel.setChangeListener(this);
			}
		}

		if (dataModel != null) {
			int count = dataModel.getCount();
			for (int k = 0; k < count; k++) {
				CurveLineParser.EQCurveLineDesc desc = dataModel.getLineDesc(k);
				AppLog.logInfo("textmodel", "setColorTextItems():isHorizonal="+isShowHoriIndicator+", isShowHoriIndicator="+(desc == null ? null : desc.hasMaskA()));

				if (desc != null && isShowHoriIndicator != desc.hasMaskA()) {
					dataModel.removeItem(k);
					count = dataModel.getCount();
					k--;
				}
			}
		}
	}
	
	private void drawCursor(Canvas canvas){
		if (cursorVisible) {
			//游标不在此处绘制
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		
		canvas.translate(this.left, this.top);
		drawCursor(canvas);
		drawLabel(canvas);
		canvas.restore();
	}

	@Override
	protected void layout(int newWidth, int newHeight) {
		super.layout(newWidth, newHeight);
	  // Measuring may only grow the height (when autoHeight is set) and may widen the element
	  // (when autoWidth is set).
	  this.height = measureHeight(this.height);
	  AppLog.logDebug("CurveColorText", "CurveColorText_onMeasure:mLeft="+this.left+",mTop="+this.top+",parent="+this.getCurveView().toString()+",CS="+this.canvasWidth+",CH="+this.canvasHeight);
	}
	
	/**
	 * 刷新自己的画布
	 * @param canvas
	 */
	public void redraw(Canvas canvas){
		// Leaves its save open, like CurveButton.redraw, so it relies on a later restore.
		if (canvas != null) {
			//先清空上一个画布
			canvas.restore();
			//重新开启一个画布，并平移到(mLeft,mTop)
			canvas.save();
			canvas.translate(this.left, this.top);
			//绘制信息
			drawLabel(canvas);
		}
	}
	
	/**
	 * 获取复用的矩形对象并设置其边界
	 */
	private Rect getRect(int left, int top, int right, int bottom){
		// One Rect is shared by all callers, so a returned rectangle is overwritten by the next
		// getRect call.
		if (mRect == null) {
			mRect = new Rect();
		}
		mRect.set(left, top, right, bottom);
		return mRect;
	}

	protected void drawLabel(Canvas canvas) {
	    // When disabled, nothing is drawn, not even the items. When only invisible, the label is
	    // skipped but the items are still drawn.
	    if (!enabled)
	        return;
		if (isVisibility) {
			String label = getLabel();
			if (label != null) {

				
				CurveData curveData = getCurveInfo();
				int techId = 0;
				if (curveData != null) {
					techId = curveData.getTechId();
				}
				// These tech ids switch to compact mode, and nothing in this method switches it
				// back.
				if (techId == 7003 || techId == 7109 || techId == 7108) {
					isSmall = true;
				}
				
				if (!isSmall) {
					if (isDrawBackground) {
						this.paint.setColor(ThemeManager.getColor(
								HexinApplication.getHxApplication(),
								com.evtanix.android.futures.R.color.alpha_layer_color));
						Rect mRect1 = getRect(1, 1, (int) this.paint
								.measureText(label)+horizontalGap, (int) (mLineHeight + this.style.paddingTop + this.style.paddingBottom));
						// The alpha is set after setColor because setColor replaces the alpha with
						// the colour's own.
						this.paint.setAlpha(165);
						
						canvas.drawRect(mRect1, this.paint);
					}
					this.paint.setAlpha(255);
					this.paint.setColor(getTextColor() == -1?getDataColor():getTextColor());
					// The ascent is negative, so paddingTop - ascent puts the tops of the glyphs
					// at paddingTop. The measured label width is kept so drawItems can start after
					// it.
					canvas.drawText(label, this.style.paddingLeft, (int) (this.style.paddingTop  - this.paint.ascent()), this.paint);
					labelWidth = this.paint.measureText(label);
				}
			}
		}
		drawItemsWithBackground(canvas);
	}
	
	/**
	 * Items start after the label and gap, or at paddingLeft in compact mode. Example: with width
	 * 300, an item 80 wide at x 250 reaches 330, so it wraps to paddingLeft and one line height
	 * plus spacing lower. The index i counts every item, so breakIndex forces a new line before
	 * that item.
	 */
	protected void drawItems(Canvas canvas, List<ColorTextItem> items) {
		float startX = 0;
		startX = this.style.paddingLeft + labelWidth + horizontalGap;
		if (isSmall) {
			startX = this.style.paddingLeft;
		}
		int startY = (int) (this.style.paddingTop  - this.paint.ascent());

		this.paint.setAlpha(255);

		int i = 0;
		Iterator<ColorTextItem> iterator = items.iterator();
		while (iterator.hasNext()) {
			ColorTextItem item = iterator.next();
			String label = orEmpty(item.getLabel());
			String value = orEmpty(item.getValue());

			if (label == null && value == null) {
				i++;
				continue;
			}

			float tempTotalWidth = 0;
			tempTotalWidth += this.paint.measureText(label + value);

			if (startX + tempTotalWidth > this.width) {
				startY += mLineHeight + lineSpacing;
				startX = this.style.paddingLeft;
			} else if (breakIndex != 0 && breakIndex == i) {
				startY += mLineHeight + lineSpacing;
				startX = this.style.paddingLeft;
			}

			if (getTextColor()!= -1) {
				this.paint.setColor(getTextColor());
			}else{
				this.paint.setColor(item.getLabelColor());
			}
			canvas.drawText(label, startX, startY, this.paint);

			if (getTextColor()!= -1) {
				this.paint.setColor(getTextColor());
			}else{ 
				this.paint.setColor(item.getValueColor());
			}
			// The value is drawn right after its label, measured at the current text size.
			canvas.drawText(value, startX + this.paint.measureText(label), startY,
					this.paint);

			startX += tempTotalWidth + horizontalGap;

			i++;
		}
	}
	
	/**
	 * 绘制横向指标
	 * @param canvas
	 */
	protected void drawItemsWithBackground(Canvas canvas) {
		// Each background rectangle is anchored at (1, 1) and reaches the x where a row ended and
		// that row's bottom plus paddingBottom. Rectangles for later rows therefore overlap
		// earlier ones, and the text is drawn on top afterwards.
		List<ColorTextItem> items = getItems();
		if (items == null)
			return;
		int startX = 0;
		startX = this.style.paddingLeft;
		int startY = (int) (this.style.paddingTop + mLineHeight);

		
		if (isDrawBackground) {
			this.paint.setColor(ThemeManager.getColor(
					HexinApplication.getHxApplication(),
					com.evtanix.android.futures.R.color.alpha_layer_color));

			int i = 0;
			Iterator<ColorTextItem> iterator = items.iterator();
			while (iterator.hasNext()) {
				ColorTextItem item = iterator.next();
				String label = orEmpty(item.getLabel());
				String value = orEmpty(item.getValue());

				if (label == null && value == null) {
					i++;
					continue;
				}

				float tempTotalWidth = 0;
				tempTotalWidth += this.paint.measureText(label + value);

				if (startX + tempTotalWidth > this.width) {

					Rect mRect1 = getRect(1,
							1,
							startX, startY + this.style.paddingBottom);
					this.paint.setAlpha(165);
					canvas.drawRect(mRect1, this.paint);
					
					startY += mLineHeight + lineSpacing;
					startX = this.style.paddingLeft;
				} else if (breakIndex != 0 && breakIndex == i) {
					Rect mRect1 = getRect(1,
							1,
							startX, startY + this.style.paddingBottom);
					this.paint.setAlpha(165);
					canvas.drawRect(mRect1, this.paint);
					
					startY += mLineHeight + lineSpacing;
					startX = this.style.paddingLeft;
				}
				
				startX += tempTotalWidth + horizontalGap;
				
				i++;
			}
			
			Rect mRect1 = getRect(1,
					1,
					startX, startY + this.style.paddingBottom);
			this.paint.setAlpha(165);
			canvas.drawRect(mRect1, this.paint);
		}
		
		drawItems(canvas, items);
	}

	/**
	 * Locks the item list while walking it, so other code that locks the same list cannot change
	 * it mid-measure. With autoWidth set, only breakIndex starts a new line and the width grows to
	 * the end of the single row, trailing gap included. The result is the larger of the given
	 * height and the content height when autoHeight is set; otherwise the given height is returned
	 * unchanged.
	 */
	private int measureHeight(int height) {
		List<ColorTextItem> items = getItems();
		if (items==null) {
			return height;
		}
		synchronized (items) {
			int startX =this.style.paddingLeft;
			int startY = (int) (this.style.paddingTop + mLineHeight);
			int i = 0;
			float tempTotalWidth = 0;
			Iterator<ColorTextItem> iterator = items.iterator();
			while (iterator.hasNext()) {
				
				ColorTextItem item = iterator.next();
				String label = orEmpty(item.getLabel());
				String value = orEmpty(item.getValue());
				if (label == null && value == null){
					i++;
					continue;
				}
				tempTotalWidth = 0;
				tempTotalWidth += this.paint.measureText(label + value);
				if (startX + tempTotalWidth > this.width && !this.autoWidth) {
					startY += mLineHeight + lineSpacing;
					startX = this.style.paddingLeft;
				} else if (breakIndex != 0 && breakIndex == i) {
					startY += mLineHeight + lineSpacing;
					startX = this.style.paddingLeft;
				}
				
				startX += tempTotalWidth + horizontalGap;
				i++;
			}
			startY+=this.style.paddingBottom;
			
			if (this.autoHeight) {
				if (startY > height) {
					height = startY;
				}
			}
			if (this.autoWidth) {
				if (startX>this.width) {
					this.width=startX;
				}
			}
			return height;
		}
		
	}
	/**
	 * The starting height comes from the fixed or fill style values. When neither applies it is 0,
	 * and with autoHeight set measureHeight raises it to the content height.
	 */
	protected int measureSize(int viewHeight,int viewWidth){
		int curveWidth = viewWidth;
		int curveHeight = viewHeight;
		curveHeight += this.style.topMargin;
		curveWidth=this.style.leftMargin;
		int outCurveWidth = 0; 
		int outCurveHeight=0;
		// The sizes pair as CurveView.layout reads them: fixedHeight is the width, fixedWidth the height.
		if (this.style.fixedHeight>0) {
			outCurveWidth = this.style.fixedHeight;
			this.autoWidth = false;
		}
		if (this.style.fixedWidth>0) {
			outCurveHeight = this.style.fixedWidth;
			this.autoHeight = false;
		}
		if (this.style.fixedHeight==-1) {
			outCurveWidth = this.canvasWidth - curveWidth - this.style.rightMargin;
			this.autoWidth = false;
		}
		if (this.style.fixedWidth==-1) {
			outCurveHeight = this.canvasHeight - curveHeight - this.style.bottomMargin;
			this.autoHeight = false;
		}
		
		
		outCurveHeight=measureHeight(outCurveHeight);
		return outCurveHeight;
	}

	public CurveUnit getCurveView() {
		// Casts the parent without checking, unlike getCurveInfo, which tests the type first.
		return (CurveUnit)getParent();
	}

	public String getLabel() {
		if (dataModel != null) {
			return dataModel.getParamText();
		}
		return null;
	}

	public List<ColorTextItem> getItems() {
		if (dataModel != null) {
			return dataModel.getItems();
		}
		return null;
	}

	public int getDataColor() {
		return dataModel == null?-1:dataModel.getParamTextColor();
	}


	protected boolean cursorVisible = false;
	
	@Override
	public void onCursorVisible(boolean isVisible) {
			cursorVisible = isVisible;
	}

	

	//数据变化后重新测量，高度变化时重新请求数据
	@Override
	public void onItemsChanged(List<ColorTextItem> items) {
		// The arguments undo the margins so measureSize can add them back.
		int newHeight =measureSize(this.top-this.style.topMargin, this.left-this.style.leftMargin);
		if(this.style!=null&&newHeight!=this.height){
			if(getCurveView()!=null&&getCurveView().curveCode!=null){
				AppLog.logDebug("CurveColorText", "CurveColorText_onDataSetChange:force measure!!");
				CurveController.getInstance().request(getCurveView().curveCode,
			    13, (BundleIntHolder) null);
			}
		}
	}

	public CurveColorTextModel getModel() {
		return dataModel;
	}
	
	/**
	 * Unlike setColorTextItems, this keeps the caller's instance rather than a copy.
	 */
	public void setModel(CurveColorTextModel model){
		dataModel=model;
		if (dataModel != null) {
			dataModel.setChangeListener(this);
		}
	}

	/** A compact text skips its label and starts its items at the left padding. */
	public void setCompactMode(boolean compact) {
		isSmall = compact;
	}

	/**
	 * Zero turns forced breaks off, because every layout pass checks breakIndex != 0 before
	 * comparing it with the item index.
	 */
	public void setBreakIndex(int breakIndex) {
		this.breakIndex = breakIndex;
	}
	
	public void setVisible(boolean visible){
		isVisibility = visible;
	}

	public void setHighlightEnabled(boolean isHighlight) {
		this.isHighlight = isHighlight;
	}

	
	public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
	
	protected CurveData getCurveInfo(){
		CurveView curveView = getParent();
		if(curveView != null 
				&& curveView instanceof CurveUnit)
			return ((CurveUnit)curveView).getCurveData();
		
		return null;
	}

	
	public String orEmpty(String value){
		return value == null?"":value;
	}
	
	/**
	 * -1 means no override, so the model's colours are used. In this class it always returns -1.
	 */
	public int getTextColor(){
		return -1;
	}

	/**
	 * Sets where items start in the next drawItems; drawLabel overwrites it whenever it draws a
	 * non-compact label.
	 */
	public void setLabelWidth(int labelWidth) {
		this.labelWidth = labelWidth;
	}
}
