/*
 * Measures frames per second on the main thread by counting Choreographer callbacks and reporting
 * the count once a second. FrameRateCounter is both the frame callback, which bumps frameCount and
 * re-registers itself, and a Runnable posted every 1000 ms on a main-looper Handler that caps the
 * count at 60, resets it and hands it to each listener. startTracing and stopTracing do nothing
 * unless the PluginConfig is enabled.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Choreographer;

import java.util.Objects;

/**
 * 帧频率tracer
 */
public class FrameRateTracer extends AbstractTracer {

    private FrameRateCounter frameCounter = new FrameRateCounter();
    private Handler handler = new Handler(Looper.getMainLooper());

    private PluginConfig config;


    public FrameRateTracer(PluginConfig config){
        this.config=config;
    }

    @Override
    public void onInit() {

    }

    @Override
    public void startTracing() {

        if (config.isEnabled()) {
            if (config.isLogEnabled()){
                Log.i(logTag, "realStart: ");
            }

            handler.postDelayed(frameCounter, 1000);

            // Choreographer.getInstance returns the calling thread's instance, so from another
            // thread the callback is posted through the main handler to reach the main thread's
            // Choreographer.
            if (Looper.myLooper() != Looper.getMainLooper()){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Choreographer.getInstance().postFrameCallback(frameCounter);
                    }
                });
            }else{
                Choreographer.getInstance().postFrameCallback(frameCounter);
            }
        }
    }

    @Override
    public void stopTracing() {
        if (config.isEnabled()) {

            if(config.isLogEnabled()){
                Log.i(logTag, "realStop: ");
            }

            // Removing the runnable stops the once-a-second reports; frameCount is then reset on
            // the main thread so the next start counts from zero.
            handler.removeCallbacks(frameCounter);

            if (Looper.myLooper() != Looper.getMainLooper()){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Choreographer.getInstance().removeFrameCallback(frameCounter);
                        frameCounter.frameCount = 0;
                    }
                });
            }else{
                Choreographer.getInstance().removeFrameCallback(frameCounter);
                frameCounter.frameCount = 0;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FrameRateTracer that = (FrameRateTracer) o;
        return Objects.equals(handler, that.handler) &&
                Objects.equals(frameCounter, that.frameCounter) &&
                Objects.equals(config, that.config);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), handler, frameCounter, config);
    }

    public int getLevel(int frameRate){
       // The level mapping for a frame rate comes entirely from the config.
       return config.getFpsLevel(frameRate);
    }

    public int getListenerCount(){
        return listeners.size();
    }

    public boolean isOnlyListener(FpsListener2 listener){
        // True only when the set holds exactly one listener and it is this one.
        return listeners.size()==1&&listeners.contains(listener);
    }


    /**
     * 帧频率计数器
     */
    class FrameRateCounter implements Choreographer.FrameCallback, Runnable {

        private int frameCount = 0;

        private FrameRateCounter() {
        }

        /**
         * Choreographer的回调函数入参为纳秒
         */
        @Override
        public void doFrame(long timestamp) {
            frameCount++;
            // A frame callback fires once, so re-posting it counts every following frame until
            // stopTracing removes it.
            Choreographer.getInstance().postFrameCallback(this);
        }

        @Override
        public void run() {

            // Example: 75 callbacks in the last second reports 60, while 42 reports 42.
            int lastFrameRate = Math.min(frameCount, 60);

            if (config.isLogEnabled()){
                Log.i(logTag, "lastFrameRate=" + lastFrameRate);
            }

            frameCount = 0;

            for (FpsListener2 listener:listeners){
                listener.onFrameRate(FrameRateTracer.this,lastFrameRate);
            }

            // Re-posting keeps the one-second cadence going.
            handler.postDelayed(this, 1000);
        }
    }




}
