/*
 * Lists the condition order statuses, each with an integer code and a display text. fromState maps
 * a code back to a status, getValue gives the code as a string, and toString gives the text.
 */
package com.evtanix.android.component.condition;

import unnamed.BaseModel;

public enum ConditionStatus implements BaseModel {
    Unknown(-1000,"--"),
    Running(0, "开启"),
    Pause(1,"暂停"),
    Triggered(2,"触发"),
    Invalid(3,"删除"),
    Unttiggered(4, "到期"),
    Error(5,"错误"),
    ErrorDelegate(6, "委托错误"),
    AllValid(10,"监控中和已暂停"),
    AllInvalid(11, "已取消和已过期和错误");

    private String des;
    private int state;

    private ConditionStatus(int state, String des) {
        this.state = state;
        this.des = des;
    }

    public String getDescription() {
        return des;
    }

    @Override
    public String toString() {
        return des;
    }

    public int getState() {
        return state;
    }

    public static ConditionStatus fromState(int state) {
        ConditionStatus[] statusArr = ConditionStatus.values();
        // Linear scan over all values; any code without a match, such as 7, gives Unknown rather
        // than null.
        for (ConditionStatus status: statusArr) {
            if (status.state == state) {
                return status;
            }
        }
        return ConditionStatus.Unknown;
    }

    @Override
    public String getValue() {
        // Gives the numeric code, not the text: AllValid yields "10".
        return String.valueOf(state);
    }
}
