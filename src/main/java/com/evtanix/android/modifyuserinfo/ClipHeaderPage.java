/*
 * Lets the user drag and pinch a picture under a circular mask, then saves the part inside the
 * mask as a 200x200 JPEG avatar. The image path arrives through parseRuntimeParam. Once the mask
 * view is laid out, loadSrcPic decodes and centers the bitmap, and adjustImageBounds enlarges it
 * so its shorter side is at least the clip width. One shared matrix holds every move and zoom:
 * onTouch updates it for drags, and onScale updates it for pinches. onTouch sets touchMode and
 * scale before it feeds the ScaleGestureDetector, so onScaleBegin and onScale read state from the
 * same event.
 */
package com.evtanix.android.modifyuserinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.File;

import unnamed.BitmapUtils;
import unnamed.AppLog;
import unnamed.Logger2;
import unnamed.ActionArgs;
import unnamed.RuntimeDataManager;
import unnamed.BehaviorTracker;
import unnamed.UserInfoManager;

public class ClipHeaderPage
  extends BaseUserInfoPage
  implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener
{
  /**
   * Finger spacing at the previous pinch step; each pinch move divides the new spacing by it to
   * get scale.
   */
  private float lastDistance = 1.0F;
  private float lastTouchX;
  private float lastTouchY;
  private Matrix matrix = new Matrix();
  /**
   * Per-step zoom factor, computed in onTouch and read by onScale and clampFocus; onScaleEnd
   * resets it to 1.
   */
  private float scale;
  private String imagePath;
  private ImageView srcImage;
  /**
   * 0 is idle, 1 is a one-finger drag, and 2 is a pinch that started with at least one finger on
   * the image.
   */
  private int touchMode = 0;
  private ClipView clipView;
  private ScaleGestureDetector scaleDetector = null;
  /**
   * Output buffer reused by clampFocus for the pivot of a shrink step.
   */
  private float[] focusPoint = new float[2];

  public ClipHeaderPage(Context context) {
    super(context);
    initScaleDetector();
  }

  public ClipHeaderPage(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initScaleDetector();
  }

  public ClipHeaderPage(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initScaleDetector();
  }

  private void initScaleDetector()
  {
    scaleDetector = new ScaleGestureDetector(getContext(), this);
  }

