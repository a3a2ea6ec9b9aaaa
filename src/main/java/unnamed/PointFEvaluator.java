package unnamed;

import android.graphics.PointF;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * Moves a point along the cubic Bezier curve from the start value through the two control points
 * to the end value.
 */
public class PointFEvaluator implements TypeEvaluator<PointF> {

    private final PointF control1;
    private final PointF control2;

    public PointFEvaluator(PointF control1, PointF control2) {
        this.control1 = control1;
        this.control2 = control2;
    }

    @Override
    public PointF evaluate(float t, PointF start, PointF end) {
        float u = 1.0F - t;
        PointF point = new PointF();
        point.x = u * u * u * start.x + 3 * u * u * t * control1.x + 3 * u * t * t * control2.x + t * t * t * end.x;
        point.y = u * u * u * start.y + 3 * u * u * t * control1.y + 3 * u * t * t * control2.y + t * t * t * end.y;
        return point;
    }
}
