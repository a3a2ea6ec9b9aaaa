/*
 * Image view that clips its drawable to a circle, a rounded rectangle or a rounded shape with a
 * triangular arrow on one side, and can stroke a border on top. onDraw reuses a bitmap held
 * through a weak reference and calls buildRoundBitmap when that bitmap was cleared, recycled or
 * sized differently from the view. The rebuild draws the drawable at view size, then either masks
 * it with DST_IN against a cached mask from createRoundArea or hands it to canvasTriangle. The
 * image setters recycle and drop the cached bitmap first, so the next draw rebuilds it from the
 * new image. A cornerRadius of zero selects the circle shape for both the mask and the border.
 */
package com.evtanix.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.lang.ref.WeakReference;

import unnamed.CommonKt;

/**
 * 圆角裁切imageview
 */
public class RoundImageView extends ImageView {


    //圆角
    private float cornerRadius = 0;
    //边框
    private float borderWidth = 3;

    //边框颜色
    private int borderColor = 0xFFEFEEEE;

    /**
     * The border is drawn only when this is true and borderWidth is above zero; the XML attribute
     * also defaults to false.
     */
    private boolean showBorder = false;

    //边框透明度范围1~100
    private int borderAlpha = 30;


    //是否使用三角形
    private boolean useTriangle = false;
    //三角形偏移
    private float arrowOffset = 15;
    //三角形宽度
    private float arrowWidth = 15;
    //三角形高度
    private float arrowHeight = 20;
    //三角形方向 0 右边 1 左边 2无
    public static final int ARROW_DIRECT_LEFT = 1;
    /**
     * Direction constants compared in canvasTriangle; only these three values produce a shape
     * there.
     */
    public static final int ARROW_DIRECT_RIGHT = 0;
    public static final int ARROW_DIRECT_NO = 2;
    /**
     * The XML attribute falls back to 0, so the right-hand arrow is the default when useTriangle
     * is on; any other number makes canvasTriangle draw no shape, leaving a fully transparent
     * result.
     */
    private int arrowDirect = ARROW_DIRECT_RIGHT;
    //四个角的圆角
    private float triangleCorner = 0;
    //最小尺寸 小于最小尺寸不绘制三角
    private float minSize = 0;


    /**
     * Runs the two-argument constructor with a null attribute set, so the fallback values given
     * there apply.
     */
    public RoundImageView(Context context) {
        this(context, null);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);

        // Used when the dimension resource cannot be read; the failure is logged and construction
        // continues with this value.
        float defaultBorderSize = 5;
        try {
            defaultBorderSize = getResources().getDimension(R.dimen.dimen_1_5dp);
        } catch (Exception e) {
            CommonKt.logException(e);
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImage);
        cornerRadius = typedArray.getDimension(R.styleable.RoundImage_round_corner, 0);
        //默认者的值 是 Dimen_1_5dp
        borderWidth = typedArray.getDimension(R.styleable.RoundImage_border_width, defaultBorderSize);
        // Without an XML color the border takes the themed avatar border color.
        borderColor = typedArray.getColor(R.styleable.RoundImage_border_color, ThemeManager.getColor(getContext(),R.color.userinfo_avatar_border_color));
        // A percentage, turned into a 0..255 alpha only in the circle border branch of onDraw.
        borderAlpha = typedArray.getInteger(R.styleable.RoundImage_border_alpha, 30);

        showBorder = typedArray.getBoolean(R.styleable.RoundImage_show_border, false);

        useTriangle = typedArray.getBoolean(R.styleable.RoundImage_use_triangle, false);
        arrowOffset = typedArray.getDimension(R.styleable.RoundImage_arrow_offset, 15);
        arrowHeight = typedArray.getDimension(R.styleable.RoundImage_arrow_height, 20);
        arrowWidth = typedArray.getDimension(R.styleable.RoundImage_arrow_width, 15);
        arrowDirect = typedArray.getInteger(R.styleable.RoundImage_arrow_direct, 0);
        triangleCorner = typedArray.getDimension(R.styleable.RoundImage_triangle_corner, 0);
        minSize = typedArray.getDimension(R.styleable.RoundImage_min_size, 0);

