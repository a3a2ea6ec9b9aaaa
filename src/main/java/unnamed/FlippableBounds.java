/*
 * Tracks a start and an end bound that swap when the layout is flipped. setRange records raw
 * values and maps them through the current flip state, and setDefaults sets unswapped fallbacks.
 * setFlipped rebuilds start and end from the raw values, or from the defaults. Integer.MIN_VALUE
 * marks a raw value as unset.
 */
package unnamed;

/**
 * 用于支持布局反转的rect边界进行管理的帮助类
 *
 */
public class FlippableBounds {

    private int start = 0;
    private int end = 0;
    private int rawStart = Integer.MIN_VALUE;
    private int rawEnd = Integer.MIN_VALUE;
    private int defaultStart = 0;
    private int defaultEnd = 0;

    private boolean flipped = false;
    /**
     * Set by setRange and cleared by setDefaults; it decides whether setFlipped rebuilds from the
     * raw values or from the defaults.
     */
    private boolean customized = false;

    /**
     * 获取边界的start位置，对于Rect对应为left或top，<br/>
     * 当调用{@link #setRange(int, int)}时，未反转为设置的start值，反转时为设置的end值，<br/>
     * 未调用时，使用{@link #setDefaults(int, int)}所设置的default值！！！
     * （与{@link #flipped}关系见{@link #setDefaults(int, int)}的方法注释）
     *
     * @return start起始位置，left或top
     */
    public int getStart() {
        return start;
    }

    /**
     * 获取边界的end位置，对于Rect对应为right或bottom，<br/>
     * 当调用{@link #setRange(int, int)}时，未反转为设置的end值，反转时为设置的start值，<br/>
     * 未调用时，使用{@link #setDefaults(int, int)}所设置的default值！！！
     * （与{@link #flipped}关系见{@link #setDefaults(int, int)}的方法注释）
     *
     * @return end结束位置，right或bottom
     */
    public int getEnd() {
        return end;
    }

    /**
     * 获取最左侧（x方向）的的边界值，<br/>
     * 该值与当前的{@link #flipped}关联，当反转布局时，<br/>
     * 该left的值等于end的值，否则为start的值<br/>
     * <p/>
     *
     * @return 最左侧（x方向）的的边界值
     */
    public int getLeft() {
        // After setRange(10, 90), left is 10 both unflipped (start 10) and flipped (end 10), so it
        // follows the range's start side.
        return flipped ? end : start;
    }

    /**
     * 获取最右侧（x方向）的的边界值，<br/>
     * 该值与当前的{@link #flipped}关联，当反转布局时，<br/>
     * 该right的值等于start的值，否则为end的值<br/>
     * <p/>
     *
     * @return 最右侧（x方向）的的边界值
     */
    public int getRight() {
        return flipped ? start : end;
    }

    /**
     * 设置边界，设置原则为：与当前view在布局中显示左右或上下无关，即反转后仍会生效<br/>
     * <p/>
     *
     * @param start 起始值(left或top)
     * @param end   结束值(right或bottom)
     */
    public void setRange(int start, int end) {
        // A MIN_VALUE argument is stored but leaves the matching current bound unchanged.
        rawStart = start;
        rawEnd = end;
        customized = true;
        if (flipped) {
            if (rawEnd != Integer.MIN_VALUE) {
                this.start = rawEnd;
            }
            if (rawStart != Integer.MIN_VALUE) {
                this.end = rawStart;
            }
        } else {
            if (rawStart != Integer.MIN_VALUE) {
                this.start = rawStart;
            }
            if (rawEnd != Integer.MIN_VALUE) {
                this.end = rawEnd;
            }
        }
    }

    /**
     * 设置默认值，此默认值不随反转变化，即ltr里的设置start，end值无论布局中是否反转
     * <p/>
     *
     * @param start ltr布局下的起属值(left或top)
     * @param end   ltr布局下的结束值(right或bottom)
     *              <p/>
     */
    public void setDefaults(int start, int end) {
        // Raw values from an earlier setRange are kept and only customized is cleared, so the next
        // setFlipped uses the defaults. Start and end are set unswapped even while flipped is
        // true.
        customized = false;
        if (start != Integer.MIN_VALUE) {
            defaultStart = start;
            this.start = defaultStart;
        }
        if (end != Integer.MIN_VALUE) {
            defaultEnd = end;
            this.end = defaultEnd;
        }
    }

    /**
     * 设置布局是否反转，在布局反转与不反转切换后，需要此类支持动态切换以实时返回正确的值<br/>
     * <p/>
     *
     * @param flipped 是否反转
     */
    public void setFlipped(boolean flipped) {
        if (flipped == this.flipped) {
            return;
        }
        this.flipped = flipped;
        if (customized) {
            if (flipped) {
                // Example: with defaults 0 and 100, setRange(MIN_VALUE, 90) and then flipping
                // gives start 90 and end 100, because the unset raw start falls back to
                // defaultEnd.
                this.start = rawEnd == Integer.MIN_VALUE ? defaultStart : rawEnd;
                this.end = rawStart == Integer.MIN_VALUE ? defaultEnd : rawStart;
            } else {
                this.start = rawStart == Integer.MIN_VALUE ? defaultStart : rawStart;
                this.end = rawEnd == Integer.MIN_VALUE ? defaultEnd : rawEnd;
            }
        } else {
            this.start = defaultStart;
            this.end = defaultEnd;
        }
    }
}
