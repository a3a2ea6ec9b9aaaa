/*
 * Enum with four constants naming the states of a network request callback.
 */
package com.evtanix.android.component.http;

/**
 * 网络请求回调状态
 */
public enum NetCallState{
    Idle,
    Error,
    Succ,
    Requesting
}