        // Must come after every attribute read, since the TypedArray is not usable once recycled.
        typedArray.recycle();
    }


    /**
     * 重写这个绘制方法，主要干了下面几件事
     * 1.将Drawable对象，处理为圆角矩形。
     * 2.优化：我们将圆角矩形缓存起来，避免了每次都做处理，提升性能。（注意：当我们使用setImageBitmap（setImageDrawable、setImageResource）赋予图片时，就要将我们缓存的圆角图片置空，避免错乱）
     * 3.对处理好的图片，进行绘制。
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // A reference cleared by the garbage collector is treated the same as no cache.
        Bitmap cacheBitmap = cachedBitmap == null ? null : cachedBitmap.get();
        //有缓存就用缓存的
        // A cache of another size than the view (drawn before a resize) is rebuilt as well.
        if (cacheBitmap == null || cacheBitmap.isRecycled()
                || cacheBitmap.getWidth() != getWidth() || cacheBitmap.getHeight() != getHeight()) {
            // buildRoundBitmap stores its own result in cachedBitmap, so later frames reuse it
            // until the size or image changes.
            cacheBitmap = buildRoundBitmap();
        }
        // Null when the view has no drawable; then neither the image nor the border is drawn.
        if (cacheBitmap != null) {
            paint.reset();
            paint.setAntiAlias(true);
            canvas.drawBitmap(cacheBitmap, 0, 0, paint);

            if (borderWidth > 0 && showBorder) {
                // These locals shadow the field: they hold the bitmap size, while this.borderWidth
                // is still the stroke width.
                int borderWidth = cacheBitmap.getWidth();
                int borderHeight = cacheBitmap.getHeight();
                if (isCircleShape()) {
                    // Draw Border
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(this.borderWidth);
                    paint.setColor(borderColor);
                    // Percentage to alpha, for example 30 gives 30 * 255 / 100 = 76 with integer
                    // division.
                    paint.setAlpha((borderAlpha * 255) / 100);
                    paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
                    // The stroke is centred on the radius, so half its width is taken off to keep
                    // it inside the view: 100 by 80 with width 3 gives centre (50, 40) and radius
                    // 40 - 1.5 = 38.5.
                    canvas.drawCircle(borderWidth / 2, borderHeight / 2,
                            Math.min(borderWidth, borderHeight) / 2 - this.borderWidth / 2, paint);
                } else {
                    GradientDrawable drawable = new GradientDrawable();
                    // Rounds the stroke to whole pixels, for example 4.5 becomes 5 and 4.4 becomes
                    // 4.
                    int borderW = (int) (this.borderWidth + 0.5f);
                    drawable.setStroke(borderW, borderColor);
                    drawable.setCornerRadius(cornerRadius);
                    // Transparent fill so only the stroke covers the image.
                    drawable.setColor(getResources().getColor(R.color.color_transparent_transparent));
                    drawable.setDither(true);
                    drawable.setBounds(0, 0, borderWidth, borderHeight);
                    drawable.draw(canvas);
                }
            }

        }
    }


    public void setBorderColor(int border) {
        borderColor = border;
        postInvalidate();
    }


    private Paint paint;
    private WeakReference<Bitmap> cachedBitmap;//弱引用持有，当资源不足时候可以自动释放

    //将BitmapDrawable 处理成圆角矩形
    private Bitmap buildRoundBitmap() {
        Drawable drawable = getDrawable();
        //建立一张空白图片
        Bitmap roundCornerBitmap = null;
        if (drawable != null) {

            //图片宽高
            int width = this.getWidth();
            int height = this.getHeight();
            // The bitmap has the view's size, not the drawable's, and the drawable is stretched to
            // those bounds below.
            roundCornerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Cached before masking so that onDraw finds it; the triangle branch replaces this
            // reference with its own output.
            cachedBitmap = new WeakReference<>(roundCornerBitmap);
            if (roundCornerBitmap == null || roundCornerBitmap.isRecycled()) {
                return roundCornerBitmap;
            }
            Canvas roundCornerCanvas = new Canvas(roundCornerBitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(roundCornerCanvas);
            if (useTriangle) {
                // canvasTriangle returns a new bitmap, or this same one unchanged when either side
                // is at or under minSize.
                Bitmap bitmap = canvasTriangle(roundCornerBitmap, arrowDirect, arrowOffset, arrowWidth, arrowHeight, triangleCorner, minSize);
                cachedBitmap = new WeakReference<>(bitmap);
                return bitmap;
            } else {
                // The mask is kept across rebuilds and recreated when null, recycled or sized
                // differently from the view.
                if (mask == null || mask.isRecycled() || mask.getWidth() != width || mask.getHeight() != height) {
                    mask = createRoundArea(width, height);
                }
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                // DST_IN keeps the drawn image only where the mask is opaque, so pixels outside
                // the circle or rounded rectangle become transparent.
                paint.setXfermode(xfermode);
                //图片与上述遮罩相交处理
                roundCornerCanvas.drawBitmap(mask, 0, 0, paint);
                paint.setXfermode(null);
            }
        }
        return roundCornerBitmap;
    }

    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Bitmap mask;

    /**
     * Draws an opaque shape on a transparent bitmap; only its alpha matters when used as the
     * DST_IN mask. The circle radius is reduced by half the border width, as in onDraw, so the
     * clipped edge lies under the middle of the border stroke: 100 by 100 with width 3 gives
     * radius 48.5.
     */
    public Bitmap createRoundArea(int width, int height) {
        Bitmap roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas roundCanvas = new Canvas(roundBitmap); // 绘制中用到的画布
        Paint roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        roundPaint.setAntiAlias(true);

        if (isCircleShape()) {// 圆
            roundCanvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2 - borderWidth / 2,
                    roundPaint);
        } else {
            RectF rect;
            rect = new RectF(0, 0, width, height);
            roundCanvas.drawRoundRect(rect, cornerRadius, cornerRadius, roundPaint);
        }
        return roundBitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The old rounded bitmap is recycled before the image changes, so the next onDraw rebuilds
        // from the new one.
        recycleCachedBitmap();
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        recycleCachedBitmap();
        super.setImageResource(resId);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        recycleCachedBitmap();
        super.setImageDrawable(drawable);
    }

    /**
     * If cornerRadius > 0, use a round rectangle shape, otherwise use a circle
     * one
     *
     * @return
     */
    private boolean isCircleShape() {
        return cornerRadius == 0;
    }

    /**
     * The reference is cleared even when the bitmap was already gone or recycled, which forces a
     * rebuild on the next draw.
     */
    private void recycleCachedBitmap() {
        if (cachedBitmap != null) {
            Bitmap bitmap = cachedBitmap.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            cachedBitmap = null;
        }
    }

    /**
     * 生成三角形
     *
     * @param src             原图
     * @param arrowDirect     方向
     * @param arrowOffset     偏移
     * @param arrowWidth      三角形宽
     * @param arrowHeight     三角形高
     * @param triangleCorner  圆角大小
     * @param triangleMinSize 最小尺寸
     */
    public static Bitmap canvasTriangle(Bitmap src, int arrowDirect, float arrowOffset, float arrowWidth, float arrowHeight, float triangleCorner, float triangleMinSize) {
        // With minSize 40, a 40 by 100 bitmap is returned as the same object unchanged; with the
        // default 0 any non-empty bitmap is shaped.
        if (src.getWidth() <= triangleMinSize || src.getHeight() <= triangleMinSize) {
            return src;
        } else {
            // Output is ARGB_4444, a lower colour depth than the ARGB_8888 input from
            // buildRoundBitmap.
            Bitmap shapeBg = Bitmap.createBitmap((src.getWidth()),
                    (src.getHeight()), Bitmap.Config.ARGB_4444);


            Canvas canvas = new Canvas(shapeBg);
            Paint paint = new Paint();

            Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
            paint.setAntiAlias(true);
            // Starts fully transparent so everything outside the path stays transparent after the
            // SRC_IN pass.
            canvas.drawARGB(0, 0, 0, 0);
            // The fill colour does not reach the result; SRC_IN uses only the shape's alpha.
            paint.setColor(0xFF424242);
            int width = src.getWidth();
            int height = src.getHeight();
            // The body is narrowed by arrowHeight and the arrow sticks out of its right edge:
            // width 200, arrowHeight 20, offset 15 and arrowWidth 15 put the arrow base at x 180
            // from y 15 to 30 and its tip at (200, 22.5).
            if (arrowDirect == ARROW_DIRECT_RIGHT) {

                Path path = new Path();
                path.arcTo(new RectF(0, 0, triangleCorner * 2, triangleCorner * 2), 180, 90);

                path.lineTo(width - triangleCorner, 0);
                path.arcTo(new RectF(width - triangleCorner * 2 - arrowHeight, 0, width - arrowHeight, triangleCorner * 2), 270, 90);

                path.lineTo(width - arrowHeight, arrowOffset);
                path.lineTo(width, arrowOffset + arrowWidth / 2);
                path.lineTo(width - arrowHeight, arrowOffset + arrowWidth);

                path.lineTo(width - arrowHeight, height - triangleCorner);
                path.arcTo(new RectF(width - arrowHeight - triangleCorner * 2, height - triangleCorner * 2, width - arrowHeight, height), 0, 90);

                path.lineTo(triangleCorner * 2, height);
                path.arcTo(new RectF(0, height - triangleCorner * 2, triangleCorner * 2, height), 90, 90);
                path.close();
                canvas.drawPath(path, paint);

            }

            // Mirror of the right arrow: the body starts at x = arrowHeight, and the path begins
            // at the lower base point, goes to the tip at x 0, then back up to the upper base
            // point.
            if (arrowDirect == ARROW_DIRECT_LEFT) {

                Path path = new Path();
                path.moveTo(arrowHeight, arrowOffset + arrowWidth);
                path.lineTo(0, arrowOffset + arrowWidth / 2);
                path.lineTo(arrowHeight, arrowOffset);

                path.arcTo(new RectF(arrowHeight, 0, triangleCorner * 2 + arrowHeight, triangleCorner * 2), 180, 90);

                path.lineTo(width - triangleCorner, 0);
                path.arcTo(new RectF(width - triangleCorner * 2, 0, width, triangleCorner * 2), 270, 90);

                path.lineTo(width, arrowOffset);


                path.lineTo(width, height - triangleCorner);
                path.arcTo(new RectF(width - triangleCorner * 2, height - triangleCorner * 2, width, height), 0, 90);

                path.lineTo(arrowHeight + triangleCorner, height);
                path.arcTo(new RectF(arrowHeight, height - triangleCorner * 2, triangleCorner * 2 + arrowHeight, height), 90, 90);
                path.close();
                canvas.drawPath(path, paint);
            }


            // A plain rectangle with triangleCorner rounding at each corner and no arrow.
            if (arrowDirect == ARROW_DIRECT_NO) {
                //三角形无，四角的圆绘制

                Path path = new Path();
                path.arcTo(new RectF(0, 0, triangleCorner * 2, triangleCorner * 2), 180, 90);

                path.lineTo(width - triangleCorner, 0);
                path.arcTo(new RectF(width - triangleCorner * 2, 0, width, triangleCorner * 2), 270, 90);


                path.lineTo(width, height - triangleCorner * 2);
                path.arcTo(new RectF(width - triangleCorner * 2, height - triangleCorner * 2, width, height), 0, 90);

                path.lineTo(triangleCorner * 2, height);
                path.arcTo(new RectF(0, height - triangleCorner * 2, triangleCorner * 2, height), 90, 90);
                path.close();
                canvas.drawPath(path, paint);

            }


            //只保留原图与形状相交的部分
            paint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_IN));
            // SRC_IN keeps source pixels only where the shape was drawn, so the image takes the
            // rounded or arrow outline.
            canvas.drawBitmap(src, rect, rect, paint);

            return shapeBg;

        }

    }
}
