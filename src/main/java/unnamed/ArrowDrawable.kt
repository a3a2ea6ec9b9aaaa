/*
 * Draws a small filled triangle that points left. Its colour comes from the theme and depends on
 * the checked flag. Its intrinsic and minimum size come from two dimension resources.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.evtanix.android.futures.R
import com.evtanix.android.theme.ThemeManager
import com.evtanix.plat.android.HexinApplication

class ArrowDrawable : Drawable() {
	
	/**
	 * The intrinsic and minimum getters both return these two values, so a layout that wraps its
	 * content sizes the arrow to them.
	 */
	private val intrinsicWidth = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_6dp)
	private val intrinsicHeight = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_5dp)
	private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		isDither = true
		style = Paint.Style.FILL
	}
	private val path = Path()
	/**
	 * Only draw reads this flag, so a change shows on the next redraw.
	 */
	var checked: Boolean = false
	
	override fun draw(canvas: Canvas) {
		// Checked gives the R.color.theme_secondary_ff5500_ff5500 colour and unchecked gives
		// R.color.theme_text_666666_aaaaaa; the colour is looked up again on every draw.
		paint.color = ThemeManager.getColor(if (checked) {
			R.color.theme_secondary_ff5500_ff5500
		} else {
			R.color.theme_text_666666_aaaaaa
		})
		
		path.reset()
		// The tip sits at the vertical middle of the left edge and the base spans the full right
		// edge; e.g. 6x5 bounds give the points (0,2.5), (6,0) and (6,5).
		path.moveTo(0f, bounds.height() / 2f)
		path.lineTo(bounds.width().toFloat(), 0f)
		path.lineTo(bounds.width().toFloat(), bounds.height().toFloat())
		path.close()
		canvas.drawPath(path, paint)
	}

	override fun setAlpha(alpha: Int) {
	}

	override fun setColorFilter(colorFilter: ColorFilter?) {
	}

	override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

	override fun getIntrinsicHeight(): Int = intrinsicHeight

	override fun getIntrinsicWidth(): Int = intrinsicWidth

	override fun getMinimumHeight(): Int = intrinsicHeight

	override fun getMinimumWidth(): Int = intrinsicWidth
}
