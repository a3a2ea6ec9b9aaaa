package unnamed;

/**
 * Listener of a tracer (AbstractTracer, FrameRateTracer). The tracer reports its steps through
 * onTracerInit/Start/Stop/Pause/Resume and onFrameRate; these hand each step on under the names
 * the listeners implement (the floating FPS window's onTracerAttached/Started/Stopped,
 * onBackground/onForeground, onDataUpdated, and the page monitor's onStateAttached/Detached,
 * onPageStopped/onPageResumed, onFrameRateChanged). A listener overrides the ones it needs.
 */
public interface FpsListener2 {

    default void onTracerInit(AbstractTracer tracer) {
        onTracerAttached(tracer);
        onStateAttached(tracer);
    }

    default void onTracerStart(AbstractTracer tracer) {
        onTracerStarted(tracer);
    }

    default void onTracerStop(AbstractTracer tracer) {
        onTracerStopped(tracer);
        onStateDetached(tracer);
    }

    default void onTracerPause(AbstractTracer tracer) {
        onBackground(tracer);
        onPageStopped(tracer);
    }

    default void onTracerResume(AbstractTracer tracer) {
        onForeground(tracer);
        onPageResumed(tracer);
    }

    default void onFrameRate(FrameRateTracer tracer, int frameRate) {
        onDataUpdated(tracer, frameRate);
        onFrameRateChanged(tracer, frameRate);
    }

    default void onTracerAttached(AbstractTracer tracer) {
    }

    default void onTracerStarted(AbstractTracer tracer) {
    }

    default void onTracerStopped(AbstractTracer tracer) {
    }

    default void onBackground(AbstractTracer tracer) {
    }

    default void onForeground(AbstractTracer tracer) {
    }

    default void onDataUpdated(AbstractTracer tracer, Object value) {
    }

    default void onStateAttached(AbstractTracer tracer) {
    }

    default void onStateDetached(AbstractTracer tracer) {
    }

    default void onStateRemoved(AbstractTracer tracer) {
    }

    default void onPageStopped(AbstractTracer tracer) {
    }

    default void onPageResumed(AbstractTracer tracer) {
    }

    default void onFrameRateChanged(AbstractTracer tracer, Object value) {
    }
}
