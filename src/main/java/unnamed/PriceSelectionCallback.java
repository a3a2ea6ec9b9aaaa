package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 报价选中后回调
 * 
 *
 */
public interface PriceSelectionCallback {
    void notifyPriceChange(String[] args);

    void notifySelectPrice(String content);

    /**
     * 是否需要展示引导动画
     * 
     * @return true 需要
     */
    boolean needShowGuideAnimation();

    /**
     * 执行指引动画
     * @param ev  触摸事件对象
     * @param context 上下文对象
     * @param content 显示内容
     * @param pointX  起始x
     * @param pointY  起始y
     * @param sourceView  谁请求的
     */
    void notifyRunGuideAnimatin(MotionEvent ev,Context context, String content, float pointX, float pointY, View sourceView);

    boolean isCanClickItemView();
}