  @Override
  public void onPageFinishInflate()
  {
    bindViews(this);

    // Loading waits for the first global layout because loadSrcPic needs the real sizes of
    // srcImage and clipView, which are zero before layout. The listener removes itself so the
    // picture loads only once. imagePath must already be set by parseRuntimeParam by then, or
    // loadSrcPic leaves the page.
    ViewTreeObserver vto = clipView.getViewTreeObserver();
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public void onGlobalLayout()
      {
        // Before API 16 the same removal call is named removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
          clipView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        else
          clipView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        loadSrcPic(imagePath);
      }
    });
  }

  private void bindViews(View view)
  {
    TextView tvBack = (TextView)view.findViewById(R.id.tv_back);

    srcImage = ((ImageView)view.findViewById(R.id.src_pic));
    srcImage.setOnTouchListener(this);

    clipView = ((ClipView)view.findViewById(R.id.clipView));

    TextView btn_ok = (TextView)view.findViewById(R.id.bt_ok);
    btn_ok.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        BehaviorTracker.logStockAction(1, "genggai", null, true);
        saveClippedImage();
      }
    });
    tvBack.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        executeDefaultAction();
      }
    });
  }

  @Override
  public void parseRuntimeParam(ActionArgs requestParams)
  {
    // Without arguments there is no picture to crop, so the page leaves at once through the
    // default action.
    if (requestParams == null) {
      executeDefaultAction();
      return;
    }
    imagePath = ((String)requestParams.getExtra("path"));
  }

  @Override
  public int OnNotifyProcess(String msg)
  {
    return 0;
  }

  @Override
  public void lock()
  {
  }

  @Override
  public void unlock()
  {
  }

  @Override
  public void onActivity()
  {
  }

  @Override
  public void onRemove()
  {
  }

  @Override
  public void onForeground()
  {
  }

  @Override
  public void onBackground()
  {
  }

  /**
   * Decodes the picture at a size tied to the clip window, then places it with a translation. The
   * width is first capped at 1080 with the aspect ratio kept, so 4000x3000 becomes 1080x810. If
   * the shorter side is then below the clip width, both sides grow by clipWidth divided by the
   * shorter side: a 1080x600 picture under a 799 clip becomes 1438x799.
   */
  private void loadSrcPic(String imgPath)
  {
    int nPicWidth;
    int nPicHeight;
    int widthInView;
    int offsetForX;
    float clipWidth;

    // A missing path leaves the page, just as missing arguments do.
    if (TextUtils.isEmpty(imgPath)) {
      executeDefaultAction();
      return;
    }

    int[] imageSize = BitmapUtils.getImageSize(imgPath);
    nPicWidth = imageSize[0];
    nPicHeight = imageSize[1];

    int nMaxSide = 1080;
    if (nPicWidth > nMaxSide) {
      nPicHeight = (int)(nPicHeight * (nMaxSide * 1.0F / nPicWidth));
      nPicWidth = nMaxSide;
    }

    int requestSize = Math.min(nPicWidth, nPicHeight);

    // upscale so that the shorter side is at least as large as the clip circle
    if (clipView.getClipWidth() > requestSize) {
      clipWidth = clipView.getClipWidth();
      nPicHeight = (int)(nPicHeight * clipWidth / requestSize);
      nPicWidth = (int)(nPicWidth * clipView.getClipWidth() / (float)requestSize);
    }

    Bitmap bitmap = BitmapUtils.decodeFileScaled(imgPath, nPicWidth, nPicHeight);
    if (bitmap == null) {
      return;
    }
    // Rotation read from the file's EXIF data is applied to the decoded bitmap.
    int rotate = BitmapUtils.getExifRotation(imgPath);

    if (0 != rotate) {
      bitmap = BitmapUtils.rotateBitmap(rotate, bitmap);
    }

    if (bitmap == null) {
      AppLog.logError("ClipHeaderFragment", "ClipHeaderFragment_initSrcPic(): bitmap is null, img path = " + imgPath);
      return;
    }

    int imageWidth = srcImage.getWidth();
    int imageHeight = srcImage.getHeight();

    int midSourceImageWidth = imageWidth / 2;
    int midSourceImageHeight = imageHeight / 2;
    int midBitmapWidth = bitmap.getWidth() / 2;
    int midBitmapHeight = bitmap.getHeight() / 2;

    // The x offset uses the smaller half-size of the view and the y offset uses the larger one.
    // For a 1080x1920 view and a 1080x720 bitmap this gives (540-540, 960-360) = (0, 600), which
    // centers the bitmap in a portrait view.
    if (midSourceImageWidth > midSourceImageHeight) {
      widthInView = midSourceImageHeight;
      offsetForX = midSourceImageWidth;
    } else {
      widthInView = midSourceImageWidth;
      offsetForX = midSourceImageHeight;
    }
    matrix.postTranslate(widthInView - midBitmapWidth, offsetForX - midBitmapHeight);
    srcImage.setScaleType(ImageView.ScaleType.MATRIX);
    srcImage.setImageMatrix(matrix);
    srcImage.setImageBitmap(bitmap);
    adjustImageBounds();
  }

  /**
   * Maps the drawable bounds through the image matrix using only its translation and its x scale,
   * which fits the uniform scales and translations this page applies. Returns an empty Rect when
   * no image is set.
   */
  private Rect getDisplayRect(ImageView imageView) {
    if ((imageView != null) && (imageView.getDrawable() != null)) {
      Rect bounds = imageView.getDrawable().getBounds();
      float[] values = new float[9];
      imageView.getImageMatrix().getValues(values);
      float left = values[2];
      float right = left + bounds.width() * values[0];
      float top = values[5];
      float bottom = top + bounds.height() * values[0];
      return new Rect((int)left, (int)top, (int)right, (int)bottom);
    }
    return new Rect();
  }

  /**
   * Enlarges the image around the view center so its shorter displayed side reaches the clip
   * width; a 600 pixel side under a 799 clip gives 799/600, about 1.33. An image that is already
   * large enough is left unchanged.
   */
  private void adjustImageBounds()
  {
    float scale = 1.0F;

    Rect orgImageRect = getDisplayRect(srcImage);
    int w = orgImageRect.width();
    int h = orgImageRect.height();
    int minSideToImage = w;
    if (h < w) {
      minSideToImage = h;
    }

    if (clipView.getClipWidth() > minSideToImage) {
      scale = (float)clipView.getClipWidth() / minSideToImage;
    }

    AppLog.logInfo("ClipHeaderFragment", "ClipHeaderFragment_ajdustImageBounds(): clip scale = " + scale + ", minsize = " + minSideToImage + ", clipwidth = " + clipView.getClipWidth());

    if (scale > 1.0F) {
      int widthInView = srcImage.getWidth() / 2;
      int offsetForX = srcImage.getHeight() / 2;
      matrix.postScale(scale, scale, widthInView, offsetForX);
      srcImage.setImageMatrix(matrix);
    }
  }

  /**
   * Always consumes the event so srcImage keeps receiving the whole gesture. Drags move the matrix
   * directly. Pinch moves only compute scale here; the zoom itself happens in onScale, which the
   * detector calls after the switch.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // Masking strips the pointer index.
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_DOWN:
      lastTouchX = event.getX();
      lastTouchY = event.getY();
      touchMode = 1;

      break;
    case MotionEvent.ACTION_POINTER_UP:
    case MotionEvent.ACTION_UP:
      touchMode = 0;
      break;
    case MotionEvent.ACTION_MOVE:
      // Each axis is clamped on its own, so a drag refused on one axis can still move on the
      // other.
      if (touchMode == 1) {
        ImageView image = (ImageView)v;

        float dx = event.getX() - lastTouchX;
        float dy = event.getY() - lastTouchY;
        dx = clampDx(image, dx);
        dy = clampDy(image, dy);
        matrix.postTranslate(dx, dy);
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        image.setImageMatrix(matrix);
      } else if (touchMode == 2) {
        float newDist = getSpacing(event);

        // Spacings of 10 pixels or less give no zoom, which also keeps lastDistance away from tiny
        // divisors.
        if (newDist > 10.0F) {
          scale = (newDist / lastDistance);
          lastDistance = newDist;
        } else {
          scale = 1.0F;
        }
        AppLog.logInfo("ClipHeaderFragment", "onTouch: mScale = " + scale + ", newDIst = " + newDist);
      }

      break;
    // A pinch starts only if the fingers are more than 10 pixels apart and at least one lies on
    // the image; otherwise touchMode stays as it was.
    case MotionEvent.ACTION_POINTER_DOWN:
      lastDistance = getSpacing(event);
      if ((lastDistance > 10.0F) && (isPointerInImage(event))) {
        touchMode = 2;
      }
      break;
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_OUTSIDE:
    }

    if (scaleDetector != null) {
      scaleDetector.onTouchEvent(event);
    }
    return true;
  }

  // only allow the horizontal move while the image still covers the clip window
  private float clampDx(ImageView view, float delta)
  {
    Drawable drawable = view.getDrawable();
    if (drawable == null) {
      return 0.0F;
    }

    Matrix matrix = view.getImageMatrix();

    Rect bounds = drawable.getBounds();
    float[] values = new float[9];
    matrix.getValues(values);
    int left = (int)values[2];
    int right = (int)(left + bounds.width() * values[0]);
    Rect clipWindowRect = clipView.getClipRect();

    // The whole step is dropped, not shortened, if afterwards the left edge would come within 2
    // pixels of the clip window's left side or pass it, or the right edge likewise on the right
    // side. With the clip left at 140 and the image left at 130, a move of +10 is refused because
    // 140 >= 138.
    if ((left + delta >= clipWindowRect.left - 2) || (right + delta <= clipWindowRect.right + 2)) {
      delta = 0.0F;
    }
    return delta;
  }

  // only allow the vertical move while the image still covers the clip window
  private float clampDy(ImageView view, float delta)
  {
    Drawable drawable = view.getDrawable();
    if (drawable == null) {
      return 0.0F;
    }
    Matrix matrix = view.getImageMatrix();
    Rect bounds = drawable.getBounds();
    float[] values = new float[9];
    matrix.getValues(values);
    int top = (int)values[5];
    int bottom = (int)(top + bounds.height() * values[0]);
    Rect clipWindowRect = clipView.getClipRect();

    // Same rule as clampDx, applied to the top and bottom edges.
    if ((top + delta >= clipWindowRect.top - 2) || (bottom + delta <= clipWindowRect.bottom + 2)) {
      delta = 0.0F;
    }
    return delta;
  }

  /**
   * Distance between pointers 0 and 1; callers use it only while at least two pointers are down.
   */
  private float getSpacing(MotionEvent event) {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float)Math.sqrt(x * x + y * y);
  }

  /**
   * Crops the clip rectangle out of srcImage's rendered drawing cache, so the result holds what
   * the user sees inside the mask, then scales it to 200x200.
   */
  private Bitmap getClipBitmap(View v)
  {
    v.setDrawingCacheEnabled(true);
    v.buildDrawingCache();

    Rect clipWindowRect = clipView.getClipRect();
    Bitmap bitmap = Bitmap.createBitmap(srcImage.getDrawingCache(), clipWindowRect.left, clipWindowRect.top, clipWindowRect.width(), clipWindowRect.height());
    Bitmap clipBitmap = BitmapUtils.scaleBitmapByMatrix(bitmap, 200, 200);

    v.destroyDrawingCache();
    return clipBitmap;
  }

  /**
   * Writes the avatar as a JPEG to the file from UserInfoManager and records its absolute path
   * through setHostTag. The page closes afterwards even when no bitmap was produced.
   */
  private void saveClippedImage()
  {
    Bitmap clipBitmap = getClipBitmap(srcImage);
    if (clipBitmap != null) {
      File savedFile = UserInfoManager.getSavedAvatarFile();

      HexinUtils.saveImageToCache(clipBitmap, savedFile, Bitmap.CompressFormat.JPEG);

      RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
      if (runtimeDataManager != null) {
        runtimeDataManager.setHostTag(savedFile.getAbsolutePath());
      }
    }

    executeDefaultAction();
  }

  /**
   * True when either of the first two pointers lies strictly inside the displayed image rectangle.
   */
  private boolean isPointerInImage(MotionEvent event)
  {
    if (srcImage.getDrawable() == null) {
      return false;
    }
    Matrix matrix = srcImage.getImageMatrix();

    Rect bounds = srcImage.getDrawable().getBounds();
    float[] values = new float[9];
    matrix.getValues(values);
    float left = values[2];
    float right = left + bounds.width() * values[0];
    float top = values[5];
    float bottom = top + bounds.height() * values[0];

    float xOne = event.getX(0);
    float xTwo = event.getX(1);

    float yOne = event.getY(0);
    float yTwo = event.getY(1);

    boolean isFirstIn = (xOne > left) && (xOne < right) && (yOne > top) && (yOne < bottom);

    boolean isSecondIn = (xTwo > left) && (xTwo < right) && (yTwo > top) && (yTwo < bottom);

    return isFirstIn || isSecondIn;
  }

  /**
   * Picks the pivot for a shrink step and reports whether the shrink must be skipped. Four margins
   * compare the image edges, adjusted by scale, with the clip window widened by 2 pixels. The
   * focus starts at the gesture focus. It snaps to a clip edge when one margin is negative, or to
   * a clip corner when two adjacent ones are; later checks override earlier ones, so corners win
   * over edges. Returns true when both horizontal or both vertical margins are negative.
   */
  private boolean clampFocus(ImageView view, float[] newFocuse, ScaleGestureDetector detector)
  {
    Drawable drawable = view.getDrawable();
    if (drawable == null) {
      return false;
    }
    Matrix matrix = view.getImageMatrix();
    Rect bounds = drawable.getBounds();
    float[] values = new float[9];
    matrix.getValues(values);
    float mLeft = values[2];
    float mRight = mLeft + bounds.width() * values[0];
    float mTop = values[5];
    float mBottom = mTop + bounds.height() * values[0];

    Rect clipWindowRect = clipView.getClipRect();
    float cliftLeft = clipWindowRect.left - 2;
    float clipTop = clipWindowRect.top - 2;

    float imageLeft = cliftLeft - mLeft / scale * 1.0F;
    float imageRight = mRight * scale - clipWindowRect.right + 2.0F;
    float imageTop = clipTop - mTop / scale * 1.0F;
    float imageBottom = mBottom * scale - clipWindowRect.bottom + 2.0F;

    newFocuse[0] = detector.getFocusX();
    newFocuse[1] = detector.getFocusY();

    if ((imageLeft <= 0.0F) && (imageTop > 0.0F) && (imageBottom > 0.0F)) {
      newFocuse[0] = clipWindowRect.left;
      newFocuse[1] = detector.getFocusY();
    }

    if ((imageRight < 0.0F) && (imageTop > 0.0F) && (imageBottom > 0.0F)) {
      newFocuse[0] = clipWindowRect.right;
      newFocuse[1] = detector.getFocusY();
    }

    if ((imageTop < 0.0F) && (imageLeft > 0.0F) && (imageRight > 0.0F)) {
      newFocuse[0] = detector.getFocusX();
      newFocuse[1] = clipWindowRect.top;
    }

    if ((imageBottom < 0.0F) && (imageLeft > 0.0F) && (imageRight > 0.0F)) {
      newFocuse[0] = detector.getFocusX();
      newFocuse[1] = clipWindowRect.bottom;
    }

    if ((imageLeft < 0.0F) && (imageTop < 0.0F)) {
      newFocuse[0] = clipWindowRect.left;
      newFocuse[1] = clipWindowRect.top;
    }

    if ((imageLeft < 0.0F) && (imageBottom < 0.0F)) {
      newFocuse[0] = clipWindowRect.left;
      newFocuse[1] = clipWindowRect.bottom;
    }

    if ((imageRight < 0.0F) && (imageTop < 0.0F)) {
      newFocuse[0] = clipWindowRect.right;
      newFocuse[1] = clipWindowRect.top;
    }

    if ((imageRight < 0.0F) && (imageBottom < 0.0F)) {
      newFocuse[0] = clipWindowRect.right;
      newFocuse[1] = clipWindowRect.bottom;
    }

    return ((imageLeft < 0.0F) && (imageRight < 0.0F)) || ((imageTop < 0.0F) && (imageBottom < 0.0F));
  }

  /**
   * Current x scale of the image matrix; onScale uses it to cap zooming in at 5x.
   */
  private float getScalesSize()
  {
    Matrix matrix = srcImage.getImageMatrix();
    float[] values = new float[9];
    matrix.getValues(values);
    return values[0];
  }

  /**
   * Zooming in is applied about the gesture focus while the matrix scale is below 5, and always
   * returns true, so the detector measures the next step from here. Zooming out pivots at the
   * clampFocus point, and fitImageToClip then restores coverage. If clampFocus refuses, or scale
   * is exactly 1, nothing changes, and returning false lets the detector keep accumulating the
   * span.
   */
  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    AppLog.logInfo("ClipHeaderFragment", "onScale: mscale = " + scale);
    if (scale > 1.0F) {
      if (getScalesSize() < 5.0F) {
        matrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
        srcImage.setImageMatrix(matrix);
      }
      return true;
    }if ((!clampFocus(srcImage, focusPoint, detector)) && (scale < 1.0F)) {
      matrix.postScale(scale, scale, focusPoint[0], focusPoint[1]);
      srcImage.setImageMatrix(matrix);

      fitImageToClip();
      return true;
    }
    return false;
  }

  // move the image back so that it fully covers the clip window
  private void fitImageToClip()
  {
    if (srcImage.getDrawable() == null) {
      return;
    }
    // First enlarges the image if it became smaller than the clip width, so the translation below
    // is computed from the final size.
    adjustImageBounds();

    Rect imageRect = getDisplayRect(srcImage);
    Rect clipWindowRect = clipView.getClipRect();

    if (!imageRect.contains(clipWindowRect)) {
      int deltaX = clipWindowRect.left - imageRect.left;
      int deltaXRight = clipWindowRect.right - imageRect.right;
      int deltaYTop = clipWindowRect.top - imageRect.top;
      int deltaY = clipWindowRect.bottom - imageRect.bottom;

      // Horizontally, a left edge inside the window shifts the image left by the gap; otherwise a
      // right edge short of the window shifts it right. Vertically, a top edge inside the window
      // shifts it up; otherwise a bottom edge short of the window shifts it down. With the clip at
      // 140..939 and the image left at 200, deltaX is -60.
      if (deltaX >= 0) {
        if (deltaXRight > 0) {
          deltaX = deltaXRight;
        } else {
          deltaX = 0;
        }
      }
      if (deltaYTop < 0) {
        deltaY = deltaYTop;
      }
      else if (deltaY <= 0) {
        deltaY = 0;
      }

      if ((deltaX != 0) || (deltaY != 0)) {
        matrix.postTranslate(deltaX, deltaY);
        srcImage.setImageMatrix(matrix);
      }
    }
  }

  /**
   * The detector starts a scale gesture only once onTouch has entered pinch mode.
   */
  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    return touchMode == 2;
  }

  /**
   * Back to idle, so the remaining finger does not drag until a new ACTION_DOWN.
   */
  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    touchMode = 0;
    scale = 1.0F;
  }
}
