/*
 * Drives a tracer through integer states (0 on creation, 1 after init, 2 after start, 3 after
 * stop; 4 counts as destroyed) and tells every registered FpsListener2 after each step. Subclasses
 * supply onInit, startTracing and stopTracing, which run only when the current state calls for
 * them. A repeated or out-of-order call logs an error but still sets the new state and notifies
 * listeners. pause and resume only forward to listeners and leave state alone. A destroyed tracer
 * throws PerformanceRuntimeException from init, start and stop.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.evtanix.android.future.performance.exception.PerformanceRuntimeException;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 *
 * 定义tracer生命周期,同时提供通和生命周期监听器
 */
public abstract class AbstractTracer implements TracerLifecycle {


    protected final  String logTag= getClass().getSimpleName();

    protected Context context;

    protected Set<FpsListener2> listeners=new HashSet<>();

    /**
     * Any value of 1 or more counts as initialized, so a started or stopped tracer skips onInit on
     * a later init.
     */
    protected int state=0;

    @Override
    public void init(Context context){
        // The context is stored before the destroyed check, so it is replaced even when init then
        // throws.
        this.context=context;

        if (isDestroyed()){
            throw new PerformanceRuntimeException("Tracer start,but tracer has been destroyed");
        }

        if (!isInitialized()){
            onInit();
        }else{
            Log.e(logTag, "Tracer start,but tracer has already been init");
        }

        // State is set to 1 whatever it was, so calling init on a started tracer drops it back
        // from 2 to 1 and isStarted becomes false.
        state=1;
        for (FpsListener2 listener:listeners){
            listener.onTracerInit(this);
        }
    }

    public  void start(){

        if (isDestroyed()){
            throw new PerformanceRuntimeException("Tracer start,but tracer has been destroyed");
        }

        if (!isStarted()){
            startTracing();
        }else{
            Log.e(logTag, "Tracer start,but tracer has already been started");
        }

        state=2;
        for (FpsListener2 listener:listeners){
            listener.onTracerStart(this);
        }
    }

    public void stop(){

        if (isDestroyed()){
            throw new PerformanceRuntimeException("Tracer stop,but tracer has been destroyed");
        }

        // stopTracing runs only from state 2; from states 0, 1 or 3 the call just logs, yet still
        // moves to 3 and notifies listeners.
        if (isStarted()){
            stopTracing();
        }else{
            Log.e(logTag, "Tracer stop,but tracer not start yet");
        }

        state=3;
        for (FpsListener2 listener:listeners){
            listener.onTracerStop(this);
        }

    }

    @Override
    public void pause() {

        for (FpsListener2 listener:listeners){
            listener.onTracerPause(this);
        }
    }

    @Override
    public void resume() {

        for (FpsListener2 listener:listeners){
            listener.onTracerResume(this);
        }
    }

    public boolean isStarted(){
        return 2==state;
    }

    protected boolean isInitialized(){
        return 1<=state;
    }

    protected boolean isDestroyed(){
        return 4==state;
    }

    public void addListener(FpsListener2 listener){
        // The listeners' equals and hashCode decide what counts as a duplicate.
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    //选择性移除
    public void removeListener(FpsListener2 listener){
        if (listeners.contains(listener)){
            listeners.remove(listener);
        }
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractTracer that = (AbstractTracer) o;
        // State, listener set and context all take part, matching the fields hashed in hashCode.
        return state == that.state &&
                Objects.equals(listeners, that.listeners) &&
                Objects.equals(context, that.context);
    }

    @Override
    public int hashCode() {
        return Objects.hash( listeners, context, state);
    }
}
