/*
 * Groups ActionTab animations so they share an optional duration, interpolator and listener and
 * start or cancel together. While the set is running, each configuration call is ignored. start
 * pushes the stored settings into every animator and attaches one shared adapter. The adapter
 * turns the individual callbacks into a single start and a single end for the whole set. On that
 * end it clears the running flag, so start can be called again.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * 对一组动画统一设置时长、插值器和监听，并一起启动或取消
 */
public class AnimatorSet2 {
    private boolean started;
    /**
     * -1 means no duration was set; start only applies values of zero or more.
     */
    private long duration = -1;
    private Interpolator interpolator;
    AnimatorListener listener;
    private final ViewAnimatorListener listenerAdapter=new ViewAnimatorListener() {
        private boolean started=false;
        // Counts end callbacks in the current run and is compared against animators.size(), so a
        // set of three animators reports its end on the third end callback; an empty set never
        // reports an end.
        private int finishedCount=0;
        @Override
        public void onAnimationStart(View view) {
            if(started) return;
            started=true;
            if(listener!=null) listener.onAnimationStart(null);
        }
        void reset(){
            finishedCount=0;
            started=false;
            clearStarted();
        }
        @Override
        public void onAnimationEnd(View view) {
            finishedCount++;
            // 所有动画都结束后才通知结束
            if(finishedCount==animators.size()){
                if(listener!=null) listener.onAnimationEnd(null);
                reset();
            }
        }
    };
    final ArrayList<ActionTab> animators=new ArrayList<ActionTab>();
    public AnimatorSet2 addAnimator(ActionTab animator){
        if(!started) animators.add(animator);
        return this;
    }
    public AnimatorSet2 playSequentially(ActionTab last, ActionTab animator){
        animators.add(last);
        // The delay is read from last at the moment of this call, so a first animation of 300 ms
        // delays the second by 300 ms.
        animator.setStartDelay(last.getDuration());
        animators.add(animator);
        return this;
    }
    public void start(){
        if(started) return;
        for(ActionTab animator:animators){
            if(duration>=0) animator.setDuration(duration);
            if(interpolator!=null) animator.setInterpolator(interpolator);
            // The adapter is always attached so ends are counted and the set can be started again.
            animator.setListener(listenerAdapter);
            animator.start();
        }
        started=true;
    }
    void clearStarted(){
        started=false;
    }
    public void cancel(){
        if(!started) return;
        for(ActionTab animator:animators){
            animator.cancel();
        }
        started=false;
    }
    public AnimatorSet2 setDuration(long duration){
        if(!started) this.duration=duration;
        return this;
    }
    public AnimatorSet2 setInterpolator(Interpolator interpolator){
        if(!started) this.interpolator=interpolator;
        return this;
    }
    public AnimatorSet2 setListener(AnimatorListener listener){
        if(!started) this.listener=listener;
        return this;
    }

}
