/*
 * A cursor view that draws a centred grey hint text over its area when it has no graph model. The
 * text paint is set up once in the constructor. HistoryFenshiUnit turns the hint on or off through
 * reportExpandState as its empty view is hidden or shown.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evtanix.android.component.curve.view.CurveCursor;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

public class NoVolumeHintCurve extends CurveCursorView {
    private Paint textPaint = new Paint();
    private boolean showHint = true;

    public NoVolumeHintCurve(CurveCursor.Mode mode, int waveSpeed, int height) {
        super(mode, waveSpeed, height);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setDither(true);
        this.textPaint.setTextSize((float) HexinApplication.getHxApplication().getResources().getDimensionPixelOffset(R.dimen.dimen_11dp));    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The hint is drawn only when there is no graph model, and always after the base drawing.
        if(this.graphModel != null) {
            return;
        }

        if(this.showHint) {
            String hint = HexinApplication.getHxApplication().getResources().getString(R.string.history_no_vol);
            this.textPaint.setColor(ColorUtils.getColor(HexinApplication.getHxApplication(), R.color.new_color_999999));
            // x centres the text at left + width/2 minus half the text width. The baseline sits
            // 55% down the height, 110 px below top for a 200 px view.
            canvas.drawText(hint, this.left + this.width / 2 - this.textPaint.measureText(hint) / 2.0F, this.top + this.height * 55 / 100, this.textPaint);
        }
    }

    public void reportExpandState(boolean visible) {
        this.showHint = visible;
    }
}
