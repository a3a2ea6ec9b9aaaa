package unnamed

import android.graphics.RectF

/**
 * 镂空区域绘制
 */
data class  MaskBean(val clearRectFs:ArrayList<RectF>, val color:Int)
