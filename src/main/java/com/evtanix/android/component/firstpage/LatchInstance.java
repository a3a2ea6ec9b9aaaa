/*
 * A lazily created singleton that hands out one CountDownLatch per LatchSituation. Each latch
 * starts at a count of 1 on first request, and later calls return that same latch, so one
 * countDown releases every waiter for that situation.
 */
package com.evtanix.android.component.firstpage;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 该工具类用于管理 CountDownLatch
 * 初始化计数都为1
 */
public final class LatchInstance {
    private static volatile LatchInstance m_instance;

    private int initialCount = 1;

    private final HashMap<LatchSituation, CountDownLatch> latches;


    public enum LatchSituation {
        POP_AD_WAIT_FORCE_UPDATE
    }

    public static LatchInstance getInstance() {
        // This is double-checked locking; the volatile field makes the fully built instance
        // visible to other threads.
        if (m_instance == null) {
            // 加锁
            synchronized (LatchInstance.class) {
                if (m_instance == null) {
                    m_instance = new LatchInstance();
                }
            }
        }
        return m_instance;
    }

    private LatchInstance(){
        latches = new HashMap<>();
    }

    public CountDownLatch getLatch(LatchSituation situation){
        // Holding the lock keeps two threads from creating separate latches for the same
        // situation.
        synchronized (latches){
            CountDownLatch latch = latches.get(situation);
            if(latch == null){
                latch = new CountDownLatch(initialCount);
                latches.put(situation, latch);
            }
            return latch;
        }
    }
}
