/*
 * Lifecycle contract for tracers: init, starting and stopping tracing, pause and resume.
 */
package unnamed;

import android.content.Context;

/**
 * tracer生命周期定义
 *
 */
public interface TracerLifecycle {

    void init(Context context);

    void onInit();

    /**
     * 开始活动追踪
     */
    void startTracing();

    /**
     * 停止活动追踪
     */
    void stopTracing();

    void pause();

    void resume();
}
