/*
 * Holds one point of time-share chart data: a timestamp, an x position, a y value, open, close,
 * low, high and average prices, volume, a colour and a label. Instances are handed out by
 * obtain(), which pops one from a static free list linked through next and guarded by POOL_LOCK,
 * or builds a new one. recycleAll() pushes them back, keeping at most 500. Reused objects keep
 * their old field values, because obtain() clears only the flag, so callers must set every field
 * they later read.
 */
package com.common.chart.model;

import android.graphics.Color;

import java.io.Serializable;
import java.util.List;

//分时数据类
public class TimeDataModel implements Serializable{
    /**
     * Defaults to 0L rather than null, so equals() can call getTimeStamp().equals() on a model
     * whose timestamp was never set.
     */
    private Long timeStamp=0L;//数据时间戳
    private float xValue;//数据在X轴位置
    private float yValue;//Y轴数值
    private int position;//数据在数组中的位置
    private int color=Color.BLACK;//颜色
    private float lowValue;//最低价格
    private float highValue;//最高价格
    private String label;
    private float openValue;//开盘价
    private float closeValue;//昨收
    private float averageValue;
    private float volumeValue;//成交量 金额
    /**
     * Private, so outside code gets instances only through obtain().
     */
    private TimeDataModel() {
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public float getXValue() {
        return xValue;
    }

    public void setXValue(float mXValue) {
        this.xValue = mXValue;
    }

    public void setYValue(float yValue) {
        this.yValue = yValue;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLowValue(float lowValue) {
        this.lowValue = lowValue;
    }

    public void setHighValue(float highValue) {
        this.highValue = highValue;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }


    public void setOpenValue(float openValue) {
        this.openValue = openValue;
    }

    public float getCloseValue() {
        return closeValue;
    }

    public void setCloseValue(float closeValue) {
        this.closeValue = closeValue;
    }

    public float getAverageValue() {
        return averageValue;
    }

    public void setAverageValue(float averageValue) {
        this.averageValue = averageValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getVolumeValue() {
        return volumeValue;
    }

    public void setVolumeValue(float volumeValue) {
        this.volumeValue = volumeValue;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the timestamp alone: two models with the same time but different
        // prices compare equal.
        TimeDataModel timeDataModel = (TimeDataModel)obj;
        return getTimeStamp().equals(timeDataModel.getTimeStamp());
    }

    /**
     * Returns each element to the pool; the list itself is left holding the same references.
     */
    public static void recycleAll(List<TimeDataModel> dataModels){
        for (TimeDataModel dataModel : dataModels) {
            dataModel.recycle();
        }
    }


    /**
     * The maximum size of the pool
     */
    private static final int MAX_POOL_SIZE = 500;

    /**
     * Bit 0 marks an instance as recycled; recycle() sets it and obtain() clears it.
     */
    private int flags;
    private static final Object POOL_LOCK = new Object();
    /**
     * Head of the free list; it and sPoolSize are read and written only inside POOL_LOCK.
     */
    private static TimeDataModel sPool = null;
    private static int sPoolSize = 0;
    private TimeDataModel next;

    /**
     * @return A pooled or new TimeDataModel instance.
     */
    public static TimeDataModel obtain() {
        synchronized (POOL_LOCK) {
            if (sPool != null) {
                TimeDataModel m = sPool;
                sPool = sPool.next;
                m.next = null;
                m.flags = 0; // clear recycled flag
                sPoolSize--;
                return m;
            }
        }
        return new TimeDataModel();
    }

    /**
     * The isRecycled() guard stops an instance being pushed twice, which would link the list back
     * into itself. The flag is set even when the pool is full. For example, with 500 pooled, a
     * further recycle marks the object but does not push it, so it is simply not reused.
     */
    private void recycle() {
        if(isRecycled()){
            return;
        }
        flags = 1;//标志使用过，置回收 flags
        synchronized (POOL_LOCK) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    private boolean isRecycled(){
        return (flags & 1) == 1;
    }
}
