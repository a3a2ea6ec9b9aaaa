/*
 * Draws a translucent overlay with a transparent circle punched in its center, and reports that
 * circle's geometry to the cropping page. The radius is the view width times radiusScale on both
 * axes. getClipRect is the circle's bounding square, and getClipWidth is its diameter.
 */
package com.evtanix.android.modifyuserinfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;

public class ClipView extends View
{
  /**
   * Shared by every instance; a width of 1080 gives radius 399.6, clip width 799, and a clip rect
   * with left 140 and right 939.
   */
  public static float radiusScale = 0.37F;

  private Paint paint;

  private Xfermode xfermode;

  public ClipView(Context context)
  {
    super(context, null);
    initPaint();
  }

  public ClipView(Context context, AttributeSet attr) {
    super(context, attr, 0);
    initPaint();
  }

  private void initPaint() {
    paint = new Paint();
    paint.setAntiAlias(true);
    xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // Drawing into a separate layer lets DST_OUT clear the circle from the overlay color only, not
    // from what lies under the view.
    canvas.saveLayer(0.0F, 0.0F, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
    canvas.drawColor(getResources().getColor(R.color.clip_view_circle_color));
    paint.setXfermode(xfermode);
    canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() * radiusScale, paint);
    canvas.restore();
  }

  public Rect getClipRect()
  {
    Rect rect = new Rect();
    rect.left = ((int)(getWidth() / 2 - getWidth() * radiusScale));
    rect.right = ((int)(getWidth() / 2 + getWidth() * radiusScale));
    rect.top = ((int)(getHeight() / 2 - getWidth() * radiusScale));
    rect.bottom = ((int)(getHeight() / 2 + getWidth() * radiusScale));
    return rect;
  }

  public int getClipWidth() {
    return (int)(getWidth() * radiusScale * 2.0F);
  }
}
